/*
 * Turns LocationManager updates into calls on a single UpdateLocationUI callback. The constructor
 * takes the location service from the activity. setUpLocationListener registers this same object
 * with each enabled provider, so both GPS and network can deliver fixes. stopLocationUpdates
 * removes that registration from all providers in one call. Each fix reaches onLocationChanged and
 * goes to the callback unfiltered.
 */
package com.CL.bluelight.LocationUtil;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.CL.bluelight.Util;

/**
 * Location updates from the LocationManager's GPS and network providers, each fix handed to
 * UpdateLocationUI on the main thread.
 */
public class FusedLocation implements LocationListener {

    /**
     * Minimum time between updates from each provider, 5000 ms. The distance argument of 0 adds no
     * minimum movement on top of it.
     */
    private static final long UPDATE_INTERVAL_MS = 5000;

    private final LocationManager locationManager;
    private final UpdateLocationUI updateLocationUI;

    public interface UpdateLocationUI {
        void UpdateLocationUI(Location mCurrentLocation);
    }

    public FusedLocation(Activity activity, UpdateLocationUI updateLocationUI) {
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        this.updateLocationUI = updateLocationUI;
    }

    /**
     * Needs the location permission; without it no update comes.
     */
    public void setUpLocationListener() {
        try {
            // A provider that is switched off is skipped. If both are off, nothing is registered
            // and no fix arrives.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, this);
                }
            }
        } catch (SecurityException e) {
            Util.addLog("Location updates refused: " + e.getMessage());
        }
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocationUI.UpdateLocationUI(location);
    }

    // Abstract in LocationListener before API 30.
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
