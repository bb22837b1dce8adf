package com.valneto.partner.interfaces;

/**
 * Interface to open the details of a trip
 */
public interface GoToTripsInterface {
    /**
     * position is the index of the tapped trip in Data.tripsArrayList.
     */
    void tripDetails(int position);
}
