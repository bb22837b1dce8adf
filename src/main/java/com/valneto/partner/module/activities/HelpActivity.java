/*
 * Help screen with two views in one layout: a RecyclerView listing every HelpSection, and a scroll
 * view showing one section's text. A tap reported through onHelpClicked is range-checked and
 * handed to getHelpAsync. getHelpAsync requests that section by its key and, on success, fills the
 * title and text and swaps the list for the scroll view. onBackPressed undoes that swap first, and
 * only leaves the screen when the list is already showing. No access token is sent.
 */
package com.valneto.partner.module.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.base.BaseActivity;
import com.valneto.partner.interfaces.HelpInterface;
import com.valneto.partner.models.HelpSection;
import com.valneto.partner.module.adapters.HelpAdapter;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.views.DialogPopup;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the help sections; a tap fetches that section from /get_information and shows its text in
 * place of the list, and back returns to the list.
 */
public class HelpActivity extends BaseActivity implements HelpInterface {

    public static HelpInterface helpInterface;

    private RelativeLayout backBtn;
    private RecyclerView mRecyclerView;
    private ScrollView mHelpScroll;
    private TextView mHelpTitleTv, mHelpDataTv;
    /**
     * One entry per HelpSection in declaration order, so a list position maps straight to a
     * section; for example, position 1 is FAQ.
     */
    private ArrayList<HelpSection> mHelpSections = new ArrayList<>(Arrays.asList(HelpSection.values()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.helpRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HelpAdapter(mHelpSections, this));
        mHelpScroll = (ScrollView) findViewById(R.id.helpScroll);
        mHelpTitleTv = (TextView) findViewById(R.id.helpTitleTv);
        mHelpDataTv = (TextView) findViewById(R.id.helpDataTv);

        // The static field holds whichever HelpActivity was created last.
        helpInterface = this;
    }

    @Override
    public void onHelpClicked(int position) {
        // Out-of-range positions are ignored; with four sections, that means -1 or 4.
        if (position >= 0 && position < mHelpSections.size()) {
            getHelpAsync(mHelpSections.get(position));
        }
    }

    public void getHelpAsync(final HelpSection helpSection) {
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(HelpActivity.this, "Loading...");
            // The section key, for example "1" for FAQ, is the only value sent.
            RestClient.getApiService().getHelpAsync(helpSection.getSection(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    Log.e("get_information_response", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // An error answer leaves the list showing.
                        if (jsonObject.has("error")) {
                            new DialogPopup().alertPopup(HelpActivity.this, "", jsonObject.getString("error"));
                        } else {
                            // The title comes from the local string resource, not from the answer.
                            mHelpTitleTv.setText(helpSection.getName(getResources()));
                            mHelpDataTv.setText(jsonObject.getString("data"));
                            // This swap is what makes the next back press return to the list
                            // instead of closing the screen.
                            mRecyclerView.setVisibility(View.GONE);
                            mHelpScroll.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(HelpActivity.this, "", "Connection lost. Please try again later.");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("request fail get_information", error.toString());
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(HelpActivity.this, "", "Connection lost. Please try again later.");
                }
            });
        } else {
            new DialogPopup().alertPopup(HelpActivity.this, "", getString(R.string.check_internet_message));
        }
    }

    @Override
    public void onBackPressed() {
        // With a section open, back only returns to the list.
        if (mHelpScroll.getVisibility() == View.VISIBLE) {
            mHelpScroll.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
