package ir.teldaren.obd.enums;

/**
 * Names of the standard commands that Run_Command reports.
 */
public enum AvailableCommandNames {
    AIR_FUEL_RATIO("Air/Fuel Ratio");

    private final String value;

    AvailableCommandNames(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
