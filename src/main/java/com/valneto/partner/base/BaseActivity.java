/*
 * Base screen that reads the installed app's versionName from the package manager when it is
 * created, so subclasses can use it once super.onCreate has run.
 */
package com.valneto.partner.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The screens' base: holds the installed versionName, which the logins send.
 */
public class BaseActivity extends AppCompatActivity {

    public String versionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the package lookup throws, versionName keeps its initial empty string.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
