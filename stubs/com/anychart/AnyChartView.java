/*
 * Stand-in for AnyChart-Android (com.anychart), a renderer that is not served. It keeps the
 * settings and data that it is given; nothing is drawn but a plain view.
 */
package com.anychart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.anychart.core.Chart;

/** A plain view that holds the chart it is given and hides its progress bar once it has one. */
public class AnyChartView extends View {
    public Chart chart;
    private View progressBar;

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    public void setChart(Chart chart) {
        this.chart = chart;
        if (progressBar != null) progressBar.setVisibility(GONE);
    }
}
