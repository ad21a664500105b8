/*
 * Runs a caller's action at a point in the interstitial ad's lifecycle chosen by the timing value
 * that getAdType returns. showAd stores the action, and runPendingAction runs it at most once and
 * then clears it, so later callbacks find nothing to run. Subclasses report whether an ad can be
 * shown or is loaded, and they call onAdCompleted or onAdSkipped when the ad ends. The static
 * fields hold audio state that the nested receiver updates.
 */
package com.garreza.jasmine.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base class for interstitial ad helpers.
 */
public abstract class InterstitialHelperBase {
    static AudioItem lastAudioItem;
    static boolean audioItemPending;
    static AudioServiceReceiver audioReceiver;
    static Context appContext;

    boolean adsEnabled = true;
    /*
    Action to run around showing an ad; when it runs depends on the ad type
     */
    private Runnable pendingAction;

    protected abstract int getAdType();

    protected abstract boolean canShowAd(Activity activity);

    protected abstract boolean canShowInterstitial();

    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    public final boolean showAd(Runnable action) {
        boolean canShowInterstitial;
        // Storing the action replaces any earlier action that has not run yet.
        this.pendingAction = action;
        if (getAdType() == ActionTiming.BEFORE_SHOW) {
            runPendingAction();
            AdLoader.refreshAds();
        }
        canShowInterstitial = canShowInterstitial();
        // When no interstitial can be shown, the action runs here whatever the timing, so it does
        // not wait on an ad callback that will not come; with BEFORE_SHOW it was already cleared,
        // so it does not run twice.
        if (!canShowInterstitial || getAdType() == ActionTiming.AFTER_SHOW) {
            runPendingAction();
            AdLoader.refreshAds();
        }
        return canShowInterstitial;
    }

    protected abstract boolean isAdLoaded();

    protected abstract void loadAd();

    protected void onAdShown() {
    }

    protected final void onAdCompleted() {
        // With AFTER_CLOSE the action runs on both completion and skip; with AFTER_COMPLETE it
        // runs only on completion.
        if (getAdType() == ActionTiming.AFTER_COMPLETE || getAdType() == ActionTiming.AFTER_CLOSE) {
            runPendingAction();
        }
        AdLoader.refreshAds();
    }

    protected final void onAdSkipped() {
        if (getAdType() == ActionTiming.AFTER_CLOSE) {
            runPendingAction();
        }
        AdLoader.refreshAds();
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("".equals(action)) {
                    String state = intent.getStringExtra("");
                    switch (AudioPlayer.State.valueOf(state)) {
                        case Paused:
                            // After the first capture, later Paused broadcasts leave lastAudioItem
                            // unchanged until audioItemPending is set again.
                            if (audioItemPending) {
                                lastAudioItem = intent.getParcelableExtra("");
                                audioItemPending = false;
                            }
                            break;
                    }
                }
            }
        }
    }
}
