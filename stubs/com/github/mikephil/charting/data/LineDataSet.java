/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer that is not served. It holds
 * the data sets and settings that it is given; the chart view draws nothing but its background.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores each setting as given and derives nothing from the entries.
 */
public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    public final List<Entry> entries = new ArrayList<>();
    public final String label;
    public int color, fillColor, valueTextColor;
    public float lineWidth, valueTextSize, cubicIntensity;
    public boolean drawCircles, drawCircleHole, drawValues, drawFilled;
    public DefaultValueFormatter valueFormatter;
    public Mode mode = Mode.LINEAR;

    /**
     * Copies the values, so later changes to the caller's list go unseen, unlike MPAndroidChart,
     * which keeps that list.
     */
    public LineDataSet(List<Entry> values, String label) {
        if (values != null) entries.addAll(values);
        this.label = label;
    }

    @Override
    public int getEntryCount() { return entries.size(); }

    public void setColor(int v) { color = v; }
    public void setFillColor(int v) { fillColor = v; }
    public void setLineWidth(float v) { lineWidth = v; }
    public void setDrawCircles(boolean v) { drawCircles = v; }
    public void setDrawCircleHole(boolean v) { drawCircleHole = v; }
    public void setDrawValues(boolean v) { drawValues = v; }
    public void setValueTextColor(int v) { valueTextColor = v; }
    public void setValueTextSize(float v) { valueTextSize = v; }
    public void setValueFormatter(DefaultValueFormatter v) { valueFormatter = v; }
    /**
     * Stored unclamped; MPAndroidChart limits it to 0.05–1.
     */
    public void setCubicIntensity(float v) { cubicIntensity = v; }
    public void setDrawFilled(boolean v) { drawFilled = v; }
    public void setMode(Mode v) { mode = v; }
}
