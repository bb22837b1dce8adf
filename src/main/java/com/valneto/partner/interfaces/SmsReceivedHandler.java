/*
 * Single callback that receives an incoming message as text.
 */
package com.valneto.partner.interfaces;

public interface SmsReceivedHandler {
    void onReceiveOTP(String message);
}
