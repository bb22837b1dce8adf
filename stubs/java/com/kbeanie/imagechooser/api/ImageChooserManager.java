/*
 * Stand-in for the image-chooser library's manager (kbeanie image-chooser-library, not served by
 * any registry here). choose() starts the gallery pick or the camera capture for the type given,
 * which is also the request code; submit() takes the result, copies the image into the folder
 * under the app's external files dir (the app's files dir when there is none), makes its small
 * thumbnail there and hands both to the listener.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    /** Type (and request code) of a pick from the gallery. */
    static final int CHOOSE_IMAGE = 291;
    /** Type (and request code) of a capture by the camera. */
    static final int TAKE_PICTURE = 294;

    private static final int THUMBNAIL_SMALL_SIZE = 300;

    private final Activity activity;
    private final int type;
    private final String folder;
    private final boolean makeThumbnails;
    private ImageChooserListener listener;
    private File cameraFile;

    public ImageChooserManager(Activity activity, int type, String folder, boolean makeThumbnails) {
        this.activity = activity;
        this.type = type;
        this.folder = folder;
        this.makeThumbnails = makeThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void choose() throws Exception {
        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener not set");
        }
        Intent intent;
        if (type == CHOOSE_IMAGE) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else if (type == TAKE_PICTURE) {
            cameraFile = new File(directory(), "camera_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".imagechooser", cameraFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            throw new IllegalArgumentException("Unknown chooser type " + type);
        }
        activity.startActivityForResult(intent, type);
    }

    /**
     * Runs entirely on the calling thread and calls the listener before it returns. The
     * image-chooser library does this work on a background thread, so there its listener is called
     * off the UI thread.
     */
    public void submit(int requestCode, Intent data) {
        if (requestCode != type) {
            listener.onError("Request code " + requestCode + " does not match type " + type);
            return;
        }
        try {
            File image = new File(directory(), "image_" + System.currentTimeMillis() + ".jpg");
            if (type == TAKE_PICTURE) {
                if (cameraFile == null || cameraFile.length() == 0) {
                    listener.onError("The camera wrote no picture");
                    return;
                }
                image = cameraFile;
            } else {
                if (data == null || data.getData() == null) {
                    listener.onError("No image was chosen");
                    return;
                }
                copy(data.getData(), image);
            }
            // Only the small thumbnail is made here. The library also makes a larger thumbnail
            // (ChosenImage.getFileThumbnail), which this stub's ChosenImage does not carry.
            String thumbnail = makeThumbnails ? thumbnail(image) : image.getAbsolutePath();
            listener.onImageChosen(new ChosenImage(image.getAbsolutePath(), thumbnail));
        } catch (Exception e) {
            listener.onError(e.toString());
        }
    }

    private File directory() {
        File base = activity.getExternalFilesDir(null);
        File dir = new File(base != null ? base : activity.getFilesDir(), folder);
        dir.mkdirs();
        return dir;
    }

    private void copy(Uri uri, File target) throws Exception {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IllegalStateException("Cannot read " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Scales the image down to fit THUMBNAIL_SMALL_SIZE and writes it beside it as JPEG. */
    private String thumbnail(File image) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IllegalStateException("Not an image: " + image.getName());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SMALL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IllegalStateException("Not an image: " + image.getName());
        }
        float scale = Math.min(1f, (float) THUMBNAIL_SMALL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        String name = image.getName();
        File target = new File(image.getParentFile(), name.substring(0, name.lastIndexOf('.')) + "_thumbnail_small.jpg");
        OutputStream out = new FileOutputStream(target);
        try {
            small.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return target.getAbsolutePath();
    }
}
