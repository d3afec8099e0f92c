/*
 * Languages, each with a lowercase code from getValue: 'f' for Persian, 'e' for English.
 */
package ir.teldaren.obd.enums;

public enum languageEnum {
    Persian('f'),
    English('e');

    private final char value;

    private languageEnum(char value) {
        this.value = value;
    }

    public char getValue() {
        return value;
    }

}
