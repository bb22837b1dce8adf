/*
 * Follows the home screen's waybill button into WaybillActivity and checks that the page loaded
 * into its WebView is built from driver 1's record on the server. The intent recorded from the
 * click is used to build the activity by hand, and the test waits until the WebView has received
 * data before reading it.
 */
package com.valneto.partner.module.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.State;

public class WaybillActivityTest extends ServerTest {

    @Test
    public void theHomeScreensWaybillButtonShowsTheWaybillTheServerBuilds() {
        Data.userData = new Data.UserData(server.state().newToken(1), "Ravi Kumar", "", 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.waybillBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WaybillActivity.class.getName(), intent.getComponent().getClassName());
        WaybillActivity activity = Robolectric.buildActivity(WaybillActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        // The shadow records the last loadDataWithBaseURL call; it stays null until the waybill
        // has been fetched and loaded.
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        State.Driver driver = server.state().drivers.get(1);
        // Passing html as the message prints the page if either detail is missing.
        assertTrue(html, html.contains(driver.name) && html.contains(driver.carNo));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewInfo).getVisibility());
    }
}
