package com.valneto.partner.interfaces;

/**
 * Interface to move to schedule fragment from alertsFragment
 */
public interface AlertsToScheduleInterface {
    /**
     * Takes no arguments, so the implementer alone picks which schedule view opens.
     */
    void goToSchedule();
}
