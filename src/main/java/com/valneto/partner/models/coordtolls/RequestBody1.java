/*
 * Bundles a departure time string, one vehicle and the list of route steps into one request
 * object.
 */
package com.valneto.partner.models.coordtolls;

import java.util.ArrayList;

public class RequestBody1 {

    String departure_time;
    CoordVehicleData vehicle;
    ArrayList<CoordStepsData> steps;

    public RequestBody1(String departure_time, CoordVehicleData vehicle, ArrayList<CoordStepsData> steps) {
        this.departure_time = departure_time;
        this.vehicle = vehicle;
        this.steps = steps;
    }
}
