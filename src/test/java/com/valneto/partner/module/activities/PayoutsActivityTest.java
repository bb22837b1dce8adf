/*
 * Opens the payouts screen for the previous week, then checks that its seven day rows and its
 * total match sums recomputed from driver 1's trips in server.state(), with dates taken in UTC.
 */
package com.valneto.partner.module.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import standin.State;

public class PayoutsActivityTest extends ServerTest {

    @Test
    public void showsTheChosenWeeksPayoutByDay() {
        Data.userData = new Data.UserData(server.state().newToken(1), "Ravi Kumar", "", 0);
        // week_no -1 means the week before the current one; the expected Monday below is worked
        // out the same way.
        Intent intent = new Intent(app, PayoutsActivity.class).putExtra("week_no", -1);
        PayoutsActivity activity = Robolectric.buildActivity(PayoutsActivity.class, intent).setup().get();
        TextView total = activity.findViewById(R.id.tvPayoutsTotal);
        ListView days = activity.findViewById(R.id.payoutsListView);
        idleUntil(() -> total.length() > 0);

        // Monday of the current UTC week, one week back. For example, on a Wednesday this is the
        // Monday nine days earlier.
        LocalDate monday = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(1);
        double week = 0;
        assertEquals(7, days.getAdapter().getCount());
        for (int d = 0; d < 7; d++) {
            double day = 0;
            for (State.Ride t : server.state().trips) {
                // A trip counts for day d only when driver 1 ended it on that UTC date; trips of
                // other drivers or other weeks are skipped.
                if (t.driverId == 1 && t.endedAt.atZone(ZoneOffset.UTC).toLocalDate().equals(monday.plusDays(d))) {
                    day += t.payToDriver;
                }
            }
            week += day;
            String row = (String) days.getAdapter().getItem(d);
            // Each row is checked only by its ending: the day's sum to two places in US form, so
            // 12.5 must appear as $12.50.
            assertTrue(row, row.endsWith("$" + String.format(Locale.US, "%.2f", day)));
        }
        // The total is the sum of the seven day sums, formatted the same way.
        assertEquals("Total: $" + String.format(Locale.US, "%.2f", week), total.getText().toString());
    }
}
