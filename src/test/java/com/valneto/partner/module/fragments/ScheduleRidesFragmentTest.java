package com.valneto.partner.module.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;
import com.valneto.partner.models.DriverScreenMode;
import com.valneto.partner.module.activities.HomeActivity;
import com.valneto.partner.module.activities.OptionsActivity;
import com.valneto.partner.module.adapters.ScheduleAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import standin.State;

public class ScheduleRidesFragmentTest extends ServerTest {

    private OptionsActivity activity;

    @Before
    public void signIn() {
        server.state().tokens.put("ravi-token", 1);
        app.getSharedPreferences("myPref", 0).edit().putString("access_token", "ravi-token").commit();
        Data.userData = new Data.UserData("ravi-token", "Ravi Kumar", "", 0);
        activity = openTab(R.id.imageViewTrips).get();
    }

    /** Picks the day of a scheduled ride on the calendar as the driver would, and waits for its list. */
    protected RecyclerView pickDayOf(int pickupId) throws Exception {
        CalendarDay day = CalendarDay.from(new Date(server.state().schedules.get(pickupId).pickupTime.toEpochMilli()));
        MaterialCalendarView calendar = activity.findViewById(R.id.calendarView);
        if (!calendar.isShown()) {
            activity.findViewById(R.id.openCloseCalendarBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        findDay(calendar, day).performClick();
        final RecyclerView list = activity.findViewById(R.id.recyclerViewSchedule);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    private static View findDay(View v, CalendarDay day) throws Exception {
        if (v.getClass().getSimpleName().equals("DayView")) {
            java.lang.reflect.Method getDate = v.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return day.equals(getDate.invoke(v)) ? v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findDay(((ViewGroup) v).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pickedDayListsItsRidesAndAcceptChangesTheRideOnTheServer() throws Exception {
        RecyclerView list = pickDayOf(301);
        ScheduleAdapter adapter = (ScheduleAdapter) list.getAdapter();
        CalendarDay day = CalendarDay.from(new Date(server.state().schedules.get(301).pickupTime.toEpochMilli()));
        int row = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertEquals(day, CalendarDay.from(adapter.mScheduleDataArrayList.get(i).getCurrentDate()));
            if (adapter.mScheduleDataArrayList.get(i).getScheduleId() == 301) row = i;
        }
        State.Schedule ride = server.state().schedules.get(301);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        assertEquals(ride.pickupAddress, ((TextView) item.findViewById(R.id.pickupLocationTv)).getText().toString());
        assertEquals(ride.destinationAddress, ((TextView) item.findViewById(R.id.dropLocationTv)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.linearStartCancel).getVisibility());

        item.findViewById(R.id.btnAccept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idleUntil(() -> ride.status == 1 && list.getAdapter() != adapter);
        int reloaded = row;
        idleUntil(() -> ((ScheduleAdapter) list.getAdapter()).mScheduleDataArrayList.get(reloaded).getStatus() == 1);
    }

    @Test
    public void startedScheduledRideRunsToItsEndOnTheHomeScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = pickDayOf(302);
        ScheduleAdapter adapter = (ScheduleAdapter) list.getAdapter();
        int row = 0;
        while (adapter.mScheduleDataArrayList.get(row).getScheduleId() != 302) row++;
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idleUntil(() -> HomeActivity.driverScreenMode == DriverScreenMode.D_REQUEST_ACCEPT);
        // The home screen comes back over the options screen to show the ride.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        State.Ride ride = server.state().requests.get(server.state().schedules.get(302).sessionId);
        assertEquals(ride.sessionId, Data.dEngagementId);

        for (int button : new int[]{R.id.arrivedBtn, R.id.startRideBtn, R.id.endRideBtn}) {
            if (home.findViewById(button).isShown()) {
                home.findViewById(button).performClick();
                idleUntil(() -> !home.findViewById(button).isShown());
            }
        }
        assertEquals(DriverScreenMode.D_RIDE_END, HomeActivity.driverScreenMode);
        assertEquals(3, ride.status);
    }
}
