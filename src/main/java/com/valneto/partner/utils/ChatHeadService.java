/*
 * A started service that puts a tappable head over other apps and, while running, takes over the
 * static appInterruptHandler and backScreen flag. onCreate sets both before anything else, so a
 * new ride request opens DialogActivity even when overlay permission is missing and no head is
 * drawn. Tapping the head brings HomeActivity forward and stops the service, and onDestroy removes
 * the head and clears both statics.
 */
package com.valneto.partner.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valneto.partner.R;
import com.valneto.partner.interfaces.AppInterruptHandler;
import com.valneto.partner.module.activities.HomeActivity;

/**
 * The driver shortcut: while the home screen is in the background, a head over other apps that
 * brings the app back when tapped. A new request meanwhile opens DialogActivity.
 */
public class ChatHeadService extends Service {

    /**
     * Only onNewRideRequest acts while this service owns the handler; the other callbacks do
     * nothing.
     */
    public static AppInterruptHandler appInterruptHandler;
    /**
     * True while the home screen is in the background behind the head.
     */
    public static boolean backScreen;

    WindowManager windowManager;
    View chatHead;

    @Override
    public void onCreate() {
        super.onCreate();
        backScreen = true;
        // Posting to the main looper lets onNewRideRequest be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        appInterruptHandler = new AppInterruptHandler() {
            @Override
            public void onNewRideRequest() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onChangeStatePushReceived() {
            }

            @Override
            public void onCancelRideRequest(String dEngagementId, boolean playAudio) {
            }

            @Override
            public void onRideRequestTimeout(String dEngagementId) {
            }

            @Override
            public void forceStateChange() {
            }

            @Override
            public void setupRideTip(String tip) {
            }

            @Override
            public void showMessage(String message) {
            }
        };

        // Without overlay permission on Android M and later, setup stops here: the handler stays
        // in place but no view is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        chatHead = LayoutInflater.from(this).inflate(R.layout.chat_head, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // Anchored at the top-left corner, 100 pixels down.
        params.y = 100;
        chatHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                // REORDER_TO_FRONT brings an existing HomeActivity forward instead of starting
                // another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                // Stopping the service runs onDestroy, which removes the head.
                stopSelf();
            }
        });
        windowManager.addView(chatHead, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // chatHead stays null when the permission check returned early, so removeView runs only
        // for a view that was added.
        if (chatHead != null) {
            windowManager.removeView(chatHead);
            chatHead = null;
        }
        appInterruptHandler = null;
        backScreen = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }
}
