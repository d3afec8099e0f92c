/*
 * AnyChart data entry that stores string x, y and heat values under those keys.
 */
package ir.teldaren.obd.utils;

import com.anychart.chart.common.dataentry.DataEntry;

public class HeatDataEntryValue extends DataEntry {
    public HeatDataEntryValue(String x, String y, String heat) {
        setValue("x", x);
        setValue("y", y);
        setValue("heat", heat);
    }
}
