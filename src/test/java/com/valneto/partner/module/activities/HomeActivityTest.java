/*
 * Takes the home screen through a ride's whole life against server.state(). A request is placed in
 * the static Data.driverRideRequests and announced through the static
 * HomeActivity.appInterruptHandler; deliverRequest relies on the freshly built HomeActivity having
 * set that handler. Buttons are then clicked, and the static driverScreenMode and layouts are
 * compared with the ride's server status. clickAndWait waits for both the expected mode and the
 * clicked button being hidden, because some clicks leave the mode unchanged.
 */
package com.valneto.partner.module.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;
import com.valneto.partner.models.DriverRideRequest;
import com.valneto.partner.models.DriverScreenMode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.State;

/**
 * The home screen and a ride on it, against the stand-in server.
 */
public class HomeActivityTest extends ServerTest {

    private HomeActivity home;

    @Before
    public void signIn() {
        String token = "asha-stored-token-0002";
        app.getSharedPreferences("myPref", 0).edit().putString("access_token", token).commit();
        Data.userData = new Data.UserData(token, "Asha Singh", "", 0);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private void deliverRequest(String sessionId) {
        State.Ride ride = server.state().requests.get(sessionId);
        // The list is static and outlives a test, so it is cleared first to leave only this
        // request pending.
        Data.driverRideRequests.clear();
        Data.driverRideRequests.add(new DriverRideRequest(sessionId, ride.userId, new LatLng(ride.pickupLatitude, ride.pickupLongitude),
                "", ride.pickupAddress, ride.userName, "", ride.userRating, 1500, ride.carType, ride.carName));
        HomeActivity.appInterruptHandler.onNewRideRequest();
        // The request card becoming visible shows that the home screen has taken the request.
        idleUntil(() -> home.findViewById(R.id.requestRl).getVisibility() == View.VISIBLE);
    }

    private void clickAndWait(int id, DriverScreenMode mode) {
        home.findViewById(id).performClick();
        // The mode alone is not enough to wait on: arrivedBtn keeps D_REQUEST_ACCEPT, so the wait
        // also needs the clicked button to be hidden.
        idleUntil(() -> HomeActivity.driverScreenMode == mode && !home.findViewById(id).isShown());
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void requestIsAcceptedAndRiddenToItsEnd() {
        deliverRequest("5001");
        assertEquals("Neha Sharma", text(R.id.requestCustomerTv));
        clickAndWait(R.id.acceptBtn, DriverScreenMode.D_REQUEST_ACCEPT);
        assertEquals(View.VISIBLE, HomeActivity.driverEngagedLayout.getVisibility());
        assertEquals("Chandigarh Airport", text(R.id.engagedDestinationTv));
        // Arriving leaves the mode at D_REQUEST_ACCEPT; this wait ends only when the arrived
        // button hides.
        clickAndWait(R.id.arrivedBtn, DriverScreenMode.D_REQUEST_ACCEPT);
        clickAndWait(R.id.startRideBtn, DriverScreenMode.D_START_RIDE);
        clickAndWait(R.id.endRideBtn, DriverScreenMode.D_RIDE_END);
        State.Ride ride = server.state().requests.get("5001");
        assertEquals(State.ENDED, ride.status);
        // The shown total is built from the server's totalWithTax for the ended ride.
        assertEquals("Total: " + ride.totalWithTax, text(R.id.totalTv));
        home.findViewById(R.id.doneBtn).performClick();
        // Done returns to the initial mode synchronously, so no wait is needed.
        assertEquals(DriverScreenMode.D_INITIAL, HomeActivity.driverScreenMode);
        assertEquals(View.VISIBLE, HomeActivity.topRlOuter.getVisibility());
    }

    @Test
    public void rejectedRequestIsDroppedAndCancelledRideReturnsToFreeState() {
        deliverRequest("5002");
        home.findViewById(R.id.rejectBtn).performClick();
        idleUntil(() -> home.findViewById(R.id.requestRl).getVisibility() == View.GONE);
        // Rejecting reaches the server, which marks the request REJECTED.
        assertEquals(State.REJECTED, server.state().requests.get("5002").status);

        deliverRequest("5003");
        clickAndWait(R.id.acceptBtn, DriverScreenMode.D_REQUEST_ACCEPT);
        // A push arrives on a worker thread.
        new Thread(() -> HomeActivity.appInterruptHandler.onCancelRideRequest("5003", true)).start();
        // The cancel arrives off the main thread, so this wait ends only once the handler's UI
        // work has reached the main thread.
        idleUntil(() -> HomeActivity.driverScreenMode == DriverScreenMode.D_INITIAL);
        assertEquals(View.GONE, HomeActivity.driverEngagedLayout.getVisibility());
    }

    @Test
    public void logoutForgetsTheSessionAndOpensLogin() {
        // logoutUser is static and takes the activity. It empties the stored token, starts
        // LoginActivity from the application and finishes home.
        HomeActivity.logoutUser(home);
        assertEquals("", app.getSharedPreferences("myPref", 0).getString("access_token", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        home = null;
    }
}
