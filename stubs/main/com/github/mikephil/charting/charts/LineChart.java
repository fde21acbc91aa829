/*
 * Stand-in for MPAndroidChart's LineChart: a small working replacement, not the library. A plain
 * View that keeps the data and settings it is given and draws each data set as a line in the set's
 * colour. The x range is the x axis's minimum/maximum where set, else the data's; zoomToCenter
 * narrows the visible part of it and moveViewToX picks its left edge. Each set's y values are
 * scaled the same way to the left or right axis the set depends on. No labels, grid, touch or
 * animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LineData data;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground;
    private int gridBackgroundColor;
    private float zoomX = 1f;
    private float zoomY = 1f;
    /** Left edge of the visible x range; NaN shows it from the start. */
    private float viewX = Float.NaN;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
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

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    /** Shows 1/scaleX of the x range (and keeps scaleY). */
    public void zoomToCenter(float scaleX, float scaleY) {
        zoomX = scaleX;
        zoomY = scaleY;
        invalidate();
    }

    /** Puts the left edge of the visible x range at xValue, as far as the range allows. */
    public void moveViewToX(float xValue) {
        viewX = xValue;
        invalidate();
    }

    /** Draws at once; there is no animation here. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** Left edge of the visible x range (the data must be set). */
    public float getLowestVisibleX() {
        float[] x = range(xAxis, null);
        float span = (x[1] - x[0]) / zoomX;
        return Float.isNaN(viewX) ? x[0] : Math.max(x[0], Math.min(viewX, x[1] - span));
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();

        float[] x = range(xAxis, null);
        float span = (x[1] - x[0]) / zoomX;
        float startX = getLowestVisibleX();
        float[] yLeft = range(axisLeft, YAxis.AxisDependency.LEFT);
        float[] yRight = range(axisRight, YAxis.AxisDependency.RIGHT);

        canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            float[] y = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? yLeft : yRight;
            Path path = new Path();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float px = left + (e.getX() - startX) / span * width;
                float py = top + height - (e.getY() - y[0]) / (y[1] - y[0]) * height;
                if (j == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    /**
     * Min and max of the axis: its own limits where set, else those of the entries' x values
     * (dependency null) or of the y values of the sets depending on it. A range without size gets
     * a size of 1.
     */
    private float[] range(AxisBase axis, YAxis.AxisDependency dependency) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (dependency != null && set.getAxisDependency() != dependency) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float v = dependency == null ? e.getX() : e.getY();
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        if (!Float.isNaN(axis.getAxisMinimum())) {
            min = axis.getAxisMinimum();
        }
        if (!Float.isNaN(axis.getAxisMaximum())) {
            max = axis.getAxisMaximum();
        }
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }
}
