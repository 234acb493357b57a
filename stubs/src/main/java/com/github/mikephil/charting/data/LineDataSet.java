// Stand-in for MPAndroidChart's LineDataSet: one labelled series of entries and how its line is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    /** How consecutive entries are joined. */
    public enum Mode {
        /** straight segments from point to point */
        LINEAR
    }

    /** By default the fill reaches the bottom of the left axis. */
    private static final IFillFormatter DEFAULT_FILL_FORMATTER =
            (dataSet, dataProvider) -> dataProvider.getAxisLeft().getAxisMinimum();

    private final List<Entry> entries;
    private final String label;

    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private Mode mode = Mode.LINEAR;

    private boolean drawFilled = false;
    private IFillFormatter fillFormatter = DEFAULT_FILL_FORMATTER;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;

    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private boolean drawVerticalHighlight = true;
    private boolean drawHorizontalHighlight = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }

    @Override public String getLabel() { return label; }

    @Override public int getEntryCount() { return entries.size(); }

    @Override public Entry getEntryForIndex(int index) { return entries.get(index); }

    @Override public float getXMin() {
        float m = Float.POSITIVE_INFINITY;
        for (Entry e : entries) m = Math.min(m, e.getX());
        return m;
    }

    @Override public float getXMax() {
        float m = Float.NEGATIVE_INFINITY;
        for (Entry e : entries) m = Math.max(m, e.getX());
        return m;
    }

    @Override public float getYMin() {
        float m = Float.POSITIVE_INFINITY;
        for (Entry e : entries) m = Math.min(m, e.getY());
        return m;
    }

    @Override public float getYMax() {
        float m = Float.NEGATIVE_INFINITY;
        for (Entry e : entries) m = Math.max(m, e.getY());
        return m;
    }

    @Override public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    @Override public float getLineWidth() { return lineWidth; }

    /** Line width in dp. */
    public void setLineWidth(float width) { this.lineWidth = width; }

    @Override public Mode getMode() { return mode; }

    public void setMode(Mode mode) { this.mode = mode != null ? mode : Mode.LINEAR; }

    @Override public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawFilled(boolean enabled) { this.drawFilled = enabled; }

    @Override public IFillFormatter getFillFormatter() { return fillFormatter; }

    /** A null formatter restores the default (fill down to the left axis minimum). */
    public void setFillFormatter(IFillFormatter formatter) {
        this.fillFormatter = formatter != null ? formatter : DEFAULT_FILL_FORMATTER;
    }

    @Override public Drawable getFillDrawable() { return fillDrawable; }

    /** When set, the area under the line is painted with this drawable instead of the fill colour. */
    public void setFillDrawable(Drawable drawable) { this.fillDrawable = drawable; }

    @Override public int getFillColor() { return fillColor; }

    /** Plain fill colour; also drops any fill drawable, so the colour is what gets painted. */
    public void setFillColor(int color) {
        this.fillColor = color;
        this.fillDrawable = null;
    }

    @Override public int getFillAlpha() { return fillAlpha; }

    @Override public boolean isDrawCirclesEnabled() { return drawCircles; }

    public void setDrawCircles(boolean enabled) { this.drawCircles = enabled; }

    @Override public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }

    public void setDrawCircleHole(boolean enabled) { this.drawCircleHole = enabled; }

    @Override public boolean isDrawValuesEnabled() { return drawValues; }

    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }

    public boolean isDrawIconsEnabled() { return drawIcons; }

    /** Entries carry no icons here; the flag is only kept. */
    public void setDrawIcons(boolean enabled) { this.drawIcons = enabled; }

    @Override public boolean isVerticalHighlightIndicatorEnabled() { return drawVerticalHighlight; }

    @Override public boolean isHorizontalHighlightIndicatorEnabled() { return drawHorizontalHighlight; }

    public void setDrawVerticalHighlightIndicator(boolean enabled) { this.drawVerticalHighlight = enabled; }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { this.drawHorizontalHighlight = enabled; }

    public void setDrawHighlightIndicators(boolean enabled) {
        setDrawVerticalHighlightIndicator(enabled);
        setDrawHorizontalHighlightIndicator(enabled);
    }
}
