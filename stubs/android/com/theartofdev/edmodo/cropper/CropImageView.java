// Stand-in for the image cropper's CropImageView (Android-Image-Cropper is not served here). The
// app uses only its option values, passed to CropImage.activity(); no crop view is shown.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /** Crop window shape. The stand-in crops an OVAL without a set aspect ratio to a square. */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    /** When the crop window's guidelines show (no effect in the stand-in). */
    public enum Guidelines {
        ON
    }
}
