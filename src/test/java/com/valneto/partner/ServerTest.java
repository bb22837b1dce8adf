package com.valneto.partner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.valneto.partner.contants.Data;
import com.valneto.partner.module.activities.OptionsActivity;
import com.valneto.partner.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app against the stand-in server, started on a free loopback port and named by the
 * "previous_url" setting as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ServerTest {

    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0);
        Prefs.with(app).save("previous_url", server.url());
        Data.SERVER_URL = server.url();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The options screen, as the home screen's menu opens it, with the tab behind iconId shown.
     */
    protected ActivityController<OptionsActivity> openTab(int iconId) {
        ActivityController<OptionsActivity> options = Robolectric.buildActivity(OptionsActivity.class).setup();
        options.get().findViewById(iconId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return options;
    }

    /**
     * Runs the main looper until condition holds, as answers arrive on it from Retrofit's threads.
     */
    protected void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
