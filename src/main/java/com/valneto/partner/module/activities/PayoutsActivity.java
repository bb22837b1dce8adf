/*
 * Fetches one week's earnings when the screen is created and shows a row per day, a week heading
 * and a total. onCreate wires the views, reads the week number and calls getPayoutsAsync. The
 * network callback parses the answer, refills the list adapter and sets the two text views. An
 * "error" key in the answer either logs the driver out on an expired token or shows the server's
 * message, and any parse failure falls back to a generic alert.
 */
package com.valneto.partner.module.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The payout of each day of the week shown on the earnings tab ("week_no" extra, 0 this week,
 * each negative step one week earlier), from the same /weekly_earnings answer.
 */
public class PayoutsActivity extends BaseActivity {

    /**
     * mWeekTv holds the week heading, a fixed "this week" label or a from-to date range; mTotalTv
     * holds the summed payout.
     */
    private TextView mWeekTv, mTotalTv;
    private ArrayAdapter<String> mDaysAdapter;
    private int weekNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payouts);

        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mWeekTv = (TextView) findViewById(R.id.tvPayoutsWeek);
        mTotalTv = (TextView) findViewById(R.id.tvPayoutsTotal);
        // The adapter starts empty and gets rows only when a good answer arrives, so a failed
        // request leaves the list empty.
        mDaysAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.payoutsListView)).setAdapter(mDaysAdapter);

        // A missing extra gives 0, the current week.
        weekNo = getIntent().getIntExtra("week_no", 0);
        getPayoutsAsync();
    }

    public void getPayoutsAsync() {
        // Offline, no request is sent and only the no-internet alert shows.
        if (AppStatus.getInstance(this).isOnline(this)) {
            DialogPopup.showLoadingDialog(this, "Loading...");
            RestClient.getApiService().getGraphData(Data.userData.accessToken, weekNo, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    Log.e("payouts_response", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("error")) {
                            // optInt gives 0 instead of throwing when "flag" is missing.
                            if (jsonObject.optInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(PayoutsActivity.this);
                            } else {
                                new DialogPopup().alertPopup(PayoutsActivity.this, "", jsonObject.getString("error"));
                            }
                            // Returning here stops before the list or headings are touched, so an
                            // error answer keeps whatever the screen already showed.
                            return;
                        }
                        // The server's timestamps are parsed with this pattern and reprinted day
                        // first, so a date on the 5th of March shows as 05/03/ followed by its
                        // year.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        String currency = getString(R.string.currency_symbol);
                        JSONArray days = jsonObject.getJSONArray("earnings");
                        double total = 0;
                        // Clearing first keeps a repeated call from adding the same days twice.
                        mDaysAdapter.clear();
                        for (int i = 0; i < days.length(); i++) {
                            JSONObject day = days.getJSONObject(i);
                            double pay = day.getDouble("pay_to_driver");
                            // The total is summed from the rows, not read from the answer: pays of
                            // 12.5 and 7.25 give 19.75.
                            total += pay;
                            // Each row reads day name, date, then the currency symbol and pay with
                            // two decimals; Locale.US keeps a dot as the separator, so 7.25 prints
                            // as "7.25" whatever the device locale.
                            mDaysAdapter.add(day.getString("day") + "  " + dateFormat.format(format.parse(day.getString("date")))
                                    + "    " + currency + String.format(Locale.US, "%.2f", pay));
                        }
                        // Week 0 gets the fixed label; any other week shows its start_date to
                        // end_date from the answer.
                        mWeekTv.setText(weekNo == 0 ? getString(R.string.earnings_this_week)
                                : dateFormat.format(format.parse(jsonObject.getString("start_date"))) + " to "
                                + dateFormat.format(format.parse(jsonObject.getString("end_date"))));
                        // payouts_total is a format string that takes the currency-prefixed total
                        // as its argument.
                        mTotalTv.setText(getString(R.string.payouts_total, currency + String.format(Locale.US, "%.2f", total)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(PayoutsActivity.this, "", "Connection lost. Please try again later.");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The loading dialog is dismissed on both the success and failure paths before
                    // any popup appears.
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(PayoutsActivity.this, "", "Connection lost. Please try again later.");
                }
            });
        } else {
            new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left slide animations as the screen closes.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
