/*
 * Checks that both fields are non-blank, then posts the credentials with device and location
 * details to the login API. On success the answer is parsed into Data and the access token is
 * stored. The driver then goes to ChangePassword on a first login, or to HomeActivity, which
 * replaces this screen. Error answers and failures dismiss the loading dialog and show an alert.
 * The register link opens PreRegOTPActivity.
 */
package com.valneto.partner.module.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.api.JSONParser;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.base.BaseActivity;
import com.valneto.partner.contants.Data;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.views.DialogPopup;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign-in with the mobile number and password.
 */
public class LoginActivity extends BaseActivity {

    EditText mobileEt, passwordEt;
    Button loginBtn;
    TextView registerTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mobileEt = (EditText) findViewById(R.id.mobileEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        registerTv = (TextView) findViewById(R.id.registerTv);
        mobileEt.setTypeface(Data.getFont(this));
        passwordEt.setTypeface(Data.getFont(this));
        loginBtn.setTypeface(Data.getFontMedium(this));

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so whitespace-only input counts as blank; the mobile
                // field is checked first.
                String mobile = mobileEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();
                if (mobile.isEmpty()) {
                    mobileEt.setError(getString(R.string.mobile_blank));
                    mobileEt.requestFocus();
                } else if (password.isEmpty()) {
                    passwordEt.setError(getString(R.string.password_blank));
                    passwordEt.requestFocus();
                } else {
                    sendLoginValues(LoginActivity.this, mobile, password);
                }
            }
        });

        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PreRegOTPActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
    }

    public void sendLoginValues(final Activity activity, String mobile, String password) {
        if (AppStatus.getInstance(activity).isOnline(activity)) {
            DialogPopup.showLoadingDialog(activity, "Loading...");
            // Coordinates are refreshed from the shared fetcher when one exists; otherwise
            // whatever Data already holds is sent.
            if (Data.locationFetcher != null) {
                Data.latitude = Data.locationFetcher.getLatitude();
                Data.longitude = Data.locationFetcher.getLongitude();
            }
            RestClient.getApiService().sendLoginValues(mobile, password, "0", Data.uniqueDeviceId, Data.deviceToken,
                    String.valueOf(Data.latitude), String.valueOf(Data.longitude), Data.country, Data.deviceName,
                    versionName, Data.osVersion, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            Log.i("Server response of login", "response = " + s);
                            try {
                                JSONObject jObj = new JSONObject(s);
                                // A missing or JSON-null "error" means success; an error with flag
                                // 105 opens alertUpdatePopup instead of the plain alert.
                                if (!jObj.isNull("error")) {
                                    DialogPopup.dismissLoadingDialog();
                                    if (jObj.getInt("flag") == 105) {
                                        new DialogPopup().alertUpdatePopup(activity, "", jObj.getString("error"));
                                    } else {
                                        new DialogPopup().alertPopup(activity, "", jObj.getString("error"));
                                    }
                                } else if (!SplashOneActivity.checkIfUpdate(jObj, activity)) {
                                    // parseLoginDataNew fills Data.userData, whose access token
                                    // the next line stores and the ride calls later send.
                                    new JSONParser().parseLoginDataNew(activity, s);
                                    // Stores the access token together with the device token and
                                    // server URL through Data.setDBSharedPref.
                                    Data.setDBSharedPref(activity, Data.userData.accessToken, Data.deviceToken, Data.SERVER_URL);
                                    DialogPopup.dismissLoadingDialog();
                                    if (Data.userData.is_first_login == 1) {
                                        // The driver signs in again here after changing the first password.
                                        passwordEt.setText("");
                                        Intent intent = new Intent(activity, ChangePassword.class);
                                        intent.putExtra("isFirstTimeLogin", true);
                                        startActivity(intent);
                                    } else {
                                        // finish removes this screen, so going back from the home
                                        // screen does not return to sign-in.
                                        startActivity(new Intent(activity, HomeActivity.class));
                                        finish();
                                    }
                                    // Runs for both destinations.
                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                }
                            } catch (Exception e) {
                                // Parse failures, such as a missing key, end in the
                                // lost-connection alert.
                                e.printStackTrace();
                                DialogPopup.dismissLoadingDialog();
                                new DialogPopup().alertPopup(activity, "", getString(R.string.connection_lost));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("request fail", error.toString());
                            DialogPopup.dismissLoadingDialog();
                            new DialogPopup().alertPopup(activity, "", getString(R.string.connection_lost));
                        }
                    });
        } else {
            new DialogPopup().alertPopup(activity, "", getString(R.string.check_internet_message));
        }
    }
}
