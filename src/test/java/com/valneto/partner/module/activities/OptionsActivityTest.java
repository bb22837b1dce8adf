/*
 * Opens the options screen the way a driver does, from the home screen's menu button, then checks
 * its tab icons and an alert that jumps into the schedule. Which tab is shown is read from the
 * fragment in main_container. The h1500dp qualifier gives a tall screen, which lets all six alert
 * rows exist as child views at the same time.
 */
package com.valneto.partner.module.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;
import com.valneto.partner.module.fragments.AlertsFragment;
import com.valneto.partner.module.fragments.EarningsFragment;
import com.valneto.partner.module.fragments.ProfileFragment;
import com.valneto.partner.module.fragments.ScheduleRidesFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

@Config(qualifiers = "h1500dp")
public class OptionsActivityTest extends ServerTest {

    private OptionsActivity options;

    @Before
    public void signInAndOpen() {
        // A fresh token for driver 1 from the server, stored in both the preferences and
        // Data.userData.
        String token = server.state().newToken(1);
        app.getSharedPreferences("myPref", 0).edit().putString("access_token", token).commit();
        Data.userData = new Data.UserData(token, "Ravi Kumar", "", 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.menuBtn).performClick();
        // The menu click must start OptionsActivity. That same intent then builds the screen, so
        // its extras are kept.
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), menu.getComponent().getClassName());
        options = Robolectric.buildActivity(OptionsActivity.class, menu).setup().get();
    }

    private Fragment shown() {
        return options.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void eachIconOpensItsTab() {
        int[] icons = {R.id.imageViewAlerts, R.id.imageViewTrips, R.id.imageViewEarnings, R.id.imageViewAccount};
        Class<?>[] tabs = {AlertsFragment.class, ScheduleRidesFragment.class, EarningsFragment.class, ProfileFragment.class};
        for (int i = 0; i < icons.length; i++) {
            options.findViewById(icons[i]).performClick();
            // Fragment transactions run on the main looper, so the looper is drained before the
            // shown fragment is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The class's simple name is the failure message, so a failure names the tab that did
            // not open.
            assertTrue(tabs[i].getSimpleName(), tabs[i].isInstance(shown()));
        }
    }

    /** Alert 4 (fourth row, newest first) is ride 304's, 74 hours ahead: the schedule opens on that day. */
    @Test
    public void scheduleAlertLandsOnItsDay() {
        options.findViewById(R.id.imageViewAlerts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView alerts = (RecyclerView) options.findViewById(R.id.alertsRecyclerView);
        idleUntil(() -> alerts.getChildCount() == 6);
        // Row 3 is the fourth alert, and clicking it switches straight to the schedule tab.
        alerts.getChildAt(3).performClick();

        assertTrue(shown() instanceof ScheduleRidesFragment);
        final RecyclerView rides = (RecyclerView) options.findViewById(R.id.recyclerViewSchedule);
        // The day the schedule opens on holds exactly one ride.
        idleUntil(() -> rides.getAdapter() != null && rides.getAdapter().getItemCount() == 1);
        Date pickup = Date.from(server.state().schedules.get(304).pickupTime);
        // The expected header is ride 304's pickup time, formatted in the default zone and locale.
        assertEquals(new SimpleDateFormat("EEE',' dd MMM").format(pickup),
                ((TextView) options.findViewById(R.id.currentDateTv)).getText().toString());
        // The shared static currentScheduleDate is empty once the jump has been made.
        assertEquals("", Data.currentScheduleDate);
    }
}
