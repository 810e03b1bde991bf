/*
 * Reads a location once in the constructor and never refreshes it. The getters return 0 for both
 * coordinates when neither provider had a fix or permission was missing.
 */
package com.teldefen.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from GPS or else the network, read once when created.
 */
public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            Log.e("GPSTracker", "No location permission: " + e.getMessage());
        }
    }

    public double getLatitude() {
        // Callers cannot tell a missing fix from a real 0,0 position by the value alone.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
