// Stand-in for Google Maps' MarkerOptions: the settings a marker is added with
// (GoogleMap.addMarker).
package com.google.android.gms.maps.model;

/**
 * Keeps a marker's position, title and visibility; icon, anchor and snippet are dropped, unlike
 * the library, which keeps them.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;
    private boolean visible = true;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public boolean isVisible() { return visible; }
}
