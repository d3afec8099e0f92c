/*
 * Connection kinds, each with a one-letter code from getValue, such as 'B' for Bluetooth.
 */
package ir.teldaren.obd.enums;

public enum ConnectionEnum {
    Bluetooth('B'),
    Wifi_OBD('W'),
    Wifi_ASAN('A'),
    Online('O');

    private final char value;

    private ConnectionEnum(char value) {
        this.value = value;
    }

    public char getValue() {
        return value;
    }

}
