/*
 * Stand-in for the image cropper's view (android-image-cropper, not served by any registry here):
 * shows the image with a frame round the centred square that CropImageActivity crops, and the
 * rule-of-thirds lines inside it when guidelines are on.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * Only ON exists here; the library's enum also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Guidelines guidelines;

    CropImageView(Context context, Guidelines guidelines) {
        super(context);
        this.guidelines = guidelines;
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        float side = Math.min(image.width(), image.height());
        RectF crop = new RectF(image.centerX() - side / 2, image.centerY() - side / 2,
                image.centerX() + side / 2, image.centerY() + side / 2);
        paint.setStrokeWidth(4);
        canvas.drawRect(crop, paint);
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(crop.left + side * i / 3, crop.top, crop.left + side * i / 3, crop.bottom, paint);
                canvas.drawLine(crop.left, crop.top + side * i / 3, crop.right, crop.top + side * i / 3, paint);
            }
        }
    }
}
