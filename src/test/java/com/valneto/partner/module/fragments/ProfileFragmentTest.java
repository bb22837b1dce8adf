/*
 * Signs driver 2 in through both the stored preference and Data.userData, opens the account tab of
 * OptionsActivity, then works through its rows. It covers the screen each row opens, the shortcut
 * switch on both overlay-permission routes, a profile edit with a picked photo, and logout. click
 * clicks a view and returns the next intent the host started. The controller is kept so tests can
 * pause and resume the host to make the tab reread its data.
 */
package com.valneto.partner.module.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.contants.Data;
import com.valneto.partner.module.activities.DocumentsActivity;
import com.valneto.partner.module.activities.FeedbackActivity;
import com.valneto.partner.module.activities.HelpActivity;
import com.valneto.partner.module.activities.InviteDriverActivity;
import com.valneto.partner.module.activities.LoginActivity;
import com.valneto.partner.module.activities.OptionsActivity;
import com.valneto.partner.module.activities.ProfileActivity;
import com.valneto.partner.module.activities.SettingsMenuActivity;
import com.valneto.partner.utils.Prefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import javax.imageio.ImageIO;

public class ProfileFragmentTest extends ServerTest {

    /**
     * Token the server maps to driver 2, as the profile test's checks on drivers.get(2) show.
     */
    private static final String TOKEN = "asha-stored-token-0002";
    private ActivityController<OptionsActivity> host;

    @Before
    public void signInAndOpenTheTab() {
        app.getSharedPreferences("myPref", 0).edit().putString("access_token", TOKEN).commit();
        Data.userData = new Data.UserData(TOKEN, "Asha Singh", "", 0);
        host = openTab(R.id.imageViewAccount);
    }

    /**
     * Returns null if the click started nothing, so callers reading getComponent would throw.
     */
    private Intent click(int id) {
        host.get().findViewById(id).performClick();
        return shadowOf(host.get()).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreen() {
        assertEquals("Asha Singh", ((TextView) host.get().findViewById(R.id.userNameTv)).getText().toString());
        // rows and screens are parallel arrays: row i must open screens[i].
        int[] rows = {R.id.editProfileTv, R.id.feedbackRl, R.id.helpRl, R.id.settingsRl, R.id.shareRl, R.id.documentsRl};
        Class<?>[] screens = {ProfileActivity.class, FeedbackActivity.class, HelpActivity.class,
                SettingsMenuActivity.class, InviteDriverActivity.class, DocumentsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), click(rows[i]).getComponent().getClassName());
        }
    }

    @Test
    public void theDriverShortcutAsksForTheOverlayPermissionBeforeItIsStored() {
        SwitchCompat shortcut = (SwitchCompat) host.get().findViewById(R.id.driverShortcut);
        // With overlays not allowed, switching on asks for permission instead of storing the
        // setting.
        ShadowSettings.setCanDrawOverlays(false);
        shortcut.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work posted by the dialog's negative button before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shortcut.isChecked());
        // The default true makes this fail unless false was actually stored.
        assertFalse(Prefs.with(app).getBoolean("driver_shortcut", true));

        ShadowSettings.setCanDrawOverlays(true);
        shortcut.performClick();
        // With overlays allowed the switch stores true straight away, without a dialog; the
        // default false makes a missing write fail.
        assertTrue(Prefs.with(app).getBoolean("driver_shortcut", false));
    }

    /** The settings route: the switch stays on while the permission is granted there, and is stored on return. */
    @Test
    public void theDriverShortcutIsStoredWhenTheOverlayPermissionIsGrantedInSettings() {
        SwitchCompat shortcut = (SwitchCompat) host.get().findViewById(R.id.driverShortcut);
        ShadowSettings.setCanDrawOverlays(false);
        shortcut.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to the system overlay settings, started for a result.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Settings answers RESULT_CANCELED, yet the setting is stored, so the tab checks
        // canDrawOverlays again on return rather than trusting the result code.
        shadowOf(host.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(shortcut.isChecked());
        assertTrue(Prefs.with(app).getBoolean("driver_shortcut", false));
    }

    @Test
    public void aProfileEditIsShownOnReturn() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, click(R.id.editProfileTv)).setup().get();
        profile.findViewById(R.id.profileImg).performClick();
        // Tapping the picture starts a picker for a result; its intent is read back to reply to
        // it.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "photo.png");
        // A real 40 by 30 PNG is written so the returned Uri points at a decodable image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) profile.findViewById(R.id.nameEt)).setText("Asha S. Rao");
        profile.findViewById(R.id.saveBtn).performClick();
        // The profile screen finishes once the save has completed.
        idleUntil(profile::isFinishing);

        // Pausing and resuming the host makes the tab reread the saved name.
        host.pause().resume();
        assertEquals("Asha S. Rao", ((TextView) host.get().findViewById(R.id.userNameTv)).getText().toString());
        assertEquals("Asha S. Rao", server.state().drivers.get(2).name);
        assertEquals(server.state().drivers.get(2).image, Data.userData.userImage);
        // The uploaded picture is stored under a path for driver 2, and the same URL reaches the
        // server record and Data.userData.
        assertTrue(Data.userData.userImage.contains("/uploads/profile-2"));
    }

    @Test
    public void logoutAsksThenEndsTheSessionOnTheServerAndOpensTheLoginScreen() throws Exception {
        host.get().findViewById(R.id.logoutRl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Logout first shows a confirmation dialog with the logout message.
        assertEquals(app.getString(R.string.logout_message), ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        idleUntil(() -> host.get().isFinishing());

        assertEquals(LoginActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(Data.userData);
        // contains is false only if the key was removed, not merely set to an empty value.
        assertFalse(app.getSharedPreferences("myPref", 0).contains("access_token"));
        // Calls the server with the old token, which is expected to answer with flag 101 once the
        // session has ended.
        String answer = RestClient.getApiService().syncCall("driver_docs", Collections.singletonMap("access_token", TOKEN));
        assertEquals(101, new JSONObject(answer).getInt("flag"));
    }
}
