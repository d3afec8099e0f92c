/*
 * Device types, each with a one-character code from getValue; TELDAREN is 'A' and TELDAREN_BCM22
 * is 'B'.
 */
package ir.teldaren.obd.enums;

public enum DeviceTypeEnum {
    ELM327('E'),
    TELDAREN('A'),
    TELDAREN_WIFI('W'),
    OTHERS('O'),
    TELDAREN_BCM22('B');


    private final char value;

    private DeviceTypeEnum(char value) {
        this.value = value;
    }

    public char getValue() {
        return value;
    }

}
