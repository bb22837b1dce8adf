/*
 * Stand-in for Firebase's instance id (the push service's identity of this install), which
 * these machines cannot reach. The token is made once on the device and kept.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private static Context context;

    /**
     * Called by the stand-in FirebaseInitProvider when the app starts.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        if (context == null) {
            source.setException(new IllegalStateException("FirebaseInstanceId.init was not called"));
            return source.getTask();
        }
        SharedPreferences preferences = context.getSharedPreferences("instance_id", 0);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).commit();
        }
        source.setResult(new InstanceIdResult(token));
        return source.getTask();
    }
}
