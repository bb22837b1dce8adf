/*
 * Shows the driver's account screen and handles the actions it offers. It fills the name and round
 * avatar from the shared Data.userData, and each menu row opens another activity with a slide
 * animation. A driver-shortcut switch is kept in step with the "driver_shortcut" preference and
 * the static HomeActivity.driverShortcutBoolean, and needs the draw-over-other-apps permission
 * before it can stay on. Logout asks for confirmation, calls the logout API, clears local state
 * and returns to the login screen. onCreateView must run initViews before initListeners and
 * initDriverShortcut, because both use the view fields it sets; onResume refreshes the name and
 * image through setUserData.
 */
package com.valneto.partner.module.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Session;
import com.squareup.picasso.Picasso;
import com.valneto.partner.models.ApiResponseFlags;
import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.contants.Data;
import com.valneto.partner.module.activities.DocumentsActivity;
import com.valneto.partner.module.activities.FeedbackActivity;
import com.valneto.partner.module.activities.HelpActivity;
import com.valneto.partner.module.activities.HomeActivity;
import com.valneto.partner.module.activities.InviteDriverActivity;
import com.valneto.partner.module.activities.LoginActivity;
import com.valneto.partner.module.activities.ProfileActivity;
import com.valneto.partner.module.activities.SettingsMenuActivity;
import com.valneto.partner.notification.DriverServiceOperations;
import com.valneto.partner.notification.GCMIntentService;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.DialogUtil;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.Prefs;
import com.valneto.partner.utils.imgloader.CircleTransform;
import com.valneto.partner.utils.imgloader.PicassoTools;
import com.valneto.partner.utils.location.DriverLocationUpdateAlarmReceiver;
import com.valneto.partner.utils.views.DialogPopup;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * Fragment class to set the Profile of User on Using this app
 * with option to edit profile.
 */
public class ProfileFragment extends Fragment {

    private ImageView imageViewBack, profileImg;
    private RelativeLayout headerRl, driverONRl;
    private FrameLayout mainFrame;
    private TextView tvVersion;
    private TextView driverONText;
    /**
     * Mirrors the "driver_shortcut" preference; its row is shown only on API 23 and above.
     */
    private SwitchCompat driverShortcut;

    private ScrollView scrollView;
    private RelativeLayout logoutRl;
    private RelativeLayout helpRl;
    private RelativeLayout feedbackRl;

    private TextView editProfileTv;
    private TextView userNameTv;

    private TextView shareText,documentsText,settingsText,helpText,logoutText;

    private RelativeLayout shareRl,documentsRl,settingsRl;

    /**
     * Request code for the overlay settings screen opened by requestOverlayPermission;
     * onActivityResult matches on it to read the user's choice.
     */
    private final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 804;

    private TextView tvHeadingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // The order matters: initListeners and initDriverShortcut dereference fields that
        // initViews looks up, so calling them first would throw a NullPointerException.
        initViews(rootView);
        initListeners();
        initDriverShortcut();
        tvHeadingText = (TextView)rootView.findViewById(R.id.tvHeadingText);
        // Sets the shared header title at runtime, so the same header layout can be reused with
        // other text.
        tvHeadingText.setText("Account");
        return rootView;
    }

    @SuppressWarnings("deprecation")
    public void initViews(View v) {

        scrollView = (ScrollView) v.findViewById(R.id.scrollerView);
        headerRl = (RelativeLayout) v.findViewById(R.id.headerRl);
        mainFrame = (FrameLayout) v.findViewById(R.id.mainFrame);
        driverShortcut = (SwitchCompat) v.findViewById(R.id.driverShortcut);
        editProfileTv = (TextView) v.findViewById(R.id.editProfileTv); editProfileTv.setTypeface(Data.getFontMedium(getActivity()));
        logoutRl = (RelativeLayout) v.findViewById(R.id.logoutRl);
        helpRl = (RelativeLayout) v.findViewById(R.id.helpRl);
        profileImg = (ImageView) v.findViewById(R.id.profileImg);
        userNameTv = (TextView) v.findViewById(R.id.userNameTv);

        shareText = (TextView) v.findViewById(R.id.shareText); shareText.setTypeface(Data.getFont(getActivity()));
        driverONText = (TextView) v.findViewById(R.id.driverONText); driverONText.setTypeface(Data.getFont(getActivity()));
        documentsText = (TextView) v.findViewById(R.id.documentsText); documentsText.setTypeface(Data.getFont(getActivity()));
        settingsText = (TextView) v.findViewById(R.id.settingsText); settingsText.setTypeface(Data.getFont(getActivity()));
        helpText = (TextView) v.findViewById(R.id.helpText); helpText.setTypeface(Data.getFont(getActivity()));
        logoutText = (TextView) v.findViewById(R.id.logoutText); logoutText.setTypeface(Data.getFont(getActivity()));
        shareRl = (RelativeLayout)v.findViewById(R.id.shareRl);
        documentsRl = (RelativeLayout)v.findViewById(R.id.documentsRl);

        userNameTv.setTypeface(Data.getFontMedium(getActivity()));

        settingsRl = (RelativeLayout) v.findViewById(R.id.settingsRl);

        feedbackRl = (RelativeLayout) v.findViewById(R.id.feedbackRl);

        tvVersion = (TextView) v.findViewById(R.id.tvVersion);tvVersion.setTypeface(Data.getFont(getActivity()));
        tvVersion.setTextSize(12);


        // The version label is built from this fixed literal, giving "Version:1.0.07", not from
        // the installed package's version.
        String version = "1.0.07";

        tvVersion.setText("Version:" + version);

        driverONRl = (RelativeLayout)v.findViewById(R.id.driverONRl);
        // Settings.canDrawOverlays, used by the switch listener, exists only from API 23 (M), so
        // the switch row is hidden on older devices and the listener cannot be reached there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            driverONRl.setVisibility(View.VISIBLE);
        }else{
            driverONRl.setVisibility(View.GONE);
        }

        // The try guards against Data.userData being null; the name is set only when it has at
        // least one character, otherwise the layout's default text stays.
        try{
            if(Data.userData.userName != null && !Data.userData.userName.isEmpty() && Data.userData.userName.length() > 0){
                userNameTv.setText(Data.userData.userName);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        imageViewBack = (ImageView) v.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handed to the host activity, so it behaves exactly like the system back
                // key.
                getActivity().onBackPressed();
            }
        });

        try{
            // skipMemoryCache makes Picasso neither read nor store the bitmap in its memory cache,
            // so the picture is fetched again each time this runs; any failure is swallowed and
            // the default image stays.
            if(Data.userData.userImage != null && !Data.userData.userImage.isEmpty() && !Data.userData.userImage.equalsIgnoreCase("")){
                Picasso.with(getActivity()).load(Data.userData.userImage)
                        .skipMemoryCache()
                        .transform(new CircleTransform())
                        .into(profileImg);
            }
        }catch(Exception e){

        }

    }

    /**
     * Wires each row to its activity with the right_in/right_out transition; logout opens a
     * confirmation dialog instead of leaving the screen at once.
     */
    public void initListeners() {
        editProfileTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the fragment's own startActivity, while the other rows go through the
                // activity; both start the same kind of activity.
                startActivity(new Intent(getActivity(),ProfileActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        feedbackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        helpRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), HelpActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        settingsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), SettingsMenuActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        shareRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), InviteDriverActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        documentsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), DocumentsActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        logoutRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutPopup(getActivity());
            }
        });
    }

    /**
     * Loads the saved shortcut state into the switch and the static flag, then attaches the
     * listener that reacts to later taps.
     */
    public void initDriverShortcut(){
        // The preference defaults to false, so on a fresh install the shortcut starts off.
        HomeActivity.driverShortcutBoolean = Prefs.with(getActivity()).getBoolean("driver_shortcut", false);

        if(HomeActivity.driverShortcutBoolean){
            driverShortcut.setChecked(true);
        }else{
            driverShortcut.setChecked(false);
        }

        // Writes the loaded value back, so the preference, the static flag and the switch all
        // agree. These setChecked calls come before the listener is attached, so they do not run
        // it.
        if (HomeActivity.driverShortcutBoolean) {
            driverShortcut.setChecked(true);
            Prefs.with(getActivity()).save("driver_shortcut", true);
            HomeActivity.driverShortcutBoolean = true;
        } else {
            driverShortcut.setChecked(false);
            Prefs.with(getActivity()).save("driver_shortcut", false);
            HomeActivity.driverShortcutBoolean = false;
        }

        driverShortcut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SuppressLint("NewApi")
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // When the shortcut was on at load time, any change turns it off: the preference
                // is saved false and the flag cleared. After that, later taps fall through to the
                // isChecked branches.
                if (HomeActivity.driverShortcutBoolean) {
                    driverShortcut.setChecked(false);
                    Prefs.with(getActivity()).save("driver_shortcut", false);
                    HomeActivity.driverShortcutBoolean = false;
                    Log.e("TAG","HomeActivity.driverShortcutBoolean if");
                } else if(isChecked) {
                    // Without the overlay permission the switch stays checked while the dialog is
                    // open; it is unchecked only if the user declines, or when onActivityResult
                    // finds the permission still missing.
                    if (!Settings.canDrawOverlays(getContext())) {
                        Log.e("TAG","HomeActivity.driverShortcutBoolean checked if 01 ");
                        showOverlayRequiredDialog(buttonView);
                    }else {
                        Log.e("TAG","HomeActivity.driverShortcutBoolean checked else 0 ");
                        // Only the preference is set to true here;
                        // HomeActivity.driverShortcutBoolean keeps its false value, so the next
                        // change still goes through the isChecked branches.
                        Prefs.with(getActivity()).save("driver_shortcut", true);
                    }
                } else {
                    Log.e("TAG","HomeActivity.driverShortcutBoolean checked else 1");
                    Prefs.with(getActivity()).save("driver_shortcut", false);
                }
            }
        });
    }

    /**
     * Opens the system overlay-permission page for this package; the user's choice is read back in
     * onActivityResult under request code 804.
     */
    public void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
        startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
    }

    /**
     * The positive button sends the user to the settings page. The negative button unchecks the
     * switch, which runs the listener again: with the flag false and isChecked false, that path
     * saves false to the preference.
     */
    private void showOverlayRequiredDialog(final CompoundButton compoundButton) {
        DialogUtil.showConfirmationDialog(getContext(), null,
                getString(R.string.dialog_msg_overlay_permission), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestOverlayPermission();
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        compoundButton.setChecked(false);
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 230 with its first result granted turns the shortcut on;
        // openOverlaySettingsIfMissing may still open the overlay settings screen.
        if (requestCode == 230
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("TAG","Inside_onRequestPermissionsResult_result");
            openOverlaySettingsIfMissing();
            // setChecked(true) runs before the flag is set below, so if the switch changes state
            // the listener sees the flag still false and takes its isChecked branch.
            driverShortcut.setChecked(true);
            Prefs.with(getActivity()).save("driver_shortcut", true);
            HomeActivity.driverShortcutBoolean = true;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode,resultCode,data);
        // After returning from overlay settings, the switch follows the real permission.
        // setChecked(false) runs the listener, which saves false. The switch is still checked
        // from the tap that asked for the permission, so setChecked(true) runs nothing and the
        // preference is saved here.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Log.e("TAG","!canDrawOverlays(getActivity())) { if");
                // This call changes the switch from checked to unchecked, which runs the
                // listener's last branch, and that branch saves false.
                driverShortcut.setChecked(false);
            }else {
                Log.e("TAG","!canDrawOverlays(getActivity())) { else");
                driverShortcut.setChecked(true);
                Prefs.with(getActivity()).save("driver_shortcut", true);
            }
        }

    }

   /**
    * Builds a two-button confirmation dialog that cannot be closed by back or an outside touch, so
    * only Ok or Cancel dismiss it.
    */
   void logoutPopup(Activity activity) {
       try {
           final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
           dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
           dialog.setContentView(R.layout.dialog_custom_two_btn);

           FrameLayout rv = (FrameLayout) dialog.findViewById(R.id.rv);
           new ASSL(activity, rv, 1134, 720, true);

           dialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
           dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
           dialog.setCancelable(false);
           dialog.setCanceledOnTouchOutside(false);
           TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
           textHead.setTypeface(Data.getFont(activity), Typeface.BOLD);
           // The title and its divider are hidden, so the logout title set below never shows; only
           // the message and the buttons are visible.
           textHead.setVisibility(View.GONE);
           ImageView imgHorizontalLine = (ImageView) dialog.findViewById(R.id.imgHorizontalLine);
           imgHorizontalLine.setVisibility(View.GONE);
           TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
           textMessage.setTypeface(Data.getFontMedium(activity));
           textHead.setText(getString(R.string.logout));
           textMessage.setText(getString(R.string.logout_message));
           TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
           btnOk.setTypeface(Data.getFont(activity), Typeface.BOLD);
           TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
           btnCancel.setTypeface(Data.getFont(activity), Typeface.BOLD);
           btnOk.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View arg0) {
                   dialog.dismiss();
                   // The dialog is dismissed before the network call, so it does not stay on
                   // screen behind the loading dialog.
                   logoutAsync(getActivity());
               }
           });

           btnCancel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   dialog.dismiss();

               }
           });
           dialog.show();
       } catch (Exception e) {
           e.printStackTrace();
       }
   }

    /**
     * Does nothing below API 23 or when the permission is already granted; otherwise it opens the
     * overlay settings page with request code 100.
     */
    public void openOverlaySettingsIfMissing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
            // Request code 100 differs from ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE, which
            // is the only code onActivityResult checks.
            startActivityForResult(intent, 100);
        }
    }

   public void logoutAsync(final Activity activity){
      // Offline devices get the check-internet alert and no request is sent.
      if(AppStatus.getInstance(activity).isOnline(activity)){

         // The loading dialog is dismissed in both success and failure, so it cannot stay on
         // screen after the call ends.
         DialogPopup.showLoadingDialog(activity, "Please Wait ...");

          RestClient.getApiService().logoutAsyncAPI(Data.userData.accessToken, new Callback<String>() {
              @Override
              public void success(String result, Response response) {
                  Log.e("Server response", "response = " + response);

                  DialogPopup.dismissLoadingDialog();
                  try {

                      // The body must be JSON with an integer "flag"; a non-JSON body or a missing
                      // flag throws, and the catch below shows the connection-lost alert.
                      JSONObject jObj = new JSONObject(result);
                      int flag = jObj.getInt("flag");
                      // The presence of an "error" key decides failure; the flag only chooses
                      // between a forced logout for an invalid token and showing the server's
                      // message.
                      if(jObj.has("error")) {
                          // 101: access token no longer valid
                          if(flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()){
                              HomeActivity.logoutUser(activity);
                          }
                          else{
                              new DialogPopup().alertPopup(activity, "", jObj.getString("error"));
                          }
                      }else {
                          // Local state is cleared in this order: cached images, notifications,
                          // stored user data, and then the driver service.
                          PicassoTools.clearCache(Picasso.with(activity));
                          GCMIntentService.clearNotifications(activity);
                          Data.clearDataOnLogout(activity);
                          new DriverServiceOperations().stopService(activity);


                          (new DriverLocationUpdateAlarmReceiver()).clearAbortBroadcast();

                          // The activity finishes first, then the Facebook session is closed
                          // (which throws when there is no active session) and the login screen
                          // is started. The activity passed in is used, as getActivity() is null
                          // once the user has left this screen.
                          activity.finish();
                          activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);

                          try {
                              Session session = Session.getActiveSession();
                              session.closeAndClearTokenInformation();
                          } catch (Exception e) {
                              Log.v("Logout", "Error" + e);
                              activity.finish();
                          }
                          activity.startActivity(new Intent(activity, LoginActivity.class));

                      }

                  } catch (Exception exception) {
                      exception.printStackTrace();
                      // Any exception while handling a reply, including JSON parse errors, gives
                      // the same message as a network failure.
                      new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
                  }
              }

              @Override
              public void failure(RetrofitError error) {
                  Log.e("request fail logout_driver", error.toString());
                  DialogPopup.dismissLoadingDialog();
                  // Network or HTTP failures leave the user logged in and on this screen.
                  new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
              }
          });
      }
       else{
          // getString needs the fragment to be attached; this branch runs at once, while the
          // dialog's Ok handler is still on screen.
          new DialogPopup().alertPopup(activity, "", getString(R.string.check_internet_message));
      }
   }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a name or photo changed in the edit-profile
        // screen shows without rebuilding the view.
        setUserData();
    }

    /**
     * Re-reads the name and photo from Data.userData and shows them.
     */
    public void setUserData(){
        try{
            userNameTv.setText(Data.userData.userName);
            Data.userData.userImage = Data.userData.userImage.replace("http://graph.facebook", "https://graph.facebook");
            Log.i("User Image", ""+Data.userData.userImage);
        }catch(Exception e){
            e.printStackTrace();
            // After an exception the image load is skipped; the name may already have been set by
            // the line above it.
            return;
        }

        try{
            // Same load as in initViews: no memory cache and any failure ignored, so the previous
            // image stays if the load fails.
            if(Data.userData.userImage != null && !Data.userData.userImage.isEmpty() && !Data.userData.userImage.equalsIgnoreCase("")){
                Picasso.with(getActivity()).load(Data.userData.userImage)
                        .skipMemoryCache()
                        .transform(new CircleTransform())
                        .into(profileImg);
            }
        }catch(Exception e){

        }
    }

}
