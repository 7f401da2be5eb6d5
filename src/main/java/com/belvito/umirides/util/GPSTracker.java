package com.belvito.umirides.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * The device's location from LocationManager: the newest last known fix of the GPS and network
 * providers, refreshed by location updates until a new fix arrives.
 * Screens build it in a field initialiser, before their context is attached, so the system
 * service is looked up only when a location is asked for.
 */
public class GPSTracker implements LocationListener {

    private final Context context;

    private LocationManager locationManager;

    private Location location;

    private boolean listening = false;

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * Returns the newest location known, or null when there is none yet or the location
     * permission is not granted.
     */
    public Location getLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return location;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
            return location;
        }
        boolean requested = false;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                    location = lastKnown;
                }
                if (!listening) {
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                    requested = true;
                }
            }
            listening = listening || requested;
        } catch (SecurityException | IllegalArgumentException e) {
            CommonUtil.logError("GPSTracker", e.toString(), e);
        }
        return location;
    }

    /**
     * Keeps the new fix and stops the updates; the next getLocation starts them again.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        listening = false;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
