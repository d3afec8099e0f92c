/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer that is not served. It holds
 * the data sets and settings that it is given; the chart view draws nothing but its background.
 */
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { BOTTOM }

    public boolean drawGridLines = true, avoidFirstLastClipping;
    public int textColor, axisLineColor;
    public float textSize;
    public XAxisPosition position;

    public void setTextColor(int v) { textColor = v; }
    public void setPosition(XAxisPosition v) { position = v; }
    public void setTextSize(float v) { textSize = v; }
    public void setDrawGridLines(boolean v) { drawGridLines = v; }
    public void setAxisLineColor(int v) { axisLineColor = v; }
    public void setAvoidFirstLastClipping(boolean v) { avoidFirstLastClipping = v; }
}
