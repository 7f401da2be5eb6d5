// Stand-in for Google Maps' VisibleRegion: two corners of the map's viewport on the ground
// (bottom left and top right), as computed by the stand-in Projection.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng farRight;

    public VisibleRegion(LatLng nearLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.farRight = farRight;
    }

    @Override
    public String toString() {
        return "VisibleRegion{nearLeft=" + nearLeft + ", farRight=" + farRight + "}";
    }
}
