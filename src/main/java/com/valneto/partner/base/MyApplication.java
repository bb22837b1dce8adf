/*
 * Sets up process-wide services at startup: multidex, StrictMode, and Crashlytics and Answers
 * reporting through Fabric.
 */
package com.valneto.partner.base;

import android.app.Application;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        MultiDex.install(this);
        // An empty VmPolicy enables no VM checks and replaces any earlier one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());
        super.onCreate();
    }
    }
