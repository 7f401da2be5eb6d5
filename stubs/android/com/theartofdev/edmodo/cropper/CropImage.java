// Stand-in for the image cropper's CropImage. CropImage.activity()...start(activity) opens the
// stand-in CropImageActivity for result (request code CROP_IMAGE_ACTIVITY_REQUEST_CODE). That
// activity lets the user pick an image, centre-crops it to the requested aspect ratio (a square
// for an OVAL shape without one), writes it as a JPEG file in the app's cache and returns its
// file:// Uri; getActivityResult(data) reads it (getUri(), or getError() with result code
// CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_CROP_SHAPE = "cropper.CROP_SHAPE";
    static final String EXTRA_ASPECT_X = "cropper.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "cropper.ASPECT_Y";
    static final String EXTRA_RESULT_URI = "cropper.RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "cropper.RESULT_ERROR";

    private CropImage() {
    }

    /** A crop that starts by letting the user pick the image. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The crop's outcome from the result Intent, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private int aspectRatioX;
        private int aspectRatioY;

        ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class)
                    .putExtra(EXTRA_CROP_SHAPE, cropShape.name())
                    .putExtra(EXTRA_ASPECT_X, aspectRatioX)
                    .putExtra(EXTRA_ASPECT_Y, aspectRatioY);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image's file:// Uri, or null when the crop failed. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
