package com.valneto.partner.interfaces;

/**
 * Interface to handle selection of an alert
 */
public interface ViewAlertInterface {
    /**
     * alertId is an int, so alerts are looked up by id, not position.
     */
    void viewAlert(int alertId);
}
