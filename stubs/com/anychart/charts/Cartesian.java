/*
 * Stand-in for AnyChart-Android (com.anychart), a renderer that is not served. It keeps the
 * settings and data that it is given; nothing is drawn but a plain view.
 */
package com.anychart.charts;

import com.anychart.core.Chart;
import com.anychart.core.Settings;
import com.anychart.scales.Linear;

public class Cartesian extends Chart {
    private Settings xScale = new Linear();

    public Settings xScale() { return xScale; }
    public void xScale(Linear scale) { xScale = scale; }
    public Settings yScale() { return child("yScale"); }
    public void animation(boolean v) { set("animation", v); }
    public void xGrid(int v) { set("xGrid", v); }
    public void yGrid(int v) { set("yGrid", v); }
}
