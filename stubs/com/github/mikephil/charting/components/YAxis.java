/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer that is not served. It holds
 * the data sets and settings that it is given; the chart view draws nothing but its background.
 */
package com.github.mikephil.charting.components;

/** An axis (also the legend): the settings that the chart is given. */
public class YAxis {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public boolean enabled = true, drawGridLines = true;
    public int textColor, gridColor, zeroLineColor;
    public float textSize, gridLineWidth;
    public YAxisLabelPosition position;

    public void setEnabled(boolean v) { enabled = v; }
    public void setDrawGridLines(boolean v) { drawGridLines = v; }
    public void setTextColor(int v) { textColor = v; }
    public void setTextSize(float v) { textSize = v; }
    public void setPosition(YAxisLabelPosition v) { position = v; }
    public void setGridColor(int v) { gridColor = v; }
    public void setGridLineWidth(float v) { gridLineWidth = v; }
    public void setZeroLineColor(int v) { zeroLineColor = v; }
}
