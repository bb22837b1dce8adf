package com.valneto.partner.interfaces;

/**
 * Interface to refresh ride schedules
 */

public interface RefreshScheduleInterface {
    /**
     * Takes no data; the implementer fetches and redraws the schedules itself.
     */
    void refreshSchedule();
}
