// Stand-in for Google Maps' Projection: converts between ground positions and pixels of the map
// view for one camera position (web Mercator, 256 dp tiles, the camera target at the centre of
// the padded view, rotated by the camera bearing; tilt is ignored). GoogleMap.getProjection()
// returns one for the current camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final int padLeft, padTop, padRight, padBottom;
    private final float density;

    Projection(CameraPosition camera, int width, int height,
               int padLeft, int padTop, int padRight, int padBottom, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.padLeft = padLeft;
        this.padTop = padTop;
        this.padRight = padRight;
        this.padBottom = padBottom;
        this.density = density;
    }

    public Point toScreenLocation(LatLng location) {
        double size = worldSize(camera.zoom);
        double dx = mercatorX(location.longitude) - mercatorX(camera.target.longitude);
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        dx *= size;
        double dy = (mercatorY(location.latitude) - mercatorY(camera.target.latitude)) * size;
        double rad = Math.toRadians(-camera.bearing);
        double rx = dx * Math.cos(rad) - dy * Math.sin(rad);
        double ry = dx * Math.sin(rad) + dy * Math.cos(rad);
        return new Point((int) Math.round(centreX() + rx), (int) Math.round(centreY() + ry));
    }

    public LatLng fromScreenLocation(Point point) {
        double rx = point.x - centreX();
        double ry = point.y - centreY();
        double rad = Math.toRadians(camera.bearing);
        double dx = rx * Math.cos(rad) - ry * Math.sin(rad);
        double dy = rx * Math.sin(rad) + ry * Math.cos(rad);
        double size = worldSize(camera.zoom);
        double x = mercatorX(camera.target.longitude) + dx / size;
        double y = mercatorY(camera.target.latitude) + dy / size;
        return new LatLng(latitudeOf(y), longitudeOf(x));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        return new VisibleRegion(nearLeft, farRight);
    }

    // ---- helpers for GoogleMap and CameraUpdate ----

    CameraPosition camera() { return camera; }

    /** Width of the padded part of the view, where the camera target is centred. */
    int usableWidth() { return Math.max(0, width - padLeft - padRight); }

    int usableHeight() { return Math.max(0, height - padTop - padBottom); }

    double centreX() { return padLeft + usableWidth() / 2.0; }

    double centreY() { return padTop + usableHeight() / 2.0; }

    /** Pixels across the whole world at this zoom. */
    double worldSize(double zoom) { return 256.0 * density * Math.pow(2, zoom); }

    /** 0..1 from west (-180) to east (180). */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0..1 from north to south. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitudeOf(double y) {
        double n = Math.PI - 2 * Math.PI * y;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
