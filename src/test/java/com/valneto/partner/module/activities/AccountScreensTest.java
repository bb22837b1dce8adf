/*
 * Drives five account screens of a signed-in driver (feedback, help, the ring switch, the referral
 * invite and the documents list) and checks each one against what server.state() holds or records.
 * Before every test, signIn puts one token in the myPref preferences and in Data.userData, so each
 * screen built afterwards calls the server as that driver. The ring test does not wait for a real
 * push. pushRequest runs the push service by hand on a worker thread, then drains the main looper
 * so that the service's posted work has run before the asserts.
 */
package com.valneto.partner.module.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;
import com.valneto.partner.notification.GCMIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Map;

public class AccountScreensTest extends ServerTest {

    private static final String TOKEN = "asha-stored-token-0002";

    @Before
    public void signIn() {
        // Written with commit() rather than apply(), so the token is on disk before any activity
        // is built.
        app.getSharedPreferences("myPref", 0).edit().putString("access_token", TOKEN).commit();
        Data.userData = new Data.UserData(TOKEN, "Asha Singh", "", 0);
    }

    @Test
    public void feedbackWithAnEmptyMessageIsRefusedAndAFullOneReachesTheServer() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText subject = (EditText) activity.findViewById(R.id.subjectEt);
        EditText message = (EditText) activity.findViewById(R.id.messageEt);
        subject.setText("Pickup pin");
        // A message of only blanks counts as empty, and the screen marks the message field with an
        // error.
        message.setText("   ");
        activity.findViewById(R.id.sendBtn).performClick();
        assertNotNull(message.getError());

        message.setText("The pin was off by a street");
        activity.findViewById(R.id.sendBtn).performClick();
        // Sending is asynchronous. The wait ends at exactly one stored entry, and because the
        // blank attempt stored none, index 0 is the full message.
        idleUntil(() -> server.state().feedback.size() == 1);
        Map<String, String> sent = server.state().feedback.get(0);
        // The type is General even though the test never chooses one.
        assertEquals("General", sent.get("feedbackType"));
        assertEquals("Pickup pin", sent.get("subject"));
        assertEquals("The pin was off by a street", sent.get("message"));
    }

    @Test
    public void aTappedHelpSectionShowsItsTextFromTheServer() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.helpRecyclerView);
        // Four sections are listed at once, without waiting for the server. Clicking row 1 then
        // fetches that section's text.
        assertEquals(4, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        TextView data = (TextView) activity.findViewById(R.id.helpDataTv);
        idleUntil(() -> data.getText().length() > 0);
        // help maps a section id to an array whose index 1 is the section text; the row at
        // position 1 is expected to show section "1".
        assertEquals(server.state().help.get("1")[1], data.getText().toString());
        assertEquals("FAQ", ((TextView) activity.findViewById(R.id.helpTitleTv)).getText().toString());
    }

    @Test
    public void theRingSwitchDecidesWhetherARequestPushRings() throws Exception {
        // Every media source reports a 60 s length, so a ringtone can be prepared and played with
        // no real audio file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Static state shared across tests is reset first: no home screen handler is registered
        // and no player is left ringing.
        HomeActivity.appInterruptHandler = null;
        GCMIntentService.stopRing();
        SwitchCompat ring = (SwitchCompat) Robolectric.buildActivity(SettingsMenuActivity.class).setup().get()
                .findViewById(R.id.ringSwitch);
        // Ringing is on by default, so this first click turns it off.
        assertTrue(ring.isChecked());
        ring.performClick();
        pushRequest("5001");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(GCMIntentService.NOTIFICATION_ID));
        // With ringing off, the notification is still posted but nothing plays. The player may
        // never have been created, hence the null check.
        assertTrue(GCMIntentService.mediaPlayer == null || !GCMIntentService.mediaPlayer.isPlaying());
        // Turned back on, the next request push must start the player.
        ring.performClick();
        pushRequest("5002");
        assertTrue(GCMIntentService.mediaPlayer.isPlaying());
        GCMIntentService.stopRing();
    }

    /** Runs the push service on a request push as an IntentService would, on a worker thread. */
    private void pushRequest(String sessionId) throws Exception {
        Intent intent = new Intent(app, GCMIntentService.class).putExtra("message", server.state().requestPush(sessionId));
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, intent).create().get();
        // onHandleIntent runs off the main thread and is joined, so its work is finished before
        // idle() runs whatever it posted to the main looper.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theReferralCodeIsShownAndSharedThroughTheShareSheet() {
        InviteDriverActivity activity = Robolectric.buildActivity(InviteDriverActivity.class).setup().get();
        TextView code = (TextView) activity.findViewById(R.id.referralCodeTv);
        idleUntil(() -> code.getText().length() > 0);
        assertEquals(server.state().drivers.get(2).referralCode, code.getText().toString());
        activity.findViewById(R.id.shareBtn).performClick();
        // The share button starts a chooser that wraps the share intent in EXTRA_INTENT; that
        // intent's text must contain the shown code.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code.getText()));
    }

    @Test
    public void documentsAreListedWithTheirExpiryInLocalForm() {
        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.documentsRecyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these calls getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.tlcHeadingText);
        TextView expiry = (TextView) list.getChildAt(0).findViewById(R.id.licenseExpiryText);
        assertEquals("Driving Licence", name.getText().toString());
        // The expected expiry is driver 2's type "1" document, formatted with the same day-name
        // pattern in the JVM's default zone and locale, so the check does not depend on where it
        // runs.
        Instant due = server.state().documents.stream()
                .filter(d -> d.driverId == 2 && d.typeId.equals("1")).findFirst().get().expiry;
        assertEquals(new SimpleDateFormat("EEEE', 'dd/MM/yyyy").format(Date.from(due)), expiry.getText().toString());
    }
}
