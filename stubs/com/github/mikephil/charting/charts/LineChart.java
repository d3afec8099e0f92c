/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer that is not served. It holds
 * the data sets and settings that it is given; the chart view draws nothing but its background.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/**
 * Holds the given axes, data and settings and draws none of them; notifyDataSetChanged only
 * invalidates, where MPAndroidChart also recomputes ranges, and getLegend gives a YAxis, not a
 * Legend.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final YAxis legend = new YAxis();
    private LineData data;
    public Description description;
    public boolean drawGridBackground;
    public float visibleXRangeMaximum = Float.MAX_VALUE;
    public float viewX;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public YAxis getLegend() { return legend; }
    public void setDrawGridBackground(boolean v) { drawGridBackground = v; }
    public void setDescription(Description d) { description = d; }
    public void setData(LineData d) { data = d; }
    public LineData getData() { return data; }
    public void notifyDataSetChanged() { invalidate(); }
    public void setVisibleXRangeMaximum(float v) { visibleXRangeMaximum = v; }
    public void moveViewToX(float x) { viewX = x; }
}
