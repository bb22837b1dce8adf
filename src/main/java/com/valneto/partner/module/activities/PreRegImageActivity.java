/*
 * Fetches the document types the driver has not yet supplied and lists them in a RecyclerView, or
 * moves on to the final pre-registration screen when none remain. The request runs from onResume,
 * so the list is reloaded each time the screen returns to the foreground. The response is parsed
 * into the shared pendingDocArray, which the adapter wraps. Error replies lead to logout, an
 * update popup or a plain alert. The static click listener is set in onCreate and cleared in
 * onDestroy only by the instance that owns it.
 */
package com.valneto.partner.module.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.contants.Data;
import com.valneto.partner.interfaces.RecyclerViewClickListener;
import com.valneto.partner.models.PendingDocsModel;
import com.valneto.partner.module.adapters.PendingDocsAdapter;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.views.DialogPopup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * class for pre reg image activity.
 */
public class PreRegImageActivity extends AppCompatActivity implements RecyclerViewClickListener {
    private RecyclerView preImage_Recycler;
    private LinearLayoutManager linearLayoutManager;
    private PendingDocsAdapter pendingDocsAdapter;
    private RelativeLayout toolar_backBtn;
    /**
     * One list reused for every response; it is cleared before each parse, so refetching on resume
     * does not duplicate rows.
     */
    private ArrayList<PendingDocsModel> pendingDocArray = new ArrayList<PendingDocsModel>();
    /**
     * Static, and set in onCreate before the first onResume request, because every adapter built
     * from the response is handed this listener. onDestroy clears it.
     */
    private static RecyclerViewClickListener itemListener;

    private static final String TAG = "PreRegImageActivity";

    /**
     * @param savedInstanceState saved instance state.
     * Set layout to activity for pre reg image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_reg_image);
        initCtrls();
        itemListener = this;

    }

    /**
     * Initialize all controls in pre reg image activity.
     */
    private void initCtrls() {
        // The toolbar back button just finishes this screen.
        toolar_backBtn = (RelativeLayout) findViewById(R.id.toolar_backBtn);
        toolar_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        preImage_Recycler = (RecyclerView) findViewById(R.id.preImage_Recycler);
        // Vertical by default, giving a plain top-to-bottom list.
        linearLayoutManager = new LinearLayoutManager(this);
        preImage_Recycler.setLayoutManager(linearLayoutManager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start too, because onResume always follows onCreate.
        getPendingDocAPI(this);
    }

    /**
     * @param activity fetch the pending document types of the driver and list them,
     *                 or move on to the final step when none are pending.
     */
    private void getPendingDocAPI(final Activity activity) {
        // When offline only an alert is shown; no loading dialog is opened and the current list
        // stays as it was.
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            // Every outcome below dismisses this dialog: both response branches, the catch block
            // and failure.
            DialogPopup.showLoadingDialog(activity, getString(R.string.loading));
            // Retrofit 1 delivers this callback on the main thread, so the views and the list can
            // be changed directly.
            RestClient.getApiService().getPendingDocListAPI(Data.pDriverId, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    Log.e(TAG, "DocumentDetail_response = " + s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Cleared before choosing a branch, so an error reply also empties the
                        // list held by the current adapter.
                        pendingDocArray.clear();
                        // A non-null error key marks a failed reply, and then flag must be
                        // present; a missing flag throws, and the catch shows the connection-lost
                        // popup.
                        if (!jsonObject.isNull("error")) {
                            int flag = jsonObject.getInt("flag");
                            String errorMsg = jsonObject.getString("error");

                            // Compared without regard to case; a match logs the user out instead
                            // of showing an alert.
                            if ("invalid access token".equalsIgnoreCase(errorMsg.toLowerCase())) {
                                HomeActivity.logoutUser(activity);
                            } else if (flag == 105) {
                                new DialogPopup().alertUpdatePopup(activity, "", errorMsg);
                            } else {
                                new DialogPopup().alertPopup(activity, "", errorMsg);
                            }
                            DialogPopup.dismissLoadingDialog();
                        } else {
                            DialogPopup.dismissLoadingDialog();
                            // A reply without doc_types throws and ends in the catch block.
                            JSONArray jsonArray = jsonObject.getJSONArray("doc_types");
                            Log.e(TAG, " Json Array size :: " + jsonArray.length());

                            // An empty array means nothing is pending, so the flow skips ahead to
                            // the final step.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // Each entry needs all three string keys; a missing one throws
                                    // midway, leaving the entries read so far in the list while
                                    // the catch shows the connection-lost popup.
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String docId = object.getString("document_type_id");
                                    String docName = object.getString("document_name");
                                    String docType = object.getString("doc_type");

                                    PendingDocsModel pendingDocsModel = new PendingDocsModel();
                                    pendingDocsModel.setDoc_id(docId);
                                    pendingDocsModel.setDoc_name(docName);
                                    pendingDocsModel.setDoc_type(docType);
                                    pendingDocArray.add(pendingDocsModel);
                                    Log.e(TAG, " Json Array response :: " + pendingDocArray.get(0));


                                    pendingDocsAdapter = new PendingDocsAdapter(PreRegImageActivity.this, itemListener, pendingDocArray);
                                    preImage_Recycler.setAdapter(pendingDocsAdapter);


                                }
                            } else {
                                // finish removes this screen, so back from the final step does not
                                // return here.
                                startActivity(new Intent(PreRegImageActivity.this, PreRegfinalActivity.class));
                                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                finish();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
                        DialogPopup.dismissLoadingDialog();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Called for network and HTTP failures; the dialog is dismissed before the
                    // alert appears.
                    Log.e(TAG, " request fail email login " + error.toString());
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");

                }
            });
        } else {
            new DialogPopup().alertPopup(activity, "", getString(R.string.check_internet_message));
        }
    }

    /**
     * @param postion position of the clicked item; only logged.
     */
    @Override
    public void recyclerViewListClicked(int postion) {
        Log.e(TAG, " PreReg_recyclwer_Position :: " + postion);

    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have set its own listener in onCreate, so an older instance
        // destroyed later only clears the field if it still holds itself.
        if (itemListener == this) {
            itemListener = null;
        }
        super.onDestroy();
    }
}
