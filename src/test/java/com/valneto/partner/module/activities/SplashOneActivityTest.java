/*
 * Checks where the launcher splash screen leads for each answer to its stored-token login, using
 * Robolectric and the server state that ServerTest exposes. Most tests call start, which
 * optionally stores a token, builds the activity and advances the main looper. assertNextScreen
 * then waits for the next started intent and keeps it in started, so a test can read its extras or
 * send it back as a result. Tests change server state before start, so the answer the splash gets
 * already reflects the change.
 */
package com.valneto.partner.module.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;
import com.valneto.partner.models.DriverScreenMode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The start from the launcher: where each answer of /access_token_login leads.
 */
public class SplashOneActivityTest extends ServerTest {

    /**
     * Holds the intent most recently found by assertNextScreen, so it is only meaningful after
     * that call returns; tests read its extras or hand it back to the splash as an activity
     * result.
     */
    private Intent started;

    /**
     * Returns the built activity so a test can check isFinishing or pass it results; passing null
     * skips the preference write, which gives the no-token path.
     */
    private SplashOneActivity start(String storedToken) {
        // As on a device, the manifest's provider hands the app to the push identity first.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        if (storedToken != null) {
            // commit writes synchronously, so the token is in "myPref" before the activity is
            // created on the next line and reads it.
            app.getSharedPreferences("myPref", 0).edit().putString("access_token", storedToken).commit();
        }
        // setup takes the activity through create, start and resume in one call.
        ActivityController<SplashOneActivity> controller = Robolectric.buildActivity(SplashOneActivity.class).setup();
        // Advancing the main looper by one second runs whatever the splash posts with a delay of
        // up to that long, before any assertion starts waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    private void assertNextScreen(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so the condition stores it in
        // started the moment it appears; polling again would skip it.
        idleUntil(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private Dialog dialogShowing() {
        // Waits for the dialog to be both created and showing, since the update dialog can appear
        // only after the server answers.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void noStoredTokenOpensLogin() {
        start(null);
        assertNextScreen(LoginActivity.class);
    }

    @Test
    public void storedTokenReachesHomeAndAnEndedRideOpensOnItsFare() {
        // Makes ride 5001 an ended ride of driver 2 with a 12.5 total, then its current session,
        // so the stored token's login is expected to put home in D_RIDE_END.
        server.state().requests.get("5001").status = 3;
        server.state().requests.get("5001").driverId = 2;
        server.state().requests.get("5001").totalWithTax = 12.5;
        server.state().drivers.get(2).currentSession = "5001";
        start("asha-stored-token-0002");
        assertNextScreen(HomeActivity.class);
        assertEquals("Asha Singh", Data.userData.userName);
        // A successful login keeps the token that was stored rather than clearing it.
        assertEquals("asha-stored-token-0002", app.getSharedPreferences("myPref", 0).getString("access_token", ""));

        // Robolectric only records the started intent, so home is built by hand here to inspect
        // it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(DriverScreenMode.D_RIDE_END, HomeActivity.driverScreenMode);
        // The fare shows as "Total: 12.5", plain number text, not padded to two decimals.
        assertEquals("Total: 12.5", ((TextView) home.findViewById(R.id.totalTv)).getText().toString());
        home.findViewById(R.id.doneBtn).performClick();
        assertEquals(View.VISIBLE, HomeActivity.topRlOuter.getVisibility());
    }

    @Test
    public void firstLoginChangesThePasswordThenSignsInAgain() {
        // A newly issued token for driver 1 is expected to send the splash to ChangePassword with
        // the first-login flag set.
        SplashOneActivity splash = start(server.state().newToken(1));
        assertNextScreen(ChangePassword.class);
        assertTrue(started.getBooleanExtra("isFirstTimeLogin", false));
        // Returning RESULT_OK from the password change makes the splash open login, so the driver
        // signs in again with the new password.
        shadowOf(splash).receiveResult(started, Activity.RESULT_OK, null);
        assertNextScreen(LoginActivity.class);
    }

    @Test
    public void unknownTokenLogsOut() {
        start("never-issued");
        assertNextScreen(LoginActivity.class);
        // The default "" means this passes whether the token was removed or overwritten with an
        // empty string.
        assertEquals("", app.getSharedPreferences("myPref", 0).getString("access_token", ""));
    }

    @Test
    public void oldVersionIsAskedToUpdate() {
        // A minimum version above the app's gives a dialog with only an Update button, and the
        // splash stays open behind it.
        server.state().minAppVersion = 99;
        SplashOneActivity splash = start("asha-stored-token-0002");
        Dialog dialog = dialogShowing();
        assertEquals("Update", ((TextView) dialog.findViewById(R.id.btnOk)).getText().toString());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void failedTokenLookupStillSignsIn() {
        // The push identity was never set up, so its lookup fails.
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "context", null);
        // Unlike start, no Firebase provider is set up here, so the push-token lookup fails and
        // sign-in must carry on without it.
        app.getSharedPreferences("myPref", 0).edit().putString("access_token", "asha-stored-token-0002").commit();
        Robolectric.buildActivity(SplashOneActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNextScreen(HomeActivity.class);
    }

    @Test
    public void permissionsGrantedOfflineFetchTheTokenAndOpenLogin() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Denying the location permission makes the splash request permissions instead of moving
        // on.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashOneActivity splash = Robolectric.buildActivity(SplashOneActivity.class).setup().get();
        shadowOf(splash).clearNextStartedActivities(); // the permission request
        // With no active network the splash is expected to fall back to login after the
        // permissions are granted.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Emptying the device token lets the last assertion show that the grant path fetched a new
        // one.
        Data.deviceToken = "";
        splash.onRequestPermissionsResult(225, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Two seconds of looper time gives the token fetch and the delayed start of login room to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNextScreen(LoginActivity.class);
        assertFalse(Data.deviceToken.isEmpty());
    }

    @Test
    public void loginAnswerWithoutFirstLoginFlagOpensLogin() {
        SplashOneActivity splash = Robolectric.buildActivity(SplashOneActivity.class).setup().get();
        // The inner task needs the outer instance, hence splash.new; the answer has a login object
        // with no first-login field, which is expected to lead to login.
        splash.new AccessTokenDataParseAsync(splash, "{\"login\":{\"access_token\":\"t\",\"user_name\":\"Asha\"}}", "").execute();
        assertNextScreen(LoginActivity.class);
    }

    @Test
    public void updateFromTheLoginOfferLeavesTheStart() {
        // A latest version above the app's, with the minimum left as it is, gives the optional
        // update dialog with both update and skip.
        server.state().latestAppVersion = 99;
        SplashOneActivity splash = start("asha-stored-token-0002");
        dialogShowing().findViewById(R.id.btnUpdateApp).performClick();
        // Choosing update finishes the splash rather than going on to home.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerVersionOffersUpdateAndSkipGoesOn() {
        server.state().latestAppVersion = 99;
        start("asha-stored-token-0002");
        Dialog dialog = dialogShowing();
        // Skipping the optional update continues the normal path to home.
        dialog.findViewById(R.id.btnUpdateSkip).performClick();
        assertNextScreen(HomeActivity.class);
    }
}
