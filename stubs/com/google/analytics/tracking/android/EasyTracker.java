// Stand-in for the Google Analytics EasyTracker service, written for this project.
// Logs activity start/stop with android.util.Log at debug level; sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public final class EasyTracker {
    private static final String TAG = "EasyTracker";
    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart " + (activity == null ? "null" : activity.getClass().getName()));
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop " + (activity == null ? "null" : activity.getClass().getName()));
    }

    public static Tracker getTracker() {
        return TRACKER;
    }
}
