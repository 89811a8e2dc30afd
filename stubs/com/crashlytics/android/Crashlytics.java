/*
 * Stand-in for the Crashlytics crash-reporting service, which no registry here serves: it keeps the
 * one call the app makes and hands each line on to Android's log instead of to a crash server.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    /** Writes the message to Android's log with the given priority and tag. */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
