// Stand-in for the image cropper's CropImageActivity (started by CropImage.activity().start).
// It shows no crop screen: it asks for an image (ACTION_GET_CONTENT, image/*), decodes the picked
// image, centre-crops it to the requested aspect ratio (a square for an OVAL shape without one;
// the result stays rectangular, as the cropper's own result does), writes it as a JPEG file in
// the cache directory and finishes with its file:// Uri. A cancelled pick finishes with
// RESULT_CANCELED; an image that can't be read finishes with
// CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error. Needs a manifest entry.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    static final int PICK_IMAGE_REQUEST_CODE = 200;

    /** Longest side, in pixels, an image is decoded at before cropping. */
    private static final int MAX_DECODE_SIZE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Uri cropped = crop(data.getData());
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, cropped));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, e));
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap image;
        try (InputStream in = open(source)) {
            image = BitmapFactory.decodeStream(in, null, options);
        }
        if (image == null) {
            throw new IOException("Failed to decode image: " + source);
        }

        int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        if ((aspectX <= 0 || aspectY <= 0)
                && CropImageView.CropShape.OVAL.name().equals(getIntent().getStringExtra(CropImage.EXTRA_CROP_SHAPE))) {
            aspectX = 1;
            aspectY = 1;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) Math.max(1, (long) height * aspectX / aspectY);
            } else {
                height = (int) Math.max(1, (long) width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                (image.getHeight() - height) / 2, width, height);

        File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Failed to write " + file);
            }
        }
        return Uri.fromFile(file);
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Can't open " + uri);
        }
        return in;
    }
}
