// Stand-in for the Google Analytics Tracker service, written for this project.
// Logs views and events with android.util.Log at debug level; sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private static final String TAG = "Tracker";

    public void sendView(String screen) {
        Log.d(TAG, "sendView " + screen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(TAG, "sendEvent " + category + " / " + action + " / " + label + " / " + value);
    }
}
