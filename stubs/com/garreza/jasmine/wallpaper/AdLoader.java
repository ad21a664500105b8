// Stand-in for the ad network, which cannot be had here: no ad is ever loaded, so the ad areas
// stay empty. Only the calls that the app makes are here.
package com.garreza.jasmine.wallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

import com.garreza.jasmine.wallpaper.ads.AdSpecs;

public final class AdLoader {
    private AdLoader() {
    }

    /** Would fill an index screen's ad area. */
    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    /** Would fill a detail screen's banner area. */
    public static void loadBannerAd(Activity activity, LinearLayout adLayout, AdSpecs specs) {
    }

    /** Would fetch the next ads after one was used. */
    public static void refreshAds() {
    }
}
