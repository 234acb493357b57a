// Stand-in for MPAndroidChart's LineData: the data sets one line chart shows, and their joint range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets != null ? dataSets : new ArrayList<>();
    }

    public List<ILineDataSet> getDataSets() { return Collections.unmodifiableList(dataSets); }

    public int getDataSetCount() { return dataSets.size(); }

    public int getEntryCount() {
        int n = 0;
        for (ILineDataSet s : dataSets) n += s.getEntryCount();
        return n;
    }

    public float getXMin() {
        float m = Float.POSITIVE_INFINITY;
        for (ILineDataSet s : dataSets) if (s.getEntryCount() > 0) m = Math.min(m, s.getXMin());
        return m;
    }

    public float getXMax() {
        float m = Float.NEGATIVE_INFINITY;
        for (ILineDataSet s : dataSets) if (s.getEntryCount() > 0) m = Math.max(m, s.getXMax());
        return m;
    }

    public float getYMin() {
        float m = Float.POSITIVE_INFINITY;
        for (ILineDataSet s : dataSets) if (s.getEntryCount() > 0) m = Math.min(m, s.getYMin());
        return m;
    }

    public float getYMax() {
        float m = Float.NEGATIVE_INFINITY;
        for (ILineDataSet s : dataSets) if (s.getEntryCount() > 0) m = Math.max(m, s.getYMax());
        return m;
    }
}
