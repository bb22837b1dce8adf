/*
 * Runs the driver's ride flow on one screen: a pending request over the free state, the engaged
 * ride before and after it starts, and the fare once it ends. Button taps pass through online()
 * and send an API call with a RideCallback. Its onSuccess updates shared Data fields and the local
 * ride fields, then calls switchMode, which alone sets panel visibility from driverScreenMode. The
 * static handler fields expose this instance to other code, which posts view changes to the UI
 * thread. A ride goes accept, optional arrived, start, end, with cancel offered only before start.
 */
package com.valneto.partner.module.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.valneto.partner.models.ApiResponseFlags;
import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.base.BaseActivity;
import com.valneto.partner.contants.Data;
import com.valneto.partner.interfaces.AppInterruptHandler;
import com.valneto.partner.interfaces.GoToHomeInterface;
import com.valneto.partner.interfaces.StartRideSchedule;
import com.valneto.partner.models.DriverRideRequest;
import com.valneto.partner.models.DriverScreenMode;
import com.valneto.partner.models.EngagementStatus;
import com.valneto.partner.notification.DriverServiceOperations;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.ChatHeadService;
import com.valneto.partner.utils.FeaturesConfigFile;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.Prefs;
import com.valneto.partner.utils.location.LocationFetcher;
import com.valneto.partner.utils.views.DialogPopup;

import org.json.JSONObject;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The main screen: the driver's free state and the engaged ride.
 */
public class HomeActivity extends BaseActivity implements AppInterruptHandler, GoToHomeInterface, StartRideSchedule {

    /**
     * Static handles to the live instance, set in onCreate and nulled in onDestroy, so any holder
     * must allow for null after the screen is destroyed.
     */
    public static AppInterruptHandler appInterruptHandler;
    public static Activity homeActivityContext;
    public static GoToHomeInterface goToHomeInterface;
    public static StartRideSchedule startRideSchedule;
    /**
     * Written only by switchMode; showRequest and onRideRequestTimeout read it to decide whether
     * the request panel or a reset applies.
     */
    public static DriverScreenMode driverScreenMode = DriverScreenMode.D_INITIAL;
    /**
     * Last fix copied by updateLocation; it keeps its earlier value while the fetcher has none.
     */
    public static Location myLocation;
    /**
     * Re-read from the "driver_shortcut" preference on every onStop.
     */
    public static boolean driverShortcutBoolean;
    public static RelativeLayout topRlOuter, driverEngagedLayout;

    RelativeLayout requestRl, endRideRl;
    TextView driverNameTv, requestCustomerTv, requestRatingTv, requestAddressTv, requestDistanceTv, requestCarTv;
    TextView engagedCustomerTv, engagedPickupTv, engagedDestinationTv, totalTv, discountTv, payToDriverTv, tipTv;
    Button acceptBtn, rejectBtn, arrivedBtn, startRideBtn, endRideBtn, cancelRideBtn, doneBtn;

    /**
     * The engaged ride: its customer and whether the driver has arrived at the pickup.
     */
    String customerId = "", customerName = "";
    /**
     * Set only by a successful driverArrived and reset on each new engagement; switchMode uses it
     * to choose between the arrived and start buttons.
     */
    boolean arrived;
    /**
     * Device time of the server-confirmed start; endRide turns the gap from it to now into whole
     * minutes.
     */
    long rideStartMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        topRlOuter = (RelativeLayout) findViewById(R.id.topRlOuter);
        driverEngagedLayout = (RelativeLayout) findViewById(R.id.driverEngagedLayout);
        requestRl = (RelativeLayout) findViewById(R.id.requestRl);
        endRideRl = (RelativeLayout) findViewById(R.id.endRideRl);
        driverNameTv = (TextView) findViewById(R.id.driverNameTv);
        requestCustomerTv = (TextView) findViewById(R.id.requestCustomerTv);
        requestRatingTv = (TextView) findViewById(R.id.requestRatingTv);
        requestAddressTv = (TextView) findViewById(R.id.requestAddressTv);
        requestDistanceTv = (TextView) findViewById(R.id.requestDistanceTv);
        requestCarTv = (TextView) findViewById(R.id.requestCarTv);
        engagedCustomerTv = (TextView) findViewById(R.id.engagedCustomerTv);
        engagedPickupTv = (TextView) findViewById(R.id.engagedPickupTv);
        engagedDestinationTv = (TextView) findViewById(R.id.engagedDestinationTv);
        totalTv = (TextView) findViewById(R.id.totalTv);
        discountTv = (TextView) findViewById(R.id.discountTv);
        payToDriverTv = (TextView) findViewById(R.id.payToDriverTv);
        tipTv = (TextView) findViewById(R.id.tipTv);
        acceptBtn = (Button) findViewById(R.id.acceptBtn);
        rejectBtn = (Button) findViewById(R.id.rejectBtn);
        arrivedBtn = (Button) findViewById(R.id.arrivedBtn);
        startRideBtn = (Button) findViewById(R.id.startRideBtn);
        endRideBtn = (Button) findViewById(R.id.endRideBtn);
        cancelRideBtn = (Button) findViewById(R.id.cancelRideBtn);
        doneBtn = (Button) findViewById(R.id.doneBtn);
        driverNameTv.setTypeface(Data.getFontBold(this));
        // userData may be null here, so the name is filled only when a sign-in has already loaded
        // it.
        if (Data.userData != null) {
            driverNameTv.setText(Data.userData.userName);
        }

        // Every static handler points at this instance; onDestroy clears them only while they
        // still do.
        homeActivityContext = this;
        appInterruptHandler = this;
        goToHomeInterface = this;
        startRideSchedule = this;

        // The fetcher is shared through Data and created once, so later creations of this screen
        // reuse it.
        if (Data.locationFetcher == null) {
            Data.locationFetcher = new LocationFetcher(getApplicationContext(), 10000);
        }
        // Seeds Data.latitude and Data.longitude from any fix already held, before the first ride
        // call sends them.
        updateLocation();
        new DriverServiceOperations().startService(this);

        // Accept and reject act on the first queued request, the same one showRequest displays; an
        // empty queue makes the tap do nothing.
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Data.driverRideRequests.isEmpty()) {
                    acceptRequest(Data.driverRideRequests.get(0));
                }
            }
        });
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Data.driverRideRequests.isEmpty()) {
                    rejectRequest(Data.driverRideRequests.get(0));
                }
            }
        });
        arrivedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driverArrived();
            }
        });
        startRideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRide();
            }
        });
        endRideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endRide();
            }
        });
        cancelRideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRide();
            }
        });
        // Leaving the fare panel returns to the free state, which also shows any queued request.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(DriverScreenMode.D_INITIAL);
            }
        });
        findViewById(R.id.waybillBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, WaybillActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
        findViewById(R.id.menuBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, OptionsActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        // A sign-in whose ride_data reports an ended ride opens on that ride's fare.
        if (Data.rideStatus == EngagementStatus.ENDED.getOrdinal()) {
            // Cleared so that a later creation of this screen does not open on the same fare
            // again.
            Data.rideStatus = 0;
            switchMode(DriverScreenMode.D_RIDE_END);
        } else {
            switchMode(DriverScreenMode.D_INITIAL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is in front the floating chat head is stopped; onStop may start it
        // again.
        ChatHeadService.backScreen = false;
        stopService(new Intent(getApplicationContext(), ChatHeadService.class));
        updateLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        driverShortcutBoolean = Prefs.with(this).getBoolean("driver_shortcut", false);
        // The chat head starts only when the shortcut preference is on and the screen is going to
        // the background rather than finishing.
        if (driverShortcutBoolean && !isFinishing()) {
            startService(new Intent(getApplicationContext(), ChatHeadService.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer HomeActivity may already have registered itself; this check keeps an older
        // instance's teardown from wiping the newer one's handlers.
        if (homeActivityContext == this) {
            homeActivityContext = null;
            appInterruptHandler = null;
            goToHomeInterface = null;
            startRideSchedule = null;
        }
    }

    /**
     * Copies the fetcher's current fix into myLocation and Data.latitude/longitude, which the ride
     * calls send; with no fetcher or no fix the previous coordinates stay.
     */
    void updateLocation() {
        if (Data.locationFetcher != null && Data.locationFetcher.getLocation() != null) {
            myLocation = Data.locationFetcher.getLocation();
            Data.latitude = myLocation.getLatitude();
            Data.longitude = myLocation.getLongitude();
        }
    }

    /**
     * Shows the panels of a mode: the free state (with a pending request), the engaged ride or the
     * end of the ride.
     */
    void switchMode(DriverScreenMode mode) {
        // The mode is stored first because showRequest, called below, checks driverScreenMode for
        // D_INITIAL.
        driverScreenMode = mode;
        topRlOuter.setVisibility(mode == DriverScreenMode.D_INITIAL ? View.VISIBLE : View.GONE);
        // The accepted-but-not-started state and the started state share the engaged layout; the
        // buttons below tell them apart.
        boolean engaged = mode == DriverScreenMode.D_REQUEST_ACCEPT || mode == DriverScreenMode.D_START_RIDE;
        driverEngagedLayout.setVisibility(engaged ? View.VISIBLE : View.GONE);
        endRideRl.setVisibility(mode == DriverScreenMode.D_RIDE_END ? View.VISIBLE : View.GONE);
        if (mode == DriverScreenMode.D_INITIAL) {
            showRequest();
        } else {
            requestRl.setVisibility(View.GONE);
        }
        if (engaged) {
            engagedCustomerTv.setText(customerName);
            engagedPickupTv.setText(Data.currentPickupAddress);
            engagedDestinationTv.setText(Data.manualDestinationAddress);
            boolean beforeStart = mode == DriverScreenMode.D_REQUEST_ACCEPT;
            // Before start exactly one of arrived and start shows: with the arrived feature on and
            // no arrival yet, only arrived; after arrival or with the feature off, only start.
            // After start only end ride shows, and cancel is hidden.
            arrivedBtn.setVisibility(beforeStart && !arrived && FeaturesConfigFile.isArrivedStateEnable ? View.VISIBLE : View.GONE);
            startRideBtn.setVisibility(beforeStart && (arrived || !FeaturesConfigFile.isArrivedStateEnable) ? View.VISIBLE : View.GONE);
            cancelRideBtn.setVisibility(beforeStart ? View.VISIBLE : View.GONE);
            endRideBtn.setVisibility(beforeStart ? View.GONE : View.VISIBLE);
        }
        if (mode == DriverScreenMode.D_RIDE_END) {
            // Fare values are shown exactly as stored in Data, with no formatting here;
            // setupRideTip may later overwrite the tip line.
            totalTv.setText("Total: " + Data.total_with_tax);
            discountTv.setText("Discount: " + Data.discount);
            payToDriverTv.setText("Your earning: " + Data.pay_to_driver);
            tipTv.setText("Tip: " + Data.tipPaid);
        }
    }

    /**
     * The request held in Data.driverRideRequests, over the free state.
     */
    void showRequest() {
        // Outside the free state the panel stays hidden even with requests queued; a later
        // switchMode to D_INITIAL shows them.
        if (driverScreenMode != DriverScreenMode.D_INITIAL || Data.driverRideRequests.isEmpty()) {
            requestRl.setVisibility(View.GONE);
            return;
        }
        DriverRideRequest request = Data.driverRideRequests.get(0);
        requestCustomerTv.setText(request.customerName);
        requestRatingTv.setText("Rating: " + request.customerRating);
        requestAddressTv.setText(request.address);
        // The distance is divided by 1000 and printed to one decimal with an English locale, so
        // the separator is always a dot; for example, 3260 gives "3.3 km away".
        requestDistanceTv.setText(String.format(Locale.ENGLISH, "%.1f km away", request.distance / 1000));
        requestCarTv.setText(request.carName);
        requestRl.setVisibility(View.VISIBLE);
    }

    /**
     * The answer's "error", with 101 ending the session; true when the answer is a success.
     */
    boolean isSuccess(JSONObject jObj) throws Exception {
        // A missing or JSON-null "error" counts as success; any other value takes the failure path
        // and returns false.
        if (jObj.isNull("error")) {
            return true;
        }
        // getInt throws when "flag" is missing, and RideCallback then reports a lost connection.
        if (jObj.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
            logoutUser(HomeActivity.this);
        } else {
            new DialogPopup().alertPopup(HomeActivity.this, "", jObj.getString("error"));
        }
        return false;
    }

    /**
     * Runs one ride call's answer: the loading dialog goes, failures say so, success runs onSuccess.
     */
    abstract class RideCallback implements Callback<String> {
        /**
         * Runs only after isSuccess accepts the answer; anything it throws, such as on a missing
         * key, ends in the lost-connection alert.
         */
        abstract void onSuccess(JSONObject jObj) throws Exception;

        @Override
        public void success(String s, Response response) {
            // Dismissed before parsing, so no outcome below leaves the loading dialog open,
            // including an exception.
            DialogPopup.dismissLoadingDialog();
            try {
                JSONObject jObj = new JSONObject(s);
                if (isSuccess(jObj)) {
                    onSuccess(jObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                new DialogPopup().alertPopup(HomeActivity.this, "", getString(R.string.connection_lost));
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Log.e("request fail", error.toString());
            DialogPopup.dismissLoadingDialog();
            new DialogPopup().alertPopup(HomeActivity.this, "", getString(R.string.connection_lost));
        }
    }

    /**
     * Gate for every ride call on this screen. When online, it shows the loading dialog that
     * RideCallback later dismisses and refreshes the coordinates to send. When offline, it shows
     * the internet message and the caller sends nothing.
     */
    boolean online() {
        if (AppStatus.getInstance(this).isOnline(this)) {
            DialogPopup.showLoadingDialog(this, "Loading...");
            updateLocation();
            return true;
        }
        new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
        return false;
    }

    void acceptRequest(final DriverRideRequest request) {
        if (online()) {
            RestClient.getApiService().acceptTripAPI(Data.userData.accessToken, request.customerId, request.sessionId,
                    Data.latitude, Data.longitude, new RideCallback() {
                        @Override
                        void onSuccess(JSONObject jObj) throws Exception {
                            // The request leaves the queue only after the server confirms, so a
                            // failed accept keeps it queued.
                            Data.driverRideRequests.remove(request);
                            // This session id becomes the engagement id that the arrived, start,
                            // end and cancel calls send.
                            Data.dEngagementId = jObj.getString("session_id");
                            customerId = jObj.getString("customer_id");
                            customerName = jObj.getString("user_name");
                            Data.currentPickupAddress = jObj.getString("pickup_address");
                            Data.manualDestinationAddress = jObj.getString("manual_destination_address");
                            Data.dDestinationLatLng = new LatLng(jObj.getDouble("manual_destination_latitude"),
                                    jObj.getDouble("manual_destination_longitude"));
                            // Reset so the new engagement begins at the arrived step when that
                            // feature is on.
                            arrived = false;
                            switchMode(DriverScreenMode.D_REQUEST_ACCEPT);
                        }
                    });
        }
    }

    void rejectRequest(final DriverRideRequest request) {
        if (online()) {
            RestClient.getApiService().rejectTripAPI(Data.userData.accessToken, request.customerId, request.sessionId,
                    new RideCallback() {
                        @Override
                        void onSuccess(JSONObject jObj) {
                            Data.driverRideRequests.remove(request);
                            // Shows the next queued request, or hides the panel when none remain.
                            showRequest();
                        }
                    });
        }
    }

    void driverArrived() {
        if (online()) {
            RestClient.getApiService().arrivedAPI(Data.userData.accessToken, Data.dEngagementId, Data.latitude, Data.longitude,
                    new RideCallback() {
                        @Override
                        void onSuccess(JSONObject jObj) {
                            arrived = true;
                            // Same mode again, only so that switchMode swaps arrived for start now
                            // that arrived is true.
                            switchMode(DriverScreenMode.D_REQUEST_ACCEPT);
                        }
                    });
        }
    }

    void startRide() {
        if (online()) {
            RestClient.getApiService().driverStartRideAsync(Data.userData.accessToken, Data.dEngagementId, customerId,
                    String.valueOf(Data.latitude), String.valueOf(Data.longitude), new RideCallback() {
                        @Override
                        void onSuccess(JSONObject jObj) {
                            // Taken when the server confirms, not when the button was tapped.
                            rideStartMillis = System.currentTimeMillis();
                            switchMode(DriverScreenMode.D_START_RIDE);
                        }
                    });
        }
    }

    void endRide() {
        if (online()) {
            // Whole minutes by integer division; for example, 754000 ms (12 min 34 s) gives 12.
            long rideTime = (System.currentTimeMillis() - rideStartMillis) / 60000;
            RestClient.getApiService().endRideAPI(Data.userData.accessToken, Data.dEngagementId, customerId,
                    Data.latitude, Data.longitude, 0.0, "0", rideTime, 0.0, new RideCallback() {
                        @Override
                        void onSuccess(JSONObject jObj) throws Exception {
                            // Each amount is read as a double and kept as its string form, for
                            // example 150 becomes "150.0"; switchMode then shows the fare panel.
                            Data.total_with_tax = String.valueOf(jObj.getDouble("total_with_tax"));
                            Data.discount = String.valueOf(jObj.getDouble("discount"));
                            Data.pay_to_driver = String.valueOf(jObj.getDouble("pay_to_driver"));
                            Data.tipPaid = jObj.getDouble("tip_paid");
                            switchMode(DriverScreenMode.D_RIDE_END);
                        }
                    });
        }
    }

    void cancelRide() {
        if (online()) {
            RestClient.getApiService().cancelTripAPI(Data.userData.accessToken, customerId, Data.dEngagementId,
                    new RideCallback() {
                        @Override
                        void onSuccess(JSONObject jObj) {
                            // Back to the free state, which also shows any request queued
                            // meanwhile.
                            switchMode(DriverScreenMode.D_INITIAL);
                        }
                    });
        }
    }

    @Override
    public void onNewRideRequest() {
        // Posted with runOnUiThread, so the call may come from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRequest();
            }
        });
    }

    @Override
    public void onChangeStatePushReceived() {
        // A state-change push resets the screen to the free state, whatever mode it was in.
        forceStateChange();
    }

    @Override
    public void onCancelRideRequest(final String dEngagementId, boolean playAudio) {
        // A cancel for an id is handled exactly like a timeout for that id.
        onRideRequestTimeout(dEngagementId);
    }

    /**
     * Drops that request, or that engaged ride, and returns to the free state.
     */
    @Override
    public void onRideRequestTimeout(final String dEngagementId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removal depends on DriverRideRequest equality with a request built from only
                // this id and an empty second value.
                Data.driverRideRequests.remove(new DriverRideRequest(dEngagementId, ""));
                // Resets only when the id matches the engaged ride (ignoring case), or when the
                // driver is free so the request panel refreshes; during another ride or on the
                // fare panel nothing changes.
                boolean engaged = driverScreenMode == DriverScreenMode.D_REQUEST_ACCEPT || driverScreenMode == DriverScreenMode.D_START_RIDE;
                // The free state is shown again whole, top panel included, which the push hid.
                if ((engaged && dEngagementId.equalsIgnoreCase(Data.dEngagementId)) || driverScreenMode == DriverScreenMode.D_INITIAL) {
                    switchMode(DriverScreenMode.D_INITIAL);
                }
            }
        });
    }

    @Override
    public void forceStateChange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always lands on the free state, dropping any engaged or fare panel that was
                // shown.
                switchMode(DriverScreenMode.D_INITIAL);
            }
        });
    }

    @Override
    public void setupRideTip(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the text changes; Data.tipPaid keeps the value that endRide stored.
                tipTv.setText("Tip: " + tip);
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogPopup().alertPopup(HomeActivity.this, "", message);
            }
        });
    }

    /**
     * Brings this screen back over the screens opened from it.
     */
    @Override
    public void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the screens above the existing HomeActivity and
        // reuses it instead of creating another, so the static handlers keep pointing at it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Enters the engaged ride of a scheduled pickup from the pre_start_ride answer.
     */
    @Override
    public void startRidescedhule(final JSONObject obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The customer id and name come from the nested user_data object, the rest
                    // from the top level; a missing key stops at that point, keeping what was
                    // already set.
                    JSONObject userData = obj.getJSONObject("user_data");
                    Data.dEngagementId = obj.getString("session_id");
                    customerId = userData.getString("user_id");
                    customerName = userData.getString("user_name");
                    Data.currentPickupAddress = obj.getString("pickup_address");
                    Data.manualDestinationAddress = obj.getString("manual_destination_address");
                    // Queued requests are dropped because the driver is now engaged with this
                    // pickup.
                    Data.driverRideRequests.clear();
                    arrived = false;
                    switchMode(DriverScreenMode.D_REQUEST_ACCEPT);
                    // The ride is started from the options screen: the home screen comes back to show it.
                    goToHome();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ends the session on this device and returns to the login screen.
     */
    public static void logoutUser(Activity activity) {
        // Static so other screens, such as the invite screen on an invalid token, can end the
        // session; the calling activity finishes after LoginActivity starts.
        Data.clearDataOnLogout(activity);
        new DriverServiceOperations().stopService(activity);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
