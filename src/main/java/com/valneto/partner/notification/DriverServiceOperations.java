/*
 * Switches location reporting on or off as one step: each method updates the Database2 run flag,
 * the DriverLocationUpdateService and the repeating alarm, in opposite orders. Both build the
 * alarm's PendingIntent through alarmIntent, so cancel matches what setRepeating registered.
 */
package com.valneto.partner.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.valneto.partner.database.Database2;
import com.valneto.partner.utils.location.DriverLocationUpdateAlarmReceiver;
import com.valneto.partner.utils.location.DriverLocationUpdateService;

/**
 * Starts and stops the driver's location reports: the service and the alarm that wakes it.
 */
public class DriverServiceOperations {

    /**
     * How often the alarm wakes the location service.
     */
    public static final long LOCATION_UPDATE_INTERVAL = 60000;

    public void startService(Activity activity) {
        // The flag is written and the database closed before the service is started.
        Database2.getInstance(activity).updateDriverServiceRun("yes");
        Database2.getInstance(activity).close();
        activity.startService(new Intent(activity, DriverLocationUpdateService.class));
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, so wall-clock changes don't shift it,
        // and it wakes the device; the first fire is one interval from now, then every 60000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + LOCATION_UPDATE_INTERVAL,
                LOCATION_UPDATE_INTERVAL, alarmIntent(activity));
    }

    public void stopService(Activity activity) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm is cancelled before the service stops, so it cannot start the service again
        // afterwards.
        alarmManager.cancel(alarmIntent(activity));
        activity.stopService(new Intent(activity, DriverLocationUpdateService.class));
        Database2.getInstance(activity).updateDriverServiceRun("no");
        Database2.getInstance(activity).close();
    }

    private PendingIntent alarmIntent(Context context) {
        // The same request code 0 and receiver intent let cancel find the registered alarm; recent
        // Android versions require a mutability flag on every PendingIntent.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, DriverLocationUpdateAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
