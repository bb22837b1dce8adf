/*
 * Maps each push notification kind to a fixed integer code, which getOrdinal reads back.
 */
package com.valneto.partner.models;

public enum  PushFlags {
    REQUEST(105),
    REQUEST_TIMEOUT(1),
    REQUEST_CANCELLED(109),
    TIP_PAID(114),
    RIDE_ACCEPTED_BY_OTHER_DRIVER(103),
    WAITING_STARTED(9),
    WAITING_ENDED(10),
    CHANGE_STATE(20),
    DISPLAY_MESSAGE(21),
    ACKNOWLEDGEMENT(104),
    FORCE_END_RIDE(400),
    MESSAGE_FROM_ADMIN(500),
    FAVOURITE_ADDED(53),
    SCHEDULE_REQUEST(900),
    /**
     * Show message push
     */
    SHOW_MESSAGE(1414),
    OPEN_APP(420);
    /**
     * This is separate from the built-in ordinal(). The codes are not sequential: REQUEST is 105,
     * while REQUEST_TIMEOUT is 1.
     */
    private int ordinal;
    PushFlags(int i){
        ordinal = i;
    }
    public int getOrdinal() {
        return ordinal;
    }
}
