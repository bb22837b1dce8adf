/*
 * Reports the driver's position once for each start. A worker thread reads the session from the
 * service preferences and the latest fix from the shared fetcher in Data, posts them, logs the
 * answer and then stops for that start.
 */
package com.valneto.partner.utils.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;

import com.valneto.partner.contants.Data;
import com.valneto.partner.utils.HttpRequester;
import com.valneto.partner.utils.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Posts the driver's latest fix to /update_location each time it is started (by the home screen
 * and then by DriverLocationUpdateAlarmReceiver), with the session Data.setDBSharedPref kept.
 */
public class DriverLocationUpdateService extends Service {

    /**
     * Keeps the server the reports go to.
     */
    public static void updateServerData(Context context, String serverUrl) {
        // commit writes synchronously, so the address is stored before this call returns.
        context.getSharedPreferences(Data.DRIVER_SERVICE_PREF, 0).edit().putString("server_url", serverUrl).commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Context context = getApplicationContext();
        // The request runs off the main thread, which is where onStartCommand is called and where
        // a network call would block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = sendLocation(context);
                Log.i("DriverLocationUpdateService", "update_location = " + result);
                // stopSelf with this start's id stops the service only if no later start has
                // arrived, so overlapping reports each get to finish.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the system does not recreate the service on its own, and the
        // next start runs a fresh report.
        return START_NOT_STICKY;
    }

    /**
     * One report; the answer, or null when there is no session or no fix.
     */
    static String sendLocation(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Data.DRIVER_SERVICE_PREF, 0);
        String accessToken = pref.getString("access_token", "");
        Location location = Data.locationFetcher == null ? null : Data.locationFetcher.getLocation();
        // An empty token means there is no session. The report is also skipped when
        // Data.locationFetcher is unset or has no fix yet.
        if ("".equals(accessToken) || location == null) {
            return null;
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("device_token", pref.getString("device_token", "")));
        params.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
        params.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
        try {
            return new HttpRequester().getJSONFromUrlParams("update_location", params, context);
        } catch (Exception e) {
            Log.e("DriverLocationUpdateService", e.toString());
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
