package com.garreza.jasmine.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens around an interstitial ad: the start is the action that the app's
 * interstitial helper runs at the moment its timing names.
 */
public final class ActivityLauncher {
    private static final InterstitialHelperBase interstitialHelper = new InterstitialHelper();

    private ActivityLauncher() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        // The start is handed over as the pending action, so when it runs depends on the helper's
        // timing, not on this call.
        interstitialHelper.showAd(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
