/*
 * Collects bank account details, checks them in the app, and submits them for Data.pDriverId. A
 * tap on submit hides the keyboard and runs validateDetails. That method stops at the first bad
 * field, or else calls submitBankDetailAPI. A reply without an error swaps the form for a final
 * view through finalView, which closes the screen six seconds later.
 */
package com.valneto.partner.module.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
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
import com.valneto.partner.utils.views.DialogPopup;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PreRegfinalActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolbar_title;
    private RelativeLayout toolar_backBtn, finallView;
    private ImageView shadow;
    private LinearLayout mBankDetailView;
    private AppBarLayout preRegAppBar;
    private Button mSubmitDetails;
    /**
     * Every field except mPaytmNum is required by validateDetails; mPaytmNum is sent as typed,
     * empty or not.
     */
    private TextInputLayout mFullName, mBankName, mAccountNum, mCnfrmAcntNum, mRoutingNum, mCnfrmRoutingNum, mPaytmNum;

    /**
     * Created only in finalView, to delay closing the screen.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_regfinal);
        initCtrls();
    }

    private void initCtrls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolar_backBtn = (RelativeLayout) findViewById(R.id.toolar_backBtn);

        toolar_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // These views are what finalView hides or reveals once the details are accepted.
        mBankDetailView = (LinearLayout) findViewById(R.id.bankdetailView);
        finallView = (RelativeLayout) findViewById(R.id.finallView);
        shadow = (ImageView) findViewById(R.id.shadow);
        preRegAppBar = (AppBarLayout) findViewById(R.id.preRegAppBar);

        mFullName = (TextInputLayout) findViewById(R.id.full_name);
        mBankName = (TextInputLayout) findViewById(R.id.bank_name);
        mAccountNum = (TextInputLayout) findViewById(R.id.acnt_number);
        mCnfrmAcntNum = (TextInputLayout) findViewById(R.id.cnfrm_acnt_number);
        mRoutingNum = (TextInputLayout) findViewById(R.id.rounting_number);
        mCnfrmRoutingNum = (TextInputLayout) findViewById(R.id.cnfrm_routing_number);

        mPaytmNum = (TextInputLayout) findViewById(R.id.paytm_number);


        mSubmitDetails = (Button) findViewById(R.id.submit_details);
        mSubmitDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard of the focused view, if any, before validating the form.
                if (inputManager != null && getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                validateDetails();
            }
        });

    }

    // Validate Entered Details

    private void validateDetails() {
        // Checks run top to bottom and stop at the first failure, which gets an empty error marker
        // and focus. For example, with the name filled, the bank name empty and the confirm
        // account number mismatched, only the bank name is flagged on this tap.
        String full_name = mFullName.getEditText().getText().toString().trim();
        String bank_name = mBankName.getEditText().getText().toString().trim();
        String acnts_num = mAccountNum.getEditText().getText().toString().trim();
        String confirm_acnt_num = mCnfrmAcntNum.getEditText().getText().toString().trim();
        String routing_num = mRoutingNum.getEditText().getText().toString().trim();
        String confirm_routing_num = mCnfrmRoutingNum.getEditText().getText().toString().trim();

        if (full_name.equalsIgnoreCase("")) {
            mFullName.getEditText().setError("");
            mFullName.getEditText().requestFocus();
        } else if (bank_name.equalsIgnoreCase("")) {
            mBankName.getEditText().setError("");
            mBankName.getEditText().requestFocus();
        } else if (acnts_num.equalsIgnoreCase("")) {
            mAccountNum.getEditText().setError("");
            mAccountNum.getEditText().requestFocus();
        } else if (confirm_acnt_num.equalsIgnoreCase("") ||
                !confirm_acnt_num.equals(mAccountNum.getEditText().getText().toString().trim())) {
            mCnfrmAcntNum.getEditText().setError("");
            mCnfrmAcntNum.getEditText().requestFocus();
        } else if (routing_num.equalsIgnoreCase("")) {
            mRoutingNum.getEditText().setError("");
            mRoutingNum.getEditText().requestFocus();
        } else if (confirm_routing_num.equalsIgnoreCase("") ||
                !confirm_routing_num.equals(mRoutingNum.getEditText().getText().toString().trim())) {
            mCnfrmRoutingNum.getEditText().setError("");
            mCnfrmRoutingNum.getEditText().requestFocus();
        } else {
            // Reached only when all six checked fields pass.
            submitBankDetailAPI(this);
        }
    }


    // Submit Details To The Server :
    private void submitBankDetailAPI(final Activity activity) {
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {

            // Re-reads and trims the fields the same way validateDetails did, so the values sent
            // match the ones just checked.
            String full_name = mFullName.getEditText().getText().toString().trim();
            String bank_name = mBankName.getEditText().getText().toString().trim();
            String acnts_num = mAccountNum.getEditText().getText().toString().trim();
            String routing_num = mRoutingNum.getEditText().getText().toString().trim();
            String paytm_num = mPaytmNum.getEditText().getText().toString().trim();
            // Every callback path below dismisses this dialog before or after showing its result.
            DialogPopup.showLoadingDialog(activity, getString(R.string.loading));
            RestClient.getApiService().getBankDetailsAPI(
                    Data.pDriverId,
                    full_name,
                    bank_name,
                    acnts_num,
                    routing_num,
                    paytm_num,
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            Log.e("Number_Verification_response", " :: " + s);
                            try {
                                JSONObject jObj = new JSONObject(s);
                                if (!jObj.isNull("error")) {
                                    int flag = jObj.getInt("flag");
                                    String errorMessage = jObj.getString("error");
                                    // Logout is decided by the lowercased error text, not by the
                                    // flag.
                                    if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
                                        HomeActivity.logoutUser(activity);
                                    } else if (flag == 105) {
                                        new DialogPopup().alertUpdatePopup(activity, "", errorMessage);
                                    } else {
                                        new DialogPopup().alertPopup(activity, "", errorMessage);
                                    }
                                    DialogPopup.dismissLoadingDialog();
                                } else {
                                    DialogPopup.dismissLoadingDialog();
                                    // Runs only when "error" is null; a failed submit leaves the
                                    // form visible for another attempt.
                                    finalView();
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                new DialogPopup().alertPopup(activity, "",
                                        "Connection lost. Please try again later.");
                                DialogPopup.dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("request fail email login", error.toString());
                            DialogPopup.dismissLoadingDialog();
                            new DialogPopup().alertPopup(activity, "",
                                    "Connection lost. Please try again later.");
                        }
                    });
        } else {
            new DialogPopup().alertPopup(activity, "", getString(R.string.check_internet_message));
        }
    }


    /**
     * Hides the form, toolbar, app bar and shadow, which also removes the back button, and shows
     * the final view.
     */
    private void finalView() {
        mBankDetailView.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        finallView.setVisibility(View.VISIBLE);
        preRegAppBar.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);

        // Created inside the Retrofit success callback, which runs on the main thread, so finish
        // also runs there after 6000 ms, i.e. six seconds.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 6000);
    }
}
