// Stand-in for the Crashlytics crash reporting service, written for this project.
// start() only remembers that it was called; setString() keeps key/value pairs
// in a static map. Nothing is sent over the network.
package com.crashlytics.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Crashlytics {
    private static volatile boolean started;
    private static final Map<String, String> VALUES = new HashMap<String, String>();

    private Crashlytics() {
    }

    public static void start(Context context) {
        started = true;
    }

    public static void setString(String key, String value) {
        synchronized (VALUES) {
            VALUES.put(key, value);
        }
    }
}
