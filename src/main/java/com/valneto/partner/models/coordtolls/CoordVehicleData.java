/*
 * Holds vehicle details for a route request: axle count, motorcycle flag and minimum occupancy.
 */
package com.valneto.partner.models.coordtolls;

public class CoordVehicleData {

    int axles;
    boolean motorcycle;
    int min_occupancy;

    public CoordVehicleData(int axles, boolean motorcycle, int min_occupancy) {
        this.axles = axles;
        this.motorcycle = motorcycle;
        this.min_occupancy = min_occupancy;
    }
}
