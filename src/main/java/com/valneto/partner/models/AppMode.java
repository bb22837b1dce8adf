/*
 * Two app modes, NORMAL and DEBUG, carrying no data.
 */
package com.valneto.partner.models;

public enum  AppMode {
    NORMAL,
    DEBUG,
}
