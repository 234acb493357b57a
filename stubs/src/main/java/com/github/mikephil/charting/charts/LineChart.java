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
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View implements LineDataProvider {

    private static final int GRID_DIVISIONS = 5;

    private LineData data;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private boolean touchEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = false;
    private boolean drawBorders = false;
    private String noDataText = "No chart data available.";

    /** Margin around the plot when no view-port offsets are set, in dp. */
    private float minOffset = 15f;
    private boolean customViewPortOffsets = false;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;

    // the highlighted entry (set by touch), -1 when none
    private int highlightSet = -1;
    private int highlightIndex = -1;

    private final RectF content = new RectF();
    private float xMin, xMax;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        this(context, null, 0);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(dp(10f));
    }

    // ---- data ----

    /** Keeps the data and redraws; axis ranges not fixed by the app follow the new data. */
    public void setData(LineData data) {
        this.data = data;
        highlightSet = -1;
        highlightIndex = -1;
        calculateRanges();
        invalidate();
    }

    @Override
    public LineData getData() {
        return data;
    }

    /** Clears the data; the no-data text shows again. */
    public void clear() {
        setData(null);
    }

    private boolean hasEntries() {
        return data != null && data.getEntryCount() > 0;
    }

    private void calculateRanges() {
        if (!hasEntries()) return;
        float yMin = data.getYMin();
        float yMax = data.getYMax();
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
        xMin = data.getXMin();
        xMax = data.getXMax();
        if (xMin == xMax) {
            // a single x value sits in the middle of the plot
            xMin -= 0.5f;
            xMax += 0.5f;
        }
    }

    // ---- components and settings ----

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    @Override
    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public boolean isTouchEnabled() { return touchEnabled; }

    /** With touch off, touches go to the parent and nothing gets highlighted. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (!enabled && highlightSet >= 0) {
            highlightSet = -1;
            highlightIndex = -1;
            invalidate();
        }
    }

    /** The chart does not zoom; the flag is only kept. */
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public boolean isPinchZoomEnabled() { return pinchZoom; }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public String getNoDataText() { return noDataText; }

    /** Margin (dp) kept around the plot unless view-port offsets are set. */
    public void setMinOffset(float offset) {
        minOffset = offset;
        invalidate();
    }

    public float getMinOffset() { return minOffset; }

    /** Fixed distances (px) from the view's edges to the plot; they replace the min offset. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        customViewPortOffsets = true;
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    // ---- geometry ----

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private float legendHeight() {
        if (!legend.isEnabled() || !hasEntries()) return 0f;
        return textPaint.getTextSize() + dp(6f);
    }

    private void computeContentRect() {
        float w = getWidth(), h = getHeight();
        if (customViewPortOffsets) {
            content.set(offsetLeft, offsetTop, w - offsetRight, h - offsetBottom);
        } else {
            float m = dp(minOffset);
            content.set(m, m, w - m, h - m - legendHeight());
        }
    }

    private float toPixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float toPixelY(float y) {
        float min = axisLeft.getAxisMinimum(), max = axisLeft.getAxisMaximum();
        return content.bottom - (y - min) / (max - min) * content.height();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                textPaint.setColor(Color.rgb(247, 189, 51));
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        calculateRanges();
        computeContentRect();
        if (content.width() <= 0 || content.height() <= 0) return;

        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            fillPaint.setAlpha(255);
            canvas.drawRect(content, fillPaint);
        }
        drawAxes(canvas);

        canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) drawDataSet(canvas, set);
        }
        drawHighlight(canvas);
        canvas.restore();

        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0 && set.isDrawValuesEnabled()) drawValues(canvas, set);
        }
        if (drawBorders) {
            gridPaint.setColor(Color.BLACK);
            gridPaint.setStrokeWidth(dp(1f));
            canvas.drawRect(content, gridPaint);
        }
        if (legend.isEnabled()) drawLegend(canvas);
    }

    private void drawAxes(Canvas canvas) {
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(dp(0.5f));
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i <= GRID_DIVISIONS; i++) {
                float x = content.left + content.width() * i / GRID_DIVISIONS;
                canvas.drawLine(x, content.top, x, content.bottom, gridPaint);
            }
        }
        YAxis gridAxis = axisLeft.isEnabled() ? axisLeft : axisRight;
        if (gridAxis.isEnabled() && gridAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i <= GRID_DIVISIONS; i++) {
                float y = content.top + content.height() * i / GRID_DIVISIONS;
                canvas.drawLine(content.left, y, content.right, y, gridPaint);
            }
        }
        gridPaint.setColor(Color.DKGRAY);
        gridPaint.setStrokeWidth(dp(1f));
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, gridPaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, gridPaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, gridPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int n = set.getEntryCount();
        path.reset();
        float left = Float.POSITIVE_INFINITY, right = Float.NEGATIVE_INFINITY;
        float top = Float.POSITIVE_INFINITY, bottom = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float px = toPixelX(e.getX()), py = toPixelY(e.getY());
            if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
            left = Math.min(left, px);
            right = Math.max(right, px);
            top = Math.min(top, py);
            bottom = Math.max(bottom, py);
        }

        if (set.isDrawFilledEnabled() && n > 1) {
            IFillFormatter formatter = set.getFillFormatter();
            float fillY = formatter != null
                    ? formatter.getFillLinePosition(set, this)
                    : axisLeft.getAxisMinimum();
            float fillPx = toPixelY(fillY);
            Path fill = new Path(path);
            float firstX = toPixelX(set.getEntryForIndex(0).getX());
            float lastX = toPixelX(set.getEntryForIndex(n - 1).getX());
            fill.lineTo(lastX, fillPx);
            fill.lineTo(firstX, fillPx);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                // the drawable spans the filled area: from the highest point down to the fill line
                float fTop = Math.min(top, fillPx), fBottom = Math.max(bottom, fillPx);
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) left, (int) fTop, (int) Math.ceil(right), (int) Math.ceil(fBottom));
                drawable.draw(canvas);
                canvas.restore();
            } else {
                fillPaint.setColor(set.getFillColor());
                fillPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, fillPaint);
            }
        }

        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(dp(set.getLineWidth()));
        if (n > 1) {
            canvas.drawPath(path, linePaint);
        }

        if (set.isDrawCirclesEnabled() || n == 1) {
            fillPaint.setAlpha(255);
            float r = dp(4f), hole = dp(2f);
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float px = toPixelX(e.getX()), py = toPixelY(e.getY());
                fillPaint.setColor(set.getColor());
                canvas.drawCircle(px, py, r, fillPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    fillPaint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, hole, fillPaint);
                }
            }
        }
    }

    private static String formatValue(float v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e9f) return String.valueOf((long) v);
        return String.valueOf(v);
    }

    private void drawValues(Canvas canvas, ILineDataSet set) {
        textPaint.setColor(Color.rgb(63, 63, 63));
        textPaint.setTextAlign(Paint.Align.CENTER);
        float lift = dp(set.isDrawCirclesEnabled() ? 6f : 3f);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float px = toPixelX(e.getX()), py = toPixelY(e.getY());
            if (!content.contains(px, py)) continue;
            canvas.drawText(formatValue(e.getY()), px, py - lift, textPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float size = textPaint.getTextSize();
        float x = dp(4f);
        float baseline = getHeight() - dp(3f);
        for (ILineDataSet set : data.getDataSets()) {
            fillPaint.setColor(set.getColor());
            fillPaint.setAlpha(255);
            canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, fillPaint);
            x += size * 0.8f + dp(3f);
            String label = set.getLabel() != null ? set.getLabel() : "";
            canvas.drawText(label, x, baseline, textPaint);
            x += textPaint.measureText(label) + dp(8f);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlightSet < 0 || highlightSet >= data.getDataSetCount()) return;
        ILineDataSet set = data.getDataSets().get(highlightSet);
        if (highlightIndex < 0 || highlightIndex >= set.getEntryCount()) return;
        Entry e = set.getEntryForIndex(highlightIndex);
        float px = toPixelX(e.getX()), py = toPixelY(e.getY());
        gridPaint.setColor(Color.rgb(255, 187, 115));
        gridPaint.setStrokeWidth(dp(1f));
        if (set.isVerticalHighlightIndicatorEnabled()) {
            canvas.drawLine(px, content.top, px, content.bottom, gridPaint);
        }
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(content.left, py, content.right, py, gridPaint);
        }
    }

    // ---- touch: highlights the entry nearest the finger ----

    /** Index pair {set, entry} of the entry drawn nearest to (px, py), or null without data. */
    private int[] nearestEntry(float px, float py) {
        if (!hasEntries()) return null;
        calculateRanges();
        computeContentRect();
        int[] best = null;
        float bestDist = Float.POSITIVE_INFINITY;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = toPixelX(e.getX()) - px, dy = toPixelY(e.getY()) - py;
                float d = dx * dx + dy * dy;
                if (d < bestDist) {
                    bestDist = d;
                    best = new int[] {s, i};
                }
            }
        }
        return best;
    }

    /** The entry currently highlighted by touch, or null. */
    public Entry getHighlightedEntry() {
        if (!hasEntries() || highlightSet < 0 || highlightSet >= data.getDataSetCount()) return null;
        ILineDataSet set = data.getDataSets().get(highlightSet);
        return highlightIndex >= 0 && highlightIndex < set.getEntryCount() ? set.getEntryForIndex(highlightIndex) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int[] hit = nearestEntry(event.getX(), event.getY());
            if (hit != null && (hit[0] != highlightSet || hit[1] != highlightIndex)) {
                highlightSet = hit[0];
                highlightIndex = hit[1];
                invalidate();
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
