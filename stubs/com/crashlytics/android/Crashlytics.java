package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter, which no registry serves: log lines and exceptions
 * go to android.util.Log.
 */
public class Crashlytics {

    /**
     * Writes only to logcat; real Crashlytics also keeps the line for crash reports.
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(Crashlytics.class.getSimpleName(), String.valueOf(throwable.getMessage()), throwable);
    }
}
