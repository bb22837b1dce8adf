/*
 * Signs in through the login screen against server.state() and checks which activity it starts
 * next. A driver still on the first password is sent to ChangePassword. That screen is built from
 * the intent the login started, so any extras the login put there reach it. signIn types a number
 * and password and clicks; assertNextScreen waits for the next started activity and keeps it in
 * started for the following build.
 */
package com.valneto.partner.module.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valneto.partner.R;
import com.valneto.partner.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Sign-in, the first password change and signing in again.
 */
public class LoginActivityTest extends ServerTest {

    private Intent started;

    private LoginActivity signIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileEt)).setText(mobile);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    private void assertNextScreen(Class<? extends Activity> screen) {
        // The assignment inside the condition keeps the intent that ended the wait.
        // getNextStartedActivity also removes it from the queue, so it cannot be read twice.
        idleUntil(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void emptyPasswordIsRefused() {
        LoginActivity login = signIn("9876543210", "");
        assertNotNull(((EditText) login.findViewById(R.id.passwordEt)).getError());
        // The empty password is caught before any screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newDriverChangesTheFirstPasswordAndSignsInAgain() {
        // partner1 is the first password held for this number, so the login leads to
        // ChangePassword rather than home.
        signIn("9876543210", "partner1");
        assertNextScreen(ChangePassword.class);

        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, started).setup().get();
        ((EditText) change.findViewById(R.id.oldPasswordEt)).setText("partner1");
        ((EditText) change.findViewById(R.id.newPasswordEt)).setText("newpass1");
        ((EditText) change.findViewById(R.id.confirmPasswordEt)).setText("newpass1");
        change.findViewById(R.id.submitBtn).performClick();
        idleUntil(change::isFinishing);
        // A successful change finishes with RESULT_OK and stores the new password on drivers index
        // 1, the same driver the second sign-in uses.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("newpass1", server.state().drivers.get(1).password);

        signIn("9876543210", "newpass1");
        assertNextScreen(HomeActivity.class);
    }

    @Test
    public void mismatchedNewPasswordsAreRefused() {
        signIn("9876543210", "partner1");
        assertNextScreen(ChangePassword.class);
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, started).setup().get();
        ((EditText) change.findViewById(R.id.oldPasswordEt)).setText("partner1");
        ((EditText) change.findViewById(R.id.newPasswordEt)).setText("newpass1");
        ((EditText) change.findViewById(R.id.confirmPasswordEt)).setText("newpass2");
        change.findViewById(R.id.submitBtn).performClick();
        // The mismatch is caught on the screen itself, so the stored password stays the old one.
        assertNotNull(((EditText) change.findViewById(R.id.confirmPasswordEt)).getError());
        assertEquals("partner1", server.state().drivers.get(1).password);
    }
}
