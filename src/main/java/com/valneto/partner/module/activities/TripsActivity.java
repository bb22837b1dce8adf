/*
 * Lists the partner's trips ten at a time in a RecyclerView backed by the shared
 * Data.tripsArrayList, which TripDetailsActivity later reads by index. onCreate resets the paging
 * state, clears the list and requests the first page. After that, a scroll listener asks
 * getAllTripsAsync for the next page once the previous one has landed and the user nears the end.
 * Each successful response is parsed into Trips objects appended to the list, and only a page that
 * parses without error advances offset. The activity registers itself in the static
 * goToTripsInterface so other code can reach tripDetails, which opens the details screen for a
 * tapped index.
 */
package com.valneto.partner.module.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.base.BaseActivity;
import com.valneto.partner.contants.Data;
import com.valneto.partner.interfaces.GoToTripsInterface;
import com.valneto.partner.models.Trips;
import com.valneto.partner.module.adapters.TripsAdapter;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.views.DialogPopup;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TripsActivity extends BaseActivity implements GoToTripsInterface {
    private final static String TAG = "TripsActivity";
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView mNoTripsText;
    private RelativeLayout backBtn;
    /**
     * Lets other code reach the live instance's tripDetails; it becomes null once the registered
     * instance is destroyed.
     */
    public static GoToTripsInterface goToTripsInterface;

    int totalItemCount;
    int visibleItemCount;
    int firstVisibleItem;
    /**
     * Page counter sent with a page size of 10; it starts at 0 and grows by one for each page
     * parsed without error.
     */
    int offset = 0;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    /**
     * Set true while a request is in flight and by the scroll listener near the end; the listener
     * starts a request only while this is true and the list has grown since the last one.
     */
    private boolean loading = true;
    private int visibleThreshold = 10; // The minimum amount of items to have below your current scroll position before loading more.

    /**
     * Server-reported total_length; scroll-triggered loads stop once the list holds more items
     * than this.
     */
    private int itemTotalCount = 0;
    TripsAdapter tripsAdapter;
    private ImageView imageViewHome;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);

        mRecyclerView = (RecyclerView) findViewById(R.id.tripsRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The adapter gets the same static list object the response handler appends to, so
        // notifyDataSetChanged is enough to show new rows.
        tripsAdapter = new TripsAdapter(this, Data.tripsArrayList);
        mRecyclerView.setAdapter(tripsAdapter);

        mNoTripsText = (TextView) findViewById(R.id.noTripsText);
        mNoTripsText.setVisibility(View.GONE);
        mNoTripsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllTripsAsync();
            }
        });


        imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (HomeActivity.goToHomeInterface != null) {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    HomeActivity.goToHomeInterface.goToHome();
                }
            }
        });


        // Each new instance overwrites this static reference; onDestroy clears its own.
        goToTripsInterface = this;

        // The list is shared and may still hold trips from an earlier visit; appending page 0 to
        // old rows would show trips twice, so paging state and list are reset before the first
        // fetch.
        offset = 0;
        previousTotal = 0;
        Data.tripsArrayList.clear();

        getAllTripsAsync();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

                Log.e(TAG, " totalItemCount :: " + totalItemCount);
                Log.e(TAG, " previousTotal :: " + previousTotal);
                Log.e(TAG, " previousTotal :: " + previousTotal);

                // Trace with 10 of 25 trips loaded and previousTotal 0: a scroll near the end
                // first sets loading; the next scroll sees 10 > 0 and 10 <= 25, records
                // previousTotal = 10 and fetches at offset 1. While that request runs,
                // totalItemCount still equals previousTotal, so no second request starts.
                if (loading) {
                    if (totalItemCount > previousTotal && totalItemCount <= itemTotalCount) {
                        loading = false;
                        Log.e(TAG, " totalItemtCount :: " + totalItemCount);
                        previousTotal = totalItemCount;

                        getAllTripsAsync();
                    }
                }
                // Near the end means the rows not on screen are within visibleThreshold of the
                // first visible position: 10 total, 6 visible and first visible 0 give 4 <= 10.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    loading = true;

                }
            }
        });
    }

    @Override
    public void tripDetails(int position) {
        // The extra is an index into Data.tripsArrayList, not a trip id, so the list must keep its
        // order until TripDetailsActivity reads it.
        Intent dispatchIntent = new Intent(this, TripDetailsActivity.class);
        dispatchIntent.putExtra("position", position);
        startActivity(dispatchIntent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Makes a request only when the device is online. It shows a loading dialog, marks a request
     * in flight and asks for 10 trips at the current offset with the saved access token, passing
     * "0" as the last argument.
     */
    public void getAllTripsAsync() {
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(TripsActivity.this, "Loading...");
            loading = true;
            RestClient.getApiService().getAllTrips(Data.userData.accessToken, 10, offset, "0", new Callback<String>() {

                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    // Marks where this response's rows begin, so the JSONException path can drop
                    // only them.
                    int pageStart = Data.tripsArrayList.size();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        Log.e("all_trips_response", s);
                        // Only flag 502 is treated as a trip page; any other flag leaves the list
                        // and offset untouched and shows the retry text instead.
                        if (jsonObject.getInt("flag") == 502) {

                            JSONArray transactionsArray = jsonObject.getJSONArray("ride_history");

                            Log.e("all_offset :: ", String.valueOf(offset));
                            Log.e("trips_ Array :: ", String.valueOf(transactionsArray.length()));
                            Log.e("Total_Array_Size :: ", String.valueOf(Data.tripsArrayList.size()));
                            // total_length is required; if it is missing, the JSONException path
                            // runs before any row is added.
                            itemTotalCount = jsonObject.getInt("total_length");

                            for (int i = 0; i < transactionsArray.length(); i++) {
                                JSONObject j = transactionsArray.getJSONObject(i);
                                double driverServiceFee = 0.0, salesTax = 0.0, discount = 0.0;
                                String rideDistance = "0.0", rideTime = "0min";

                                // Keeps start_time as raw UTC text; it goes to the Trips
                                // constructor alongside the copy formatted by utcToLocal.
                                String pickupTime = j.getString("start_time");

                                // Every optional field follows this pattern: if it is absent or
                                // JSON null, it keeps its default. isNull is checked because
                                // getDouble throws on a null value. Defaults are 0 for amounts,
                                // "0.0" for distance and "0min" for time.
                                if (j.has("driver_service_fee")) {
                                    if (!j.isNull("driver_service_fee")) {
                                        driverServiceFee = j.getDouble("driver_service_fee");
                                    }
                                }


                                double totalFare = 0;
                                if (j.has("total_with_tax")) {
                                    if (!j.isNull("total_with_tax")) {
                                        totalFare = j.getDouble("total_with_tax");
                                    }
                                }

                                double blackCarFund = 0;

                                if (j.has("sales_tax")) {
                                    if (!j.isNull("sales_tax")) {
                                        salesTax = j.getDouble("sales_tax");
                                    }
                                }

                                if (j.has("black_car_fund")) {
                                    if (!j.isNull("black_car_fund")) {
                                        blackCarFund = j.getDouble("black_car_fund");
                                    }
                                }


                                double distanceFare = 0;

                                if (j.has("distance_fare")) {
                                    if (!j.isNull("distance_fare")) {
                                        distanceFare = j.getDouble("distance_fare");
                                    }
                                }

                                double timeFare = 0;

                                if (j.has("time_fare")) {
                                    if (!j.isNull("time_fare")) {
                                        timeFare = j.getDouble("time_fare");
                                    }
                                }

                                double payToDriver = 0;

                                if (j.has("pay_to_driver")) {
                                    if (!j.isNull("pay_to_driver")) {
                                        payToDriver = j.getDouble("pay_to_driver");
                                    }
                                }

                                double tipPaid = 0;

                                if (j.has("tip_paid")) {
                                    if (!j.isNull("tip_paid")) {
                                        tipPaid = j.getDouble("tip_paid");
                                    }

                                }

                                double tollAmount = 0;

                                if (j.has("toll_amount")) {
                                    if (!j.isNull("toll_amount")) {
                                        tollAmount = j.getDouble("toll_amount");
                                    }
                                }

                                if (j.has("ride_distance")) {
                                    if (!j.isNull("ride_distance")) {
                                        rideDistance = j.getString("ride_distance");
                                    }
                                }

                                if (j.has("ride_time")) {
                                    if (!j.isNull("ride_time")) {
                                        rideTime = j.getString("ride_time");
                                    }
                                }

                                double veloFee = 0;

                                if (j.has("driver_earning")) {
                                    if (!j.isNull("driver_earning")) {
                                        veloFee = j.getDouble("driver_earning");
                                    }
                                }

                                if (j.has("discount")) {
                                    if (!j.isNull("discount")) {
                                        discount = j.getDouble("discount");
                                    }
                                }

                                Log.e("TAG", " DISCOUNT_VALUE :: " + discount);

                                // start_time, drop_time, both addresses, car_name and session_id
                                // are required, and a missing one throws. In that case, the catch
                                // removes the rows already added from this response, and offset
                                // does not advance.
                                Trips trips = new Trips(utcToLocal(j.getString("start_time")), utcToLocal(j.getString("drop_time")),
                                        totalFare, j.getString("manual_destination_address"),
                                        j.getString("pickup_location_address"), blackCarFund, salesTax, j.getString("car_name"),
                                        j.getInt("session_id"), pickupTime, payToDriver, distanceFare, timeFare, tipPaid,
                                        tollAmount, driverServiceFee, rideTime, rideDistance, veloFee, discount);

                                Data.tripsArrayList.add(trips);

                            }

                            // Rows appear only after the whole array parses. offset advances only
                            // at that point, so a page that threw is requested again from the same
                            // offset on retry.
                            tripsAdapter.notifyDataSetChanged();

                            offset++;

                            // An empty list after a successful page means nothing has been
                            // received at all, so the message replaces the list.
                            if (Data.tripsArrayList.size() == 0) {
                                mRecyclerView.setVisibility(View.GONE);
                                mNoTripsText.setVisibility(View.VISIBLE);
                                mNoTripsText.setText("No Trips Available.");
                            } else {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mNoTripsText.setVisibility(View.GONE);
                            }

                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mNoTripsText.setVisibility(View.VISIBLE);
                            mNoTripsText.setText("Some error occurred. Tap yo retry.");
                        }

                        // loading is cleared after a parsed response, including a non-502 flag,
                        // and in the JSONException path below.
                        loading = false;
                        Log.e("TAG", " Data_tripsArrayList_size :: " + Data.tripsArrayList.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Data.tripsArrayList.subList(pageStart, Data.tripsArrayList.size()).clear();
                        // Trips already shown stay on screen, under the retry text.
                        if (Data.tripsArrayList.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                        }
                        mNoTripsText.setVisibility(View.VISIBLE);
                        // With no rows left, the text reads as the empty message; otherwise it
                        // invites a retry, and a tap calls getAllTripsAsync with the unchanged
                        // offset.
                        mNoTripsText.setText(Data.tripsArrayList.size() == 0 ? "No Trips Available." : "Some error occurred. Tap yo retry.");
                        loading = false;
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogPopup.dismissLoadingDialog();
                    // Trips already shown stay on screen, under the retry text.
                    if (Data.tripsArrayList.size() == 0) {
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    mNoTripsText.setVisibility(View.VISIBLE);
                    mNoTripsText.setText(Data.tripsArrayList.size() == 0 ? "No Trips Available." : "Some error occurred. Tap yo retry.");
                    loading = false;

                }
            });
        } else {
            // Offline, no request is made and loading is left as it was. The text offers a retry.
            new DialogPopup().alertPopup(TripsActivity.this, "", getString(R.string.check_internet_message));
            mNoTripsText.setVisibility(View.VISIBLE);
            mNoTripsText.setText("No internet connection. Tap to retry.");
        }

    }

    /**
     * Formats a UTC stamp as abbreviated month, day, "at", and a 12-hour time with AM/PM in the
     * device's zone and locale. Unlike the details screen's version, it touches no views; on
     * failure, it returns the input, so a bad date shows as raw text.
     */
    public String utcToLocal(String dateStr) {
        final SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        final SimpleDateFormat outputFormatter = new SimpleDateFormat("MMM dd 'at' hh:mm a");

        inputFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            return outputFormatter.format(inputFormatter.parse(dateStr));
        } catch (Exception e) {
            e.printStackTrace();
            return dateStr;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance, destroyed after a newer one registered, from
        // clearing the newer registration.
        if (goToTripsInterface == this) {
            goToTripsInterface = null;
        }
        super.onDestroy();
    }
}
