// Stand-in for Google Maps' CameraUpdate: a camera change made by CameraUpdateFactory and applied
// by GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        /** The camera position after this update, from the current one and the map's viewport. */
        CameraPosition apply(Projection current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
