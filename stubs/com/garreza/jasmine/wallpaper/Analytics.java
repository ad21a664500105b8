// Stand-in for the analytics service, which cannot be had here: each event goes to the Android log
// under the tag "Analytics".
package com.garreza.jasmine.wallpaper;

import android.util.Log;

public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void trackEventWithLabel(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public static void trackEvent(String category, String action) {
        Log.i(TAG, category + " / " + action);
    }
}
