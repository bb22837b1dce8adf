package com.valneto.partner.interfaces;

/**
 * Interface to handle ride schedule actions
 */
public interface ScheduleInterface {
    /**
     * Every action identifies the scheduled ride only by its int request id.
     */
    void acceptRequest(int requestId);
    void startRequest(int requestId);
    void cancelRequest(int requestId);
    void rejectRequest(int requestId);
}
