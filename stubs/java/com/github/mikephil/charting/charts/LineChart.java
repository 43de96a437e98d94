/*
 * Stand-in for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart, not served by the
 * registry). It keeps the data and settings the app gives it and draws them plainly: the lines
 * through the points of the visible x range, each point's icon, and the x axis labels. A tap selects
 * the point nearest to it and tells the selection listener. Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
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
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Unlike MPAndroidChart, this stub draws no legend, description, grid background, grid lines or y
 * axis labels, and it has no drag or zoom gestures; the pinch-zoom and double-tap flags are stored
 * but never read.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LineData data;
    private OnChartValueSelectedListener selectionListener;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewportLeftX = Float.NEGATIVE_INFINITY;
    private boolean drawGridBackground = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /** Fixed offsets of the drawing area from the view's edges, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setExtraLeftOffset(float offset) {
        extraLeft = offset;
    }

    public void setExtraTopOffset(float offset) {
        extraTop = offset;
    }

    public void setExtraRightOffset(float offset) {
        extraRight = offset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /** The data changed: the chart draws it anew. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** At most this many x units show at once; the rest is reached by moving the view. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    /** Moves the left edge of the visible range to this x, as far as the axis range allows. */
    public void moveViewToX(float x) {
        viewportLeftX = x;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    private float dataMinX() {
        float min = Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getX());
            }
        }
        return min;
    }

    private float dataMaxX() {
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                max = Math.max(max, e.getX());
            }
        }
        return max;
    }

    private boolean hasEntries() {
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                if (!set.getEntries().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** {first x, last x} of the visible range. */
    private float[] visibleXRange() {
        float min = xAxis.getAxisMinimum(dataMinX());
        float max = xAxis.getAxisMaximum(dataMaxX());
        float range = Math.min(max - min, visibleXRangeMaximum);
        float left = Math.max(min, Math.min(viewportLeftX, max - range));
        return new float[] {left, left + range};
    }

    private float left() {
        return offsetLeft + extraLeft;
    }

    private float right() {
        return getWidth() - offsetRight - extraRight;
    }

    private float labelsHeight() {
        return xAxis.isEnabled() ? xAxis.getTextSize() + xAxis.getYOffset() : 0f;
    }

    private float toPixelX(float x, float[] range) {
        float span = range[1] - range[0];
        return left() + (span == 0 ? 0.5f : (x - range[0]) / span) * (right() - left());
    }

    private float toPixelY(float y, float minY, float maxY) {
        float top = offsetTop + extraTop;
        float bottom = getHeight() - offsetBottom - extraBottom - labelsHeight();
        float span = maxY - minY;
        return bottom - (span == 0 ? 0.5f : (y - minY) / span) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            return;
        }
        float[] range = visibleXRange();
        // The y range spans every entry, not only the visible ones, and ignores the YAxis
        // settings, so it gets none of the library's default space above and below the data.
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        for (LineDataSet set : data.getDataSets()) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float px = toPixelX(e.getX(), range);
                float py = toPixelY(e.getY(), minY, maxY);
                if (first) {
                    path.moveTo(px, py);
                    first = false;
                } else {
                    path.lineTo(px, py);
                }
            }
            canvas.save();
            canvas.clipRect(left(), 0, right(), getHeight());
            canvas.drawPath(path, linePaint);
            for (Entry e : set.getEntries()) {
                Drawable icon = e.getIcon();
                if (set.isDrawIconsEnabled() && icon != null && e.getX() >= range[0] && e.getX() <= range[1]) {
                    int px = (int) toPixelX(e.getX(), range);
                    int py = (int) toPixelY(e.getY(), minY, maxY);
                    int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() / 2 : 8;
                    int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() / 2 : 8;
                    icon.setBounds(px - w, py - h, px + w, py + h);
                    icon.draw(canvas);
                }
            }
            canvas.restore();
        }
        if (xAxis.isEnabled()) {
            labelPaint.setColor(xAxis.getTextColor());
            labelPaint.setTextSize(xAxis.getTextSize());
            labelPaint.setTypeface(xAxis.getTypeface());
            labelPaint.setTextAlign(Paint.Align.CENTER);
            float y = getHeight() - offsetBottom - extraBottom;
            float step = xAxis.getLabelStep();
            for (float x = (float) Math.ceil(range[0] / step) * step; x <= range[1]; x += step) {
                canvas.drawText(xAxis.getFormattedLabel(x), toPixelX(x, range), y, labelPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries()) {
            return super.onTouchEvent(event);
        }
        // Any ACTION_UP counts as a tap, including one that ends a drag. The point is chosen by x
        // distance only. No highlight is kept or drawn, so tapping the same point again selects it
        // again, where the library would clear the selection.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float[] range = visibleXRange();
            Entry nearest = null;
            int nearestSet = -1;
            float distance = Float.MAX_VALUE;
            for (int i = 0; i < data.getDataSets().size(); i++) {
                for (Entry e : data.getDataSets().get(i).getEntries()) {
                    float d = Math.abs(toPixelX(e.getX(), range) - event.getX());
                    if (e.getX() >= range[0] && e.getX() <= range[1] && d < distance) {
                        distance = d;
                        nearest = e;
                        nearestSet = i;
                    }
                }
            }
            if (selectionListener != null) {
                if (nearest != null) {
                    selectionListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
                } else {
                    selectionListener.onNothingSelected();
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
