// Stand-in for MPAndroidChart's LineDataSet: one labelled series of entries and how its line is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    /** How consecutive entries are joined. */
    public enum Mode {
        /** straight segments from point to point */
        LINEAR
    }

    private final List<Entry> entries;
    private final String label;

    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private Mode mode = Mode.LINEAR;

    private boolean drawFilled = false;
    private IFillFormatter fillFormatter;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);

    // kept only: circles, values, icons and highlights are not drawn
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private boolean drawVerticalHighlight = true;
    private boolean drawHorizontalHighlight = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override public int getEntryCount() { return entries.size(); }

    @Override public Entry getEntryForIndex(int index) { return entries.get(index); }

    @Override public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    @Override public float getLineWidth() { return lineWidth; }

    /** Line width in dp. */
    public void setLineWidth(float width) { this.lineWidth = width; }

    public Mode getMode() { return mode; }

    public void setMode(Mode mode) { this.mode = mode; }

    @Override public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawFilled(boolean enabled) { this.drawFilled = enabled; }

    @Override public IFillFormatter getFillFormatter() { return fillFormatter; }

    /** Without a formatter the fill reaches the bottom of the left axis. */
    public void setFillFormatter(IFillFormatter formatter) { this.fillFormatter = formatter; }

    @Override public Drawable getFillDrawable() { return fillDrawable; }

    /** When set, the area under the line is painted with this drawable instead of the fill colour. */
    public void setFillDrawable(Drawable drawable) { this.fillDrawable = drawable; }

    @Override public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { this.fillColor = color; }

    public void setDrawCircles(boolean enabled) { this.drawCircles = enabled; }

    public void setDrawCircleHole(boolean enabled) { this.drawCircleHole = enabled; }

    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }

    public void setDrawIcons(boolean enabled) { this.drawIcons = enabled; }

    public void setDrawVerticalHighlightIndicator(boolean enabled) { this.drawVerticalHighlight = enabled; }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { this.drawHorizontalHighlight = enabled; }

    public void setDrawHighlightIndicators(boolean enabled) { drawVerticalHighlight = drawHorizontalHighlight = enabled; }
}
