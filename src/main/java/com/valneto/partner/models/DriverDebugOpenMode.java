package com.valneto.partner.models;

/**
 * Ways in which the debug mode can be opened
 */
public enum DriverDebugOpenMode {
    /**
     * DEBUG here is a separate constant from AppMode.DEBUG; the enums are unrelated types.
     */
    DEBUG,
    REGISTER
}
