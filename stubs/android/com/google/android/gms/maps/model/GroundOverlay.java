// Stand-in for Google Maps' GroundOverlay: an image on the ground of the stand-in GoogleMap that
// keeps its position, size and transparency; remove() takes it off the map. Nothing is drawn.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private final String id;
    private final Runnable onRemove;
    private BitmapDescriptor image;
    private LatLng position;
    private float width;
    private float height;
    private float transparency;
    private float zIndex;
    private boolean visible;
    private Object tag;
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
        this.image = options.getImage();
        this.position = options.getLocation();
        this.width = options.getWidth();
        this.height = options.getHeight() < 0 ? options.getWidth() : options.getHeight();
        this.transparency = options.getTransparency();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public String getId() { return id; }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }

    public void setImage(BitmapDescriptor image) { this.image = image; }

    /** Width in metres; the height keeps the overlay's current aspect ratio. */
    public void setDimensions(float width) {
        this.height = this.width == 0 ? width : this.height * width / this.width;
        this.width = width;
    }

    public void setDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public float getTransparency() { return transparency; }
    public void setTransparency(float transparency) { this.transparency = transparency; }

    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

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
