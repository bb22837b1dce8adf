/*
 * Password-change screen. The submit button validates three fields in turn and only then calls
 * resetPassword, which sends the driver's access token with the old and new passwords. An answer
 * without an error ends the screen with RESULT_OK and a slide-back transition. An invalid-token
 * flag signs the driver out through HomeActivity, any other error is shown as the server wrote it,
 * and a network failure or an unreadable answer shows the connection-lost message.
 */
package com.valneto.partner.module.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valneto.partner.models.ApiResponseFlags;
import com.valneto.partner.R;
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
 * Changes the password; on a first login the driver must change the one given. Success answers
 * RESULT_OK.
 */
public class ChangePassword extends BaseActivity {

    EditText oldPasswordEt, newPasswordEt, confirmPasswordEt;
    Button submitBtn;
    RelativeLayout backRl;
    boolean isFirstTimeLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // A missing extra reads as false.
        isFirstTimeLogin = getIntent().getBooleanExtra("isFirstTimeLogin", false);

        oldPasswordEt = (EditText) findViewById(R.id.oldPasswordEt);
        newPasswordEt = (EditText) findViewById(R.id.newPasswordEt);
        confirmPasswordEt = (EditText) findViewById(R.id.confirmPasswordEt);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        backRl = (RelativeLayout) findViewById(R.id.backRl);
        submitBtn.setTypeface(Data.getFontMedium(this));
        Log.i("isFirstTimeLogin", isFirstTimeLogin + "..");

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed values are both checked and sent, so "  abc " is submitted as "abc".
                String oldPassword = oldPasswordEt.getText().toString().trim();
                String newPassword = newPasswordEt.getText().toString().trim();
                String confirmPassword = confirmPasswordEt.getText().toString().trim();
                // Only the first failing check is marked. An empty old password is reported before
                // the new one is looked at.
                if (oldPassword.isEmpty()) {
                    oldPasswordEt.setError(getString(R.string.password_blank));
                } else if (newPassword.isEmpty()) {
                    newPasswordEt.setError(getString(R.string.password_blank));
                } else if (!newPassword.equals(confirmPassword)) {
                    confirmPasswordEt.setError(getString(R.string.passwords_mismatch));
                } else {
                    resetPassword(ChangePassword.this, oldPassword, newPassword);
                }
            }
        });
    }

    public void resetPassword(final Activity activity, String oldPassword, String newPassword) {
        // When offline, nothing is sent and only the internet message is shown.
        if (AppStatus.getInstance(activity).isOnline(activity)) {
            DialogPopup.showLoadingDialog(activity, "Loading...");
            // Requires a signed-in driver, since the token comes from Data.userData.
            RestClient.getApiService().resetPassword(Data.userData.accessToken, oldPassword, newPassword, "0", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    try {
                        JSONObject jObj = new JSONObject(s);
                        // isNull is true for both a missing key and a JSON null, so {"error":
                        // null} counts as success.
                        if (!jObj.isNull("error")) {
                            // A missing or non-numeric flag throws a JSONException and lands in
                            // the catch, which shows connection lost.
                            if (jObj.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(activity);
                            } else {
                                new DialogPopup().alertPopup(activity, "", jObj.getString("error"));
                            }
                        } else {
                            // RESULT_OK lets the caller tell a changed password from a back press,
                            // which leaves the default RESULT_CANCELED.
                            setResult(RESULT_OK);
                            finish();
                            overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(activity, "", getString(R.string.connection_lost));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The loading dialog is dismissed on both paths before any popup is shown.
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(activity, "", getString(R.string.connection_lost));
                }
            });
        } else {
            new DialogPopup().alertPopup(activity, "", getString(R.string.check_internet_message));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back plays the same left slide as a successful finish.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
