/*
 * Stand-in for AnyChart-Android (com.anychart), a renderer that is not served. It keeps the
 * settings and data that it is given; nothing is drawn but a plain view.
 */
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {
    public ValueDataEntry(Number x, Number value) {
        setValue("x", x);
        setValue("value", value);
    }
}
