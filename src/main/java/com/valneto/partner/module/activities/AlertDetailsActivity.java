/*
 * Shows one alert's subject, message and age. After binding the views, it reads the alert_id extra
 * and requests that alert with the stored access token, with a loading dialog up meanwhile. A
 * reply either logs the user out, shows the server's error text, or fills the three text views.
 * The creation time becomes relative text such as "3 day ago" through getTimeDifference. When
 * offline, only an alert is shown.
 */
package com.valneto.partner.module.activities;

import android.os.Bundle;
import android.view.View;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlertDetailsActivity extends BaseActivity {

    private RelativeLayout mBackBtn;
    private TextView mSubjectTv;
    private TextView mMessageTv;
    private TextView mTimeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_details);
        mBackBtn =(RelativeLayout) findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSubjectTv =(TextView) findViewById(R.id.subjectTv);
        // Only the subject gets the bold font; message and time keep whatever the layout sets.
        mSubjectTv.setTypeface(Data.getFontBold(getApplicationContext()));
        mMessageTv =(TextView) findViewById(R.id.messageTv);
        mTimeTv =(TextView) findViewById(R.id.timeTv);

        // A missing alert_id extra yields 0, which is still sent as the id.
        getAlertDetails(getIntent().getLongExtra("alert_id",0));

    }

    public void getAlertDetails(long id)
    {
        if(AppStatus.getInstance(this).isOnline(this))
        {
            DialogPopup.showLoadingDialog(this, "Loading...");
            RestClient.getApiService().getAlertDetails(Data.userData.accessToken, id, new Callback<String>() {
                @Override
                public void success(String s, Response response) {

                    // The dialog is dismissed before parsing, so it closes even when the reply is
                    // not valid JSON.
                    DialogPopup.dismissLoadingDialog();
                    Log.e("alert_details", s);
                    JSONObject jsonObj = null;
                    try {

                        jsonObj = new JSONObject(s);
                        // Any reply with an error key lands here and the flag picks logout or
                        // message; a missing flag makes getInt throw, and the catch below swallows
                        // it.
                        if(jsonObj.has("error"))
                        {
                            // 101: access token is no longer valid
                            if(jsonObj.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal())
                            {
                                HomeActivity.logoutUser(AlertDetailsActivity.this);
                            }
                            else
                            {
                                new DialogPopup().alertPopup(AlertDetailsActivity.this, "", jsonObj.getString("error"));
                            }
                        }
                        else
                        {
                            // A missing alert_details object or field throws JSONException and
                            // leaves the views unchanged.
                            JSONObject alertDetails = jsonObj.getJSONObject("alert_details");
                            mMessageTv.setText(alertDetails.getString("message"));
                            mSubjectTv.setText(alertDetails.getString("subject"));
                            mTimeTv.setText(getTimeDifference(alertDetails.getString("created_at")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On network failure only the dialog closes; no message is shown.
                    DialogPopup.dismissLoadingDialog();

                }
            });
        }
        else
        {
            new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
        }
    }

    /****************
     * This action on back press***
     ****************/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the left slide animation after the default back handling.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Turns a UTC timestamp into text such as "5 min ago", or returns an empty string when parsing
     * fails or no range matches.
     */
    public String getTimeDifference(String created_at)
    {
        String outputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat inputFormat = new SimpleDateFormat(outputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);


        // Only the input side is UTC: the trailing Z is a quoted literal, so without this the time
        // would be read in the device zone.
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


        try {
            String inActiveDateStr = outputFormat.format(inputFormat.parse(created_at));

            Date dateForFormat = outputFormat.parse(inActiveDateStr);
            long diff = new Date().getTime() - dateForFormat.getTime();

            // Every unit comes from integer division, so each value is already truncated before
            // Math.ceil; for example, diff 150000 ms gives sec 150, min 2 and hour 0.
            long sec = diff / 1000;
            int min = (int) Math.ceil(sec / 60);
            int hour = (int) Math.ceil(sec / 3600);
            int days = (int) Math.ceil(hour / 24);
            int weeks = (int) Math.ceil(days / 7);
            int months = (int) Math.ceil(days / 30);

            // At 45 seconds, min and hour are both 0, so this branch is skipped and the hour < 1
            // case below returns "0 min ago".
            if ((min > 0 && min < 60)) {
                return  min + " min ago";
            } else {

                if (hour < 24) {
                    if (hour < 1)
                    {
                        return  hour + " min ago";
                    }
                    else
                    {
                        return  hour + " hour ago";
                    }
                } else {

                    // Three days is sec 259200, hour 72 and days 3, giving "3 day ago".
                    if ((days > 0 && days < 7)) {
                        return  days + " day ago";
                    } else {

                        // Weeks cover 7 to 29 days; at 45 days weeks is 6 but months is 1, so the
                        // month branch returns "1 month ago".
                        if (weeks > 0 && months < 1) {
                            return  weeks + " week ago";
                        } else {

                            if (months > 0) {
                                return  months +  " month ago";
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty text is returned when parsing fails.
        return  "";
    }
}
