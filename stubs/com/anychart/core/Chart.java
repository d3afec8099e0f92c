/*
 * Stand-in for AnyChart-Android (com.anychart), a renderer that is not served. It keeps the
 * settings and data that it is given; nothing is drawn but a plain view.
 */
package com.anychart.core;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.listener.ListenersInterface;

import java.util.ArrayList;
import java.util.List;

/** A chart: its settings, its data and the points that are selected or hovered. */
public class Chart extends Settings {
    public final List<DataEntry> data = new ArrayList<>();
    public final List<Number> selected = new ArrayList<>();
    public final List<Number> hovered = new ArrayList<>();
    public ListenersInterface.OnClickListener clickListener;

    public Settings xAxis(int i) { return child("xAxis" + i); }
    public Settings yAxis(int i) { return child("yAxis" + i); }
    public Settings hovered() { return child("hovered"); }
    public Settings interactivity() { return child("interactivity"); }
    public Settings tooltip() { return child("tooltip"); }
    public Settings credits() { return child("credits"); }
    public void credits(boolean v) { credits().enabled(v); }
    public Settings title(String text) { return title().text(text); }

    public void data(List<DataEntry> entries) {
        data.clear();
        data.addAll(entries);
    }

    public void setOnClickListener(ListenersInterface.OnClickListener listener) {
        clickListener = listener;
    }
}
