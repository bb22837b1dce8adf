/*
 * Stand-in for MPAndroidChart, which no registry here serves: a y axis, its labels' colour, its
 * lowest value and whether it is drawn.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis {

    int textColor = Color.BLACK;
    Float axisMinValue;
    boolean drawZeroLine = true;
    boolean enabled = true;

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setDrawZeroLine(boolean draw) {
        drawZeroLine = draw;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int textColor() {
        return textColor;
    }

    /** The lowest value shown: the one set, else the lower of 0 and the smallest bar. */
    public float min(float smallest) {
        return axisMinValue != null ? axisMinValue : Math.min(0, smallest);
    }

    public boolean drawZeroLine() {
        return drawZeroLine;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
