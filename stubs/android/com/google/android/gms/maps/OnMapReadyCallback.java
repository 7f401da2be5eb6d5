// Stand-in for Google Maps' OnMapReadyCallback: told when the stand-in map of a MapFragment is
// ready (MapFragment.getMapAsync).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
