/*
 * Checks app-wide pieces under Robolectric without the test server: the Application class,
 * DialogActivity's dialog, DialogPopup's single loading dialog, DeviceUniqueID's fallback id and
 * MapUtils.distance.
 */
package com.valneto.partner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.valneto.partner.base.MyApplication;
import com.valneto.partner.utils.location.MapUtils;
import com.valneto.partner.utils.views.DialogPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void applicationStartsAndDialogActivityShowsItsDialog() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Robolectric.setupActivity(DialogActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
    }

    @Test
    public void oneLoadingDialogAtATimeAndDismissTwiceIsSafe() {
        DialogActivity activity = Robolectric.setupActivity(DialogActivity.class);
        DialogPopup.showLoadingDialog(activity, "Loading...");
        Dialog first = ShadowDialog.getLatestDialog();
        // A second show while one dialog is up replaces it: the first is dismissed and a new
        // dialog is shown.
        DialogPopup.showLoadingDialog(activity, "Loading...");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        DialogPopup.dismissLoadingDialog();
        // The second dismiss finds nothing showing and must not throw.
        DialogPopup.dismissLoadingDialog();
        assertFalse(second.isShowing());
    }

    /** The phone's device id needs the phone-state permission; without it the id is ANDROID_ID. */
    @Test
    public void deviceIdFallsBackToAndroidIdWhenTheTelephonyIdIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Without READ_PHONE_STATE the telephony id is refused, so the id has to come from
        // Settings.Secure.ANDROID_ID, which is set here to a known value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0d7e3a4b61");
        assertEquals("5f2b9c0d7e3a4b61", DeviceUniqueID.getUniqueId(app));
    }

    @Test
    public void distanceIsTheGreatCircleInMetres() {
        // Identical points give 0 m. The next check expects 111195 m for one degree, which is the
        // mean Earth radius of 6371 km times π/180, within 10 m.
        assertEquals(0, MapUtils.distance(new LatLng(30.7, 76.7), new LatLng(30.7, 76.7), null), 1e-6);
        // One degree of latitude is about 111.2 km.
        assertEquals(111195, MapUtils.distance(new LatLng(0, 0), new LatLng(1, 0), null), 10);
    }
}
