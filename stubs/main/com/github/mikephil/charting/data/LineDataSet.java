/*
 * Stand-in for MPAndroidChart's LineDataSet: a small working replacement, not the library. It keeps
 * the entries and the style it is given; the chart draws the entries as a line in the set's colour
 * and width, scaled to the axis the set depends on.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    private List<Entry> values;
    private final String label;
    private int color = Color.GRAY;
    private float lineWidth = 1f;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private boolean drawCircles;
    private float circleRadius;
    private boolean drawCircleHole;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int fillColor;
    private float formLineWidth;
    private DashPathEffect formLineDashEffect;
    private float formSize;
    private float valueTextSize;

    public LineDataSet(List<Entry> yVals, String label) {
        this.values = yVals;
        this.label = label;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    /** The line is never dashed here, so there is nothing to turn off. */
    public void disableDashedLine() {
    }

    public void setFormLineWidth(float width) {
        formLineWidth = width;
    }

    public void setFormLineDashEffect(DashPathEffect dashPathEffect) {
        formLineDashEffect = dashPathEffect;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
