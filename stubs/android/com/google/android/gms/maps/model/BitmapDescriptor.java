// Stand-in for Google Maps' BitmapDescriptor: an icon for a marker or ground overlay, made by
// BitmapDescriptorFactory. It only remembers where the image came from; nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    @Override
    public String toString() {
        if (resourceId != 0) return "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}";
        if (bitmap != null) return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
        return "BitmapDescriptor{default marker, hue=" + hue + "}";
    }
}
