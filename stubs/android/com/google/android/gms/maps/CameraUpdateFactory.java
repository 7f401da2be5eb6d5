// Stand-in for Google Maps' CameraUpdateFactory: builds the camera updates the stand-in GoogleMap
// applies (new target, zoom, bounds, whole camera position).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(p -> new CameraPosition.Builder(p.camera()).target(latLng).build());
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(p -> new CameraPosition.Builder(p.camera()).target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(p -> cameraPosition);
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the map view, less the
     * given padding in pixels on every side. Bearing and tilt become 0.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(p -> fit(p, bounds, p.usableWidth() - 2 * padding, p.usableHeight() - 2 * padding));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate(p -> fit(p, bounds, width - 2 * padding, height - 2 * padding));
    }

    private static CameraPosition fit(Projection p, LatLngBounds bounds, int availableWidth, int availableHeight) {
        double x1 = Projection.mercatorX(bounds.southwest.longitude);
        double x2 = Projection.mercatorX(bounds.northeast.longitude);
        double y1 = Projection.mercatorY(bounds.northeast.latitude);
        double y2 = Projection.mercatorY(bounds.southwest.latitude);
        double base = p.worldSize(0);
        double zoom = GoogleMap.MAX_ZOOM;
        if (x2 > x1) {
            zoom = Math.min(zoom, log2(Math.max(1, availableWidth) / ((x2 - x1) * base)));
        }
        if (y2 > y1) {
            zoom = Math.min(zoom, log2(Math.max(1, availableHeight) / ((y2 - y1) * base)));
        }
        LatLng centre = new LatLng(Projection.latitudeOf((y1 + y2) / 2), Projection.longitudeOf((x1 + x2) / 2));
        return new CameraPosition(centre, (float) zoom, 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
