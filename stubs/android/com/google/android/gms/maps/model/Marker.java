// Stand-in for Google Maps' Marker: a marker on the stand-in GoogleMap. It keeps its position,
// title and visibility; remove() takes it off its map. Nothing is drawn: no icon, rotation or
// info window.
package com.google.android.gms.maps.model;

public final class Marker {

    /** What a marker needs from the map that holds it (implemented by the stand-in GoogleMap). */
    public interface Owner {
        void removeMarker(Marker marker);
    }

    private final String id;
    private final Owner owner;
    private LatLng position;
    private String title;
    private boolean visible;
    private boolean removed;

    /** Called by the stand-in GoogleMap's addMarker. */
    public Marker(String id, MarkerOptions options, Owner owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.visible = options.isVisible();
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public void setTitle(String title) { this.title = title; }

    public void setRotation(float rotation) { }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void remove() {
        if (!removed) {
            removed = true;
            owner.removeMarker(this);
        }
    }

    public void showInfoWindow() {
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + (title != null ? ", title=" + title : "") + "}";
    }
}
