package com.valneto.partner.utils.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the repeating alarm DriverServiceOperations sets; runs one location report.
 */
public class DriverLocationUpdateAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DriverLocationUpdateService.class));
    }
}
