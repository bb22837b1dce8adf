/*
 * Stand-in for the image cropper's screen (android-image-cropper, not served by any registry
 * here): shows the image with its crop frame; "Crop" writes the centred square of the image as a
 * JPEG in the cache dir and returns RESULT_OK with its Uri, a failure returns
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    /** Longest side the image is decoded at, to keep its bitmap in memory bounds. */
    private static final int MAX_SIDE = 2048;

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            bitmap = decode((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        CropImageView image = new CropImageView(this,
                (CropImageView.Guidelines) getIntent().getSerializableExtra(CropImage.EXTRA_GUIDELINES));
        image.setImageBitmap(bitmap);
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        layout.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private Bitmap decode(Uri source) throws Exception {
        if (source == null) {
            throw new IllegalArgumentException("No image to crop");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(source);
        Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (decoded == null) {
            throw new IllegalArgumentException("Not an image: " + source);
        }
        return decoded;
    }

    /**
     * The crop is always the centred square of the decoded bitmap, and the user cannot move or
     * resize it. In the library the crop window is adjustable and free in aspect unless the
     * builder fixes one.
     */
    private void crop() {
        try {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception error) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, error));
        finish();
    }
}
