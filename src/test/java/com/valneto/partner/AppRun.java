/*
 * Drives the app through a scripted session and prints what it shows. run prepares the server, the
 * stored session, the permissions and a device fix, opens the launcher screen and then executes
 * each step. settle advances the paused main looper, takes over started screens, pops finished
 * ones and prints new dialogs, toasts and visible texts. open treats screens as a back stack.
 */
package com.valneto.partner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.valneto.partner.module.activities.SplashOneActivity;
import com.valneto.partner.notification.GCMIntentService;
import com.valneto.partner.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import standin.StandInServer;

/**
 * Runs the app from its launcher activity under Robolectric against the stand-in server and plays
 * a script (-Dscript=FILE, default src/test/resources/run/signin.txt), printing each screen the app
 * opens, its visible texts and its dialogs. Steps: type ID TEXT, click ID, tap TEXT (the view showing
 * it), select ID N (a spinner's item), row LIST_ID N [ID] (the list's Nth row, or a view in it), pick
 * (answers the gallery with a picture), push SESSION_ID (the request push, through GcmBroadcastReceiver),
 * back, wait SECONDS; "#" lines are echoed. -Dtoken=T starts with a stored access token, -Dotp=NNNN
 * makes the server send that OTP. Run: mvn -q -o test -Dtest=AppRun -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppRun {

    /**
     * Used as a back stack: push and peek work on the head, so the head is the screen in front and
     * iteration runs from front to back.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Application app;
    /**
     * The newest dialog that settle has printed. find and tap look inside it first while it is
     * still showing.
     */
    private Dialog shownDialog;
    /**
     * The last intent that had no component, such as a gallery request; the pick step answers it.
     */
    private Intent outside;
    private String shownToast;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start(0);
        System.out.println("server " + server.url());
        Prefs.with(app).save("previous_url", server.url());
        if (System.getProperty("token") != null) {
            // commit stores the token synchronously, before the launcher screen is built and looks
            // for a session.
            app.getSharedPreferences("myPref", 0).edit().putString("access_token", System.getProperty("token")).commit();
        }
        server.state().otpForAll = System.getProperty("otp", server.state().otpForAll);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The device's position: a fix in the seeded city.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.7333);
        fix.setLongitude(76.7794);
        // Simulating the fix gives the location manager a last known GPS position and delivers it
        // to registered listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        // The start signs in with a stored token in the background before it leaves the splash.
        for (int i = 0; i < 5 && screens.peek().get() instanceof SplashOneActivity; i++) {
            settle(3);
        }
        // With a stored token and no script, the run shows where the start leads.
        String scriptFile = System.getProperty("script", System.getProperty("token") == null ? "src/test/resources/run/signin.txt" : null);
        List<String> script = scriptFile == null ? List.of() : Files.readAllLines(Paths.get(scriptFile));
        for (String line : script) {
            // The line is split into at most three parts, so typed text keeps its spaces: "type F
            // on my way" puts "on my way" into F.
            String[] step = line.trim().split(" ", 3);
            // Blank lines are skipped. "#" lines and unknown words reach default after being
            // echoed, so they do nothing.
            if (step[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            Activity activity = screens.peek().get();
            switch (step[0]) {
                case "type":
                    View field = find(activity, step[1]);
                    EditText edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (EditText) field;
                    edit.setText(step.length > 2 ? step[2] : "");
                    // Focus moves to the field as it would after real typing, for code that reads
                    // the focused view.
                    shadowOf(activity).setCurrentFocus(edit);
                    continue;
                case "select":
                    ((AdapterView<?>) find(activity, step[1])).setSelection(Integer.parseInt(step[2]));
                    break;
                case "tap":
                    tap(shownDialog != null && shownDialog.isShowing() ? shownDialog.getWindow().getDecorView() : activity.getWindow().getDecorView(),
                            line.trim().substring(4));
                    break;
                case "pick":
                    // The gallery's answer: a plain 400x200 picture.
                    File picture = new File(app.getCacheDir(), "picked.png");
                    try (FileOutputStream out = new FileOutputStream(picture)) {
                        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    // The result is delivered for the intent that open saved, so the screen
                    // receives it as the answer to its own request.
                    shadowOf(activity).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
                    break;
                case "click":
                    find(activity, step[1]).performClick();
                    break;
                case "row":
                    RecyclerView list = (RecyclerView) find(activity, step[1]);
                    // The third part is either "N" or "N ID": "row L 2 X" clicks view X inside row
                    // 2 of list L.
                    int position = Integer.parseInt(step[2].split(" ")[0]);
                    list.scrollToPosition(position);
                    // Letting the looper run for 100 ms lays the list out, so a holder exists for
                    // the scrolled-to position.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    View row = list.findViewHolderForAdapterPosition(position).itemView;
                    (step[2].contains(" ") ? row.findViewById(id(step[2].split(" ")[1])) : row).performClick();
                    break;
                case "push":
                    // The server builds the push payload for the session id. The broadcast reaches
                    // the app's receiver, and the GCMIntentService it starts is run by settle.
                    app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", server.state().requestPush(step[1])));
                    break;
                case "back":
                    activity.onBackPressed();
                    break;
                case "wait":
                    // Waits in wall-clock time, one settle at a time, and each settle moves the
                    // app's clock too. continue skips the settle that follows the switch.
                    for (long end = System.currentTimeMillis() + Integer.parseInt(step[1]) * 1000L; System.currentTimeMillis() < end; ) {
                        settle(1);
                    }
                    continue;
                default:
                    continue;
            }
            settle(2);
        }
        server.stop();
    }

    private int id(String idName) {
        return app.getResources().getIdentifier(idName, "id", app.getPackageName());
    }

    /**
     * Runs GCMIntentService on a worker thread, as the system runs an IntentService.
     */
    private void handlePush(final Intent intent) throws InterruptedException {
        final GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        // Joining keeps settle from moving on until the push is handled, so its effects appear in
        // the same pass.
        worker.join();
        System.out.println("PUSH handled");
    }

    private View find(Activity activity, String idName) {
        int id = id(idName);
        View view = shownDialog != null && shownDialog.isShowing() ? shownDialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // An intent without a component is meant for another app, so it is recorded and no screen
        // opens.
        if (intent.getComponent() == null) {
            System.out.println("OUTSIDE " + intent);
            outside = intent;
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // With CLEAR_TOP and that class already on the stack, the screens in front of it are
        // finished and no new instance is made. settle then pops them and resumes the match.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> open : screens) {
                if (open.get().getClass() == screen) {
                    // The screens above it close; it comes back to the front.
                    screens.stream().takeWhile(above -> above != open).forEach(above -> above.get().finish());
                    return;
                }
            }
        }
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        screens.push(Robolectric.buildActivity(screen, intent).setup());
        System.out.println("SCREEN " + screen.getSimpleName());
    }

    /**
     * Runs the app (its clock too) until it has been quiet for a second, at most the given seconds,
     * following the screens it opens and closes.
     */
    private void settle(int seconds) throws Exception {
        // quietSince starts at entry, so a call where nothing happens returns after about a
        // second. Every new screen restarts that second.
        long end = System.currentTimeMillis() + seconds * 1000L, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // In paused looper mode, idleFor moves the clock forward 200 ms and runs whatever
            // falls due, such as delayed posts and timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // One started service is taken off the list per pass. Only GCMIntentService is run,
            // and any other service is dropped.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && GCMIntentService.class.getName().equals(service.getComponent().getClassName())) {
                handlePush(service);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
                quietSince = System.currentTimeMillis();
            }
            // Finished screens are popped from the front, but the last one always stays so there
            // is a screen to print.
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                Activity gone = screens.pop().get();
                // The finished screen's result goes to the screen below, matched to the intent
                // that started it, as onActivityResult would receive it.
                shadowOf(screens.peek().get()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
                screens.peek().restart().start().resume();
                System.out.println("SCREEN " + screens.peek().get().getClass().getSimpleName() + " (back)");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
                shownDialog = dialog;
                System.out.println("DIALOG " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(shownToast)) {
                shownToast = toast;
                System.out.println("TOAST " + toast);
            }
            if (System.currentTimeMillis() - quietSince > 1000 && next == null) {
                break;
            }
            // The short sleep gives the app's background threads, such as network calls, time to
            // answer before the next pass.
            Thread.sleep(50);
        }
        if (!screens.isEmpty()) {
            System.out.println("  " + texts(screens.peek().get().getWindow().getDecorView(), new StringBuilder()));
        }
    }

    /**
     * Searches visible views depth-first and clicks the first TextView, buttons included, whose
     * whole text matches. If that click has no listener and returns false, the search continues
     * with later views.
     */
    private static boolean tap(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the non-empty texts of visible TextViews in layout order, for example "[Sign in]
     * [Phone] ". Typed EditText contents appear as well.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
