package com.valneto.partner.module.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.RelativeLayout;

import com.valneto.partner.R;
import com.valneto.partner.base.BaseActivity;
import com.valneto.partner.contants.Data;
import com.valneto.partner.interfaces.AppInterruptHandler;
import com.valneto.partner.interfaces.GoToHomeInterface;
import com.valneto.partner.interfaces.StartRideSchedule;
import com.valneto.partner.models.DriverScreenMode;
import com.valneto.partner.notification.DriverServiceOperations;

/**
 * The main screen: the driver's free state and the engaged ride.
 */
public class HomeActivity extends BaseActivity {

    public static AppInterruptHandler appInterruptHandler;
    public static Activity homeActivityContext;
    public static GoToHomeInterface goToHomeInterface;
    public static StartRideSchedule startRideSchedule;
    public static DriverScreenMode driverScreenMode = DriverScreenMode.D_INITIAL;
    public static Location myLocation;
    public static boolean driverShortcutBoolean;
    public static RelativeLayout topRlOuter, driverEngagedLayout;

    /**
     * Ends the session on this device and returns to the login screen.
     */
    public static void logoutUser(Activity activity) {
        Data.clearDataOnLogout(activity);
        new DriverServiceOperations().stopService(activity);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
