/*
 * Stand-in for AnyChart-Android (com.anychart), a renderer that is not served. It keeps the
 * settings and data that it is given; nothing is drawn but a plain view.
 */
package com.anychart.charts;

import com.anychart.core.Chart;
import com.anychart.core.Settings;

import java.util.Arrays;

public class HeatMap extends Chart {
    public Settings colorScale() { return child("colorScale"); }

    public void draw(boolean v) { set("draw", v); }

    public void select(int i) { selected.add(i); }

    public void unselect(int i) { selected.remove(Integer.valueOf(i)); }

    public void hover(Number i) {
        hovered.clear();
        hovered.add(i);
    }

    public void hover(Number[] points) {
        hovered.clear();
        hovered.addAll(Arrays.asList(points));
    }
}
