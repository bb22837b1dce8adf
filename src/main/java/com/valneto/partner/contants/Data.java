package com.valneto.partner.contants;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.google.android.gms.maps.model.LatLng;
import com.valneto.partner.models.DriverRideRequest;
import com.valneto.partner.models.Trips;
import com.valneto.partner.utils.location.LocationFetcher;

import java.util.ArrayList;

/**
 * State the screens and services share, held in statics for the life of the process.
 */
public class Data {

    public static String SERVER_URL = "http://server.example:3005";
    /**
     * The URL the Retrofit adapters were last built for.
     */
    public static String PREVIOUS_URL = "";

    public static final float DIALOG_DIM_AMOUNT = 0.6f;

    public static UserData userData;
    public static ArrayList<Trips> tripsArrayList = new ArrayList<Trips>();
    public static ArrayList<DriverRideRequest> driverRideRequests = new ArrayList<DriverRideRequest>();

    // Device and app
    public static String deviceToken = "", uniqueDeviceId = "", deviceName = "", osVersion = "", packageName = "";
    public static int appVersion;
    public static String country = "";
    public static boolean isOpenGooglePlay = false;

    // Location
    public static LocationFetcher locationFetcher;
    public static double latitude, longitude;

    // The ride
    public static String dEngagementId = "";
    public static LatLng dDestinationLatLng;
    public static String manualDestinationAddress = "", currentPickupAddress = "";
    public static int rideStatus, requestTip;
    public static double tipPaid;
    public static String total_with_tax = "0", discount = "0", pay_to_driver = "0";

    // Pre-registration
    public static String pDriverId = "", pDriverflag = "", phoneNo = "", countryCode = "+91";

    /**
     * A "yyyy-MM-dd" day the schedule tab opens on, or "" for today.
     */
    public static String currentScheduleDate = "";

    /**
     * SharedPreferences the location service reads its session from.
     */
    public static final String DRIVER_SERVICE_PREF = "driver_service_pref";

    public static Typeface getFont(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getFontMedium(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getFontBold(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    /**
     * Keeps the session where DriverLocationUpdateService, which runs without the screens, finds it.
     */
    public static void setDBSharedPref(Context context, String accessToken, String deviceToken, String serverUrl) {
        context.getSharedPreferences(DRIVER_SERVICE_PREF, 0).edit()
                .putString("access_token", accessToken)
                .putString("device_token", deviceToken)
                .putString("server_url", serverUrl)
                .commit();
    }

    /**
     * Forgets the signed-in driver: the stored access token, the service's session and the ride
     * state. userData is null afterwards.
     */
    public static void clearDataOnLogout(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("myPref", 0).edit();
        editor.remove("access_token");
        editor.commit();
        context.getSharedPreferences(DRIVER_SERVICE_PREF, 0).edit().clear().commit();
        userData = null;
        driverRideRequests.clear();
        tripsArrayList.clear();
        dEngagementId = "";
    }

    /**
     * The signed-in driver, as the login answer gives it.
     */
    public static class UserData {
        public String accessToken, userName, userImage;
        public int is_first_login;

        public UserData(String accessToken, String userName, String userImage, int is_first_login) {
            this.accessToken = accessToken;
            this.userName = userName;
            this.userImage = userImage;
            this.is_first_login = is_first_login;
        }
    }
}
