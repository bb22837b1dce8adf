/*
 * Decides where the app goes at start-up: to the login screen, the home screen, a first-login
 * password change, or the store for an update. onCreate checks permissions, fills the shared Data
 * fields with device details and the server URL, and then calls getDeviceToken, after a delay.
 * onRequestPermissionsResult takes the same path once permission is granted. getDeviceToken stores
 * the Firebase token and hands off to callFirstAttempt, which, when online, sends the stored
 * access token to the server in accessTokenLogin. The server's answer leads to an error dialog, a
 * logout, an update dialog, or AccessTokenDataParseAsync, which parses the login data off the main
 * thread and then picks the next screen. State is shared through static Data fields and the static
 * isNewUpdateAvailable flag, and the static update helpers work with whatever Activity is passed
 * to them.
 */
package com.valneto.partner.module.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.valneto.partner.models.ApiResponseFlags;
import com.valneto.partner.R;
import com.valneto.partner.api.JSONParser;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.base.BaseActivity;
import com.valneto.partner.contants.Data;
import com.valneto.partner.database.Database2;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.ChatHeadService;
import com.valneto.partner.utils.DeviceUniqueID;
import com.valneto.partner.utils.HttpRequester;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.Prefs;
import com.valneto.partner.utils.location.DriverLocationUpdateService;
import com.valneto.partner.utils.views.DialogPopup;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * Launch activity whose instance methods run the start-up chain, while its static members can be
 * called with any Activity.
 */
public class SplashOneActivity extends BaseActivity {
    /**
     * Only checkIfUpdate sets this to true, when the server reports a newer version. While it is
     * true, AccessTokenDataParseAsync does not navigate. It is static, so its value outlasts any
     * one instance of this activity within the process.
     */
    public static Boolean isNewUpdateAvailable = false;
    /**
     * Held so that a second call to alertUpdatePopupWithSkip can dismiss a dialog that is still
     * showing before it builds a new one.
     */
    public Dialog updateDialog;

    /**
     * Reads the "popup" object and returns true only when the installed version is lower than
     * cur_version and is_force is 1, after showing appUpdatePopup. Example: with appVersion 10,
     * cur_version 12 and is_force 0, the dialog shows with Cancel and the method returns false.
     * With cur_version 10, no dialog shows and it returns false. Any missing key inside popup
     * throws, and the catch returns false with no dialog.
     */
    @SuppressWarnings("unused")
    public static boolean checkIfUpdate(JSONObject jObj, Activity activity) throws Exception {
        // isNull is true both for an absent key and for a JSON null, so either case skips the
        // dialog and returns false.
        if (!jObj.isNull("popup")) {
            int is_force = 0;
            try {
                JSONObject popup = jObj.getJSONObject("popup");
                String mTitle = popup.getString("mTitle");
                String text = popup.getString("text");
                int cur_version = popup.getInt("cur_version");
                is_force = popup.getInt("is_force");
                // The comparison is strict, so an equal version shows nothing. Data.appVersion is
                // the versionCode set during start-up.
                if (Data.appVersion < cur_version) {
                    isNewUpdateAvailable = true;
                    // Clears any loading dialog before the update dialog appears.
                    DialogPopup.dismissLoadingDialog();
                    appUpdatePopup(mTitle, text, is_force, activity);
                    return is_force == 1;
                }
            } catch (Exception e) {
                return false;
            }

        }
        return false;
    }

    boolean noNetFirstTime = false;
    boolean noNetSecondTime = false;
    boolean loginDataFetched = false;

    /**
     * Builds a dimmed dialog that cannot be cancelled and opens the store from its OK button. With
     * is_force 1 the store button is the only way out of the dialog. Any exception while building
     * the dialog is printed, and no dialog is shown.
     */
    public static void appUpdatePopup(String mTitle, final String text, int is_force, final Activity activity) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            dialog.setContentView(R.layout.dialog_custom_two_btn);
            FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.rv);
            new ASSL(activity, frameLayout, 1134, 720, false);

            dialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Neither the back key nor a touch outside closes the dialog, so only its buttons can
            // close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
            textHead.setTypeface(Data.getFontMedium(activity));
            TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
            textMessage.setTypeface(Data.getFont(activity));
            textMessage.setMovementMethod(new ScrollingMovementMethod());
            // The height limit is 800 scaled by ASSL.Yscale(). Longer text scrolls through the
            // ScrollingMovementMethod set above.
            textMessage.setMaxHeight((int) (800f * ASSL.Yscale()));


            textHead.setText(activity.getResources().getString(R.string.update));
            textMessage.setText(text);

            // btnOk opens the store and btnCancel only dismisses.
            TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
            btnOk.setTypeface(Data.getFontMedium(activity));

            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            btnCancel.setTypeface(Data.getFontMedium(activity));

            // Only is_force 1 hides Cancel. Any other value, such as 0 or 2, shows it.
            if (is_force == 1) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("btnCancel", "Clicked");
                    dialog.dismiss();
                }
            });

            /** Opens the app's page in the Play Store */
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Records in shared Data that the store was opened, before this screen is
                    // left.
                    Data.isOpenGooglePlay = true;
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + Data.packageName));
                    activity.startActivity(intent);
                    // The Activity that was passed in is finished, so it is gone from the back
                    // stack after the store opens.
                    activity.finish();
                    activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Continues start-up here only when both fine location and phone state are already granted.
     * Otherwise request code 225 hands control to onRequestPermissionsResult.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_one);

        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());

        if (!Prefs.with(getApplicationContext()).getBoolean("traffic_enabled", false)) {
            Prefs.with(getApplicationContext()).save("traffic_enabled", false);
        } else {
            Prefs.with(getApplicationContext()).save("traffic_enabled", true);
        }


        // The server URL comes from the "previous_url" preference or a fixed default, and is
        // passed on to DriverLocationUpdateService.updateServerData. It is set before the
        // permission check, so it is set on both branches.
        Data.SERVER_URL = Prefs.with(getApplicationContext()).getString("previous_url", "http://server.example:3005");
        DriverLocationUpdateService.updateServerData(SplashOneActivity.this, Data.SERVER_URL);

        // If either permission is missing, both are requested together.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                Data.packageName = pInfo.packageName;
                // versionCode is the number that checkIfUpdate compares with the server's
                // cur_version.
                Data.appVersion = pInfo.versionCode;
                Log.i("appVersion", Data.appVersion + "..");
                Data.osVersion = Build.VERSION.RELEASE;
                Log.i("osVersion", Data.osVersion + "..");
                // The country value is a fixed string, whatever the device reports.
                Data.country = "+91";
                Log.i("countryCode", Data.country + "..");
                // Manufacturer and model are joined with no separator. For example, "Acme" and
                // "X1" give "AcmeX1".
                Data.deviceName = Build.MANUFACTURER + Build.MODEL;
                Log.i("deviceName", Data.deviceName + "..");

                Data.uniqueDeviceId = DeviceUniqueID.getUniqueId(this);
                Log.generateKeyHash(this);

                Data.SERVER_URL = Prefs.with(getApplicationContext()).getString("previous_url", "http://server.example:3005");
                DriverLocationUpdateService.updateServerData(SplashOneActivity.this, Data.SERVER_URL);

            } catch (Exception e) {
                Log.e("error in fetching appversion and gcm key", ".." + e.toString());
            }
            // The Handler is created on the main thread, so the token fetch starts there one
            // second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDeviceToken();
                }
            }, 1000);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 225);
        }
    }

    /**
     * Asks Firebase for the instance ID. On success it saves the token under "device_token" in
     * "token_pref" and in Data.deviceToken. Each path through the listener ends in exactly one
     * call to callFirstAttempt.
     */
    public void getDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed token lookup keeps the token as it was and goes on to
                        // callFirstAttempt, as an empty token does below.
                        if (!task.isSuccessful()) {
                            callFirstAttempt();
                            return;
                        }
                        String oldDeviceToken = task.getResult().getToken();
                        Log.e("Device_Token_splashOne_in_getDeviceToken", oldDeviceToken);
                        // commit writes synchronously, so the token is on disk before the login
                        // request is made.
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("token_pref", 0);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("device_token", oldDeviceToken);
                        editor.commit();
                        Data.deviceToken = task.getResult().getToken();

                        // An empty or null token starts a second lookup, whose result only updates
                        // Data.deviceToken. callFirstAttempt below does not wait for that lookup,
                        // so the login request goes out with the empty token.
                        if (Data.deviceToken == null || Data.deviceToken.equalsIgnoreCase("")) {
                            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(SplashOneActivity.this, new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult instanceIdResult) {
                                    String newToken = instanceIdResult.getToken();
                                    Log.e("Device_Token_splashOne", newToken);
                                    Data.deviceToken = instanceIdResult.getToken();
                                }
                            });
                        }
                        callFirstAttempt();
                    }
                });
    }

    /**
     * Runs its check on the UI thread whichever thread calls it. When offline it goes straight to
     * LoginActivity. When online it resets noNetFirstTime and tries the saved access token.
     */
    public void callFirstAttempt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
                    noNetFirstTime = false;

					Log.e("SplashOneActivity_FirebaseTOken1", Data.deviceToken);
                    accessTokenLogin(SplashOneActivity.this);
                } else {
                    Log.e("SplashOneActivity_sendToSplash0", Data.deviceToken);
                    sendToSplash();
                }
            }
        });
    }


    /**
     * Reads "access_token" from "myPref". An empty token, or no network, opens LoginActivity at
     * once. Otherwise it sends the token, device details and location to the server, and its
     * callback picks the next step.
     */
    public void accessTokenLogin(final Activity activity) {
        final SharedPreferences preferences = this.getSharedPreferences("myPref", 0);
        String accessToken = preferences.getString("access_token", "");
        if ("".equalsIgnoreCase(accessToken)) {
            sendToSplash();
        } else if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {

            // Takes the latest fix from Data.locationFetcher when one exists. Otherwise the
            // earlier Data.latitude and Data.longitude stay as they are.
            if (Data.locationFetcher != null) {
                Data.latitude = Data.locationFetcher.getLatitude();
                Data.longitude = Data.locationFetcher.getLongitude();
            }
            double latitude = 0, longitude = 0;
            // The position is sent only when the driver service flag is not "no", compared without
            // regard to case. For example, "NO" sends 0.0 and 0.0.
            if (!"no".equalsIgnoreCase(Database2.getInstance(activity).getDriverServiceRun())) {
                latitude = Data.latitude;
                longitude = Data.longitude;
            }
            Log.e("SplashOneActivity_FirebaseTOken", Data.deviceToken);
            Log.e("SplashOneActivity_Latitude", String.valueOf(latitude));
            Log.e("SplashOneActivity_Lognitude", String.valueOf(longitude));

            // The database is closed after the flag is read. The access token, device token and
            // server URL are then saved through Data.setDBSharedPref before the request goes out.
            Database2.getInstance(activity).close();
            Data.setDBSharedPref(SplashOneActivity.this, accessToken, Data.deviceToken, Data.SERVER_URL);

            RestClient.getApiService().accessTokenLogin(accessToken, Data.deviceToken, latitude, longitude, versionName, "0", Data.uniqueDeviceId, Data.country, Data.deviceName, Data.osVersion, new Callback<String>() {
                @Override
                public void success(String response, Response response2) {
                    Log.e("Server_response_of_access_token", "response = " + response);

                    try {
                        JSONObject jObj = new JSONObject(response);
                        // Any non-null "error" marks the answer as a failure, and "flag" picks the
                        // reaction. An invalid-token flag logs the user out, flag 105 shows the
                        // update alert, and any other flag shows an alert whose button opens
                        // LoginActivity. A missing "flag" throws JSONException, which also leads
                        // to LoginActivity.
                        if (!jObj.isNull("error")) {
                            int flag = jObj.getInt("flag");
                            String errorMessage = jObj.getString("error");
                            if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() == flag) {
                                HomeActivity.logoutUser(activity);
                            } else if (flag == 105) {
                                new DialogPopup().alertUpdatePopup(activity, "", errorMessage);
                            } else {
                                new DialogPopup().alertPopupWithListener(activity, "", errorMessage, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendToSplash();
                                    }
                                });
                            }
                            DialogPopup.dismissLoadingDialog();
                        } else {
                            // Both "login" and "ride_data" are required. A missing one throws
                            // JSONException and sends the user to LoginActivity.
                            JSONObject jLogin = jObj.getJSONObject("login");
                            JSONObject jRideData = jObj.getJSONObject("ride_data");
                            // Each ride field is copied into Data only when it is present. An
                            // absent key leaves the earlier Data value in place.
                            if (jRideData.has("request_tip")) {
                                Data.requestTip = jRideData.getInt("request_tip");
                            }
                            if (jRideData.has("ride_status")) {
                                Data.rideStatus = jRideData.getInt("ride_status");
                            }
                            if (jRideData.has("total_with_tax")) {
                                Data.total_with_tax = String.valueOf(jRideData.getDouble("total_with_tax"));
                            }
                            if (jRideData.has("discount")) {
                                Data.discount = String.valueOf(jRideData.getDouble("discount"));
                            }
                            if (jRideData.has("tip_paid")) {
                                Data.tipPaid = jRideData.getDouble("tip_paid");
                            }
                            // pay_to_driver comes first from ride_data, then from a top-level
                            // "payment" object. If neither has it, Data.pay_to_driver is left
                            // unchanged. For example, {"pay_to_driver": 12} stores "12.0".
                            if (jRideData.has("pay_to_driver")) {
                                Data.pay_to_driver = String.valueOf(jRideData.getDouble("pay_to_driver"));
                            } else {
                                if (null != jRideData && jObj.has("payment")) {
                                    JSONObject paymentObject = jObj.getJSONObject("payment");
                                    Data.pay_to_driver = String.valueOf(paymentObject.getDouble("pay_to_driver"));
                                }
                            }
                            // get throws when "popup" is absent, which sends the user to
                            // LoginActivity through the JSONException handler.
                            Object p = jLogin.get("popup");


                            // an integer popup means there is no update to offer
                            if (p instanceof Integer) {
                                System.out.println(p);
                                // The login data is parsed in the background, with an empty access
                                // token passed to the task.
                                new AccessTokenDataParseAsync(SplashOneActivity.this, response, "").execute();
                            } else {
                                // A popup object must have title, cur_version and is_force, or a
                                // JSONException sends the user to LoginActivity. Any popup object
                                // that has them leads to the skip dialog.
                                JSONObject jPopup = jLogin.getJSONObject("popup");
                                if (null != jPopup) {
                                    String title = jPopup.getString("title");
                                    jPopup.getInt("cur_version");
                                    jPopup.getInt("is_force");

                                    // The empty title makes the dialog use R.string.alert, and the
                                    // popup's title is shown as the message.
                                    alertUpdatePopupWithSkip(activity, "", title,  response);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendToSplash();
                        DialogPopup.dismissLoadingDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("request fail", error.toString());
                    sendToSplash();
                }
            });

        } else {
            sendToSplash();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopService(new Intent(getApplicationContext(), ChatHeadService.class));
    }

    /**
     * Opens LoginActivity and finishes this activity, so the back key does not return to it.
     */
    public void sendToSplash() {
        startActivity(new Intent(SplashOneActivity.this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Parses the login response on a background thread, then chooses the next screen on the main
     * thread.
     */
    class AccessTokenDataParseAsync extends AsyncTask<String, Integer, String> {
        Activity activity;
        String accessToken, response;

        public AccessTokenDataParseAsync(Activity activity, String response, String accessToken) {
            this.activity = activity;
            this.response = response;
            this.accessToken = accessToken;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Any exception from the parse becomes the SERVER_TIMEOUT result instead of
                // crashing the background thread.
                new JSONParser().parseLoginDataNew(activity, response);
            } catch (Exception e) {
                e.printStackTrace();
                result = HttpRequester.SERVER_TIMEOUT;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // doInBackground returns "" on success and SERVER_TIMEOUT after any parse exception.
            // A failed parse goes to LoginActivity, as a malformed login answer does.
            if (!result.contains(HttpRequester.SERVER_TIMEOUT)) {
                noNetFirstTime = false;
                noNetSecondTime = false;
                loginDataFetched = true;
                // While an update is flagged, this task neither navigates nor resets its flags.
                if (!isNewUpdateAvailable) {
                    // A first login opens ChangePassword for result code 786 and keeps this
                    // activity alive to receive that result. Any other value goes to HomeActivity
                    // and finishes this activity.
                    if (Data.userData.is_first_login == 1) {
                        Intent intent = new Intent(SplashOneActivity.this, ChangePassword.class);
                        intent.putExtra("isFirstTimeLogin", true);
                        startActivityForResult(intent, 786);
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    } else {
                        startActivity(new Intent(SplashOneActivity.this,
                                HomeActivity.class));
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    }
                    // Both flags are reset after navigating, so a later run of this task starts
                    // from false.
                    loginDataFetched = false;
                    isNewUpdateAvailable = false;
                }
            } else {
                sendToSplash();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 786) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(SplashOneActivity.this, LoginActivity.class));
                finish();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 225) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After two seconds, repeats the device setup done in onCreate, without
                // Log.generateKeyHash, and then fetches the token.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            Data.packageName = pInfo.packageName;
                            Data.appVersion = pInfo.versionCode;
                            Log.i("appVersion", Data.appVersion + "..");
                            Data.osVersion = Build.VERSION.RELEASE;
                            Log.i("osVersion", Data.osVersion + "..");
                            Data.country = "+91";
                            Log.i("countryCode", Data.country + "..");
                            Data.deviceName = Build.MANUFACTURER + Build.MODEL;
                            Log.i("deviceName", Data.deviceName + "..");

                            Data.uniqueDeviceId = DeviceUniqueID.getUniqueId(SplashOneActivity.this);

                            Data.SERVER_URL = Prefs.with(getApplicationContext()).getString("previous_url", "http://server.example:3005");
                            DriverLocationUpdateService.updateServerData(SplashOneActivity.this, Data.SERVER_URL);

                        } catch (Exception e) {
                            Log.e("error in fetching appversion and gcm key", ".." + e.toString());
                        }

                        // The token is fetched online or offline, as on the onCreate path;
                        // offline, callFirstAttempt then opens LoginActivity.
                        getDeviceToken();
                    }
                }, 2000);

            } else {
                // A denial only shows a toast. Nothing else moves the user off this screen.
                Toast.makeText(this, "This App Requires Location Permissions", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the update dialog that has a skip option. Update goes to the store, and Skip continues
     * the login with the server response that was kept. Any exception while building the dialog is
     * printed, and no dialog is shown.
     */
    public void alertUpdatePopupWithSkip(final Activity activity, String title, final String message, final String responseString) {

        try {
            // Errors from dismissing the earlier dialog are ignored, so the new dialog is still
            // built.
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
        } catch (Exception e) {
        }
        try {
            // The title goes into textHead, but textHead is hidden further down, so only the
            // message is visible.
            title = "".equalsIgnoreCase(title) ? activity.getResources().getString(R.string.alert) : title;
            updateDialog = new Dialog(activity, R.style.DialogTheme);
            updateDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            updateDialog.setContentView(R.layout.dialog_custom_updateapp1);
            FrameLayout frameLayout = (FrameLayout) updateDialog.findViewById(R.id.rv);
            new ASSL(activity, frameLayout, 1134, 720, false);

            updateDialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
            updateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);

            TextView textHead = (TextView) updateDialog.findViewById(R.id.textHead);
            textHead.setTypeface(Data.getFontMedium(activity));
            TextView textMessage = (TextView) updateDialog.findViewById(R.id.textMessage);
            textMessage.setTypeface(Data.getFont(activity));

            ImageView textImg = (ImageView) updateDialog.findViewById(R.id.textImg);
            textMessage.setMovementMethod(new ScrollingMovementMethod());
            textMessage.setMaxHeight((int) (800f * ASSL.Yscale()));


            textHead.setText(title);
            textMessage.setText(message);

            // Both the heading and the image are hidden, leaving the message and the two buttons.
            textHead.setVisibility(View.GONE);
            textImg.setVisibility(View.GONE);

            TextView btnUpdate = (TextView) updateDialog.findViewById(R.id.btnUpdateApp);
            btnUpdate.setTypeface(Data.getFontMedium(activity));

            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Update goes to the store without parsing the login response, and finishes
                    // this activity as the other update dialogs do.
                    launchPlayStore(activity, activity.getPackageName());
                    updateDialog.dismiss();
                    activity.finish();
                }
            });


            TextView btnSkip = (TextView) updateDialog.findViewById(R.id.btnUpdateSkip);
            btnSkip.setTypeface(Data.getFontMedium(activity));

            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This path does not set isNewUpdateAvailable, so the task navigates unless
                    // checkIfUpdate set the flag earlier in the process.
                    new AccessTokenDataParseAsync(SplashOneActivity.this, responseString, "").execute();
                    updateDialog.dismiss();
                }
            });


            updateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the store page with FLAG_ACTIVITY_NEW_TASK, so a Context that is not an Activity can
     * also start it. If no app handles the market link, the ActivityNotFoundException leads to the
     * web store page instead.
     */
    public void launchPlayStore(Context context, String appPackageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

}
