// Stand-in for Google Maps' GoogleMap (play-services-maps never reports a ready map here, for
// want of the Play services app). It draws nothing. It keeps the camera position, markers, ground
// overlays, polylines, map style, UI settings, padding and the listeners the app sets, and gives
// a Projection that follows the camera and the map view's size.
//
// Camera: moveCamera and animateCamera apply the new position at once (there are no frames to
// animate); the camera listeners then fire from the main looper as on a map: move started
// (REASON_DEVELOPER_ANIMATION), move, the animation's CancelableCallback.onFinish, idle. Changes
// made before the looper runs are merged into one such series; an animation replaced before it
// finished gets onCancel.
//
// For tests (the stand-in's only additions): performMapClick(LatLng), performLongClick(LatLng),
// clickMarker(Marker), clickInfoWindow(Marker), performDrag(LatLng) (a user's pan to a new
// target: move started with REASON_GESTURE, move, idle), and getMarkers(), getPolylines(),
// getGroundOverlays(), getMapStyle() to read what is on the map.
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

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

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

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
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
    private boolean myLocationEnabled;
    private MapStyleOptions mapStyle;

    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private boolean cameraEventsPending;
    private int pendingReason;
    private CancelableCallback pendingCallback;

    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void removeMarker(Marker marker) {
            markers.remove(marker);
        }

        @Override
        public View showInfoWindow(Marker marker) {
            if (infoWindowAdapter == null) {
                return null;
            }
            View view = infoWindowAdapter.getInfoWindow(marker);
            return view != null ? view : infoWindowAdapter.getInfoContents(marker);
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
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public final void animateCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    public final void stopAnimation() {
        if (pendingCallback != null) {
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onCancel();
        }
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

    private void changeCamera(CameraUpdate update, int reason, CancelableCallback callback) {
        CameraPosition next = update.change.apply(getProjection());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        float tilt = Math.max(0f, Math.min(90f, next.tilt));
        camera = new CameraPosition(next.target, zoom, tilt, next.bearing);
        stopAnimation();
        pendingCallback = callback;
        if (!cameraEventsPending) {
            cameraEventsPending = true;
            pendingReason = reason;
            mainHandler.post(this::fireCameraEvents);
        }
    }

    private void fireCameraEvents() {
        cameraEventsPending = false;
        CancelableCallback callback = pendingCallback;
        pendingCallback = null;
        if (!isAlive()) {
            return;
        }
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(pendingReason);
        }
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
        if (callback != null) {
            callback.onFinish();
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

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Keeps the style; returns false when its JSON is not a style array (null clears the style). */
    public final boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            mapStyle = null;
            return true;
        }
        try {
            new JSONArray(style.getJson());
        } catch (JSONException e) {
            return false;
        }
        mapStyle = style;
        return true;
    }

    // ---- listeners ----

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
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

    /** A tap on the map at a point away from any marker. */
    public void performMapClick(LatLng point) {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** A long press on the map at a point. */
    public void performLongClick(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * A tap on a marker. Unless the marker click listener returns true, the map then does what a
     * map does by default: it shows the marker's info window and moves the camera to the marker.
     */
    public void clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException(marker + " is not on this map");
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        changeCamera(CameraUpdateFactory.newLatLng(marker.getPosition()),
                OnCameraMoveStartedListener.REASON_API_ANIMATION, null);
    }

    /** A tap on a marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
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
        changeCamera(CameraUpdateFactory.newLatLng(target), OnCameraMoveStartedListener.REASON_GESTURE, null);
        return true;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(groundOverlays);
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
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
