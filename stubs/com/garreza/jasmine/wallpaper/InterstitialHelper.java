// Stand-in for the ad network's interstitial, which cannot be had here: it never has an ad loaded,
// so InterstitialHelperBase runs every pending action at once.
package com.garreza.jasmine.wallpaper;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase {
    @Override
    protected int getAdType() {
        return ActionTiming.AFTER_CLOSE;
    }

    @Override
    protected boolean canShowAd(Activity activity) {
        return adsEnabled && isAdLoaded();
    }

    @Override
    protected boolean canShowInterstitial() {
        return adsEnabled && isAdLoaded();
    }

    @Override
    protected boolean isAdLoaded() {
        return false;
    }

    @Override
    protected void loadAd() {
    }
}
