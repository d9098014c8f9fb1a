/*
 * Stand-in for the Crashlytics crash reporter, which no package registry serves: start only notes
 * that reporting began; no report is collected or sent.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    /**
     * Installs no crash handler, unlike Crashlytics.
     */
    public static void start(Context context) {
        Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
    }
}
