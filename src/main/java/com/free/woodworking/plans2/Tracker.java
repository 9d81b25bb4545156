/*
 * Writes info lines under the tag Tracker: logEvent writes "event: value" and endEvent writes
 * "event ended", which tests read back by that tag.
 */
package com.free.woodworking.plans2;

import android.util.Log;

/**
 * Records the app's events. There is no analytics service here: each event, its value and its end
 * go to the app's log.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    public static void logEvent(String event, String value) {
        Log.i(TAG, event + ": " + value);
    }

    public static void endEvent(String event) {
        Log.i(TAG, event + " ended");
    }
}
