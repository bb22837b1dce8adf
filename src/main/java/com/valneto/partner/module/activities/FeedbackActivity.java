/*
 * Feedback form. The send button requires a non-empty trimmed message; submitFeedback then posts
 * the spinner's selected type as text, the trimmed subject and the message with the driver's
 * access token. On success, the server's "log" text is shown in a popup whose button closes the
 * screen. An error answer signs out on the invalid-token flag, or shows the error text and keeps
 * the form. Network failures and unreadable answers show a connection-lost message.
 */
package com.valneto.partner.module.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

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
 * The driver's feedback: a type, a subject and a message (which may not be empty), sent with
 * submitFeedback; the screen closes once the server has it.
 */
public class FeedbackActivity extends BaseActivity {

    private RelativeLayout backBtn;
    private Spinner feedbackTypeSpinner;
    private EditText subjectEt, messageEt;
    private Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        feedbackTypeSpinner = (Spinner) findViewById(R.id.feedbackTypeSpinner);
        subjectEt = (EditText) findViewById(R.id.subjectEt);
        messageEt = (EditText) findViewById(R.id.messageEt);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        subjectEt.setTypeface(Data.getFont(this));
        messageEt.setTypeface(Data.getFont(this));
        sendBtn.setTypeface(Data.getFontMedium(this));

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = messageEt.getText().toString().trim();
                // Only the message is checked; an empty subject is sent as "".
                if (message.isEmpty()) {
                    messageEt.setError(getString(R.string.message_blank));
                    messageEt.requestFocus();
                } else {
                    // The type is sent as the text of the spinner's selected item, not as its
                    // position.
                    submitFeedback(feedbackTypeSpinner.getSelectedItem().toString(),
                            subjectEt.getText().toString().trim(), message);
                }
            }
        });
    }

    public void submitFeedback(String feedbackType, String subject, String message) {
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(FeedbackActivity.this, "Loading...");
            // Requires a signed-in driver, since the token comes from Data.userData.
            RestClient.getApiService().submitFeedback(Data.userData.accessToken, feedbackType, subject, message, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    Log.e("feedback_response", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // has is true for any "error" key, even a JSON null, so such an answer is
                        // treated as an error. A missing flag then throws into the catch.
                        if (jsonObject.has("error")) {
                            if (jsonObject.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(FeedbackActivity.this);
                            } else {
                                new DialogPopup().alertPopup(FeedbackActivity.this, "", jsonObject.getString("error"));
                            }
                        } else {
                            // A missing "log" key throws into the catch and shows the
                            // connection-lost message in place of this popup.
                            new DialogPopup().alertPopupWithListener(FeedbackActivity.this, "", jsonObject.getString("log"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing goes through onBackPressed, so the same slide
                                    // transition plays as for the back button.
                                    onBackPressed();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(FeedbackActivity.this, "", "Connection lost. Please try again later.");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("request fail submit_driver_feedback", error.toString());
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(FeedbackActivity.this, "", "Connection lost. Please try again later.");
                }
            });
        } else {
            // When offline, nothing is sent and the form keeps its text for another try.
            new DialogPopup().alertPopup(FeedbackActivity.this, "", getString(R.string.check_internet_message));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
