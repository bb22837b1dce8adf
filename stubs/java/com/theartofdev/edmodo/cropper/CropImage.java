/*
 * Stand-in for the image cropper's entry point (android-image-cropper, not served by any registry
 * here): builds the intent that opens CropImageActivity on an image and reads its result back.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    /**
     * These are fixed at 4021 and 4022 here, while the library's request and error result codes
     * are 203 and 204. Code that matches the literal numbers instead of these constants would
     * behave differently.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 4021;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 4022;

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_GUIDELINES = "crop_guidelines";
    static final String EXTRA_RESULT_URI = "crop_result_uri";
    static final String EXTRA_RESULT_ERROR = "crop_result_error";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop screen's result, or null when it sent back no data (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private CropImageView.Guidelines guidelines;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_GUIDELINES, guidelines);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
