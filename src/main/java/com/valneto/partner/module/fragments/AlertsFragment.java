/*
 * Fetches the alert list when the view is created and shows it in a RecyclerView through
 * AlertsAdapter. The fragment owns alertsArrayList and hands the same list object to the adapter,
 * so the network callback refills it in place and then calls notifyDataSetChanged. Row taps come
 * back through the static viewAlertInterface to viewAlert, which either switches to the schedule
 * tab or starts AlertDetailsActivity. An "error" key in the answer leads to logout on an expired
 * token or to the server's message.
 */
package com.valneto.partner.module.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneto.partner.models.ApiResponseFlags;
import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.contants.Data;
import com.valneto.partner.interfaces.ViewAlertInterface;
import com.valneto.partner.models.Alerts;
import com.valneto.partner.module.activities.AlertDetailsActivity;
import com.valneto.partner.module.activities.HomeActivity;
import com.valneto.partner.module.adapters.AlertsAdapter;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.views.DialogPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The options screen's alerts tab: the driver's alerts from /alerts_list. A schedule alert opens
 * the schedule tab on its ride's day, any other alert opens its details.
 */
public class AlertsFragment extends Fragment implements ViewAlertInterface {

    private static final String TAG = "AlertsFragment";
    /**
     * Points at the most recently created fragment; AlertsAdapter reports row taps to it.
     */
    public static ViewAlertInterface viewAlertInterface;
    /**
     * This list object is shared with alertsAdapter; replacing it rather than changing its
     * contents would leave the adapter showing the old one.
     */
    private ArrayList<Alerts> alertsArrayList = new ArrayList<>();
    private AlertsAdapter alertsAdapter;
    private RecyclerView recyclerView;
    private TextView tvHeadingText, noAlertsText;
    private ImageView imageViewBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alerts, container, false);
        // Set before the request so that row taps reach this instance.
        viewAlertInterface = this;

        imageViewBack = (ImageView) view.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow acts like the system back key.
                getActivity().onBackPressed();
            }
        });
        tvHeadingText = (TextView) view.findViewById(R.id.tvHeadingText);
        tvHeadingText.setText("Alerts");
        noAlertsText = (TextView) view.findViewById(R.id.noAlertsText);

        recyclerView = (RecyclerView) view.findViewById(R.id.alertsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        alertsAdapter = new AlertsAdapter(getActivity(), alertsArrayList);
        recyclerView.setAdapter(alertsAdapter);

        getAlertsAsync();
        return view;
    }

    public void getAlertsAsync() {
        // Offline, the list stays as it was and only the no-internet alert shows.
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            DialogPopup.showLoadingDialog(getActivity(), "Loading...");
            RestClient.getApiService().getAlertListAsync(Data.userData.accessToken, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    Log.e(TAG, s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("error")) {
                            if (jsonObject.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(getActivity());
                            } else {
                                new DialogPopup().alertPopup(getActivity(), "", jsonObject.getString("error"));
                            }
                        } else {
                            // The list is cleared only after an answer without an error, so an
                            // error answer keeps the previous rows.
                            alertsArrayList.clear();
                            JSONArray array = jsonObject.getJSONArray("alerts");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject alert = array.getJSONObject(i);
                                // pickup_time is read with optString, so an alert without it gets
                                // an empty string instead of failing the whole list; a missing id,
                                // flag, subject, message or created_at throws and aborts parsing.
                                alertsArrayList.add(new Alerts(alert.getLong("alert_id"), alert.getInt("flag"),
                                        alert.getString("subject"), alert.getString("message"),
                                        alert.getString("created_at"), alert.optString("pickup_time")));
                            }
                            // The empty-state text shows only when the answer held no alerts.
                            noAlertsText.setVisibility(alertsArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                            alertsAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(getActivity(), "", "Connection lost. Please try again later.");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(getActivity(), "", "Connection lost. Please try again later.");
                }
            });
        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }
    }

    /**
     * AlertsAdapter passes the tapped row's position, which picks the alert and so its id.
     */
    @Override
    public void viewAlert(int position) {
        // position is looked up in the list as it stands now, so it must be within its current
        // size.
        Alerts alert = alertsArrayList.get(position);
        // Flags 0 and 1 mark schedule alerts; every other flag opens the details screen.
        if (alert.getFlag() == 0 || alert.getFlag() == 1) {
            // The schedule tab replaces this one; goToSchedule then opens the ride's day.
            Data.currentScheduleDate = alert.getPickupTime();
            FragmentManager fragmentManager = getFragmentManager();
            // Clicking the activity's trips icon runs that activity's own tab-switch handler.
            getActivity().findViewById(R.id.imageViewTrips).performClick();
            // Runs at once any fragment transaction the click committed, so the schedule fragment
            // is attached before its static interface is called.
            fragmentManager.executePendingTransactions();
            ScheduleRidesFragment.alertsToScheduleInterface.goToSchedule();
        } else {
            Intent intent = new Intent(getActivity(), AlertDetailsActivity.class);
            // Only the alert's id is passed to the details screen.
            intent.putExtra("alert_id", alert.getId());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }
}
