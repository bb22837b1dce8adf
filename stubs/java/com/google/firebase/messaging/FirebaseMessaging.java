/*
 * Stand-in for Firebase Messaging, the push service's client, which these machines cannot
 * reach. Pushes reach the app as the broadcast GcmBroadcastReceiver receives.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }
}
