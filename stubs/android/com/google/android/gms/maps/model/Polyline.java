// Stand-in for Google Maps' Polyline: a line on the stand-in GoogleMap that keeps its points;
// remove() takes it off the map. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final String id;
    private final Runnable onRemove;
    private List<LatLng> points;
    private boolean removed;

    /** Called by the stand-in GoogleMap's addPolyline; onRemove takes it off the map. */
    public Polyline(String id, PolylineOptions options, Runnable onRemove) {
        this.id = id;
        this.onRemove = onRemove;
        this.points = new ArrayList<>(options.getPoints());
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.run();
        }
    }

    @Override
    public String toString() {
        return "Polyline{" + id + ", " + points.size() + " points}";
    }
}
