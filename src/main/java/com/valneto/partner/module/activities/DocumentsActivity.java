/*
 * Documents screen. getDocumentsAsync runs on creation and again on each tap of the empty-list
 * text; it fetches the driver's documents with the access token and refills the one list that the
 * RecyclerView adapter was given. A successful answer replaces the list's contents and notifies
 * the adapter. An error answer either signs out on the invalid-token flag or shows the server's
 * message, and leaves the list as it was. After every answer or failure, the empty-list text is
 * shown exactly when the list holds nothing.
 */
package com.valneto.partner.module.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneto.partner.models.ApiResponseFlags;
import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.base.BaseActivity;
import com.valneto.partner.contants.Data;
import com.valneto.partner.models.Documents;
import com.valneto.partner.module.adapters.DocumentsAdapter;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.views.DialogPopup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The driver's documents from /driver_docs, each with its expiry, listed through DocumentsAdapter.
 */
public class DocumentsActivity extends BaseActivity {

    private RelativeLayout backBtn;
    private RecyclerView mRecyclerView;
    private TextView mNoDocumentsText;
    /**
     * This list is handed to the adapter in onCreate and is refilled in place, so the object the
     * adapter received is the one that gets filled.
     */
    private ArrayList<Documents> mDocumentsArrayList = new ArrayList<>();
    private DocumentsAdapter mDocumentsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);

        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.documentsRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDocumentsAdapter = new DocumentsAdapter(this, mDocumentsArrayList);
        mRecyclerView.setAdapter(mDocumentsAdapter);

        // Shown when the list is empty or could not be fetched; a tap retries.
        mNoDocumentsText = (TextView) findViewById(R.id.noDocumentsText);
        mNoDocumentsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDocumentsAsync();
            }
        });

        // The first fetch runs only after the adapter is attached, so results can be shown as soon
        // as they arrive.
        getDocumentsAsync();
    }

    public void getDocumentsAsync() {
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(DocumentsActivity.this, "Loading...");
            RestClient.getApiService().getDocumentsAsync(Data.userData.accessToken, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    Log.e("driver_docs_response", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("error")) {
                            if (jsonObject.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(DocumentsActivity.this);
                            } else {
                                new DialogPopup().alertPopup(DocumentsActivity.this, "", jsonObject.getString("error"));
                            }
                        } else {
                            JSONArray documents = jsonObject.getJSONArray("documents");
                            // The list is cleared only after the array has been read, so an answer
                            // without "documents" throws before the old list is touched.
                            mDocumentsArrayList.clear();
                            for (int i = 0; i < documents.length(); i++) {
                                JSONObject j = documents.getJSONObject(i);
                                // document_name is required, and a document without it throws into
                                // the catch. The other fields fall back to "" or 0 when absent.
                                mDocumentsArrayList.add(new Documents(j.getString("document_name"),
                                        j.optString("expiry_date"), j.optString("document_url"),
                                        j.optString("date_added"), j.optInt("is_verified"),
                                        j.optString("date_verified")));
                            }
                            // Without this notify, the adapter would keep drawing the old rows
                            // from the changed list.
                            mDocumentsAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(DocumentsActivity.this, "", "Connection lost. Please try again later.");
                    }
                    // This also runs after an error answer or a caught exception. For example, an
                    // error on the first fetch leaves the list empty and the retry text visible.
                    mNoDocumentsText.setVisibility(mDocumentsArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("request fail driver_docs", error.toString());
                    DialogPopup.dismissLoadingDialog();
                    // A failed refresh keeps earlier documents on screen and hides the retry text
                    // when there are any.
                    mNoDocumentsText.setVisibility(mDocumentsArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                    new DialogPopup().alertPopup(DocumentsActivity.this, "", "Connection lost. Please try again later.");
                }
            });
        } else {
            // When offline, the retry text shows even if earlier documents are still listed.
            mNoDocumentsText.setVisibility(View.VISIBLE);
            new DialogPopup().alertPopup(DocumentsActivity.this, "", getString(R.string.check_internet_message));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the screen plays the left slide used by the other screens.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
