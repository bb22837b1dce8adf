/*
 * Callback set for ride requests, cancellations, timeouts, state changes, tips and messages;
 * several take an engagement id.
 */
package com.valneto.partner.interfaces;

public interface AppInterruptHandler {
    void onNewRideRequest();
    void onChangeStatePushReceived();
    void onCancelRideRequest(String dEngagementId,boolean playAudio);
    void onRideRequestTimeout(String dEngagementId);
    void forceStateChange();
    void setupRideTip(String tip);
    void showMessage(String message);
}
