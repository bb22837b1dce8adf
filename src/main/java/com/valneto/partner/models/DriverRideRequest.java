/*
 * Holds one ride request shown to the driver: session and customer ids, pickup position and
 * address, customer details, distance and car type. Building the full form also records the
 * session id as the current engagement id in the shared Data class. Two requests count as equal
 * when either id matches.
 */
package com.valneto.partner.models;

import com.google.android.gms.maps.model.LatLng;
import com.valneto.partner.contants.Data;

/**
 * Object has information of a ride request
 */
public class DriverRideRequest {
    public String sessionId;
    public String customerId;
    public LatLng latLng;
    public String startTime;
    public String address;
    public String customerName;
    public String customerImage;
    public int customerRating;
    public double distance;
    public int carType = 0;
    public String carName;
    public DriverRideRequest(String sessionId,String customerId,LatLng latLng,String startTime,
                             String address,String customerName,String customerImage,
                             int customerRating,double distance,int carId,String carName){
        this.sessionId = sessionId;
        this.customerId = customerId;
        this.latLng = latLng;
        this.startTime = startTime;
        this.address = address;
        this.customerName = customerName;
        this.customerImage = customerImage;
        this.customerRating = customerRating;
        this.distance = distance;
        this.carType = carId;
        // Side effect: each full construction overwrites the shared Data.dEngagementId, so the
        // most recently built request sets it.
        Data.dEngagementId = sessionId;
        this.carName=carName;
    }

    /**
     * Minimal form keyed by ids only: the position defaults to (0,0) and the time and address to
     * empty strings, while the names, image and car name stay null and carType stays 0. It does
     * not touch Data.dEngagementId.
     */
    public DriverRideRequest(String sessionId,String customerId){
        this.sessionId = sessionId;
        this.customerId = customerId;
        this.latLng = new LatLng(0,0);
        this.startTime = "";
        this.address = "";
    }

    @Override
    public String toString() {
        return sessionId+" "+customerId+" "+latLng + " "+startTime;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            // Matches when either id matches, ignoring case, so session 12 with customer 5 equals
            // session 13 with customer 5. A null or non-request argument throws inside the try,
            // and the method returns false.
            return ((DriverRideRequest) (obj)).sessionId.equalsIgnoreCase(sessionId) || ((DriverRideRequest) (obj)).customerId.equalsIgnoreCase(customerId);
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
