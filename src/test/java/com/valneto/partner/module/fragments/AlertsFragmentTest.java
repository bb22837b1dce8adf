/*
 * Opens the alerts tab in OptionsActivity for driver 1, taps the row with a given subject and
 * checks the details screen that opens for its id. The second test rewrites alert 6's creation
 * time in server state and reopens the details to check how the age is worded. The tall screen
 * qualifier lets all six rows be laid out, since rows are looked up as RecyclerView children.
 */
package com.valneto.partner.module.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;
import com.valneto.partner.module.activities.AlertDetailsActivity;
import com.valneto.partner.module.activities.OptionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.Instant;

import standin.State;

/**
 * A 1500dp-tall screen makes all six alerts laid-out children, so getChildAt can reach each one.
 */
@Config(qualifiers = "h1500dp")
public class AlertsFragmentTest extends ServerTest {

    /** Driver 1's list loads; tapping the favourite alert opens its details under its own id. */
    @Test
    public void tappingAnAlertShowsItsDetails() {
        String token = server.state().newToken(1);
        // The token is stored in preferences as well as in Data.userData.
        app.getSharedPreferences("myPref", 0).edit().putString("access_token", token).commit();
        Data.userData = new Data.UserData(token, "Ravi Kumar", "", 0);
        OptionsActivity host = openTab(R.id.imageViewAlerts).get();
        final RecyclerView list = (RecyclerView) host.findViewById(R.id.alertsRecyclerView);
        // Waits until all six alerts are laid out before searching them by subject.
        idleUntil(() -> list.getChildCount() == 6);

        int row = 0;
        // Linear search by subject; if no row matches, getChildAt returns null and the test fails
        // with a NullPointerException.
        while (!"VeloFave© Add Request".equals(((TextView) list.getChildAt(row).findViewById(R.id.tvSubject)).getText().toString())) {
            row++;
        }
        list.getChildAt(row).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AlertDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The default 0 makes a missing alert_id extra fail the comparison with 6.
        assertEquals(6L, intent.getLongExtra("alert_id", 0));

        final AlertDetailsActivity details = Robolectric.buildActivity(AlertDetailsActivity.class, intent).setup().get();
        final TextView subject = (TextView) details.findViewById(R.id.subjectTv);
        // Details load asynchronously, so the subject text being filled marks the data as arrived.
        idleUntil(() -> subject.getText().length() > 0);
        assertEquals("Added as a favourite", subject.getText().toString());
        assertEquals("Neha Sharma added you as a favourite driver.", ((TextView) details.findViewById(R.id.messageTv)).getText().toString());
        assertEquals("2 day ago", ((TextView) details.findViewById(R.id.timeTv)).getText().toString());
    }

    /** Alerts 10 and 45 days old are labelled in weeks and in months. */
    @Test
    public void olderAlertsShowWeeksThenMonths() {
        Data.userData = new Data.UserData(server.state().newToken(1), "Ravi Kumar", "", 0);
        // Changes the server's own alert 6 object so the next details fetch returns the new time;
        // get throws if there is no such alert.
        State.Alert alert = server.state().alerts.stream().filter(a -> a.id == 6).findFirst().get();
        // Each pair is an age in days and the label it should produce: 10 days gives "1 week ago"
        // and 45 days gives "1 month ago".
        for (String[] age : new String[][]{{"10", "1 week ago"}, {"45", "1 month ago"}}) {
            alert.createdAt = Instant.now().minus(Duration.ofDays(Long.parseLong(age[0])));
            // A new activity for each age makes each one fetch the updated time.
            AlertDetailsActivity details = Robolectric.buildActivity(AlertDetailsActivity.class,
                    new Intent().putExtra("alert_id", 6L)).setup().get();
            final TextView subject = (TextView) details.findViewById(R.id.subjectTv);
            idleUntil(() -> subject.getText().length() > 0);
            assertEquals(age[1], ((TextView) details.findViewById(R.id.timeTv)).getText().toString());
        }
    }
}
