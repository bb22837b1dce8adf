/*
 * Checks the driver's trip history list: paging as it scrolls, the details screen for a tapped
 * row, and how a bad later page is handled. openFirstPage builds the expected list from server
 * state, signs in driver 1 through Data.userData and waits for the first ten rows, so each test
 * compares rows or Data.tripsArrayList against trips by index. The last test points
 * Data.SERVER_URL at its own local HTTP server for the rest of the run.
 */
package com.valneto.partner.module.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import standin.State;

public class TripsActivityTest extends ServerTest {

    /**
     * Expected order of driver 1's rides; index i must match row i and Data.tripsArrayList entry
     * i.
     */
    private List<State.Ride> trips = new ArrayList<>();
    private TripsActivity activity;
    private RecyclerView list;

    /** Driver 1 signed in, the history open on its first page; trips holds driver 1's, newest first. */
    @Before
    public void openFirstPage() {
        for (State.Ride t : server.state().trips) {
            if (t.driverId == 1) trips.add(t);
        }
        // Reversing the endedAt comparison puts the newest ride first, the order the list is
        // expected to show.
        trips.sort(Comparator.comparing((State.Ride t) -> t.endedAt).reversed());
        Data.userData = new Data.UserData(server.state().newToken(1), "Ravi Kumar", "", 0);
        activity = Robolectric.buildActivity(TripsActivity.class).setup().get();
        list = activity.findViewById(R.id.tripsRecyclerView);
        // Waiting for laid-out children as well as ten items ensures
        // findViewHolderForAdapterPosition finds a row in the tap test.
        idleUntil(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAllTrips() {
        // Scrolling to index 9, the last loaded row, triggers the next page; the wait only ends
        // once every one of driver 1's trips is loaded.
        list.scrollToPosition(9);
        idleUntil(() -> list.getAdapter().getItemCount() == trips.size());
        for (int i = 0; i < trips.size(); i++) {
            // Each loaded trip's engagement id is its server session id parsed as an int, in the
            // same newest-first order.
            assertEquals(Integer.parseInt(trips.get(i).sessionId), Data.tripsArrayList.get(i).getEngagementId());
        }
    }

    @Test
    public void aTappedRowShowsThatTripsDetails() {
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        TripDetailsActivity details = Robolectric.buildActivity(TripDetailsActivity.class, intent).setup().get();
        State.Ride t = trips.get(2);
        assertEquals("Ride ID : " + t.sessionId, text(details, R.id.tvSessionId));
        assertEquals(t.pickupAddress, text(details, R.id.tvdetails_pickupaddress));
        assertEquals(t.destinationAddress, text(details, R.id.tvdetails_destinationaddress));
        // Estimated payout is pay plus tip plus toll with two decimals in the US locale, e.g. 20 +
        // 3 + 1.5 shows "$24.50".
        assertEquals("$" + String.format(Locale.US, "%.2f", t.payToDriver + t.tip + t.toll), text(details, R.id.estimatedPayoutTv));
        assertEquals("-$" + String.format(Locale.US, "%.2f", t.blackCarFund), text(details, R.id.blackCarFundTv));
        assertEquals(String.format("(%.2fMiles , %.1fMins)", t.distance, t.minutes), text(details, R.id.tv_ride));
        assertEquals(t.tip > 0 ? View.VISIBLE : View.GONE, details.findViewById(R.id.rltripdetailTipPaid).getVisibility());
        assertEquals(t.toll > 0 ? View.VISIBLE : View.GONE, details.findViewById(R.id.rltripdetailTollAmount).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tvRetry).getVisibility());
    }

    /** A later page whose second ride lacks its car adds none of its rows, keeps the trips shown, and its retry adds none twice. */
    @Test
    public void aPageWithARideLackingItsCarAddsNoneOfItsRows() throws Exception {
        // The ride object is left unclosed so each use can append either a car name and the brace,
        // or the brace alone.
        String ride = "{\"session_id\":1,\"start_time\":\"\",\"drop_time\":\"\",\"pickup_location_address\":\"A\",\"manual_destination_address\":\"B\"";
        // The page claims twelve trips in total and holds two rides, the second with no car_name.
        byte[] page = ("{\"flag\":502,\"total_length\":12,\"ride_history\":[" + ride + ",\"car_name\":\"SEDAN\"}," + ride + "}]}").getBytes();
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer answer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer.createContext("/", ex -> {
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        answer.start();
        Data.SERVER_URL = "http://127.0.0.1:" + answer.getAddress().getPort();
        TextView retry = activity.findViewById(R.id.noTripsText);
        list.scrollToPosition(9);
        // The retry text becoming visible shows the bad page was rejected.
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        // Clearing the text and then waiting for it to be filled again detects that the retried
        // request failed once more.
        retry.setText("");
        retry.performClick();
        idleUntil(() -> retry.getText().length() > 0);
        answer.stop(0);
        // Neither attempt added a row, so the list still holds only the first page of ten.
        assertEquals(10, Data.tripsArrayList.size());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    private static String text(TripDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }
}
