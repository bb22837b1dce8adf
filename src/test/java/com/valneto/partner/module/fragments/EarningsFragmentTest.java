/*
 * Checks the earnings tab against totals computed from server trips. days totals driver 1's
 * payToDriver for each UTC day of a week, Monday first, and assertWeek compares those totals with
 * the chart's data set and the weekly total text. The test steps back one week, follows the
 * payouts and last-trip rows, then moves a trip's end time to now and resumes the activity to
 * check the trip list is refreshed without duplicates.
 */
package com.valneto.partner.module.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarData;
import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;
import com.valneto.partner.module.activities.OptionsActivity;
import com.valneto.partner.module.activities.PayoutsActivity;
import com.valneto.partner.module.activities.TripsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import standin.State;

public class EarningsFragmentTest extends ServerTest {

    /**
     * weekNo 0 is the current UTC week and negatives go back, e.g. on a Wednesday the 10th, 0
     * gives Monday the 8th and -1 gives Monday the 1st; previousOrSame keeps today when it is
     * Monday.
     */
    private static LocalDate monday(int weekNo) {
        return LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(weekNo);
    }

    /** Each day's payout from driver 1's trips, cents included, Monday first. */
    private double[] days(int weekNo) {
        double[] days = new double[7];
        for (int d = 0; d < 7; d++) {
            for (State.Ride t : server.state().trips) {
                // Trips are matched by their UTC end date, the same zone monday uses, so day
                // indexes line up.
                if (t.driverId == 1 && t.endedAt.atZone(ZoneOffset.UTC).toLocalDate().equals(monday(weekNo).plusDays(d))) {
                    days[d] += t.payToDriver;
                }
            }
            // Each day passes through State.money, the same helper applied to the weekly sum, so
            // both sides are computed alike.
            days[d] = State.money(days[d]);
        }
        return days;
    }

    /** The tab's total and bars: the days' payouts with their cents. */
    private void assertWeek(OptionsActivity host, int weekNo) {
        double[] days = days(weekNo);
        EarningsFragment tab = (EarningsFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Seven empty labels are only there to build a BarData whose values hold the tab's bars,
        // index d being day d.
        float[] bars = new BarData(Collections.nCopies(7, ""), tab.dataSet).values();
        for (int d = 0; d < 7; d++) {
            // The 0.001 tolerance covers converting the double totals to float.
            assertEquals((float) days[d], bars[d], 0.001f);
        }
        assertEquals("$" + State.money(Arrays.stream(days).sum()), ((TextView) host.findViewById(R.id.tvTotalWeeklyEarning)).getText().toString());
    }

    @Test
    public void showsThisAndAnEarlierWeekAndTheLastTripAndOpensPayoutsAndTrips() {
        // Clearing the shared trip list means the size check after the resume counts only what
        // this run loaded.
        Data.tripsArrayList.clear();
        Data.userData = new Data.UserData(server.state().newToken(1), "Ravi Kumar", "", 0);
        ActivityController<OptionsActivity> options = openTab(R.id.imageViewEarnings);
        OptionsActivity host = options.get();
        TextView total = host.findViewById(R.id.tvTotalWeeklyEarning);
        TextView week = host.findViewById(R.id.weekNameTv);
        TextView lastTrip = host.findViewById(R.id.tvLastTripEarning);
        idleUntil(() -> total.length() > 0 && lastTrip.length() > 0);
        assertWeek(host, 0);
        assertEquals("This Week", week.getText().toString());
        State.Ride newest = server.state().trips.get(0);
        assertEquals("4013", newest.sessionId);
        // The last-trip text is pay plus tip plus toll with two decimals in the US locale, with
        // double spaces after the colon and after the dollar sign.
        assertEquals("Last Trip :  $ " + String.format(Locale.US, "%.2f", newest.payToDriver + newest.tip + newest.toll),
                lastTrip.getText().toString());

        host.findViewById(R.id.arrowPrevious).performClick();
        // The week label changing from "This Week" shows the previous week has loaded.
        idleUntil(() -> !week.getText().toString().equals("This Week"));
        assertWeek(host, -1);
        DateTimeFormatter dates = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        assertEquals(monday(-1).format(dates) + " to " + monday(-1).plusDays(6).format(dates), week.getText().toString());

        host.findViewById(R.id.earningsRl).performClick();
        Intent payouts = shadowOf(host).getNextStartedActivity();
        assertEquals(PayoutsActivity.class.getName(), payouts.getComponent().getClassName());
        // The payouts screen gets the week currently shown, -1; the default 0 would also catch a
        // missing extra.
        assertEquals(-1, payouts.getIntExtra("week_no", 0));
        host.findViewById(R.id.relLastTripEarning).performClick();
        assertEquals(TripsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Trip 4012 ends again now, after the tab was shown: a resume lists it first, each trip once.
        State.Ride later = server.state().trips.get(1);
        // Ending trip 4012 now makes it the newest, so a refreshed list should put it first.
        later.endedAt = Instant.now();
        options.pause().resume();
        // The wait also ends if the list grows past ten, so appended duplicates fail the next
        // assertion instead of timing out.
        idleUntil(() -> Data.tripsArrayList.get(0).getEngagementId() == 4012 || Data.tripsArrayList.size() > 10);
        assertEquals(10, Data.tripsArrayList.size());
        assertEquals("Last Trip :  $ " + String.format(Locale.US, "%.2f", later.payToDriver + later.tip + later.toll),
                lastTrip.getText().toString());
    }
}
