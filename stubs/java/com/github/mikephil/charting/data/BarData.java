/*
 * Stand-in for MPAndroidChart, which no registry here serves: the x labels and the data set a
 * BarChart draws, with the text style of the values over the bars.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarData {

    private final List<String> xValues;
    private final BarDataSet dataSet;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f;

    public BarData(List<String> xValues, BarDataSet dataSet) {
        this.xValues = xValues;
        this.dataSet = dataSet;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    // Read by the chart (not members of the library's API).

    public List<String> xValues() {
        return xValues;
    }

    public String label() {
        return dataSet.label;
    }

    public int barColor() {
        return dataSet.color;
    }

    public int valueTextColor() {
        return dataSet.valueTextColor != null ? dataSet.valueTextColor : valueTextColor;
    }

    public float valueTextSize() {
        return valueTextSize;
    }

    /** The bar at each x index, 0 where the set has none. */
    public float[] values() {
        float[] values = new float[xValues.size()];
        for (BarEntry e : dataSet.entries) {
            if (e.xIndex >= 0 && e.xIndex < values.length) {
                values[e.xIndex] = e.value;
            }
        }
        return values;
    }
}
