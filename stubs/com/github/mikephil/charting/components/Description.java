/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer that is not served. It holds
 * the data sets and settings that it is given; the chart view draws nothing but its background.
 */
package com.github.mikephil.charting.components;

public class Description {
    public int textColor;
    public String text;

    public void setTextColor(int v) { textColor = v; }
    public void setText(String v) { text = v; }
}
