package com.valneto.partner.interfaces;

/**
 * Interface to handle selection of an alert
 */
public interface ViewAlertInterface {
    /**
     * position is the index of the tapped alert in the list.
     */
    void viewAlert(int position);
}
