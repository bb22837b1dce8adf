/*
 * Keeps the most recent position for callers. The constructor seeds it with the newest last-known
 * fix among the enabled providers and subscribes this listener to each of them. Every later fix
 * from any provider replaces it until destroy unsubscribes.
 */
package com.valneto.partner.utils.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the LocationManager's fixes and keeps the latest.
 */
public class LocationFetcher implements LocationListener {

    private final LocationManager locationManager;
    private Location location;

    @SuppressLint("MissingPermission")
    public LocationFetcher(Context context, long intervalMillis) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Comparing fix times keeps the newest fix. A provider with no last fix is skipped for
        // seeding but is still subscribed.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
            // A minimum distance of 0 means updates are limited by the interval alone.
            locationManager.requestLocationUpdates(provider, intervalMillis, 0, this);
        }
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Returns 0 before any fix has arrived, and callers cannot tell that apart from a real zero
     * coordinate.
     */
    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public void destroy() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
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
