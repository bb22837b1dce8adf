/*
 * Stand-in for the Answers kit of the crash-report service, which can't be had here.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
