package com.valneto.partner.interfaces;

import org.json.JSONObject;

/**
 * Interface to start Schedule ride
 */
public interface StartRideSchedule {
    /**
     * obj carries the schedule data as JSON; keys are set by the caller.
     */
    void startRidescedhule(JSONObject obj);
}
