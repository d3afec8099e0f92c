/*
 * Stand-in for AnyChart-Android (com.anychart), a renderer that is not served. It keeps the
 * settings and data that it is given; nothing is drawn but a plain view.
 */
package com.anychart.chart.common.dataentry;

import java.util.HashMap;
import java.util.Map;

/** One data point: named values. */
public class DataEntry {
    private final Map<String, Object> values = new HashMap<>();

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }
}
