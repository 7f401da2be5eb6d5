// Stand-in for Google Maps' GroundOverlay: an image on the ground of the stand-in GoogleMap that
// keeps its position and width; remove() takes it off the map. Nothing is drawn.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private final String id;
    private final Runnable onRemove;
    private LatLng position;
    private float width;
    private boolean removed;

    /** Called by the stand-in GoogleMap's addGroundOverlay; onRemove takes it off the map. */
    public GroundOverlay(String id, GroundOverlayOptions options, Runnable onRemove) {
        if (options.getImage() == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        if (options.getLocation() == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
        this.id = id;
        this.onRemove = onRemove;
        this.position = options.getLocation();
        this.width = options.getWidth();
    }

    /** Width in metres; the height keeps the overlay's current aspect ratio. */
    public void setDimensions(float width) {
        this.width = width;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.run();
        }
    }

    @Override
    public String toString() {
        return "GroundOverlay{" + id + " at " + position + ", " + width + " m}";
    }
}
