/*
 * Checks that DriverLocationUpdateService.sendLocation reports the fix Data.locationFetcher last
 * received to the test server. Without a stored session it sends nothing and returns null.
 */
package com.valneto.partner.utils.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;

import org.junit.Test;

public class DriverLocationUpdateServiceTest extends ServerTest {

    /** A report goes through HttpRequester to the server the "previous_url" setting names. */
    @Test
    public void theLatestFixReachesTheServerOnlyWithASession() {
        Data.locationFetcher = new LocationFetcher(app, 1000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.71);
        fix.setLongitude(76.80);
        // The shadow location manager delivers the fix, and idling the main looper lets the
        // fetcher receive it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Data.clearDataOnLogout(app);
        assertNull(DriverLocationUpdateService.sendLocation(app));

        // A fresh server token for driver 1, a device id and the server's URL are stored; with
        // them the same call reaches the server, which records the fix on driver 1.
        Data.setDBSharedPref(app, server.state().newToken(1), "device-1", server.url());
        DriverLocationUpdateService.sendLocation(app);
        assertEquals(30.71, server.state().drivers.get(1).latitude, 1e-9);
        assertEquals(76.80, server.state().drivers.get(1).longitude, 1e-9);
    }
}
