// Stand-in for MPAndroidChart's LineChart: a plain View that keeps its LineData and draws each data set as a polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

    /** A plain fill colour is painted at this alpha (MPAndroidChart's default). */
    private static final int FILL_ALPHA = 85;

    private LineData data;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    // kept only: the chart takes no touches, draws no grid background or borders
    private boolean touchEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = false;
    private boolean drawBorders = false;

    private String noDataText = "No chart data available.";
    /** Margin around the plot when no view-port offsets are set, in dp. */
    private float minOffset = 15f;
    /** Fixed distances (px) from the view's edges to the plot, or null. */
    private RectF viewPortOffsets;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.rgb(247, 189, 51));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(12f));
    }

    /** Keeps the data and redraws; left axis ends not fixed by the app follow the new data. */
    public void setData(LineData data) {
        this.data = data;
        // Only the left axis takes its range from the data here; in MPAndroidChart, setting data
        // also recalculates the right axis and the x axis.
        if (data != null && data.getEntryCount() > 0) axisLeft.calculate(data.getYMin(), data.getYMax());
        invalidate();
    }

    public LineData getData() { return data; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public boolean isTouchEnabled() { return touchEnabled; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }

    public void setNoDataText(String text) { noDataText = text; }

    public float getMinOffset() { return minOffset; }

    public void setMinOffset(float offset) { minOffset = offset; }

    public void setViewPortOffsets(float left, float top, float right, float bottom) { viewPortOffsets = new RectF(left, top, right, bottom); }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    /** Where v lies between min and max, 0 to 1; the middle when the range is empty. */
    private static float scale(float v, float min, float max) {
        return max > min ? (v - min) / (max - min) : 0.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null && !noDataText.isEmpty()) canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float m = dp(minOffset);
        RectF offsets = viewPortOffsets != null ? viewPortOffsets : new RectF(m, m, m, m);
        RectF plot = new RectF(offsets.left, offsets.top, getWidth() - offsets.right, getHeight() - offsets.bottom);
        float xMin = Float.POSITIVE_INFINITY, xMax = Float.NEGATIVE_INFINITY;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                xMin = Math.min(xMin, set.getEntryForIndex(i).getX());
                xMax = Math.max(xMax, set.getEntryForIndex(i).getX());
            }
        }
        float yMin = axisLeft.getAxisMinimum(), yMax = axisLeft.getAxisMaximum();

        canvas.save();
        canvas.clipRect(plot);
        for (ILineDataSet set : data.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) continue;
            Path line = new Path();
            float firstPx = 0f, lastPx = 0f;
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float px = plot.left + scale(e.getX(), xMin, xMax) * plot.width();
                float py = plot.bottom - scale(e.getY(), yMin, yMax) * plot.height();
                if (i == 0) {
                    line.moveTo(px, py);
                    firstPx = px;
                } else {
                    line.lineTo(px, py);
                }
                lastPx = px;
            }
            if (set.isDrawFilledEnabled()) {
                float fillY = set.getFillFormatter() != null ? set.getFillFormatter().getFillLinePosition(set, this) : yMin;
                float fillPx = plot.bottom - scale(fillY, yMin, yMax) * plot.height();
                Path fill = new Path(line);
                fill.lineTo(lastPx, fillPx);
                fill.lineTo(firstPx, fillPx);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    // the drawable spans the plot, clipped to the area under the line
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) plot.left, (int) plot.top, (int) plot.right, (int) plot.bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    fillPaint.setColor(set.getFillColor());
                    fillPaint.setAlpha(FILL_ALPHA);
                    canvas.drawPath(fill, fillPaint);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, linePaint);
        }
        canvas.restore();
    }
}
