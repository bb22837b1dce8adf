/*
 * Fetches the driver's referral code when the screen opens and shows it in bold; the share button
 * sends the returned message through the system chooser. The only state linking the two is
 * shareMessage, which stays empty until an answer succeeds. While it is empty, a tap repeats the
 * fetch instead of sharing. An invalid-token answer ends the session through
 * HomeActivity.logoutUser; other errors and failures show an alert.
 */
package com.valneto.partner.module.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Shows the driver's referral code from /generateReferralCode and shares its message through the
 * system share sheet.
 */
public class InviteDriverActivity extends BaseActivity {

    private RelativeLayout backBtn;
    private TextView referralCodeTv;
    private Button shareBtn;
    /**
     * Empty until a successful answer; the share button tests it to choose between fetching and
     * sharing.
     */
    private String shareMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_driver);

        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        referralCodeTv = (TextView) findViewById(R.id.referralCodeTv);
        referralCodeTv.setTypeface(Data.getFontBold(this));
        shareBtn = (Button) findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the code has come, the tap fetches it again instead of sharing nothing.
                if (shareMessage.isEmpty()) {
                    generateReferralCode();
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_code)));
                }
            }
        });

        generateReferralCode();
    }

    public void generateReferralCode() {
        // Offline, nothing is sent and only the internet message shows.
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(InviteDriverActivity.this, "Loading...");
            RestClient.getApiService().generateReferralCode(Data.userData.accessToken, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    Log.e("referral_code_response", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Any "error" key takes the error path, even one holding JSON null; the
                        // invalid-token flag logs out and any other flag shows the server's
                        // message.
                        if (jsonObject.has("error")) {
                            if (jsonObject.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(InviteDriverActivity.this);
                            } else {
                                new DialogPopup().alertPopup(InviteDriverActivity.this, "", jsonObject.getString("error"));
                            }
                        } else {
                            String referralCode = jsonObject.getString("referral_code");
                            referralCodeTv.setText(referralCode);
                            // A missing share_message falls back to the code itself, so a shared
                            // text still carries the code.
                            shareMessage = jsonObject.optString("share_message", referralCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(InviteDriverActivity.this, "", "Connection lost. Please try again later.");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("request fail generateReferralCode", error.toString());
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(InviteDriverActivity.this, "", "Connection lost. Please try again later.");
                }
            });
        } else {
            new DialogPopup().alertPopup(InviteDriverActivity.this, "", getString(R.string.check_internet_message));
        }
    }

    @Override
    public void onBackPressed() {
        // The back arrow also routes here, so both ways out use the same slide-out animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
