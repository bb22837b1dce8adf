/*
 * Stand-in for MPAndroidChart, which no registry here serves: a labelled series of bars with its
 * colours.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    final List<BarEntry> entries;
    final String label;
    int color = Color.rgb(140, 234, 255);
    Integer valueTextColor;
    boolean highlightEnabled = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** The stand-in highlights no tapped bar either way; the setting is only kept. */
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }
}
