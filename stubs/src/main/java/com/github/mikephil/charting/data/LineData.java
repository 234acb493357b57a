// Stand-in for MPAndroidChart's LineData: the data sets one line chart shows, and their y range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<ILineDataSet> getDataSets() { return dataSets; }

    public int getEntryCount() {
        int n = 0;
        for (ILineDataSet s : dataSets) n += s.getEntryCount();
        return n;
    }

    /**
     * Rescans entries each call; MPAndroidChart instead returns a minimum cached when the data
     * last changed.
     */
    public float getYMin() {
        float m = Float.POSITIVE_INFINITY;
        for (ILineDataSet s : dataSets) for (int i = 0; i < s.getEntryCount(); i++) m = Math.min(m, s.getEntryForIndex(i).getY());
        return m;
    }

    public float getYMax() {
        float m = Float.NEGATIVE_INFINITY;
        for (ILineDataSet s : dataSets) for (int i = 0; i < s.getEntryCount(); i++) m = Math.max(m, s.getEntryForIndex(i).getY());
        return m;
    }
}
