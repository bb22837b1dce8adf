/*
 * Shows a partner's scheduled rides on a month calendar, with a header that steps one day at a
 * time and a list of the rides on the chosen day. Every change of day funnels into
 * getScheduleForDayAsync: a tap on the calendar, an arrow button, a month change,
 * setMenuVisibility or goToSchedule. That method fetches all scheduled rides, redraws the dot
 * decorations and rebuilds the adapter with only the rides on that day. acceptRequest and the
 * other ScheduleInterface methods take a position in that day list. Accept, reject and cancel call
 * the server and then reload the day held in the shared Calendar field, while start hands the ride
 * to HomeActivity. The static interface fields let other classes reach the latest instance, and a
 * static flag keeps the calendar panel open or closed across views.
 */
package com.valneto.partner.module.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.valneto.partner.models.ApiResponseFlags;
import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.contants.Data;
import com.valneto.partner.interfaces.AlertsToScheduleInterface;
import com.valneto.partner.interfaces.RefreshScheduleInterface;
import com.valneto.partner.interfaces.ScheduleInterface;
import com.valneto.partner.models.DriverRideRequest;
import com.valneto.partner.models.ScheduleData;
import com.valneto.partner.module.activities.HomeActivity;
import com.valneto.partner.module.adapters.ScheduleAdapter;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.views.DialogPopup;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Class ScheduleRidesFragment shows the partner's scheduled rides on a
 * calendar. It fetches the scheduled rides from the server, lists the rides of
 * the selected day and lets the partner accept, reject, cancel or start them.
 */
@SuppressWarnings("deprecation")
public class ScheduleRidesFragment extends Fragment implements ScheduleInterface, RefreshScheduleInterface,AlertsToScheduleInterface {

    private Button btnPreviousDate;
    private TextView tvHeadingText;
    private ImageView imageViewBack;
    private Button openCloseCalendarBtn;
    private Animation slide_down;
    private Animation slide_up;
    private RecyclerView recyclerView;
    private SimpleDateFormat simpleDateFormat;
    private MaterialCalendarView calendarView;
    /**
     * Working day. The step buttons and the month listener copy the widget's selection into it,
     * and setMenuVisibility and goToSchedule replace it. refreshSchedule and the accept, reject
     * and cancel replies reload the rides of whatever day it holds.
     */
    private Calendar calendar;
    private TextView currentDateTv;
    private Button btnNextDate;
    private LinearLayout calendarViewContainer;
    private ScheduleAdapter scheduleAdapter;
    /**
     * Every ride from the last day fetch, whatever its day; the subset for the selected day is
     * copied into currentDayList.
     */
    private ArrayList<ScheduleData> scheduleDataArrayList;
    private TextView noSchedulesText;
    /**
     * Static, so the open or closed state of the calendar panel outlives this view and is shared
     * by every instance; onCreateView restores the panel from it.
     */
    static boolean isCalendarVisible = true;
    private static final String TAG = "ScheduleRidesFragment";
    /**
     * Set when a day is picked on the widget or stepped to with an arrow button.
     */
    private Date currentDate;
    /**
     * Rides that fall on the selected day. After the first fetch the adapter is bound to this
     * list, so the positions passed to acceptRequest and the others index into it.
     */
    private ArrayList<ScheduleData> currentDayList;
    /**
     * These three statics point at the fragment whose view was created last, so other classes can
     * call its interface methods; each newer view replaces them.
     */
    public static ScheduleInterface scheduleInterface;
    public static RefreshScheduleInterface refreshScheduleInterface;
    public static AlertsToScheduleInterface alertsToScheduleInterface ;
    /**
     * Days that get a dot. The day fetch only adds to this set, so dots collect across fetches,
     * while the month fetch clears it before filling it.
     */
    private HashSet<CalendarDay> hashSet = new HashSet<>();
    private LinearLayout burgerBtnLayout;
    private RelativeLayout topBarCalenderRl;
    /**
     * Pulse animators for the three burger bars, started by pulsator and cancelled in
     * onDestroyView.
     */
    private ObjectAnimator burgerAnimator;
    private ObjectAnimator burgerAnimator2;
    private ObjectAnimator burgerAnimator3;

    /**
     * Builds the view, wires every listener and starts the burger pulse. No rides are fetched
     * here: a prompt shows until a day is chosen or setMenuVisibility runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_schedule_trips, container, false);
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        calendar = Calendar.getInstance();
        // setCurrentDate pages the widget to the month that holds today, matching the selection.
        calendarView.setSelectedDate(calendar);
        calendarView.setCurrentDate(calendar);

        burgerBtnLayout = (LinearLayout) view.findViewById(R.id.burgerBtnLayout);
        // Set here, while the other two statics are set further down; all three take this instance
        // before the view is returned.
        alertsToScheduleInterface = this;
        topBarCalenderRl = (RelativeLayout) view.findViewById(R.id.topBarCalenderRl);
        openCloseCalendarBtn = (Button) view.findViewById(R.id.openCloseCalendarBtn);
        btnPreviousDate = (Button) view.findViewById(R.id.btnPreviousDate);

        noSchedulesText = (TextView)view.findViewById(R.id.noSchedulesText);
        noSchedulesText.setVisibility(View.VISIBLE);
        noSchedulesText.setText("Please select a date from calendar");

        // pulsator needs the inflated view, because it looks up the burger bars in it.
        pulsator(view);

        imageViewBack = (ImageView) view.findViewById(R.id.imageViewBack);
        tvHeadingText = (TextView) view.findViewById(R.id.tvHeadingText);
        tvHeadingText.setText("Schedule Rides");
        tvHeadingText.setTextColor(Color.parseColor("#ffffff"));

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The burger only closes the calendar and never opens it. calendarViewContainer is
        // assigned further down, which works because a click can only arrive after onCreateView
        // has returned.
        burgerBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCalendarVisible){
                    isCalendarVisible = !isCalendarVisible;
                    calendarViewContainer.startAnimation(slide_up);
                    calendarViewContainer.setVisibility(View.GONE);
                }
            }
        });

        calendarViewContainer = (LinearLayout) view.findViewById(R.id.calendarViewContainer);
        btnNextDate = (Button) view.findViewById(R.id.btnNextDate);
        btnNextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts from the widget's selection, not from calendar, which setMenuVisibility may
                // have moved to today. This needs a selected date, which onCreateView sets.
                calendarView.getSelectedDate().copyTo(calendar);

                // Adding to DAY_OF_MONTH rolls over month and year, so 31 Jan becomes 1 Feb, and
                // setCurrentDate below then pages the widget to February.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendarView.setSelectedDate(calendar);
                calendarView.setCurrentDate(calendar);

                // The header shows the new day, and currentDate keeps it.
                currentDateTv.setText(simpleDateFormat.format(calendar.getTime()));
                currentDate = calendar.getTime();

                try {
                    // The yyyy-MM-dd string, such as "2024-02-01", is not sent to the server;
                    // getScheduleForDayAsync uses it only to choose which fetched rides to list.
                    getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnPreviousDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                calendarView.getSelectedDate().copyTo(calendar);
                // The next-day step in reverse: 1 Mar minus one day gives the last day of
                // February, the 28th or the 29th.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendarView.setSelectedDate(calendar);
                calendarView.setCurrentDate(calendar);

                currentDateTv.setText(simpleDateFormat.format(calendar.getTime()));
                currentDate =  calendar.getTime();

                try {
                    getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Header day pattern, giving text such as "Mon, 05 Feb". It is assigned after the arrow
        // listeners are built but before any click can run them.
        simpleDateFormat = new SimpleDateFormat("EEE',' dd MMM");
        currentDateTv = (TextView) view.findViewById(R.id.currentDateTv);
        // A tap on the header date replays the toggle button's click, so it opens or closes the
        // panel the same way.
        currentDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCloseCalendarBtn.performClick();
            }
        });

        scheduleInterface = this;
        refreshScheduleInterface = this;
        // The adapter below starts on this list; getScheduleForDayAsync later swaps in a new
        // adapter over currentDayList.
        scheduleDataArrayList = new ArrayList<>();
        currentDayList = new ArrayList<>();

        slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);

        slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

        slide_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            // After the panel slides away, the top bar takes the coloured drawable, the text and
            // arrows turn white and the toggle arrow points down. The widget is paged back to
            // calendar's month, so a month the partner browsed and left without picking a day is
            // not kept.
            @Override
            public void onAnimationEnd(Animation animation) {

                topBarCalenderRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.second_interaction_color_drawable));
                currentDateTv.setTextColor(getActivity().getResources().getColor(R.color.white));

                btnNextDate.setBackgroundResource(R.drawable.right_arrow_white);
                btnPreviousDate.setBackgroundResource(R.drawable.right_arrow_white);
                openCloseCalendarBtn.setBackgroundResource(R.drawable.arrow_down);
                calendarViewContainer.clearAnimation();
                calendarView.setCurrentDate(calendar);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slide_down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // After the panel slides open, the bar turns white with dark text and dark arrows, and
            // the toggle arrow points up.
            @Override
            public void onAnimationEnd(Animation animation) {
                topBarCalenderRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_background_solid));
                currentDateTv.setTextColor(getActivity().getResources().getColor(R.color.dark_text_color_on_plane_bg));

                btnNextDate.setBackgroundResource(R.drawable.right_arrow);
                btnPreviousDate.setBackgroundResource(R.drawable.right_arrow);
                openCloseCalendarBtn.setBackgroundResource(R.drawable.arrow_up);
                calendarViewContainer.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewSchedule);
        // Tells RecyclerView that changes to the adapter's content do not change the list view's
        // own size.
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        scheduleAdapter = new ScheduleAdapter(getActivity(), scheduleDataArrayList);
        recyclerView.setAdapter(scheduleAdapter);


        // Restores the panel from the static flag without animation, so a recreated view opens the
        // way the last one was left.
        if (isCalendarVisible) {
            calendarViewContainer.setVisibility(View.VISIBLE);
        } else {
            calendarViewContainer.setVisibility(View.GONE);
        }

        // Picking a day closes the panel, shows the day in the header, moves calendar and
        // currentDate to it and loads its rides.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

                isCalendarVisible = false;
                calendarViewContainer.startAnimation(slide_up);
                calendarViewContainer.setVisibility(View.GONE);

                currentDateTv.setText(simpleDateFormat.format(date.getDate()));

                calendar.setTime(date.getDate());
                currentDate = date.getDate();

                try {
                    getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(date.getDate()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Until a day is picked, the header shows month and year, as in "Feb 2024", rather than a
        // day.
        currentDateTv.setText(new SimpleDateFormat("MMM yyyy").format(calendar.getTime()));
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // A swipe, or a day step or alert that crosses into another month, leaves the
                // widget's selection as the day the header shows, so calendar is kept on that day
                // and its rides are reloaded, not those of the shown month's first day.
                calendarView.getSelectedDate().copyTo(calendar);

                try {
                    getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Flips the static flag and slides the panel; the animation listeners restyle the top bar
        // once the slide ends.
        openCloseCalendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCalendarVisible) {
                    isCalendarVisible = false;

                    calendarViewContainer.startAnimation(slide_up);
                    calendarViewContainer.setVisibility(View.GONE);

                } else {
                    isCalendarVisible = true;

                    calendarViewContainer.startAnimation(slide_down);
                    calendarViewContainer.setVisibility(View.VISIBLE);

                }
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pulse never ends on its own; onCreateView starts it again on the next view.
        burgerAnimator.cancel();
        burgerAnimator2.cancel();
        burgerAnimator3.cancel();
    }

    /**
     * acceptRequest, rejectRequest, startRequest and cancelRequest each pass a position in the
     * current day list straight to the matching server call.
     */
    @Override
    public void acceptRequest(int position) {
        acceptScheduleAsync(position);
    }

    @Override
    public void rejectRequest(int position) {
        rejectScheduleAsync(position);
    }

    @Override
    public void startRequest(int position) {

        startScheduleAsync(position);
    }

    /**
     * Makes the three burger bars pulse between white and the text colour, one second each way,
     * until onDestroyView cancels them.
     */
    public void pulsator(View view){
        int colorFrom = getResources().getColor(R.color.text_color_on_plane_bg);
        int colorTo = getResources().getColor(R.color.white);
        burgerAnimator = ObjectAnimator.ofInt(view.findViewById(R.id.burgerBtn), "backgroundColor", colorTo, colorFrom);
        burgerAnimator.setDuration(1000);
        // ArgbEvaluator blends each colour channel separately, so the bars fade between the two
        // colours instead of running through unrelated colours as plain ints.
        burgerAnimator.setEvaluator(new ArgbEvaluator());
        // INFINITE repeats with REVERSE make each cycle run from white to the text colour and then
        // back.
        burgerAnimator.setRepeatCount(Animation.INFINITE);
        burgerAnimator.setRepeatMode(Animation.REVERSE);
        burgerAnimator.start();

        burgerAnimator2 = ObjectAnimator.ofInt(view.findViewById(R.id.burgerBtn2), "backgroundColor", colorTo, colorFrom);
        burgerAnimator2.setDuration(1000);
        burgerAnimator2.setEvaluator(new ArgbEvaluator());
        burgerAnimator2.setRepeatCount(Animation.INFINITE);
        burgerAnimator2.setRepeatMode(Animation.REVERSE);
        burgerAnimator2.start();

        burgerAnimator3 = ObjectAnimator.ofInt(view.findViewById(R.id.burgerBtn3), "backgroundColor", colorTo, colorFrom);
        burgerAnimator3.setDuration(1000);
        burgerAnimator3.setEvaluator(new ArgbEvaluator());
        burgerAnimator3.setRepeatCount(Animation.INFINITE);
        burgerAnimator3.setRepeatMode(Animation.REVERSE);
        burgerAnimator3.start();
    }

    /**
     * Asks the server to start the scheduled ride at position, builds the single pending ride
     * request from the reply and hands the whole reply to HomeActivity. A reply with an error key
     * only shows its text, and a transport failure only dismisses the loading dialog.
     */
    private void startScheduleAsync(int position) {

        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            Log.e(TAG, " :: startScheduleAsync API CALLED ::");
            DialogPopup.showLoadingDialog(getActivity(), "Loading");

            // The schedule id comes from the adapter's list, which holds the selected day's rides
            // once a day fetch has run, so position must index that list.
            RestClient.getApiService().startPickupRideAPI(Data.userData.accessToken, String.valueOf(scheduleAdapter.mScheduleDataArrayList.get(position).getScheduleId()), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    Log.e(TAG, " :: Start schedule response :: " + s);

                    String sessionId ;
                    double pickupLatitude;
                    double pickupLongitude;
                    String pickupTime;
                    String pickupAddress;
                    int carType;
                    String userId;
                    String userName;
                    int userRating;
                    String userImage;

                    try {
                        JSONObject jObj = new JSONObject(s);
                        // A reply that carries an error stops here with its message and leaves the
                        // ride data untouched.
                        if (jObj.has("error")) {
                            new DialogPopup().alertPopup(getActivity(), "", jObj.getString("error"));
                        } else {

                            sessionId = jObj.getString("session_id");

                            pickupLatitude = jObj.getDouble("pickup_latitude");
                            pickupLongitude = jObj.getDouble("pickup_longitude");

                            pickupTime = jObj.getString("pickup_time");
                            pickupAddress = jObj.getString("pickup_address");

                            carType = jObj.getInt("car_type");

                            // These globals are set before user_data is read and before the
                            // picture lookup, so a failure further down still leaves them holding
                            // this ride's pickup and destination.
                            Data.currentPickupAddress = jObj.getString("pickup_address");
                            Data.manualDestinationAddress = jObj.getString("manual_destination_address");
                            Data.dDestinationLatLng = new LatLng(jObj.getDouble("manual_destination_latitude"), jObj.getDouble("manual_destination_longitude"));

                            // user_data is a nested object; a missing key throws JSONException and
                            // ends in the connection-lost popup.
                            JSONObject userData = jObj.getJSONObject("user_data");

                            userId = userData.getString("user_id");
                            userName = userData.getString("user_name");
                            userRating = userData.getInt("user_rating");
                            userImage = userData.getString("user_image");

                            // resolve the redirect of a Facebook profile picture to its final image URL
                            if (userImage.contains("http://graph.facebook")) {
                                // Redirects are turned off so that the first response's Location
                                // header names the target. This callback runs on the main thread,
                                // where Android refuses network I/O, so the lookup runs on a
                                // worker thread, as GCMIntentService's does, and the start waits
                                // for it. An IO failure here abandons the whole start with a
                                // message, because the ride setup below is skipped.
                                final HttpURLConnection ucon = (HttpURLConnection) new URL(userImage).openConnection();
                                ucon.setInstanceFollowRedirects(false);
                                FutureTask<URL> lookup = new FutureTask<>(new Callable<URL>() {
                                    @Override
                                    public URL call() throws IOException {
                                        URL secondURL = new URL(ucon.getHeaderField("Location"));
                                        ucon.disconnect();
                                        HttpURLConnection conn = (HttpURLConnection) secondURL.openConnection();
                                        conn.connect();
                                        conn.disconnect();
                                        return secondURL;
                                    }
                                });
                                new Thread(lookup).start();
                                // get blocks until the worker finishes; an IOException thrown
                                // inside call comes back wrapped in an ExecutionException.
                                userImage = lookup.get().toString();
                            }

                            // startLatLng falls back to 0,0 when HomeActivity has no location yet.
                            LatLng startLatLng = new LatLng(0,0);
                            LatLng endLatLng = new LatLng(pickupLatitude, pickupLongitude);
                            Location mLocation = HomeActivity.myLocation;

                            if(mLocation != null) {
                                Log.e(TAG,"TEST_OF_LIFE :: 4 ");
                                startLatLng = new LatLng(HomeActivity.myLocation.getLatitude(), HomeActivity.myLocation.getLongitude());


                            }
                            // The pending request list is emptied, so after the add it holds only
                            // this ride's request.
                            Data.driverRideRequests.clear();

                            if (Data.driverRideRequests.size() == 0) {
                                Data.driverRideRequests.add(new DriverRideRequest(sessionId, userId, new LatLng(pickupLatitude, pickupLongitude), pickupTime, pickupAddress, userName, userImage, userRating, 40.0, carType, ""));
                            }
                            // Leaves the schedule screen first, then passes the full reply to
                            // HomeActivity's startRideSchedule handler to begin the ride.
                            getActivity().onBackPressed();
                            HomeActivity.startRideSchedule.startRidescedhule(jObj);

                        }

                    }  catch (JSONException e) {
                        // Every failure while reading the reply or resolving the picture shows the
                        // same connection-lost message, and the back press and ride start above
                        // are skipped.
                        e.printStackTrace();
                        new DialogPopup().alertPopup(getActivity(), "", "Connection lost. Please try again later.");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(getActivity(), "", "Connection lost. Please try again later.");
                    } catch (IOException e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(getActivity(), "", "Connection lost. Please try again later.");
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(getActivity(), "", "Connection lost. Please try again later.");
                    }
                }

                // A transport failure shows no message; the partner only sees the dialog close.
                @Override
                public void failure(RetrofitError error) {
                    DialogPopup.dismissLoadingDialog();
                }
            });
        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }

    }

    @Override
    public void cancelRequest(int position) {
        cancelScheduleAsync(position);
    }

    /**
     * Accept, reject and cancel follow one shape: check connectivity, show the loading dialog and
     * send the schedule id. On any HTTP success they reload the rides of calendar's day without
     * reading the reply body.
     */
    public void acceptScheduleAsync(int position) {

        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {

            DialogPopup.showLoadingDialog(getActivity(), "Loading");

            // Appending "" turns the int schedule id into the string the API call takes.
            RestClient.getApiService().acceptScheduleAsync(Data.userData.accessToken, scheduleAdapter.mScheduleDataArrayList.get(position).getScheduleId() + "", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    try {
                        // Reloading builds a new adapter over the day's rides, replacing the
                        // positions the old list held.
                        getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogPopup.dismissLoadingDialog();
                }
            });

        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }

    }

    /**
     * Same flow as acceptScheduleAsync, but calls the reject endpoint for the ride at position.
     */
    public void rejectScheduleAsync(int position) {

        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {

            DialogPopup.showLoadingDialog(getActivity(), "Loading");

            RestClient.getApiService().rejectScheduleAsync(Data.userData.accessToken, scheduleAdapter.mScheduleDataArrayList.get(position).getScheduleId() + "", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    try {
                        getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogPopup.dismissLoadingDialog();
                }
            });

        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }

    }

    /**
     * Same flow as acceptScheduleAsync, but calls the cancel endpoint for the ride at position.
     */
    public void cancelScheduleAsync(int position) {

        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {

            DialogPopup.showLoadingDialog(getActivity(), "Loading");

            RestClient.getApiService().cancelScheduleAsync(Data.userData.accessToken, scheduleAdapter.mScheduleDataArrayList.get(position).getScheduleId() + "", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    try {
                        getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogPopup.dismissLoadingDialog();
                }
            });

        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }

    }

    /**
     * Fetches every scheduled ride for the access token, with no date in the request, then lists
     * only those on selectedDay, a yyyy-MM-dd string read in the device zone. The reply's dates
     * array also adds dots to the calendar.
     */
    public void getScheduleForDayAsync(final String selectedDay) {

        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            Log.e(TAG," :: getScheduleForDayAsync API CALLED ::");
            DialogPopup.showLoadingDialog(getActivity(), "Loading");

            RestClient.getApiService().getScheduleForDayAsync(Data.userData.accessToken, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    Log.e("day", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("error")) {
                            // Only INVALID_ACCESS_TOKEN acts, by logging the partner out; any
                            // other error leaves the old list and text as they were.
                            if (jsonObject.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(getActivity());
                            }

                        } else {

                            // Cleared before refilling, so rides from the previous fetch do not
                            // pile up.
                            scheduleDataArrayList.clear();

                            JSONArray array = jsonObject.getJSONArray("scheduled_rides");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject ride = array.getJSONObject(i);

                                // Each ride keeps pickup_time twice: as utcToLocal's device-zone
                                // string and as currentDate's parsed Date, which the day filter
                                // below compares.
                                ScheduleData scheduleData = new ScheduleData(ride.getInt("pickup_id"), utcToLocal(ride.getString("pickup_time")),
                                        ride.getString("manual_destination_address"), ride.getString("address"),
                                        ride.getInt("car_type"), ride.getInt("request_status"),currentDate(ride.getString("pickup_time")),ride.getString("user_name"));

                                scheduleDataArrayList.add(scheduleData);
                            }

                            // Here the dates array holds plain strings that getDate parses as UTC
                            // timestamps; the month fetch's array holds objects with a date key
                            // instead.
                            JSONArray dates = jsonObject.getJSONArray("dates");

                            for (int i = 0; i < dates.length(); i++) {
                                hashSet.add(new CalendarDay(getDate(dates.getString(i))));
                            }
                            // Old decorators are dropped first, so the dots are drawn once from
                            // the whole set. EventDecorator copies the set, so any later change to
                            // hashSet needs a new decorator.
                            calendarView.removeDecorators();
                            calendarView.addDecorator(new EventDecorator(Color.parseColor("#f5a623"), hashSet));

                            currentDayList.clear();
                            Date date = null;
                            // Callers build selectedDay with this same pattern, so the parse gives
                            // local midnight of that day.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                date = format.parse(selectedDay);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Keeps rides whose pickup instant falls on the same device-zone day
                            // as selectedDay. For example, in UTC+5:30 a pickup at
                            // 2024-02-01T20:00:00.000Z is 01:30 on 2 Feb, so it is listed under
                            // 2024-02-02.
                            for(int i=0; i<scheduleDataArrayList.size(); i++){
                                if (compareDates(date,scheduleDataArrayList.get(i).getCurrentDate())){
                                    currentDayList.add(scheduleDataArrayList.get(i));
                                }
                            }
                            // An empty day replaces the prompt with the no-schedules text;
                            // otherwise the text is hidden.
                            if(currentDayList.size() == 0){
                                noSchedulesText.setVisibility(View.VISIBLE);
                                noSchedulesText.setText("No Schedules for the day.");
                            } else {
                                noSchedulesText.setVisibility(View.GONE);
                            }
                            // A new adapter is bound over currentDayList, so from here on the
                            // adapter's list and the positions passed back refer to this day's
                            // rides.
                            scheduleAdapter = new ScheduleAdapter(getActivity(), currentDayList);
                            recyclerView.setAdapter(scheduleAdapter);
                            scheduleAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is shown as a day with no rides.
                        noSchedulesText.setVisibility(View.VISIBLE);
                        noSchedulesText.setText("No Schedules for the day.");
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogPopup.dismissLoadingDialog();

                    // A transport failure also shows the no-schedules text, while the previous
                    // adapter stays bound.
                    noSchedulesText.setVisibility(View.VISIBLE);
                    noSchedulesText.setText("No Schedules for the day.");
                }
            });

            } else {
                // When offline, the popup and a retry message replace the list prompt and no
                // request is sent.
                new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
            noSchedulesText.setVisibility(View.VISIBLE);
            noSchedulesText.setText("No internet connection. Tap to retry.");
            }

    }

    /**
     * Two dates match when they share the year and the day of year in the device's default zone,
     * whatever their times. The year check keeps 5 Feb 2023 and 5 Feb 2024, both day 36, apart.
     */
    public boolean compareDates(Date d1,Date d2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(d1);
        cal2.setTime(d2);
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

        return sameDay;

    }

    /**
     * Reads the time as UTC and writes it back in the same pattern in the device's zone, so the
     * trailing Z stays as literal text although the value is now local. In UTC+5:30,
     * 2024-02-01T20:00:00.000Z becomes 2024-02-02T01:30:00.000Z. A string that fails to parse is
     * returned unchanged.
     */
    public String utcToLocal(String utcTime) {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        spf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String updatedDate = "";

        try {
            Date newDate = spf.parse(utcTime);
            updatedDate = localFormat.format(newDate);
            newDate = localFormat.parse(updatedDate);
        } catch (Exception e) {
            e.printStackTrace();
            return utcTime;
        }

        return updatedDate;
    }

    /**
     * Parses pickup_time as a UTC instant for day matching; on a parse failure it returns the
     * current time, so that ride is listed under today.
     */
    public Date currentDate(String utcTime) {
        Date date = new Date();
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");


        spf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            return spf.parse(utcTime);

        } catch (Exception e) {
            e.printStackTrace();

            return date;
        }
    }

    /**
     * Asks for the days with rides in the given month and redraws the dots from them alone,
     * clearing the set first. Calendar.MONTH counts from 0, hence the + 1. The zone offset is sent
     * in minutes, 330 for UTC+5:30, taken at the current instant so that daylight saving is
     * included.
     */
    public void getScheduleForMonthAsync(Calendar month) {
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {

            RestClient.getApiService().getScheduleForMonthAsync(Data.userData.accessToken, month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR), (TimeZone.getDefault().getOffset(Calendar.getInstance().getTime().getTime()) / 60000), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    Log.e("month_data", s);

                    try {
                        hashSet.clear();
                        JSONObject jsonObject = new JSONObject(s);
                        // Here an invalid token is detected from the flag key alone. hashSet was
                        // already cleared, so a logout leaves the set empty while the old dots
                        // stay drawn.
                        if (jsonObject.has("flag")) {
                            if (jsonObject.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(getActivity());
                                return;
                            }

                        }
                        JSONArray dates = jsonObject.getJSONArray("dates");
                        for (int i = 0; i < dates.length(); i++) {

                            JSONObject dateObject = dates.getJSONObject(i);

                            hashSet.add(new CalendarDay(getDate(dateObject.getString("date"))));
                        }
                        calendarView.removeDecorators();
                        calendarView.addDecorator(new EventDecorator(Color.parseColor("#f5a623"), hashSet));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A transport failure is ignored and the old dots stay.
                @Override
                public void failure(RetrofitError error) {
                }
            });
        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }

    }

    /**
     * Like currentDate, reads the time as UTC, so a ride's dot and an alert's day fall on the
     * device-zone day its ride is listed under. On a parse failure it returns the current time,
     * which puts a dot on today.
     */
    public Date getDate(String dateString) {
        Date date = Calendar.getInstance().getTime();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("error_in_parsing", e.toString());
        }
        return date;
    }

    /**
     * Draws a dot of radius 12 in the given colour under each day found in its own copy of the
     * date set.
     */
    class EventDecorator implements DayViewDecorator {

        private final int color;
        private final HashSet<CalendarDay> dates;


        public EventDecorator( int color, Collection<CalendarDay> dates) {
            this.color = color;
            // Copying makes the decorator a snapshot, so later additions to hashSet show only once
            // a new decorator is added.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new DotSpan(12, color));
        }
    }

    /**
     * Each time the fragment becomes visible, it moves calendar to now and loads today's rides.
     * The widget's selection and the header text are not touched here.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            calendar = Calendar.getInstance();
            try {
                getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the rides of the day held in calendar, for callers that go through
     * refreshScheduleInterface.
     */
    @Override
    public void refreshSchedule() {
        try {
            getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps to the day in Data.currentScheduleDate, parsed by getDate as UTC, and loads its rides;
     * it does nothing when that field is empty. The field is cleared right after it is read, so
     * each stored date is acted on once, and the panel is hidden without animation.
     */
    @Override
    public void goToSchedule() {
        if(!Data.currentScheduleDate.equalsIgnoreCase("")){
            calendar = Calendar.getInstance();
            calendar.setTime(getDate(Data.currentScheduleDate));
            Data.currentScheduleDate = "";
            calendarView.setSelectedDate(calendar);
            calendarView.setCurrentDate(calendar);
            calendarViewContainer.setVisibility(View.GONE);
            isCalendarVisible = false;
            currentDateTv.setText(simpleDateFormat.format(calendar.getTime()));

            try {
                getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
