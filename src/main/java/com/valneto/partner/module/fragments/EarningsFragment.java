/*
 * Shows a driver's earnings screen: a bar chart of one week's daily pay with the week's total,
 * plus the payout of the most recent trip. The field weekNo picks the week, with 0 for the current
 * week and negative values for earlier weeks. The arrow buttons change weekNo and re-run
 * getWeeklyDataServerCall, whose success handler fills entries, sets the total and week label, and
 * then calls setBarGraph to draw them. getAllTripsAsync runs on every resume, replaces the shared
 * Data.tripsArrayList with the returned trips and shows the first one's earnings. Taps open
 * TripsActivity, or PayoutsActivity with the current weekNo.
 */
package com.valneto.partner.module.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.valneto.partner.models.ApiResponseFlags;
import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.contants.Data;
import com.valneto.partner.models.Trips;
import com.valneto.partner.module.activities.HomeActivity;
import com.valneto.partner.module.activities.PayoutsActivity;
import com.valneto.partner.module.activities.TripsActivity;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.views.DialogPopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment which shows the weekly earnings graph and the trip history.
 */
public class EarningsFragment extends Fragment {


    /**
     * View references are bound once in onCreateView; the listeners and network callbacks use them
     * afterwards, so nothing below may run before the view is inflated.
     */
    RelativeLayout lastTripRl, earningsRl;
    BarChart weeklyGraph;
    TextView tvTotalWeeklyEarning, weekNameTv, tvTripHistory;
    TextView mTvLastTripEarning;
    TextView lastTripPayoutTv, tvHeadingText;
    ImageView arrowPrevious, arrowNext, imageViewBack;
    YAxis yAxis;
    BarDataSet dataSet;
    /**
     * Week offset sent to the server: 0 is the current week and -1 the one before. The next arrow
     * only increments while it is below 0, so it never rises above 0, while the previous arrow
     * lowers it without a floor.
     */
    int weekNo = 0;
    /**
     * Daily bar values for the shown week, reused across loads: the weekly success handler clears
     * and refills it, then setBarGraph wraps it in a new data set.
     */
    ArrayList<BarEntry> entries = new ArrayList<>();
    private RelativeLayout relLastTripEarning;

    /**
     * Paging offset for the trips request, sent with a page size of 10; it starts at 0 and is
     * never changed in this class.
     */
    int offset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earnings, container, false);

        weeklyGraph = (BarChart) view.findViewById(R.id.weeklyGraph);
        // Zoom and scaling are turned off so the seven daily bars always fill the chart width.
        weeklyGraph.setDoubleTapToZoomEnabled(false);
        weeklyGraph.setScaleEnabled(false);
        lastTripRl = (RelativeLayout) view.findViewById(R.id.lastTripRl);
        tvTotalWeeklyEarning = (TextView) view.findViewById(R.id.tvTotalWeeklyEarning);
        lastTripPayoutTv = (TextView) view.findViewById(R.id.lastTripPayoutTv);
        mTvLastTripEarning = (TextView) view.findViewById(R.id.tvLastTripEarning);
        arrowPrevious = (ImageView) view.findViewById(R.id.arrowPrevious);
        arrowNext = (ImageView) view.findViewById(R.id.arrowNext);

        earningsRl = (RelativeLayout) view.findViewById(R.id.earningsRl);
        earningsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayoutActivity();
            }
        });
        weekNameTv = (TextView) view.findViewById(R.id.weekNameTv);
        tvTripHistory = (TextView) view.findViewById(R.id.tvTripHistory);
        tvTripHistory.setTypeface(Data.getFontBold(getActivity()));
        imageViewBack = (ImageView) view.findViewById(R.id.imageViewBack);
        tvHeadingText = (TextView) view.findViewById(R.id.tvHeadingText);
        tvHeadingText.setText("Earnings");

        relLastTripEarning = (RelativeLayout) view.findViewById(R.id.relLastTripEarning);


        // Listeners must be attached after every view above is found, because setListeners reads
        // those fields.
        setListeners();

        // The first weekly load happens here with weekNo at 0, so a fresh view opens on the
        // current week.
        try {
            getWeeklyDataServerCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Trips are reloaded on every resume, so coming back from TripsActivity or PayoutsActivity
        // refreshes the last-trip amount.
        getAllTripsAsync();
    }

    public void setListeners() {
        lastTripRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the last-trip row and the earning row open the same trip history screen
                // with the same slide animation.
                getActivity().startActivity(new Intent(getActivity(), TripsActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        relLastTripEarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), TripsActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        arrowNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The guard keeps weekNo at or below 0: from -2 a tap gives -1 and a reload,
                    // while at 0 the tap does nothing and sends no request.
                    if (weekNo < 0) {
                        weekNo += 1;
                        getWeeklyDataServerCall();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        arrowPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is lowered before the request, so the call reads the new week; from
                // 0 a tap asks for week -1.
                weekNo -= 1;
                try {
                    getWeeklyDataServerCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void openPayoutActivity() {
        // The payout screen receives the same weekNo the graph is showing, under the extra key
        // "week_no".
        getActivity().startActivity(new Intent(getActivity(), PayoutsActivity.class).putExtra("week_no", weekNo));
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    public void setBarGraph() {
        try {
            // A fresh data set is built from the current entries on each call, so the chart only
            // shows what the last successful weekly load put there.
            dataSet = new BarDataSet(entries, "Value in $");
            dataSet.setHighlightEnabled(false);
            dataSet.setColor(getActivity().getResources().getColor(R.color.bar_color));
            dataSet.setValueTextColor(getActivity().getResources().getColor(R.color.white));
            // The labels are fixed from Mon to Sun, so entry i is drawn under label i whatever
            // date the server gave it; seven entries fill all labels.
            ArrayList<String> xAxis = new ArrayList<>();
            xAxis.add("Mon");
            xAxis.add("Tue");
            xAxis.add("Wed");
            xAxis.add("Thu");
            xAxis.add("Fri");
            xAxis.add("Sat");
            xAxis.add("Sun");
            yAxis = weeklyGraph.getAxisLeft();
            yAxis.setTextColor(getActivity().getResources().getColor(R.color.white));
            // The left axis starts at 0 so a week with small amounts still shows bars in
            // proportion to zero.
            yAxis.setAxisMinValue(0);
            yAxis.setDrawZeroLine(false);
            yAxis.setEnabled(true);
            YAxis rightAxis = weeklyGraph.getAxisRight();
            // Only the left axis keeps its labels; the right one is hidden so values are not drawn
            // twice.
            rightAxis.setEnabled(false);

            XAxis bottomAxis = weeklyGraph.getXAxis();
            bottomAxis.setTextColor(getActivity().getResources().getColor(R.color.white));
            bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            BarData barDataSet = new BarData(xAxis, dataSet);
            barDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.white));
            barDataSet.setValueTextSize(10f);
            weeklyGraph.setClickable(false);
            weeklyGraph.setDescription("");
            weeklyGraph.animateY(500);
            // The data is set after the animation is requested; any exception in this block is
            // printed and the chart keeps its previous state.
            weeklyGraph.setData(barDataSet);
            Legend legend = weeklyGraph.getLegend();
            legend.setTextColor(getActivity().getResources().getColor(R.color.white));
            legend.setTextSize(12f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * get data using week no for graph from server.
     */
    public void getWeeklyDataServerCall() {
        // Offline, an alert is shown and no request is made; online with a null access token,
        // nothing happens and no loading dialog appears.
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            if (Data.userData.accessToken != null) {
                // The loading dialog is dismissed in both the success and failure callbacks, so
                // every shown dialog is closed once the request ends.
                DialogPopup.showLoadingDialog(getActivity(), "Loading");
                RestClient.getApiService().getGraphData(Data.userData.accessToken, weekNo, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        DialogPopup.dismissLoadingDialog();
                        Log.e("weekly_earnings :: ", s);
                        // Running total of the week's pay, summed from every day's pay_to_driver
                        // value.
                        double v = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // 101: access token no longer valid
                            if (jsonObject.has("flag") && jsonObject.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(getActivity());
                                return;
                            }
                            // 803 marks a successful graph response; any other flag leaves the
                            // total, label and chart unchanged.
                            if (jsonObject.getInt("flag") == 803) {
                                JSONArray jsonArray = jsonObject.getJSONArray("earnings");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject dayEarning = jsonArray.getJSONObject(i);
                                    // The cents count: 12.75 and 3.5 add up to 16.25.
                                    double val = dayEarning.getDouble("pay_to_driver");
                                    v = v + val;
                                    Log.e("val ", "v is :: " + v);

                                }
                                // Rounded to cents, as the sum of doubles can carry a binary
                                // remainder. String.valueOf on a double always prints a decimal,
                                // e.g. "$15.0" or "$16.25".
                                tvTotalWeeklyEarning.setText("$" + String.valueOf(Math.round(v * 100) / 100.0));
                                // Entries are cleared before the refill so bars from a previously
                                // shown week do not remain.
                                entries.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject dayEarning = jsonArray.getJSONObject(i);
                                    // The x index i is the position in the server array, which
                                    // maps day i to label i in setBarGraph; the pay is narrowed to
                                    // float for the chart.
                                    entries.add(new BarEntry((float) dayEarning.getDouble("pay_to_driver"), i));


                                }
                                // The server dates end in a literal 'Z', but no time zone is set
                                // on this parser, so they are read in the device's default zone.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                // The week range comes from the first and seventh elements; with
                                // fewer than seven, getJSONObject(6) throws a JSONException that
                                // the catch below prints, after the total and entries have already
                                // been updated but before the label and graph.
                                String startDate = dateFormat.format(format.parse(jsonArray.getJSONObject(0).getString("date")));
                                String endDate = dateFormat.format(format.parse(jsonArray.getJSONObject(6).getString("date")));

                                // Past weeks are labelled with their date range in dd/MM/yyyy
                                // form, and the current week is labelled "This Week".
                                if (weekNo < 0) {
                                    weekNameTv.setText(startDate + " to " + endDate);
                                } else if (weekNo == 0) {
                                    weekNameTv.setText("This Week");
                                }
                                // The graph is drawn last, after entries hold the new week's
                                // values.
                                setBarGraph();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On a failed request only the dialog is closed; the previously shown week
                        // stays on screen while weekNo keeps its new value.
                        DialogPopup.dismissLoadingDialog();
                    }
                });

            }
        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Each time the fragment's menu becomes visible, the week held in weekNo is fetched again;
        // hiding it triggers nothing.
        if (menuVisible) {

            try {
                getWeeklyDataServerCall();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void getAllTripsAsync() {
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            // Requests a page of 10 trips starting at offset; unlike the weekly call, this does
            // not check the access token for null first.
            RestClient.getApiService().getAllTrips(Data.userData.accessToken, 10, offset, "0", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // No loading dialog is opened for this request; the dismiss call closes one
                    // still shown, for example by the weekly load.
                    DialogPopup.dismissLoadingDialog();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(s);
                        int flag = jsonObject.getInt("flag");
                        // 502 marks a successful trip history response; any other flag leaves the
                        // shared list and the last-trip text as they were.
                        if (flag == 502) {
                            JSONArray jArray = jsonObject.getJSONArray("ride_history");
                            // Each load replaces the shared list with the newest page.
                            Data.tripsArrayList.clear();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);
                                double discount = 0.0;
                                // Each optional amount defaults to 0 when its key is missing or
                                // holds JSON null, so getDouble is only called on a present value.
                                double driverServiceFee=0;
                                if (object.has("driver_service_fee") && !object.isNull("driver_service_fee")) {
                                    driverServiceFee = object.getDouble("driver_service_fee");
                                }
                                double totalFare=0;
                                if (object.has("total_with_tax") && !object.isNull("total_with_tax")) {
                                     totalFare = object.getDouble("total_with_tax");
                                }
                                double salesTax=0;
                                if (object.has("sales_tax") && !object.isNull("sales_tax")) {
                                    salesTax = object.getDouble("sales_tax");
                                }
                                double blackCarFund=0;
                                if (object.has("black_car_fund") && !object.isNull("black_car_fund")) {
                                    blackCarFund = object.getDouble("black_car_fund");
                                }

                                double distanceFare=0;
                                if (object.has("distance_fare") && !object.isNull("distance_fare")) {
                                     distanceFare = object.getDouble("distance_fare");
                                }

                                double timeFare=0;
                                if (object.has("time_fare") && !object.isNull("time_fare")) {
                                    timeFare = object.getDouble("time_fare");
                                }

                                double payToDriver=0;
                                if (object.has("pay_to_driver") && !object.isNull("pay_to_driver")) {
                                    payToDriver = object.getDouble("pay_to_driver");
                                }

                                double tipPaid=0;
                                if (object.has("tip_paid") && !object.isNull("tip_paid")) {
                                    tipPaid = object.getDouble("tip_paid");
                                }

                                double tollAmount=0;
                                if (object.has("toll_amount") && !object.isNull("toll_amount")) {
                                     tollAmount = object.getDouble("toll_amount");
                                }

                                // Distance and time are kept as server strings; when the key is
                                // missing or null they fall back to "0.0" and "0min".
                                String rideDistance = "0.0";
                                if (object.has("ride_distance")) {
                                    rideDistance = !object.isNull("ride_distance") ? object.getString("ride_distance") : "0.0";
                                }


                                String rideTime = "0min";
                                if (object.has("ride_time")) {
                                    rideTime = !object.isNull("ride_time") ? object.getString("ride_time") : "0min";
                                }

                                double driverEarning=0.0;
                                if (object.has("driver_earning") && !object.isNull("driver_earning")) {
                                     driverEarning = object.getDouble("driver_earning");
                                }

                                if (object.has("discount") && !object.isNull("discount")) {
                                    discount = object.getDouble("discount");
                                }

                                // The raw UTC start time is kept beside the converted one, so the
                                // trip carries both the display form and the server form.
                                String startTimeString = object.getString("start_time");
                                // start_time, drop_time, both addresses, car_name and session_id
                                // are required: if one is missing the JSONException ends the loop,
                                // keeping the trips added so far and leaving the last-trip text
                                // unchanged.
                                Data.tripsArrayList.add(new Trips(utcToLocal(object.getString("start_time")), utcToLocal(object.getString("drop_time")), totalFare, object.getString("manual_destination_address"), object.getString("pickup_location_address"), blackCarFund, salesTax, object.getString("car_name"), object.getInt("session_id"), startTimeString, payToDriver, distanceFare, timeFare, tipPaid, tollAmount, driverServiceFee, rideTime, rideDistance, driverEarning, discount));
                            }
                            // Element 0 of the shared list, the newest trip, is shown as the last
                            // trip.
                            if (Data.tripsArrayList.size() > 0) {
                                // Trip earning is pay plus tip plus toll with two decimals in US
                                // format: 12.5, 2 and 0.75 give "$ 15.25".
                                mTvLastTripEarning.setText("Last Trip :  $ " + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(0).getPaytoDriver() + Data.tripsArrayList.get(0).getTipPaid() + Data.tripsArrayList.get(0).getTollAmount()));
                            } else {
                                // With an empty history the label shows a zero amount instead of
                                // reading element 0.
                                mTvLastTripEarning.setText("Last Trip :  $ 0.0");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    public String utcToLocal(String utcDate) {
        // The input pattern is read as UTC, and the output uses the device's default zone and
        // locale: month abbreviation, day, the word "at", then 12-hour time with an AM/PM marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd 'at' hh:mm a");
        // Only the parser gets UTC; the formatter keeps the default zone, which turns the server
        // time into device-local time.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sdf.format(simpleDateFormat.parse(utcDate));
        } catch (Exception e) {
            e.printStackTrace();
            // When parsing fails, the input string is returned unchanged, so a trip still gets a
            // displayable time.
            return utcDate;
        }

    }
}
