// Stand-in for Google Maps' GroundOverlayOptions: an image laid on the ground at a position with
// a width in metres (GoogleMap.addGroundOverlay).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    private BitmapDescriptor image;
    private LatLng position;
    private float width;

    public GroundOverlayOptions() {
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** Width in metres; the height follows the image's aspect ratio. */
    public GroundOverlayOptions position(LatLng location, float width) {
        this.position = location;
        this.width = width;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        if (transparency < 0f || transparency > 1f) {
            throw new IllegalArgumentException("Transparency must be in the range [0..1]");
        }
        return this;
    }

    public BitmapDescriptor getImage() { return image; }
    public LatLng getLocation() { return position; }
    public float getWidth() { return width; }
}
