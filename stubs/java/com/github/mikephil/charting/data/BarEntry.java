/*
 * Stand-in for MPAndroidChart, which no registry here serves: one bar's value at its x index.
 */
package com.github.mikephil.charting.data;

public class BarEntry {

    final float value;
    final int xIndex;

    public BarEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
