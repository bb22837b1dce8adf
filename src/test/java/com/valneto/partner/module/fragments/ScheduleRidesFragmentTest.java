/*
 * Drives the trips tab's schedule screen against a local test server whose state the tests both
 * set up and read back. Each test starts signed in as driver 1 with the tab open. pickDayOf picks
 * a ride's day on the calendar and lays out the list that loads, using findDay to walk the view
 * tree for the calendar cell. lists tells whether a list holds a given ride, and header reads the
 * date heading. Several tests treat the list getting a new adapter instance as the sign that the
 * tab reloaded its data.
 */
package com.valneto.partner.module.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.sun.net.httpserver.HttpServer;
import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;
import com.valneto.partner.models.DriverScreenMode;
import com.valneto.partner.models.ScheduleData;
import com.valneto.partner.module.activities.HomeActivity;
import com.valneto.partner.module.activities.OptionsActivity;
import com.valneto.partner.module.adapters.ScheduleAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import standin.State;

public class ScheduleRidesFragmentTest extends ServerTest {

    /**
     * Reassigned when a test reopens the tab after changing a ride; the helpers read views from
     * whichever activity is held here.
     */
    private OptionsActivity activity;

    /**
     * The token is made valid on the server for user 1, stored where the app reads its access
     * token, and mirrored in Data.userData; the trips tab is opened only after all three, so it
     * starts with the driver signed in.
     */
    @Before
    public void signIn() {
        server.state().tokens.put("ravi-token", 1);
        app.getSharedPreferences("myPref", 0).edit().putString("access_token", "ravi-token").commit();
        Data.userData = new Data.UserData("ravi-token", "Ravi Kumar", "", 0);
        activity = openTab(R.id.imageViewTrips).get();
    }

    /** Picks the day of a scheduled ride on the calendar as the driver would, and waits for its list. */
    protected RecyclerView pickDayOf(int pickupId) throws Exception {
        // The pickup instant becomes a CalendarDay in the JVM's default time zone, so the day
        // clicked is the local day, which can differ from the UTC date near midnight.
        CalendarDay day = CalendarDay.from(new Date(server.state().schedules.get(pickupId).pickupTime.toEpochMilli()));
        MaterialCalendarView calendar = activity.findViewById(R.id.calendarView);
        // A collapsed calendar is opened with its toggle first, and the main looper is idled so
        // the toggle's work runs before a day is clicked.
        if (!calendar.isShown()) {
            activity.findViewById(R.id.openCloseCalendarBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // findDay gives null when no cell of the calendar has that day, and this click then throws
        // NullPointerException; the ride's day must be among the days the calendar currently
        // holds.
        findDay(calendar, day).performClick();
        final RecyclerView list = activity.findViewById(R.id.recyclerViewSchedule);
        // Clicking only starts the load; the wait for a non-empty adapter keeps the list from
        // being read before rows arrive, so a day with no rides can never meet it.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates and binds item views only when measured and laid out; a fixed,
        // tall 720 by 4000 pixel box lets rows further down be bound too, so tests can reach them
        // through their view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    /**
     * Depth-first search for the calendar cell of a day. A view whose class is named DayView is
     * asked for its date through its public getDate method by reflection, and is returned only if
     * that date equals day; any other group is searched child by child and the first match wins.
     * It gives null when nothing matches, including when the tree holds no DayView at all.
     */
    private static View findDay(View v, CalendarDay day) throws Exception {
        if (v.getClass().getSimpleName().equals("DayView")) {
            java.lang.reflect.Method getDate = v.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return day.equals(getDate.invoke(v)) ? v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findDay(((ViewGroup) v).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * True only when the adapter is a ScheduleAdapter and one of its rows has schedule id
     * pickupId; a null adapter or any other adapter type gives false, so this can be polled while
     * the list is still loading.
     */
    private static boolean lists(RecyclerView list, int pickupId) {
        if (!(list.getAdapter() instanceof ScheduleAdapter)) return false;
        for (ScheduleData ride : ((ScheduleAdapter) list.getAdapter()).mScheduleDataArrayList) {
            if (ride.getScheduleId() == pickupId) return true;
        }
        return false;
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.currentDateTv)).getText().toString();
    }

    @Test
    public void aRideTimeThatIsMissingOrUnreadableIsShownAsItCame() {
        ArrayList<ScheduleData> rows = new ArrayList<>();
        // One row with a time string and one with a null time: the first must show its string
        // unchanged and the second an empty text.
        rows.add(new ScheduleData(1, "2021-03-05 14:30", "Chandigarh Airport", "Rose Garden", 1, 1, new Date(), "Karan Gill"));
        rows.add(new ScheduleData(2, null, "Chandigarh Airport", "Rose Garden", 1, 1, new Date(), "Karan Gill"));
        RecyclerView list = activity.findViewById(R.id.recyclerViewSchedule);
        // The adapter is set directly on the tab's list, so no server data takes part in this
        // test.
        list.setAdapter(new ScheduleAdapter(activity, rows));
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        assertEquals("2021-03-05 14:30", ((TextView) list.getChildAt(0).findViewById(R.id.dateOfScheduleTv)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.dateOfScheduleTv)).getText().toString());
    }

    /** Swiping to another month keeps the picked day: the header and the reloaded list agree. */
    @Test
    public void aMonthSwipeKeepsThePickedDay() throws Exception {
        RecyclerView list = pickDayOf(302);
        // Waiting for ride 302 itself ensures the heading is read only after that pick has loaded.
        idleUntil(() -> lists(list, 302));
        String day = header();
        // The current adapter instance is kept; a reload after the swipe shows up as a different
        // instance, which is what the next wait looks for.
        RecyclerView.Adapter<?> before = list.getAdapter();
        ((MaterialCalendarView) activity.findViewById(R.id.calendarView)).goToNext();
        idleUntil(() -> list.getAdapter() != before);
        assertEquals(day, header());
        assertTrue(lists(list, 302));
    }

    /** Pickup times are UTC: on a device at UTC-8/-7, 03:00Z is the evening before, where the ride is listed. */
    @Test
    public void anAlertOpensTheLocalDayOfItsRideOutsideUtc() {
        // TimeZone.setDefault is JVM-wide, so the old zone is saved here and restored in finally
        // to keep it from leaking into later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            State.Schedule ride = server.state().schedules.get(302);
            // For example, if today in UTC is the 10th, the pickup is 03:00 UTC on the 12th, which
            // is 19:00 (UTC-8) or 20:00 (UTC-7) on the 11th in Los Angeles; the 11th is the day
            // expected.
            ride.pickupTime = LocalDate.now(ZoneOffset.UTC).plusDays(2).atTime(3, 0).toInstant(ZoneOffset.UTC);
            // The tab is reopened after the change so it loads the moved pickup time.
            activity = openTab(R.id.imageViewTrips).get();
            Data.currentScheduleDate = State.time(ride.pickupTime);
            ScheduleRidesFragment.alertsToScheduleInterface.goToSchedule();
            // SimpleDateFormat uses the default zone set above, so the expected heading is the
            // local day in the pattern short weekday, comma, day, short month.
            assertEquals(new SimpleDateFormat("EEE',' dd MMM").format(Date.from(ride.pickupTime)), header());
            RecyclerView list = activity.findViewById(R.id.recyclerViewSchedule);
            idleUntil(() -> lists(list, 302));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A pulse started on a new view stops with that view; frames run only as the clock is moved. */
    @Test
    public void theBurgerPulseStopsWithItsView() {
        // With the choreographer paused, animation frames run only when idleFor moves the looper
        // clock, so the 100 and 300 ms steps decide how far any pulse gets.
        ShadowChoreographer.setPaused(true);
        View bar = null;
        // Earnings, then trips, then earnings again: bar keeps the burger button found during the
        // trips visit, and the last click moves away from it.
        for (int icon : new int[]{R.id.imageViewEarnings, R.id.imageViewTrips, R.id.imageViewEarnings}) {
            activity.findViewById(icon).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            bar = icon == R.id.imageViewTrips ? activity.findViewById(R.id.burgerBtn) : bar;
        }
        // The background must be a ColorDrawable or this cast throws; its colour after leaving the
        // tab is the reference for the check below.
        int color = ((ColorDrawable) bar.getBackground()).getColor();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(color, ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void pickedDayListsItsRidesAndAcceptChangesTheRideOnTheServer() throws Exception {
        RecyclerView list = pickDayOf(301);
        ScheduleAdapter adapter = (ScheduleAdapter) list.getAdapter();
        CalendarDay day = CalendarDay.from(new Date(server.state().schedules.get(301).pickupTime.toEpochMilli()));
        int row = -1;
        // Every listed row must fall on the picked day; row records where ride 301 sits, and stays
        // -1 if that ride is not listed.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertEquals(day, CalendarDay.from(adapter.mScheduleDataArrayList.get(i).getCurrentDate()));
            if (adapter.mScheduleDataArrayList.get(i).getScheduleId() == 301) row = i;
        }
        State.Schedule ride = server.state().schedules.get(301);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        assertEquals(ride.pickupAddress, ((TextView) item.findViewById(R.id.pickupLocationTv)).getText().toString());
        assertEquals(ride.destinationAddress, ((TextView) item.findViewById(R.id.dropLocationTv)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.linearStartCancel).getVisibility());

        // Accept asks for confirmation, and the OK button of the latest dialog gives it.
        item.findViewById(R.id.btnAccept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Waits both for the server to record status 1 and for the list to get a new adapter, the
        // sign that the tab reloaded after accepting.
        idleUntil(() -> ride.status == 1 && list.getAdapter() != adapter);
        // An effectively final copy for the lambda; the reloaded list must hold ride 301 at the
        // same position, showing status 1 once the fresh data is bound.
        int reloaded = row;
        idleUntil(() -> ((ScheduleAdapter) list.getAdapter()).mScheduleDataArrayList.get(reloaded).getStatus() == 1);
    }

    /**
     * The rider's picture redirects; its lookup must leave the main thread, where Android throws
     * NetworkOnMainThreadException: the proxy selector, asked on each connection's own thread,
     * throws it there and sends the picture host to a local stand-in.
     */
    @Test
    public void startedScheduledRideRunsToItsEndOnTheHomeScreen() throws Exception {
        // Port 0 lets the system choose a free port, which the handler reads back from getAddress.
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        pictures.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + pictures.getAddress().getPort() + "/photo.jpg");
            // A proxied request carries an absolute URI with a host and is answered 302 to
            // /photo.jpg on this same server; a direct request has only a path, so no host, and
            // gets 200. A length of -1 sends no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getHost() == null ? 200 : 302, -1);
            exchange.close();
        });
        pictures.start();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // select runs on the thread that opens the connection, so any fetch made on the
                // main looper fails here.
                if (Looper.myLooper() == Looper.getMainLooper()) throw new NetworkOnMainThreadException();
                return Collections.singletonList(uri.getHost().startsWith("graph.facebook") ? new Proxy(Proxy.Type.HTTP, pictures.getAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Ride 302's rider picture is pointed at a graph.facebook host so that loading it goes
        // through the selector above.
        server.state().schedules.get(302).userImage = "http://graph.facebook.com/712/picture";
        try {
            startAndRide302();
            assertEquals(1, asked.get());
        } finally {
            // Restored and stopped in finally, because the default selector is JVM-wide and the
            // server would otherwise outlive this test.
            ProxySelector.setDefault(system);
            pictures.stop(0);
        }
    }

    private void startAndRide302() throws Exception {
        // The home screen is built before the ride is started; its instance is the one whose ride
        // buttons are clicked below.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = pickDayOf(302);
        ScheduleAdapter adapter = (ScheduleAdapter) list.getAdapter();
        int row = 0;
        while (adapter.mScheduleDataArrayList.get(row).getScheduleId() != 302) row++;
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idleUntil(() -> HomeActivity.driverScreenMode == DriverScreenMode.D_REQUEST_ACCEPT);
        // The home screen comes back over the options screen to show the ride.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is tested as a single bit, since other flags may be set as well.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The server's ride request is looked up by the schedule's session id, and the app must
        // have taken that session as its current engagement.
        State.Ride ride = server.state().requests.get(server.state().schedules.get(302).sessionId);
        assertEquals(ride.sessionId, Data.dEngagementId);

        // Arrived, start ride and end ride are tried in that order; each one shown is clicked, and
        // the loop waits until it hides before trying the next.
        for (int button : new int[]{R.id.arrivedBtn, R.id.startRideBtn, R.id.endRideBtn}) {
            if (home.findViewById(button).isShown()) {
                home.findViewById(button).performClick();
                idleUntil(() -> !home.findViewById(button).isShown());
            }
        }
        assertEquals(DriverScreenMode.D_RIDE_END, HomeActivity.driverScreenMode);
        assertEquals(3, ride.status);
    }
}
