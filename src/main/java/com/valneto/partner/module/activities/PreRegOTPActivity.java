/*
 * Runs a two-step phone check on one screen: a phone-number form and then a four-box one-time-code
 * form. Tapping proceed sends the number to signupNumberVerification. A reply without an "error"
 * value slides the number form away, shows the code form and calls startCountdown, whose 30-second
 * CountDownTimer turns "RESEND" into a link to resendOTPServerCall when it ends. Confirm joins the
 * four boxes and sends them with the number to signupNumberVerificationOTP, and the reply's flag
 * string picks the next registration screen. State is shared through the static Data fields and
 * the mPhone field, which the proceed tap sets before the first request.
 */
package com.valneto.partner.module.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.contants.Data;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.Utils;
import com.valneto.partner.utils.views.CustomEditText;
import com.valneto.partner.utils.views.DialogPopup;

import java.util.Timer;
import java.util.TimerTask;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Both forms live in activity_pre_reg_otp. Switching steps means changing the visibility of
 * layout_preNumberReg and layoutOTPconfirm, not starting a new activity.
 */
public class PreRegOTPActivity extends AppCompatActivity{
    private Toolbar pre_Regtoolbar;
    private RelativeLayout toolar_backBtn;
    private TextView toolbar_title;

    private RelativeLayout layout_preNumberReg;
    private RelativeLayout signInBtn;
    private RelativeLayout mRelativePhone;
    private Button mProceedBtn;
    private TextInputLayout mEtPhoneLayout;
    private TextInputEditText mPhoneEt;
    private ImageView mBtnCrossPhone;

    private RelativeLayout layoutOTPconfirm;
    private CustomEditText mCodeOneEt;
    private CustomEditText mCodeTwoEt;
    private CustomEditText mCodeThreeEt;
    private CustomEditText mCodeFourEt;
    private LinearLayout mMainLinear;
    private TextView mTimerTv;
    private TextView mTextOTP;
    private TextView mOtpHelpText;
    private Button mConfirmBtn;
    private CountDownTimer mTimer;
    /**
     * Prefix for mOtpHelpText. The number-request and resend callbacks append a space and then the
     * phone number after it.
     */
    String otpHelpStr = "Please enter the One Time Password you just received via SMS at ";
    String waitStr = "Please wait for ";
    Timer mWaitingTimer;
    TimerTask waitingTimerTask;
    String mPhone = "";
    /**
     * Static, so one value is shared by every instance and lasts for the process. startCountdown
     * reads it to choose between starting and stopping the waiting timer.
     */
    public static boolean intentFromRegister = true;

    /**
     * Seconds left on the waiting timer. startWaitingTimer and stopWaitingTimer both reset it to
     * 30, and the waiting task lowers it by one each second.
     */
    int timerCount = 30;

    private static final String TAG = "PreRegOTPActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initCtrls, because every findViewById call in it
        // looks up views in this content.
        setContentView(R.layout.activity_pre_reg_otp);
        initCtrls();
    }

    private void initCtrls() {
        pre_Regtoolbar = (Toolbar) findViewById(R.id.pre_Regtoolbar);
        toolar_backBtn = (RelativeLayout) findViewById(R.id.toolar_backBtn);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);

        toolar_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layout_preNumberReg = (RelativeLayout) findViewById(R.id.layout_preNumberReg);
        signInBtn = (RelativeLayout) findViewById(R.id.signInBtn);
        mRelativePhone = (RelativeLayout) findViewById(R.id.relativePhone);
        mProceedBtn = (Button) findViewById(R.id.proceedBtn);
        mEtPhoneLayout = (TextInputLayout) findViewById(R.id.etPhoneLayout);
        mPhoneEt = (TextInputEditText) findViewById(R.id.phoneEt);
        mEtPhoneLayout.setTypeface(Data.getFontMedium(getApplicationContext()));
        mPhoneEt.setTypeface(Data.getFont(getApplicationContext()));
        mBtnCrossPhone = (ImageView) findViewById(R.id.btnCrossPhone);
        mBtnCrossPhone.setVisibility(View.GONE);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard for the phone field. SHOW_IMPLICIT marks this
        // as a request the system may decline, not a forced show.
        inputMethodManager.showSoftInput(mPhoneEt, InputMethodManager.SHOW_IMPLICIT);

        // Runs after the phone-form views above are found, because it attaches listeners to
        // mBtnCrossPhone, mProceedBtn and mPhoneEt. It touches none of the code-form views.
        numberConfirmation();

        layoutOTPconfirm = (RelativeLayout) findViewById(R.id.layoutOTPconfirm);
        mCodeOneEt = (CustomEditText) findViewById(R.id.codeOneEt);
        mCodeTwoEt = (CustomEditText) findViewById(R.id.codeTwoEt);
        mCodeThreeEt = (CustomEditText) findViewById(R.id.codeThreeEt);
        mCodeFourEt = (CustomEditText) findViewById(R.id.codeFourEt);
        mTimerTv = (TextView) findViewById(R.id.timerTv);
        mMainLinear = (LinearLayout) findViewById(R.id.mainLinear);
        mConfirmBtn = (Button) findViewById(R.id.confirmBtn);
        mOtpHelpText = (TextView) findViewById(R.id.otpHelpText);
        mTextOTP = (TextView) findViewById(R.id.textOTP);
        mTextOTP.setTypeface(Data.getFont(getApplicationContext()));
        mOtpHelpText.setTypeface(Data.getFont(getApplicationContext()));
        // Confirm starts out disabled. Only enableButtonOTP turns it on, once all four code boxes
        // hold text.
        mConfirmBtn.setClickable(false);
        mConfirmBtn.setEnabled(false);
        // Must come after the four code boxes, mTextOTP and mConfirmBtn are found, because it
        // registers key, text and click listeners on them.
        otpConfirmation();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {

            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // With the keyboard closed, the proceed button and the clear icon are hidden.
                // Focus moves to the form container so the phone field stops holding it.
                if (!isOpen) {
                    mProceedBtn.setVisibility(View.GONE);
                    // The second call on the same animator targets 0, so the toolbar ends at its
                    // resting position.
                    pre_Regtoolbar.animate().setDuration(200).translationY(-(layout_preNumberReg.getMeasuredHeight()/10));
                    pre_Regtoolbar.animate().setDuration(200).translationY(0);
                    layout_preNumberReg.requestFocus();
                    mBtnCrossPhone.setVisibility(View.GONE);
                } else {
                    // Same rule as the text watcher: the clear icon shows only while the phone
                    // field has text.
                    if(mPhoneEt.getText().toString().length() > 0) {
                        mBtnCrossPhone.setVisibility(View.VISIBLE);
                    } else {
                        mBtnCrossPhone.setVisibility(View.GONE);
                    }
                    mProceedBtn.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private void numberConfirmation() {
        mBtnCrossPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this icon and disables
                // proceed, because an empty field is shorter than 6 characters.
                mPhoneEt.setText("");
            }
        });

        mProceedBtn.setTypeface(Data.getFontMedium(getApplicationContext()));
        mProceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared number carries the country code, so countryCode "91" and field
                // "9876543210" give "91-9876543210". resendOTPServerCall is later called with this
                // value, while mPhone below keeps only the raw field text used by verifyOTPAPI.
                Data.phoneNo = Data.countryCode + "-" +  mPhoneEt.getText().toString();
                mPhone = mPhoneEt.getText().toString();
                Utils.hideSoftKeyboard(PreRegOTPActivity.this, mPhoneEt);
                // The number request gets the raw field text, without the country code.
                preRegNumberVerification(PreRegOTPActivity.this, mPhoneEt.getText().toString());
            }
        });

        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the clear icon and the proceed button state always match
                // the current text.
                if(mPhoneEt.getText().toString().length() > 0) {
                    mBtnCrossPhone.setVisibility(View.VISIBLE);
                } else {
                    mBtnCrossPhone.setVisibility(View.GONE);
                }
                enableButton();
            }
        });
    }

    public void enableButton() {
        // The length is measured after trim, so spaces don't count: "12345" or "12345 " keeps
        // proceed disabled, while "123456" enables it. Disabled here means greyed colours plus
        // setEnabled(false) and setClickable(false), so taps are ignored.
        if(mPhoneEt.getText().toString().trim().length() < 6) {
            mProceedBtn.setBackgroundResource(R.color.black_translucent_background);
            mProceedBtn.setTextColor(getResources().getColor(R.color.grey_light));
            mProceedBtn.setEnabled(false);
            mProceedBtn.setClickable(false);
        } else {
            mProceedBtn.setBackgroundResource(R.drawable.main_interaction_btn_selector);
            mProceedBtn.setTextColor(getResources().getColor(R.color.white));
            mProceedBtn.setEnabled(true);
            mProceedBtn.setClickable(true);
        }

    }

    public void enableButtonOTP() {
        // Confirm is enabled only when each of the four boxes has at least one character. Clearing
        // any box disables it again on the next text change.
        if(mCodeOneEt.getText().toString().length() >= 1 && mCodeTwoEt.getText().toString().length() >= 1
                && mCodeThreeEt.getText().toString().length() >= 1 && mCodeFourEt.getText().toString().length() >= 1) {
            mConfirmBtn.setBackgroundResource(R.drawable.main_interaction_btn_selector);
            mConfirmBtn.setTextColor(getResources().getColor(R.color.white));
            mConfirmBtn.setEnabled(true);
            mConfirmBtn.setClickable(true);
            Log.e(TAG, " enableButtonOTP_else ");
        } else {
            mConfirmBtn.setBackgroundResource(R.color.black_translucent_background);
            mConfirmBtn.setTextColor(getResources().getColor(R.color.grey_light));
            mConfirmBtn.setEnabled(false);
            mConfirmBtn.setClickable(false);
            Log.e(TAG, " enableButtonOTP_if ");
        }
    }

    private void otpConfirmation() {
        // Pressing delete in an empty second box moves focus back to the first box and selects its
        // text, so the next digit replaces it. Returning true consumes the key. A non-empty box
        // returns false and handles the delete itself. Boxes three and four follow the same
        // pattern, and the first box has no key listener.
        mCodeTwoEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(mCodeTwoEt.getText().toString().length() == 0) {
                        mCodeOneEt.requestFocus();
                        mCodeOneEt.selectAll();
                        return true;
                    }
                } else {
                    return false;
                }
                return false;
            }
        });

        mCodeThreeEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(mCodeThreeEt.getText().toString().length() == 0) {
                        mCodeTwoEt.requestFocus();
                        mCodeTwoEt.selectAll();
                        return true;
                    }
                } else {
                    return false;
                }
                return false;
            }
        });

        mCodeFourEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(mCodeFourEt.getText().toString().length() == 0) {
                        mCodeThreeEt.requestFocus();
                        mCodeThreeEt.selectAll();
                        return true;
                    }
                } else {
                    return false;
                }
                return false;
            }
        });

        // While the keyboard is open, mMainLinear is lifted by the code form's height divided by
        // 3.3. A height of 660 px gives -200 px. When the keyboard closes, the form slides back to
        // 0 and focus moves to the container.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if(!isOpen) {
                    mMainLinear.animate().setDuration(250).translationY(0);
                    layoutOTPconfirm.requestFocus();
                } else {
                    mMainLinear.animate().setDuration(250).translationY((float) (-layoutOTPconfirm.getHeight() / 3.3));
                }
            }
        });

        mCodeOneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // A character in box one moves focus to box two. Boxes two and three hand focus on
                // the same way. Emptying a box leaves focus where it is.
                if(mCodeOneEt.getText().toString().length() > 0) {
                    mCodeTwoEt.requestFocus();
                }
                enableButtonOTP();
            }
        });
        mCodeTwoEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                if(mCodeTwoEt.getText().toString().length() > 0) {
                    mCodeThreeEt.requestFocus();
                }
                enableButtonOTP();
            }
        });

        mCodeThreeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                if(mCodeThreeEt.getText().toString().length() > 0) {
                    mCodeFourEt.requestFocus();
                }
                enableButtonOTP();
            }
        });

        mCodeFourEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The last box hides the keyboard instead of moving focus. That fires the keyboard
                // listener above, which slides mMainLinear back down.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                enableButtonOTP();
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boxes are joined in order one to four, so "4", "7", "1", "9" become "4719".
                // The code is sent with mPhone, the number without the country code.
                String otpCode = mCodeOneEt.getText().toString() + mCodeTwoEt.getText().toString() + mCodeThreeEt.getText().toString() + mCodeFourEt.getText().toString();
                verifyOTPAPI(PreRegOTPActivity.this, mPhone ,otpCode);
            }
        });

        // The whole "RESEND" string gets a colour span. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge outside the span.
        SpannableString ss = new SpannableString("RESEND");
        StyleSpan style = new StyleSpan(Typeface.NORMAL );
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_interaction_color_normal));

        ss.setSpan(style, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(colorSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTextOTP.setText("");
        mTextOTP.append("Didn't receive OTP? ");
        mTextOTP.append(ss);

        // This first click listener only logs. The listener that actually resends is installed by
        // startCountdown's onFinish, and each tick before that removes any listener.
        mTextOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, " :: Clicked ME :: ");
            }
        });

    }


    /**
     * The window token comes from the focused view, so nothing is done when no view has focus.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Only runs when AppStatus reports a connection. It shows a loading dialog and asks the server
     * to send the code again to phoneNumber. On success it refreshes the help text and restarts
     * the 30-second countdown. Every outcome of the request dismisses the dialog.
     */
    private void resendOTPServerCall(final Activity activity, String phoneNumber){

        if(AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(activity, "Resending");

            RestClient.getApiService().resendOTPcode(phoneNumber, new retrofit.Callback<String>() {
                @Override
                public void success(String s, Response response) {

                    try {
                        JSONObject jObj = new JSONObject(s);

                        // A non-null "error" value marks a failed request. A missing "flag" makes
                        // getInt throw, and the catch block then shows the generic connection
                        // popup. The error text "invalid access token", matched ignoring case,
                        // logs the user out. Flag 105 shows the update popup. Any other error
                        // shows a plain alert.
                        if(!jObj.isNull("error")){
                            int flag = jObj.getInt("flag");

                            String errorMessage = jObj.getString("error");

                            if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {

                                HomeActivity.logoutUser(activity);
                            }

                            else if(flag == 105) {
                                new DialogPopup().alertUpdatePopup(activity, "", errorMessage);
                            }

                            else{
                                new DialogPopup().alertPopup(activity, "", errorMessage);
                            }
                            DialogPopup.dismissLoadingDialog();
                        }else {
                            DialogPopup.dismissLoadingDialog();

                            // After a proceed tap, Data.phoneNo always contains at least the "-"
                            // separator. So the field-text branch is taken only when Data.phoneNo
                            // is empty at the moment the reply arrives.
                            if(!Data.phoneNo.equalsIgnoreCase("")) {
                                mOtpHelpText.setText(otpHelpStr+" "+Data.phoneNo);
                            } else {
                                mOtpHelpText.setText(otpHelpStr+" "+mPhoneEt.getText().toString());
                            }
                            // Starts a fresh 30-second countdown, which disables the resend link
                            // again until it finishes.
                            startCountdown();
                        }
                    } catch (Exception exception) {
                        // Any exception, including a reply body that is not valid JSON, ends with
                        // the generic popup and a dismissed loading dialog.
                        exception.printStackTrace();
                        new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
                        DialogPopup.dismissLoadingDialog();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    // Retrofit calls failure for network errors and non-success HTTP responses.
                    // The user sees the same popup as for an unreadable reply.
                    Log.e("request fail email login", error.toString());
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(activity, "","Connection lost. Please try again later.");
                }
            });
        }
        else {
            // When offline, no request is sent and no loading dialog is shown.
            new DialogPopup().alertPopup(activity, "", getResources().getString(R.string.check_internet_message));

        }

    }

    /**
     * Sends the raw phone number to start verification. It shares the online check, error flag
     * handling and exception handling of resendOTPServerCall, and a successful reply also switches
     * to the code form.
     */
    private void preRegNumberVerification(final Activity activity, String phoneNumber) {


        if(AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            Log.e("Number_Verification_phone", "response = " + phoneNumber);

            DialogPopup.showLoadingDialog(activity,getResources().getString(R.string.loading));


            RestClient.getApiService().signupNumberVerification(phoneNumber, new retrofit.Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    Log.e("Number_Verification_response", "response = " + s);
                    try {
                        JSONObject jObj = new JSONObject(s);

                        if(!jObj.isNull("error")){
                            int flag = jObj.getInt("flag");

                            String errorMessage = jObj.getString("error");

                            if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {

                                HomeActivity.logoutUser(activity);
                            }

                            else if(flag == 105) {
                                new DialogPopup().alertUpdatePopup(activity, "", errorMessage);
                            }

                            else{
                                new DialogPopup().alertPopup(activity, "", errorMessage);
                            }
                            DialogPopup.dismissLoadingDialog();
                        }else {
                            DialogPopup.dismissLoadingDialog();

                            if(!Data.phoneNo.equalsIgnoreCase("")) {
                                mOtpHelpText.setText(otpHelpStr+" "+Data.phoneNo);
                            } else {
                                mOtpHelpText.setText(otpHelpStr+" "+mPhoneEt.getText().toString());
                            }

                            // The number form moves down by its own height while fading to alpha 0
                            // over 300 ms. It becomes GONE, and the code form VISIBLE, only when
                            // the animation ends. startCountdown below runs right away, without
                            // waiting for the animation.
                            layout_preNumberReg.animate().translationY(layout_preNumberReg.getHeight()).alpha(0.0f).setDuration(300)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            layout_preNumberReg.setVisibility(View.GONE);
                                            layoutOTPconfirm.setVisibility(View.VISIBLE);
                                        }
                                    });
                            startCountdown();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
                        DialogPopup.dismissLoadingDialog();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("request fail email login", error.toString());
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(activity, "","Connection lost. Please try again later.");
                }
            });
        }
        else {
            new DialogPopup().alertPopup(activity, "", getResources().getString(R.string.check_internet_message));

        }

    }

    /**
     * Sends the number and the four-character code. A successful reply names the next screen
     * through its flag. The error and exception branches match resendOTPServerCall.
     */
    private void verifyOTPAPI(final Activity activity, String phoneNumber,String otpCode) {

        if(AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            Log.e("Number_Verification_phone", "response = " + phoneNumber);

            DialogPopup.showLoadingDialog(activity, getResources().getString(R.string.loading));


            RestClient.getApiService().signupNumberVerificationOTP(phoneNumber, otpCode, new retrofit.Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    Log.e("Number_Verification_response", "response = " + s);
                    try {
                        JSONObject jObj = new JSONObject(s);

                        if(!jObj.isNull("error")){
                            int flag = jObj.getInt("flag");

                            String errorMessage = jObj.getString("error");

                            if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {

                                HomeActivity.logoutUser(activity);
                            } else if (flag == 105) {
                                new DialogPopup().alertUpdatePopup(activity, "", errorMessage);
                            }else{
                                new DialogPopup().alertPopup(activity, "", errorMessage);
                            }
                            DialogPopup.dismissLoadingDialog();
                        }else {
                            DialogPopup.dismissLoadingDialog();
                            // getString throws if "driver_id" or "flag" is missing, which leads to
                            // the generic popup. A numeric flag such as 96 comes back as "96".
                            // Both values are stored in the shared Data fields before routing.
                            String driver_id = jObj.getString("driver_id");
                            String flagValue = jObj.getString("flag");
                            Log.e("driver_id", "response = " + driver_id);
                            Data.pDriverId = driver_id;
                            Data.pDriverflag = flagValue;
                            // "94" or "95" opens PreRegActivity, "96" opens PreRegImageActivity
                            // and "97" opens PreRegfinalActivity. Each of these finishes this
                            // screen, so back doesn't return here. "98" shows a popup with the
                            // reply's "log" text and stays on this screen. Any other flag does
                            // nothing more once the dialog is dismissed.
                            if(flagValue.equalsIgnoreCase("94") || flagValue.equalsIgnoreCase("95")) {
                                    startActivity(new Intent(PreRegOTPActivity.this, PreRegActivity.class));
                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                    finish();
                            }
                            else if(flagValue.equalsIgnoreCase("96")) {
                                startActivity(new Intent(PreRegOTPActivity.this, PreRegImageActivity.class));
                                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                finish();
                            }
                            else if(flagValue.equalsIgnoreCase("97")) {
                                startActivity(new Intent(PreRegOTPActivity.this, PreRegfinalActivity.class));
                                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                finish();
                            }
                            else if(flagValue.equalsIgnoreCase("98")) {
                                String log = jObj.getString("log");
                                new DialogPopup().alertPartnerPopup(activity, "Example Care", log);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
                        DialogPopup.dismissLoadingDialog();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("request fail email login", error.toString());
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(activity, "","Connection lost. Please try again later.");
                }
            });
        }
        else {
            new DialogPopup().alertPopup(activity, "", getResources().getString(R.string.check_internet_message));

        }

    }

    private void startCountdown() {
        // 30000 ms in total, with a tick every 1000 ms. A new timer object is created on each call
        // and stored in mTimer.
        mTimer = new CountDownTimer(30000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 29800 ms shows "00:29" and 9500 ms shows "00:09",
                // with the zero added below 10.
                long seconds = (millisUntilFinished/1000);
                if(seconds < 10) {
                    mTimerTv.setText("00:0"+seconds);
                } else {
                    mTimerTv.setText("00:" + seconds);
                }
                // Each tick rewrites the prompt as plain, unstyled text and removes the click
                // listener, so resend can't be tapped while the countdown runs.
                mTextOTP.setText("");
                mTextOTP.append("Didn't receive OTP? " + "RESEND");
                mTextOTP.setOnClickListener(null);
            }

            @Override
            public void onFinish() {
                // At the end, "RESEND" is styled again and becomes clickable. A tap resends to
                // Data.phoneNo, which includes the country code.
                mTimerTv.setText("00:00");
                SpannableString ss = new SpannableString("RESEND");
                StyleSpan style = new StyleSpan(Typeface.NORMAL );
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_interaction_color_normal));

                ss.setSpan(style, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(colorSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTextOTP.setText("");
                mTextOTP.append("Didn't receive OTP? ");
                mTextOTP.append(ss);
                mTextOTP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resendOTPServerCall(PreRegOTPActivity.this, Data.phoneNo);
                    }
                });
            }
        };

        mTimer.start();
        // With intentFromRegister true, every countdown also restarts the waiting timer. Otherwise
        // any running waiting timer is stopped.
        if(intentFromRegister) {
            startWaitingTimer();
        } else {
            stopWaitingTimer();
        }

    }

    /**
     * Start Waiting Timer to handle Register Timer
     */
    public void startWaitingTimer() {
        // Stops any earlier timer first, so at most one waiting Timer exists. The task runs on the
        // Timer's background thread once per second after a one-second delay and hands the update
        // to the UI thread. Once the count reaches 0, the next tick calls stopWaitingTimer, which
        // resets the count to 30, and the decrement that follows leaves 29.
        try {
            stopWaitingTimer();
            mWaitingTimer = new Timer();
            waitingTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (timerCount <= 0) {
                                stopWaitingTimer();
                            }
                            timerCount--;

                        }
                    });
                }
            };

            // The reset happens before scheduling, and the first run is one second later, so it
            // always comes before any decrement.
            timerCount = 30;
            mWaitingTimer.scheduleAtFixedRate(waitingTimerTask, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the task and then the timer, and purge drops cancelled tasks from the timer's queue.
     * The finally block clears both references and resets the count even if cancelling throws.
     * Calling it when nothing is running only resets these fields.
     */
    public void stopWaitingTimer() {
        try {
            if (waitingTimerTask != null) {
                waitingTimerTask.cancel();
            }
            if(mWaitingTimer != null) {
                mWaitingTimer.cancel();
                mWaitingTimer.purge();
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            waitingTimerTask = null;
            mWaitingTimer = null;
            timerCount = 30;
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown and the waiting timer end with this screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
        stopWaitingTimer();
        super.onDestroy();
    }
}
