/*
 * Stand-in for MPAndroidChart's YAxis: a small working replacement, not the library. A chart has a
 * left and a right one; each data set is scaled to the one it depends on.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private boolean drawZeroLine;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
