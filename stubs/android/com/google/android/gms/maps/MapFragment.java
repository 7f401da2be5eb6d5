// Stand-in for Google Maps' MapFragment (a framework android.app.Fragment, placed in layouts with
// <fragment class="com.google.android.gms.maps.MapFragment">). Its view is an empty FrameLayout;
// getMapAsync hands over the stand-in GoogleMap from the main looper.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private GoogleMap map;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Calls back, from the main looper, with this fragment's map (the same map every time). */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        if (map == null) {
            map = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map.isAlive()) {
                callback.onMapReady(map);
            }
        });
    }
}
