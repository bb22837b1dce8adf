/*
 * Stand-in for the Crashlytics kit of the crash-report service, which can't be had here.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
