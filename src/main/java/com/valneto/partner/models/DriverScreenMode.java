package com.valneto.partner.models;

/**
 * Code relying on ordinal() would change meaning if these constants were reordered.
 */
public enum DriverScreenMode {
    /**
     * Driver initial state
     */
    D_INITIAL,
    /**
     * After request accepted
    **/
    D_REQUEST_ACCEPT,
    /**
     * After Start ride is called
     */
    D_START_RIDE,
    D_IN_RIDE,
    D_RIDE_END,
    /**
     * Driver is in search mode
     */
    D_SEARCH,
    /**
     * Driver is in ride complete mode
     */
    D_RIDE_COMPLETE
}
