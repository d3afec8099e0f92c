/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), a renderer that is not served. It holds
 * the data sets and settings that it is given; the chart view draws nothing but its background.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<LineDataSet> sets = new ArrayList<>();

    public void addDataSet(LineDataSet set) { sets.add(set); }

    public List<LineDataSet> getDataSets() { return sets; }

    public ILineDataSet getDataSetByIndex(int i) {
        return i >= 0 && i < sets.size() ? sets.get(i) : null;
    }

    public void addEntry(Entry e, int setIndex) {
        if (setIndex >= 0 && setIndex < sets.size()) sets.get(setIndex).entries.add(e);
    }

    /** All entries of all sets. */
    public int getEntryCount() {
        int n = 0;
        for (LineDataSet s : sets) n += s.getEntryCount();
        return n;
    }

    public void notifyDataChanged() {
    }
}
