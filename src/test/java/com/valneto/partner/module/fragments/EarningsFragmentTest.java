package com.valneto.partner.module.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;
import com.valneto.partner.module.activities.OptionsActivity;
import com.valneto.partner.module.activities.PayoutsActivity;
import com.valneto.partner.module.activities.TripsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import standin.State;

public class EarningsFragmentTest extends ServerTest {

    private static LocalDate monday(int weekNo) {
        return LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(weekNo);
    }

    /** The tab's total: each day's payout from driver 1's trips, without its cents, added up. */
    private String expectedTotal(int weekNo) {
        double total = 0;
        for (int d = 0; d < 7; d++) {
            double day = 0;
            for (State.Ride t : server.state().trips) {
                if (t.driverId == 1 && t.endedAt.atZone(ZoneOffset.UTC).toLocalDate().equals(monday(weekNo).plusDays(d))) {
                    day += t.payToDriver;
                }
            }
            total += (int) State.money(day);
        }
        return "$" + total;
    }

    @Test
    public void showsThisAndAnEarlierWeekAndTheLastTripAndOpensPayoutsAndTrips() {
        Data.tripsArrayList.clear();
        Data.userData = new Data.UserData(server.state().newToken(1), "Ravi Kumar", "", 0);
        OptionsActivity host = openTab(R.id.imageViewEarnings).get();
        TextView total = host.findViewById(R.id.tvTotalWeeklyEarning);
        TextView week = host.findViewById(R.id.weekNameTv);
        TextView lastTrip = host.findViewById(R.id.tvLastTripEarning);
        idleUntil(() -> total.length() > 0 && lastTrip.length() > 0);
        assertEquals(expectedTotal(0), total.getText().toString());
        assertEquals("This Week", week.getText().toString());
        State.Ride newest = server.state().trips.get(0);
        assertEquals("4013", newest.sessionId);
        assertEquals("Last Trip :  $ " + String.format(Locale.US, "%.2f", newest.payToDriver + newest.tip + newest.toll),
                lastTrip.getText().toString());

        host.findViewById(R.id.arrowPrevious).performClick();
        idleUntil(() -> !week.getText().toString().equals("This Week"));
        assertEquals(expectedTotal(-1), total.getText().toString());
        DateTimeFormatter dates = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        assertEquals(monday(-1).format(dates) + " to " + monday(-1).plusDays(6).format(dates), week.getText().toString());

        host.findViewById(R.id.earningsRl).performClick();
        Intent payouts = shadowOf(host).getNextStartedActivity();
        assertEquals(PayoutsActivity.class.getName(), payouts.getComponent().getClassName());
        assertEquals(-1, payouts.getIntExtra("week_no", 0));
        host.findViewById(R.id.relLastTripEarning).performClick();
        assertEquals(TripsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
