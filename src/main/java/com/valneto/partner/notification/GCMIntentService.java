/*
 * Handles incoming push messages for the driver app on a background worker thread. It reads a JSON
 * string from the "message" extra and switches on its integer flag. For each flag it updates the
 * shared ride-request list in Data, and calls the home screen's or chat head's interrupt handler
 * when one is registered; otherwise it posts a tray notification or launches the app. The ring
 * sound and vibration live in static fields, so startRing, startRingCancel and stopRing act on the
 * same player whether they are called from here or from the timeout timer. New ride requests start
 * a RequestTimeoutTimerTask, which drops the request, clears the notification and stops the ring
 * once its simulated clock reaches the deadline.
 */
package com.valneto.partner.notification;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valneto.partner.R;
import com.valneto.partner.contants.Data;
import com.valneto.partner.models.DriverRideRequest;
import com.valneto.partner.models.DriverScreenMode;
import com.valneto.partner.models.PushFlags;
import com.valneto.partner.module.activities.HomeActivity;
import com.valneto.partner.module.activities.SplashOneActivity;
import com.valneto.partner.module.fragments.ScheduleRidesFragment;
import com.valneto.partner.utils.ChatHeadService;
import com.valneto.partner.utils.DateOperations;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.Prefs;
import com.valneto.partner.utils.location.MapUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * As an IntentService it runs onHandleIntent for one intent at a time on its own worker thread, so
 * changes to views go through setVisibilityOnUi.
 */
public class GCMIntentService extends IntentService {

	/**
	 * Used by both notification builders and by clearNotifications, so at most one notification
	 * from this class is shown at a time.
	 */
	public static final int NOTIFICATION_ID = 1;
	private static final String TAG = "GCMIntentService";
	/**
	 * Player and vibrator of the current ring. They are static so that stopRing can silence a ring
	 * started by another call or by the timeout timer; stopRing sets both back to null.
	 */
	public static MediaPlayer mediaPlayer;
	public static Vibrator vibrator;

	public static boolean inRideChatHead = false;
	/**
	 * Cancelled and set to null by stopRing.
	 */
	public static CountDownTimer ringStopTimer;
	Handler handler;
	Runnable runnable;


	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		Log.e("GCMIntentService"," Callled ");
		Bundle extras = intent.getExtras();

			FirebaseMessaging fm = FirebaseMessaging.getInstance();

		// Work happens only when the intent carries extras and a non-empty access_token is stored
		// in the "myPref" preferences. Otherwise the intent goes straight to the wakeful
		// completion below.
		if (!extras.isEmpty() && !"".equalsIgnoreCase(getSharedPreferences("myPref", 0).getString("access_token", ""))) {
			// read extras as sent from server
			try {

				Log.e("Recieved_a_gcm_message_arg1..." , "," + intent.getExtras());

				// A missing or empty "message" extra skips all handling.
				if (!"".equalsIgnoreCase(intent.getExtras().getString("message", ""))) {
					String message = intent.getExtras().getString("message");
					Log.e("Recieved_a_gcm_message_arg1..." , "," + message);
					try {
						JSONObject json = new JSONObject(message);
						// A missing key makes getInt here, and the getString and getDouble calls
						// below, throw JSONException. That jumps to the catch near the end and
						// drops the rest of the push.
						int flag = json.getInt("flag");

						if (PushFlags.REQUEST.getOrdinal() == flag) { // new ride request
							String sessionId = json.getString("session_id");
							String user_id = json.getString("user_id");
							double pickup_latitude = json.getDouble("pickup_latitude");
							double pickup_longitude = json.getDouble("pickup_longitude");
							String time = json.getString("start_time");
							String pickup_location = json.getString("pickup_location_address");
							int car_type = json.getInt("car_type");
							String car_name = json.getString("car_name");
							String user_name = json.getString("user_name");
							String userimage = "";
							int userrating = 5;

							// The destination is stored in the shared Data fields before any
							// screen check, so it is updated even when the request is later
							// ignored.
							Data.manualDestinationAddress = json.getString("manual_destination_address");
							Log.e("GCMIntentService", "Manual_Destinatiom : " + Data.manualDestinationAddress);
							double lat = json.getDouble("manual_destination_latitude");
							double lon = json.getDouble("manual_destination_longitude");
							Data.dDestinationLatLng = new LatLng(lat, lon);

							userimage = json.getString("user_image");
							// For image URLs with this prefix, one redirect is followed by hand.
							// Redirects are switched off, the Location header of the first
							// response becomes the image URL, and that URL is opened once. A
							// missing header makes new URL throw, which drops the push.
							if (userimage.contains("http://graph.facebook")) {
								HttpURLConnection conn = (HttpURLConnection) new URL(userimage).openConnection();
								conn.setInstanceFollowRedirects(false);
								URL secondURL = new URL(conn.getHeaderField("Location"));
								conn.disconnect();
								URLConnection sc = secondURL.openConnection();
								sc.connect();
								((HttpURLConnection) sc).disconnect();
								URL parsedUrl = new URL(secondURL.toString());
								userimage = parsedUrl.toString();
								Log.e(TAG, "parsed url" + parsedUrl);
								Log.e(TAG, "user_image_url" + userimage);
							}
							userrating = json.getInt("user_rating");
							long notifTime = new Date().getTime();

							// Expiry text stored with the request; its format comes from
							// DateOperations.
							String notificationSecAfterCurrentTime = DateOperations.getSixtySecAfterCurrentTime();

							// A non-null handler means the home screen is registered. The request
							// is shown there only while the driver is in D_INITIAL or D_RIDE_END;
							// in any other mode this branch does nothing.
							if (HomeActivity.appInterruptHandler != null) {
								Log.e("GCMIntentService","TEST_OF_LIFE :: ! ");
								ChatHeadService.backScreen = false;
								if ((HomeActivity.driverScreenMode == DriverScreenMode.D_INITIAL) || (HomeActivity.driverScreenMode == DriverScreenMode.D_RIDE_END)) {
									Log.e("GCMIntentService","TEST_OF_LIFE :: 2 ");
									try {

										// If a request for this session is already held, it is
										// removed and its timeout is reported, so the home screen
										// drops the old entry before the new one is added.
										if(Data.driverRideRequests.remove(new DriverRideRequest(sessionId, user_id))) {
											Log.e("GCMIntentService","TEST_OF_LIFE :: 3 ");
											HomeActivity.appInterruptHandler.onRideRequestTimeout(sessionId);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
									// When the driver's location is unknown, the distance is
									// measured from (0,0).
									LatLng previousLatLng = new LatLng(0, 0);
									LatLng destlatLng = new LatLng(pickup_latitude, pickup_longitude);
									if (HomeActivity.myLocation != null) {
										Log.e("GCMIntentService","TEST_OF_LIFE :: 4 ");
										previousLatLng = new LatLng(HomeActivity.myLocation.getLatitude(), HomeActivity.myLocation.getLongitude());
									}
									// Clearing the list means only this request is held while the
									// home screen shows it.
									Data.driverRideRequests.clear();

									if(Data.driverRideRequests.size() != 0){
										Log.e("GCMIntentService","TEST_OF_LIFE :: 6 ");
										return;	
									} else {
										Log.e("GCMIntentService","TEST_OF_LIFE :: 5 ");
									}

									Data.driverRideRequests.add(
											new DriverRideRequest(sessionId, user_id, new LatLng(pickup_latitude, pickup_longitude), notificationSecAfterCurrentTime, pickup_location, user_name, userimage, userrating,
													MapUtils.distance(previousLatLng, destlatLng, getApplicationContext()),
													car_type, car_name));


									// Ringing is on unless IS_RING_ENABLE holds something other
									// than "1"; a missing key counts as "1".
									if (Prefs.with(getApplicationContext()).getString("IS_RING_ENABLE", "1").equalsIgnoreCase("1")) {
										Log.e("GCMIntentService","TEST_OF_LIFE :: 7 ");
										startRing(this);
									}

									Log.e("GCMIntentService","TEST_OF_LIFE :: 8 ");

									// Timeout trace with delay 0 and period 28000. The first tick
									// sets the simulated time to notifTime and advances it to
									// notifTime+28000. The second tick, about 28 s later, has
									// reached endTime = notifTime+28000 and expires the request.
									new RequestTimeoutTimerTask(this, sessionId).startTimer(0, 28000, notifTime, 28000);

									notificationManagerResume(this, getString(R.string.new_ride), true);

									// The home screen is told last, after the list, ring, timer
									// and notification are in place.
									HomeActivity.appInterruptHandler.onNewRideRequest();
								}

							} else {
								// With no home screen, the tray notification opens the splash
								// screen, and the app's launch intent is started directly.
								Log.e("GCMIntentService","TEST_OF_LIFE :: 9 ");
								notificationManager(this, getString(R.string.new_ride), true);
								if (Prefs.with(getApplicationContext()).getString("IS_RING_ENABLE", "1").equalsIgnoreCase("1")) {
									Log.e("GCMIntentService","TEST_OF_LIFE :: 10 ");
									startRing(this);
								}


								// With period 38000 and lifetime 60000, the simulated time goes
								// notifTime, notifTime+38000, notifTime+76000. Expiry therefore
								// happens on the third tick, about 76 s after the push.
								new RequestTimeoutTimerTask(this, sessionId).startTimer(0, 38000, notifTime, 60000);

								Log.e("GCMIntentService", "inside the systemtray ");
								PackageManager manager = getPackageManager();
								// getPackageInfo throws NameNotFoundException if the package is
								// missing; that is caught by the outer catch.
								PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
								try {
									Intent i = manager.getLaunchIntentForPackage(info.packageName);
									if (i != null) {
										Log.e("GCMIntentService", "launching from the systemtray ");
										i.addCategory(Intent.CATEGORY_LAUNCHER);
										startActivity(i);
									}
								} catch (ActivityNotFoundException e) {
								}
							}




							// When the chat head service is registered, it gets the request too,
							// measured from (0,0). The request is added here no matter which
							// branch above ran.
							if(ChatHeadService.appInterruptHandler != null) {
								LatLng previousLatLng = new LatLng(0,0);
								LatLng destlatLng = new LatLng(pickup_latitude, pickup_longitude);

								Data.driverRideRequests.add(
										new DriverRideRequest(sessionId, user_id, new LatLng(pickup_latitude, pickup_longitude), notificationSecAfterCurrentTime, pickup_location, user_name, userimage, userrating,
												MapUtils.distance(previousLatLng, destlatLng, getApplicationContext()),
												car_type, car_name));

								ChatHeadService.appInterruptHandler.onNewRideRequest();
								Log.e("GCMIntentService","TEST_OF_LIFE :: 11 ");
							}

						} else if (PushFlags.ACKNOWLEDGEMENT.getOrdinal() == flag) {

							if (null != HomeActivity.appInterruptHandler) {

								String msg = json.getString("message");
								HomeActivity.appInterruptHandler.showMessage(msg);

							}

						} else if (PushFlags.REQUEST_CANCELLED.getOrdinal() == flag) {
							// A customer cancel first clears the notification and the ring. It
							// then updates the open home screen, or, without one, resets the mode,
							// plays the short cancel sound and brings the app forward.
							Log.e("GCMIntentService", "Cancel :: " + flag);
							String sessionId = json.getString("session_id");

							clearNotifications(this);

							stopRing();

							if (null != HomeActivity.appInterruptHandler) {
								Log.e("GCMIntentService", "Cancel1 :: " + flag);
								Data.driverRideRequests.remove(new DriverRideRequest(sessionId, ""));

								HomeActivity.appInterruptHandler.onCancelRideRequest(sessionId, false);

								notificationManagerResume(this, getString(R.string.cancel_by_customer), false);
								// The top panel is shown again and the engaged layout hidden, both
								// posted to the main thread.
								setVisibilityOnUi(HomeActivity.topRlOuter, View.VISIBLE);
								setVisibilityOnUi(HomeActivity.driverEngagedLayout, View.GONE);
							}else{
								Log.e("GCMIntentService", "REQUEST_CANCELLED_Cancel_2 :: " + flag);

								// Resetting the static mode means the home screen starts idle when
								// it is next launched.
								HomeActivity.driverScreenMode = DriverScreenMode.D_INITIAL;
								notificationManager(this, getString(R.string.cancel_by_customer), false);
								startRingCancel(this);

								Log.e("GCMIntentService", "inside_the_systemtray ");
								PackageManager manager = getPackageManager();
								PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
								try {
									Intent i = manager.getLaunchIntentForPackage(info.packageName);
									if (i != null) {
										Log.e("GCMIntentService", "launching_from_the_systemtray ");
										i.addCategory(Intent.CATEGORY_LAUNCHER);
										startActivity(i);
									}
								} catch (ActivityNotFoundException e) {
								}

								setVisibilityOnUi(HomeActivity.topRlOuter, View.GONE);
								setVisibilityOnUi(HomeActivity.driverEngagedLayout, View.GONE);
							}

						} else if (PushFlags.RIDE_ACCEPTED_BY_OTHER_DRIVER.getOrdinal() == flag) {
							setVisibilityOnUi(HomeActivity.topRlOuter, View.GONE);
							Log.e("TAG", "Cancel2");
							// Same cleanup as a customer cancel, but onCancelRideRequest gets true
							// where the cancel branch passes false.
							String sessionId = json.getString("session_id");
							clearNotifications(this);
							stopRing();
							if (null != HomeActivity.appInterruptHandler) {
								Data.driverRideRequests.remove(new DriverRideRequest(sessionId, ""));
								HomeActivity.appInterruptHandler.onCancelRideRequest(sessionId, true);

							}
						} else if (PushFlags.FORCE_END_RIDE.getOrdinal() == flag) {
							setVisibilityOnUi(HomeActivity.topRlOuter, View.GONE);
							Log.e("TAG", "Cancel3");
							if (null != HomeActivity.appInterruptHandler) {
								HomeActivity.appInterruptHandler.forceStateChange();
								notificationManagerResume(this, getString(R.string.ride_end_by_admin), false);

							}else{
								notificationManager(this, getString(R.string.ride_end_by_admin), false);
							}

						} else if (PushFlags.SCHEDULE_REQUEST.getOrdinal() == flag) {
							if (null != HomeActivity.appInterruptHandler) {
								String msg = json.getString("message");
								Log.e("GCMIntentService"," SCHEDULE_REQUEST_INSIDE_IF :: " + msg);
								notificationManagerResume(this, msg, false);
								if(null != ScheduleRidesFragment.refreshScheduleInterface){
									ScheduleRidesFragment.refreshScheduleInterface.refreshSchedule();
								}

							}else{
								Log.e("GCMIntentService"," SCHEDULE_REQUEST_INSIDE_ELSE :: " + json.getString("message"));
								notificationManager(this, json.getString("message"), false);

							}
						} else if (PushFlags.MESSAGE_FROM_ADMIN.getOrdinal() == flag) {
							setVisibilityOnUi(HomeActivity.topRlOuter, View.GONE);
							notificationManager(this, json.getString("message_from_admin"), false);


						} else if (PushFlags.REQUEST_TIMEOUT.getOrdinal() == flag) {
							setVisibilityOnUi(HomeActivity.topRlOuter, View.GONE);
							// Timeouts name the session by "engagement_id" rather than
							// "session_id".
							String sessionId = json.getString("engagement_id");
							clearNotifications(this);
							stopRing();
							if (null != HomeActivity.appInterruptHandler) {

								Data.driverRideRequests.remove(new DriverRideRequest(sessionId, ""));

								HomeActivity.appInterruptHandler.onRideRequestTimeout(sessionId);
							}

						} else if (PushFlags.WAITING_STARTED.getOrdinal() == flag || PushFlags.WAITING_ENDED.getOrdinal() == flag) {
							message = json.getString("message");
							if (HomeActivity.homeActivityContext == null) {
								notificationManager(this, "" + message, false);
							} else {
								notificationManagerResume(this, "" + message, false);
							}
						} else if (PushFlags.CHANGE_STATE.getOrdinal() == flag) {
							setVisibilityOnUi(HomeActivity.topRlOuter, View.GONE);
							message = json.getString("message");
							if (null != HomeActivity.appInterruptHandler) {
								HomeActivity.appInterruptHandler.onChangeStatePushReceived();
								notificationManagerResume(this, message, false);
							}else{
								notificationManager(this, message, false);
							}
						} else if (PushFlags.FAVOURITE_ADDED.getOrdinal() == flag) {
							message = json.getString("message");
							if (HomeActivity.appInterruptHandler == null) {
								notificationManager(this, "" + message, false);
							} else {
								notificationManagerResume(this, "" + message, false);
							}
						}else if (PushFlags.DISPLAY_MESSAGE.getOrdinal() == flag) {
							message = json.getString("message");
							if (HomeActivity.homeActivityContext == null) {
								notificationManager(this, "" + message, false);
							} else {
								notificationManagerResume(this, "" + message, false);
							}
						} else if (PushFlags.SHOW_MESSAGE.getOrdinal() == flag) {
							setVisibilityOnUi(HomeActivity.topRlOuter, View.GONE);

							if (null != HomeActivity.appInterruptHandler) {

								String msg = json.getString("message");
								HomeActivity.appInterruptHandler.showMessage(msg);

							}
						} else if (PushFlags.TIP_PAID.getOrdinal() == flag) {
							String tipPaid = json.getString("tip_paid");
							// A non-numeric tip makes parseDouble throw NumberFormatException.
							// That is caught below and skips the notification clearing and the
							// home-screen update.
							Data.tipPaid = Double.parseDouble(tipPaid);
							String sessionId = json.getString("session_id");
							clearNotifications(this);
							if (null != HomeActivity.appInterruptHandler) {
								HomeActivity.appInterruptHandler.setupRideTip(tipPaid);
							}

						} else if (PushFlags.OPEN_APP.getOrdinal() == flag) {
							Log.e("GCMIntentService","inside the systemtray ");
							PackageManager manager = getPackageManager();
							PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
							try {
								Intent i = manager.getLaunchIntentForPackage(info.packageName);
								if (i != null) {
									Log.e("GCMIntentService","launching from the systemtray ");
									i.addCategory(Intent.CATEGORY_LAUNCHER);
									startActivity(i);
								}
							} catch (ActivityNotFoundException e) {
							}

						}

					} catch (Exception e) {
						// Any failure while handling a recognised flag only prints the trace; a
						// flag matching none of the branches is ignored.
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				Log.e("Recieved exception message arg1..." , "," + intent);
				Log.e("exception" , "," + e);
				e.printStackTrace();
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}



	/**
	 * Sets a home screen panel's visibility on the main thread, as the home screen's own views
	 * need; pushes arrive on the service's worker thread. Nothing is done while no home screen
	 * has set the panel.
	 */
	static void setVisibilityOnUi(final View view, final int visibility) {
		if (view != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(visibility);
				}
			});
		}
	}

	/**
	 * @param t1
	 *            this is 2015-07-21 18:00:00 format
	 * @param t2
	 *            this is 2015-07-21 18:00:00 format
	 */
	public static long getTimeDifference(String t1, String t2) {
		// Returns t2 minus t1 in milliseconds, negative when t2 is earlier; 18:00:00 and 18:01:00
		// on the same day give 60000. If either string fails to parse, it returns a fixed 30000.
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date date1 = simpleDateFormat.parse(t1);
			Date date2 = simpleDateFormat.parse(t2);

			return date2.getTime() - date1.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 30 * 1000;
	}

	/**
	 * Returns false only when, on Lollipop or later, some process of foreground importance lists
	 * this package. On older versions, or when no such process matches, it returns true.
	 */
	public static boolean isAppIsInBackground(Context context) {
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		}
		return isInBackground;
	}

	/**
	 * Posts under NOTIFICATION_ID, so each call replaces the previous notification and
	 * clearNotifications removes it. A tap opens SplashOneActivity.
	 */
	public static void notificationManager(final Context context, final String message, boolean isnewride) {
		try {
			long when = System.currentTimeMillis();
			NotificationManager notificationmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Log.v("message", "," + message);

			Intent intent = null;

			PendingIntent pint;
			intent = new Intent(context, SplashOneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// With request code 0 and flags 0, a repeat call gets back the existing PendingIntent
			// for an equal intent instead of a new one.
			pint = PendingIntent.getActivity(context, 0, intent, 0);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setAutoCancel(true);
			builder.setContentTitle(context.getString(R.string.app_name));
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			builder.setContentText(message);
			builder.setTicker(message);
			// New-ride notifications only blink the green light, 500 ms on and 500 ms off, because
			// startRing plays the sound. Other notifications use the default sound, vibration and
			// lights.
			if (isnewride) {
				builder.setLights(Color.GREEN, 500, 500);
			} else {
				builder.setDefaults(Notification.DEFAULT_ALL);
			}
			builder.setWhen(when);
			Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.online_selector_);
			builder.setLargeIcon(icon);

			builder.setSmallIcon(R.drawable.notif);
			builder.setContentIntent(pint);
			Notification notification = builder.build();
			notificationmgr.notify(NOTIFICATION_ID, notification);
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP with FULL_WAKE_LOCK turns the screen on. Acquiring with a
			// 15000 ms timeout releases the lock by itself after 15 s.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "TAG");
			wl.acquire(15000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same notification as notificationManager under the same ID, but a tap opens
	 * HomeActivity and reuses an existing instance through CLEAR_TOP and SINGLE_TOP. Callers use
	 * it when the home screen is registered.
	 */
	public static void notificationManagerResume(final Context context, final String message, boolean isnewride) {
		try {
			long when = System.currentTimeMillis();
			NotificationManager notificationmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Log.e("message", "," + message);

			Intent intent = null;

			PendingIntent pint;
			intent = new Intent(context, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			pint = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setAutoCancel(true);
			builder.setContentTitle(context.getString(R.string.app_name));
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			builder.setContentText(message);
			builder.setTicker(message);
			if (isnewride) {
				builder.setLights(Color.GREEN, 500, 500);
			} else {
				builder.setDefaults(Notification.DEFAULT_ALL);
			}
			builder.setWhen(when);
			Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.online_selector_);
			builder.setLargeIcon(icon);

			builder.setSmallIcon(R.drawable.notif);
			builder.setContentIntent(pint);
			Notification notification = builder.build();
			notificationmgr.notify(NOTIFICATION_ID, notification);
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "TAG");
			wl.acquire(15000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes whichever notification is shown, since both builders post only under
	 * NOTIFICATION_ID.
	 */
	public static void clearNotifications(Context context) {

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Stops any current ring, then vibrates and plays the ringer once. The pattern waits 0 ms,
	 * then alternates 1350 ms on and 3900 ms off eleven times, 57750 ms in all; -1 means it does
	 * not repeat.
	 */
	public static void startRing(Context context) {
		try {
			stopRing();

			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator.hasVibrator()) {
				long[] pattern = { 0, 1350, 3900, 1350, 3900, 1350, 3900, 1350, 3900, 1350, 3900, 1350, 3900, 1350, 3900, 1350, 3900, 1350, 3900, 1350, 3900, 1350, 3900 };
				vibrator.vibrate(pattern, -1);
			}
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			// Raises the music stream to its maximum volume; flag 0 shows no volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			mediaPlayer = MediaPlayer.create(context, R.raw.ringer);
			// When the clip ends, the listener stops and releases the player and cancels the
			// vibration.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
					vibrator.cancel();

				}
			});
			mediaPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cancels the vibration, stops and releases the player only while it is playing, and cancels
	 * ringStopTimer. The finally block sets all three to null even after an exception, so the next
	 * startRing starts from nothing.
	 */
	public static void stopRing() {
		try {
			if (vibrator != null) {
				vibrator.cancel();
			}

			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
			}

			if (ringStopTimer != null) {
				ringStopTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			vibrator = null;
			mediaPlayer = null;
			ringStopTimer = null;
		}
	}

	/**
	 * Cancel variant of startRing: three pulses of 1350 ms on and 3900 ms off, 15750 ms in all,
	 * with cancel_sound in place of the ringer.
	 */
	public static void startRingCancel(Context context) {

		try {

			stopRing();

			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator.hasVibrator()) {
				long[] pattern = { 0, 1350, 3900, 1350, 3900, 1350, 3900 };
				vibrator.vibrate(pattern, -1);
			}
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			mediaPlayer = MediaPlayer.create(context, R.raw.cancel_sound);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
					vibrator.cancel();
				}
			});
			mediaPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expires one ride request by session ID on a java.util.Timer thread. It does not read the
	 * clock for the deadline. It keeps a simulated executionTime that starts at startTime and
	 * grows each tick by the period, or by that tick's own run time if longer. The request expires
	 * on the first tick whose simulated time has reached endTime.
	 */
	static class RequestTimeoutTimerTask {

		public Context context;

		public String engagementId;

		public Timer timer;
		public TimerTask timerTask;

		public long startTime;
		public long lifeTime;
		public long endTime;
		public long period;
		/**
		 * Holds -1 until the first tick sets it to startTime.
		 */
		public long executionTime;

		public RequestTimeoutTimerTask(Context context, String engagementId) {
			this.context = context;
			this.engagementId = engagementId;

		}

		/**
		 * 
		 * @param delay
		 *            (milli sec)
		 * @param period
		 *            (milli sec)
		 */
		public void startTimer(long delay, long period, long startTime, long lifeTime) {
			// Cancels any timer this object already runs, so a second startTimer call replaces the
			// first.
			stopTimer();

			this.startTime = startTime;
			this.lifeTime = lifeTime;
			this.endTime = startTime + lifeTime;
			this.period = period;

			executionTime = -1;

			timer = new Timer();
			timerTask = new TimerTask() {

				@Override
				public void run() {
					long startExecTime = System.currentTimeMillis();
					if (executionTime == -1) {
						executionTime = RequestTimeoutTimerTask.this.startTime;
					}

					// Expiry acts only if the request is still in the list. If something else
					// already removed it, the timer just stops and leaves the notification and
					// ring alone.
					if (executionTime >= endTime) {
						// No response came in time, so remove the request automatically
						if (Data.driverRideRequests != null && Data.driverRideRequests.remove(new DriverRideRequest(engagementId, ""))) {

							if (HomeActivity.appInterruptHandler != null) {
								HomeActivity.appInterruptHandler.onRideRequestTimeout(engagementId);
							}

							clearNotifications(context);

							stopRing();
						}

						stopTimer();
					}

					long timeTaken = System.currentTimeMillis() - startExecTime;

					// The simulated time still advances and is logged once on the expiring tick,
					// after stopTimer has cancelled further ticks.
					if (executionTime != -1) {
						if (timeTaken >= RequestTimeoutTimerTask.this.period) {
							executionTime = executionTime + timeTaken;
						} else {
							executionTime = executionTime + RequestTimeoutTimerTask.this.period;
						}
					}

					Log.e("RequestTimeoutTimerTask execution", "=" + (endTime - executionTime));

				}
			};

			// With a fixed rate, ticks are scheduled at delay plus n times period from the start,
			// so a late tick is followed sooner rather than shifting later ticks.
			timer.scheduleAtFixedRate(timerTask, delay, period);
		}

		/**
		 * Zeroes startTime and lifeTime but leaves endTime as it was. It cancels the task and the
		 * timer and purges the timer's queue; the null checks let it be called when nothing is
		 * running.
		 */
		public void stopTimer() {
			try {
				Log.e("RequestTimeoutTimerTask", "stopTimer");
				startTime = 0;
				lifeTime = 0;

				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
