/*
 * Stand-in for MPAndroidChart's BarChart, which no registry here serves: a View that draws its
 * BarData's bars over the x labels, with the value over each bar, the left y axis's lowest and
 * highest values, the legend (colour and label of the set) and the description.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

import java.util.List;
import java.util.Locale;

/**
 * Unlike MPAndroidChart's chart, this View has no touch handling, so tapping or dragging neither
 * highlights a bar nor scrolls.
 */
public class BarChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "Description";
    private boolean doubleTapToZoom = true, scaleEnabled = true;
    /** Share of each bar's height drawn, 0..1, raised by animateY. */
    private float phaseY = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in never zooms; the settings are only kept. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /**
     * The value is only kept, as with the double-tap setting; in MPAndroidChart this turns pinch
     * and drag scaling of the chart on or off.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /** Grows the bars from the axis to their height over the given milliseconds. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth(), height = getHeight();
        paint.setTextSize(dp(10));
        if (data == null) {
            paint.setColor(xAxis.textColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", width / 2, height / 2, paint);
            return;
        }
        List<String> labels = data.xValues();
        float[] values = data.values();
        float min = 0, max = 0;
        for (float v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        min = axisLeft.min(min);
        if (max <= min) {
            max = min + 1;
        }
        float legendHeight = dp(legend.textSize()) + dp(8);
        float labelHeight = dp(10) + dp(6);
        float left = axisLeft.isEnabled() ? dp(36) : dp(8);
        float right = width - (axisRight.isEnabled() ? dp(36) : dp(8));
        float top = dp(data.valueTextSize()) + dp(8);
        float bottom = height - legendHeight - labelHeight;
        if (bottom <= top || right <= left || labels.isEmpty()) {
            return;
        }
        float slot = (right - left) / labels.size();

        // Y axis: its lowest and highest values, and the zero line.
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (axis.isEnabled()) {
                boolean isLeft = axis == axisLeft;
                paint.setColor(axis.textColor());
                paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = isLeft ? left - dp(4) : right + dp(4);
                canvas.drawText(format(max), x, top + dp(10), paint);
                canvas.drawText(format(min), x, bottom, paint);
            }
        }
        if (axisLeft.drawZeroLine() && min < 0) {
            float zero = bottom - (0 - min) / (max - min) * (bottom - top);
            paint.setColor(axisLeft.textColor());
            canvas.drawLine(left, zero, right, zero, paint);
        }

        // Bars with their values over them, and the x labels under them.
        float base = bottom - (Math.max(0, min) - min) / (max - min) * (bottom - top);
        for (int i = 0; i < labels.size(); i++) {
            float center = left + slot * (i + 0.5f);
            float valueY = bottom - (values[i] - min) / (max - min) * (bottom - top);
            float barTop = base + (valueY - base) * phaseY;
            paint.setColor(data.barColor());
            canvas.drawRect(center - slot * 0.35f, Math.min(barTop, base), center + slot * 0.35f, Math.max(barTop, base), paint);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(data.valueTextColor());
            paint.setTextSize(dp(data.valueTextSize()));
            canvas.drawText(format(values[i]), center, Math.min(barTop, base) - dp(3), paint);
            paint.setColor(xAxis.textColor());
            paint.setTextSize(dp(10));
            canvas.drawText(labels.get(i), center, bottom + labelHeight - dp(3), paint);
        }

        // Legend: the set's colour and label; description at the bottom right.
        float legendBase = height - dp(4);
        float box = dp(legend.textSize()) * 0.8f;
        paint.setColor(data.barColor());
        canvas.drawRect(left, legendBase - box, left + box, legendBase, paint);
        paint.setColor(legend.textColor());
        paint.setTextSize(dp(legend.textSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(data.label(), left + box + dp(4), legendBase, paint);
        if (description != null && description.length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, legendBase, paint);
        }
    }

    private static String format(float v) {
        return String.format(Locale.US, "%.1f", v);
    }
}
