/*
 * Wraps the private "app_prefs" SharedPreferences with string and boolean reads and writes; each
 * call to with makes a new wrapper over the same file.
 */
package com.valneto.partner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class Prefs {

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        // The application context keeps the wrapper from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void save(String key, String value) {
        // apply makes the value readable at once and writes the file in the background.
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
