package com.valneto.partner.interfaces;

/**
 * Interface to go to home page
 */
public interface GoToHomeInterface {
    /**
     * Takes no arguments; the implementer decides how home is reached.
     */
    void goToHome();
}
