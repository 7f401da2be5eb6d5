// Stand-in for Google Maps' Marker: a marker on the stand-in GoogleMap. It keeps its position,
// icon, rotation, tag and the rest; remove() takes it off its map and showInfoWindow() asks the
// map's InfoWindowAdapter for the window. Nothing is drawn.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {

    /** What a marker needs from the map that holds it (implemented by the stand-in GoogleMap). */
    public interface Owner {
        void removeMarker(Marker marker);

        /** Returns the info window view the map's adapter gives for this marker, or null. */
        View showInfoWindow(Marker marker);
    }

    private final String id;
    private final Owner owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private String title;
    private String snippet;
    private float rotation;
    private boolean flat;
    private boolean visible;
    private float zIndex;
    private float alpha;
    private Object tag;
    private boolean removed;
    private boolean infoWindowShown;
    private View infoWindow;

    /** Called by the stand-in GoogleMap's addMarker. */
    public Marker(String id, MarkerOptions options, Owner owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.rotation = options.getRotation();
        this.flat = options.isFlat();
        this.visible = options.isVisible();
        this.zIndex = options.getZIndex();
        this.alpha = options.getAlpha();
    }

    public String getId() { return id; }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }

    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }

    public boolean isFlat() { return flat; }
    public void setFlat(boolean flat) { this.flat = flat; }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public void remove() {
        if (!removed) {
            removed = true;
            infoWindowShown = false;
            owner.removeMarker(this);
        }
    }

    public void showInfoWindow() {
        if (removed) return;
        infoWindow = owner.showInfoWindow(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindow = null;
    }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    /** The view the map's InfoWindowAdapter gave when the window was last shown (stand-in only). */
    public View getInfoWindowView() { return infoWindow; }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + (title != null ? ", title=" + title : "") + "}";
    }
}
