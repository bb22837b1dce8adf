/*
 * Stand-in for MPAndroidChart, which no registry here serves: the style and place of the x labels.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {

    public enum XAxisPosition { BOTTOM }

    int textColor = Color.BLACK;
    XAxisPosition position = XAxisPosition.BOTTOM;

    public void setTextColor(int color) {
        textColor = color;
    }

    /** The stand-in draws the labels under the bars, the one place the app asks for. */
    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public int textColor() {
        return textColor;
    }
}
