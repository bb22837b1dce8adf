package com.valneto.partner.interfaces;

/**
 * Interface to open the details of a trip
 */
public interface GoToTripsInterface {
    /**
     * sessionId is an int, matching Trips.getEngagementId rather than string ids.
     */
    void tripDetails(int sessionId);
}
