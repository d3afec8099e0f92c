/*
 * Stand-in for AnyChart-Android (com.anychart), a renderer that is not served. It keeps the
 * settings and data that it is given; nothing is drawn but a plain view.
 */
package com.anychart;

import com.anychart.charts.Cartesian;
import com.anychart.charts.HeatMap;

public class AnyChart {
    public static Cartesian line() { return new Cartesian(); }

    public static HeatMap heatMap() { return new HeatMap(); }
}
