/*
 * Feeds push messages to the driver app as the device would and checks what each one does. deliver
 * sends the push broadcast, finds the GCMIntentService the receiver started, runs its
 * onHandleIntent on a worker thread and then idles the main looper. The checks read the home
 * screen's views, the notification posted under GCMIntentService.NOTIFICATION_ID, the static media
 * player, and the activities and services started or stopped. Pushes are JSON with a flag; ride
 * requests come from the test server's requestPush, and the others name a session_id, an
 * engagement_id or carry a message.
 */
package com.valneto.partner.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;
import com.valneto.partner.module.activities.HomeActivity;
import com.valneto.partner.module.activities.OptionsActivity;
import com.valneto.partner.module.activities.SplashOneActivity;
import com.valneto.partner.utils.ChatHeadService;
import com.valneto.partner.utils.DialogActivity;
import com.valneto.partner.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class GCMIntentServiceTest extends ServerTest {

    /**
     * Data.driverRideRequests is static, so it is cleared to keep requests from one test out of
     * the next. ShadowMediaPlayer needs media info for a source before it plays; this provider
     * gives every source a 60-second length, so the ring can start.
     */
    @Before
    public void signIn() {
        server.state().tokens.put("ravi-token", 1);
        app.getSharedPreferences("myPref", 0).edit().putString("access_token", "ravi-token").commit();
        Data.userData = new Data.UserData("ravi-token", "Ravi Kumar", "", 0);
        Data.driverRideRequests.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Delivers a push as the push service does, a broadcast to the receiver, then runs the
     * service it started on a worker thread, as an IntentService does.
     */
    void deliver(String message) throws Exception {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        // Idling runs the receiver, which is what starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Skips any other service started before it; if none matches, started becomes null and the
        // loop throws NullPointerException.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!GCMIntentService.class.getName().equals(started.getComponent().getClassName()));
        final Intent intent = started;
        final GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, intent).create().get();
        // Joining the worker ensures the service's work is finished before the main looper is
        // idled to run whatever it posted there.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String notificationText() {
        // Null when no notification with that id is posted, so tests can assert that a push left
        // none.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(GCMIntentService.NOTIFICATION_ID);
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    boolean ringing() {
        // The player is a static field of GCMIntentService; null counts as not ringing.
        return GCMIntentService.mediaPlayer != null && GCMIntentService.mediaPlayer.isPlaying();
    }

    @Test
    public void requestOnTheHomeScreenShowsAndRingsAndACancelPushClearsIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        deliver(server.state().requestPush("5001"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.requestRl).getVisibility());
        assertEquals("Neha Sharma", ((TextView) home.findViewById(R.id.requestCustomerTv)).getText().toString());
        assertTrue(ringing());
        assertEquals(app.getString(R.string.new_ride), notificationText());

        // Flag 109 for the same session drops the request, hides the panel, stops the ring and
        // replaces the notification text.
        deliver("{\"flag\":109,\"session_id\":\"5001\"}");
        assertTrue(Data.driverRideRequests.isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.requestRl).getVisibility());
        assertFalse(ringing());
        assertEquals(View.VISIBLE, HomeActivity.topRlOuter.getVisibility());
        assertEquals(app.getString(R.string.cancel_by_customer), notificationText());
    }

    @Test
    public void requestWithTheHomeScreenGonePostsTheNotificationRingsAndBringsTheAppUp() throws Exception {
        // The home screen is created and then destroyed so that none is alive; clearing the queued
        // activity starts makes the next one the push's.
        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        shadowOf(app).clearNextStartedActivities();
        deliver(server.state().requestPush("5002"));
        assertEquals(app.getString(R.string.new_ride), notificationText());
        assertTrue(ringing());
        assertEquals(SplashOneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void requestWithTheHomeScreenInTheBackgroundOpensTheDialogOverTheChatHead() throws Exception {
        // With driver_shortcut on, stopping the home screen starts ChatHeadService; the loop finds
        // it among the started services, and it is created so it is running when the push arrives.
        Prefs.with(app).save("driver_shortcut", true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.pause().stop();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!ChatHeadService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(ChatHeadService.class, started).create();
        deliver(server.state().requestPush("5001"));
        Intent opened;
        do {
            opened = shadowOf(app).getNextStartedActivity();
        } while (!DialogActivity.class.getName().equals(opened.getComponent().getClassName()));

        // Bringing the home screen back must stop the chat head service.
        home.restart().start().resume();
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void timeoutPushKeyedByEngagementIdDropsTheRequest() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        deliver(server.state().requestPush("5003"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.requestRl).getVisibility());

        // The timeout names the ride by engagement_id rather than session_id, and must still drop
        // it and leave no notification.
        deliver("{\"flag\":1,\"engagement_id\":\"5003\"}");
        assertTrue(Data.driverRideRequests.isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.requestRl).getVisibility());
        assertFalse(ringing());
        assertNull(notificationText());
        assertEquals(View.VISIBLE, HomeActivity.topRlOuter.getVisibility());
    }

    /** A process started by the push itself: no home screen has set its panels. */
    @Test
    public void pushesBeforeAnyHomeScreenStopTheRingAndNotify() throws Exception {
        // These statics are set by a home screen; nulling them makes the pushes be handled with no
        // screen to update.
        HomeActivity.topRlOuter = null;
        HomeActivity.appInterruptHandler = null;
        deliver(server.state().requestPush("5002"));
        assertTrue(ringing());
        deliver("{\"flag\":1,\"engagement_id\":\"5002\"}");
        assertFalse(ringing());
        assertNull(notificationText());

        deliver(server.state().requestPush("5003"));
        // Flag 103 for the request's session must also stop the ring and leave no notification.
        deliver("{\"flag\":103,\"session_id\":\"5003\"}");
        assertFalse(ringing());
        assertNull(notificationText());

        deliver("{\"flag\":500,\"message_from_admin\":\"Office closed on Friday\"}");
        assertEquals("Office closed on Friday", notificationText());
    }

    @Test
    public void messagePushesShowOnTheHomeScreenOrAsANotification() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        deliver("{\"flag\":1414,\"message\":\"Please wait at gate 2\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please wait at gate 2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString());

        // With the home screen finished, an admin message must fall back to a notification.
        HomeActivity.homeActivityContext.finish();
        deliver("{\"flag\":500,\"message_from_admin\":\"Office closed on Friday\"}");
        assertEquals("Office closed on Friday", notificationText());
    }

    @Test
    public void scheduleRequestPushRefreshesTheOpenScheduleTab() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        OptionsActivity tab = openTab(R.id.imageViewTrips).get();
        RecyclerView list = tab.findViewById(R.id.recyclerViewSchedule);
        // The adapter instance is kept, so the refresh shows up as the list getting a different
        // one.
        RecyclerView.Adapter before = list.getAdapter();
        deliver("{\"flag\":900,\"message\":\"New scheduled ride for tomorrow\"}");
        assertEquals("New scheduled ride for tomorrow", notificationText());
        idleUntil(() -> list.getAdapter() != before);
    }
}
