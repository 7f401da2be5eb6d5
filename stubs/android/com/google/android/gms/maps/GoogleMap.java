// Stand-in for Google Maps' GoogleMap (play-services-maps never reports a ready map here, for
// want of the Play services app). It draws nothing. It keeps the camera position, markers, ground
// overlays, polylines, map type, UI settings, padding and the camera-idle and long-click
// listeners the app sets, and gives a Projection that follows the camera and the map view's size.
// No test taps the map or a marker, so the map-click and marker-click listeners are not kept.
//
// Camera: moveCamera and animateCamera apply the new position at once (there are no frames to
// animate); the camera idle listener then fires from the main looper as on a map. Changes made
// before the looper runs are merged into one idle.
//
// For tests (the stand-in's only additions): performLongClick(LatLng), performDrag(LatLng) (a
// user's pan to a new target, then idle), and getMarkers(), getPolylines() to read what is on
// the map.
package com.google.android.gms.maps;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapFragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private int nextId;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int padLeft, padTop, padRight, padBottom;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled = true;

    private OnCameraIdleListener onCameraIdleListener;
    private OnMapLongClickListener onMapLongClickListener;

    private boolean cameraEventsPending;

    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void removeMarker(Marker marker) {
            markers.remove(marker);
        }
    };

    GoogleMap(MapFragment fragment) {
        this.fragment = fragment;
    }

    // ---- camera ----

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public final void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public final Projection getProjection() {
        View view = fragment.getView();
        DisplayMetrics metrics = resources().getDisplayMetrics();
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        return new Projection(camera, width, height, padLeft, padTop, padRight, padBottom, metrics.density);
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
    }

    private void changeCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(getProjection());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        float tilt = Math.max(0f, Math.min(90f, next.tilt));
        camera = new CameraPosition(next.target, zoom, tilt, next.bearing);
        if (!cameraEventsPending) {
            cameraEventsPending = true;
            mainHandler.post(this::fireCameraEvents);
        }
    }

    private void fireCameraEvents() {
        cameraEventsPending = false;
        if (!isAlive()) {
            return;
        }
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    // ---- content ----

    public final Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        Marker marker = new Marker("m" + nextId++, options, markerOwner);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        final Polyline[] added = new Polyline[1];
        added[0] = new Polyline("pl" + nextId++, options, () -> polylines.remove(added[0]));
        polylines.add(added[0]);
        return added[0];
    }

    public final GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        final GroundOverlay[] added = new GroundOverlay[1];
        added[0] = new GroundOverlay("go" + nextId++, options, () -> groundOverlays.remove(added[0]));
        groundOverlays.add(added[0]);
        return added[0];
    }

    /** Removes every marker, polyline and ground overlay. */
    public final void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<>(polylines)) {
            polyline.remove();
        }
        for (GroundOverlay overlay : new ArrayList<>(groundOverlays)) {
            overlay.remove();
        }
    }

    // ---- settings ----

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public final void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
    }

    /** Returns false when the style's JSON is not a style array (nothing is drawn: no style is kept). */
    public final boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            return true;
        }
        try {
            new JSONArray(style.getJson());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    // ---- listeners ----

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    /** The stand-in map is loaded as soon as it is ready: the callback runs from the main looper. */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (isAlive()) {
                callback.onMapLoaded();
            }
        });
    }

    // ---- for tests: what a user does, and what is on the map ----

    /** A long press on the map at a point. */
    public void performLongClick(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * A user's pan of the map that leaves the camera on the given target (zoom kept). Returns
     * false and does nothing when scroll gestures are off.
     */
    public boolean performDrag(LatLng target) {
        if (!uiSettings.isScrollGesturesEnabled()) {
            return false;
        }
        changeCamera(CameraUpdateFactory.newLatLng(target));
        return true;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // ---- internals ----

    /** Callbacks are not delivered to a map whose screen is gone. */
    boolean isAlive() {
        Activity activity = fragment.getActivity();
        return activity != null && !activity.isDestroyed();
    }

    private Resources resources() {
        Activity activity = fragment.getActivity();
        return activity != null ? activity.getResources() : Resources.getSystem();
    }
}
