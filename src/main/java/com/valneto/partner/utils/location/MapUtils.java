/*
 * Computes the great-circle distance between two points with the haversine formula, on a sphere of
 * mean Earth radius.
 */
package com.valneto.partner.utils.location;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public class MapUtils {

    private static final double EARTH_RADIUS_METERS = 6371000;

    /**
     * Great-circle distance in metres.
     */
    public static double distance(LatLng from, LatLng to, Context context) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // For two points one degree of latitude apart on the same meridian, a is sin²(0.5°) and
        // the result is about 111195 m.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
    }
}
