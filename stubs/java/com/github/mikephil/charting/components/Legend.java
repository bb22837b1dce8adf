/*
 * Stand-in for MPAndroidChart, which no registry here serves: the style of the chart's legend (the
 * data set's colour and label).
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    int textColor = Color.BLACK;
    float textSize = 10f;

    public void setTextColor(int color) {
        textColor = color;
    }

    /** In dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public int textColor() {
        return textColor;
    }

    public float textSize() {
        return textSize;
    }
}
