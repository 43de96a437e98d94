/*
 * Stand-in for MPAndroidChart: the points of one line and how the line and its points are drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    public enum Mode { LINEAR, CUBIC_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private Mode mode = Mode.LINEAR;
    private boolean drawValues = true;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private int circleColor = Color.rgb(140, 234, 255);
    private boolean drawIcons = true;
    private boolean drawHighlightIndicators = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * The width is stored as given, whereas the library's LineDataSet clamps it to 0 to 10 and
     * converts it from dp to pixels.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        this.drawCircleHole = enabled;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setDrawIcons(boolean enabled) {
        this.drawIcons = enabled;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        this.drawHighlightIndicators = enabled;
    }
}
