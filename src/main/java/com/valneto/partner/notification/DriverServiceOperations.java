package com.valneto.partner.notification;

import android.app.Activity;

public class DriverServiceOperations {

    public void stopService(Activity activity) {
    }
}
