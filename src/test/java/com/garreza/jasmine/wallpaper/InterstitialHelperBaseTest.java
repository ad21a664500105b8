/*
 * Tests InterstitialHelperBase through a subclass whose ad timing and single availability flag are
 * fixed per instance. The runs helper calls showAd with a counting action, then ends the ad twice,
 * each time either as completed or as skipped. It records the count after every step as a
 * three-digit string, so "011" means the action ran at the first end and never again. The second
 * test sends a paused broadcast to the audio-service receiver while setting the static
 * lastAudioItem and audioItemPending fields by hand.
 */
package com.garreza.jasmine.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The action around an interstitial, and the paused audio item. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {
    /** An interstitial of the given timing, that can or cannot show. */
    private static final class Interstitial extends InterstitialHelperBase {
        /**
         * Returned as the ad type, so it picks the moment at which the action runs.
         */
        private final int timing;
        /**
         * One flag answers canShowAd, canShowInterstitial and isAdLoaded alike, so an instance
         * either fully can or fully cannot show.
         */
        private final boolean canShow;

        Interstitial(int timing, boolean canShow) {
            this.timing = timing;
            this.canShow = canShow;
        }

        @Override
        protected int getAdType() {
            return timing;
        }

        @Override
        protected boolean canShowAd(Activity activity) {
            return canShow;
        }

        @Override
        protected boolean canShowInterstitial() {
            return canShow;
        }

        @Override
        protected boolean isAdLoaded() {
            return canShow;
        }

        /**
         * Does nothing, so no loading runs in the background during a test.
         */
        @Override
        protected void loadAd() {
        }
    }

    /** How often the action has run after showAd, after onAdCompleted (or onAdSkipped), and after a second end. */
    private static String runs(int timing, boolean canShow, boolean completed) {
        int[] count = {0};
        Interstitial interstitial = new Interstitial(timing, canShow);
        // showAd must return true exactly when the ad can show.
        assertEquals(canShow, interstitial.showAd(() -> count[0]++));
        String runs = "" + count[0];
        // Ending twice checks that a second end does not run the action again.
        for (int i = 0; i < 2; i++) {
            if (completed) {
                interstitial.onAdCompleted();
            } else {
                interstitial.onAdSkipped();
            }
            runs += count[0];
        }
        return runs;
    }

    @Test
    public void theActionRunsOnceAtTheMomentItsTimingNames() {
        for (int timing : new int[] {ActionTiming.BEFORE_SHOW, ActionTiming.AFTER_SHOW,
                ActionTiming.AFTER_COMPLETE, ActionTiming.AFTER_CLOSE}) {
            for (boolean completed : new boolean[] {true, false}) {
                // With no ad, every timing runs the action inside showAd, and neither end runs it
                // again.
                assertEquals("no ad", "111", runs(timing, false, completed));
            }
        }
        assertEquals("111", runs(ActionTiming.BEFORE_SHOW, true, true));
        assertEquals("111", runs(ActionTiming.AFTER_SHOW, true, false));
        // AFTER_COMPLETE waits for onAdCompleted; a skipped ad never runs the action, giving
        // "000".
        assertEquals("011", runs(ActionTiming.AFTER_COMPLETE, true, true));
        assertEquals("000", runs(ActionTiming.AFTER_COMPLETE, true, false));
        // AFTER_CLOSE runs the action at the first end, whether completed or skipped.
        assertEquals("011", runs(ActionTiming.AFTER_CLOSE, true, true));
        assertEquals("011", runs(ActionTiming.AFTER_CLOSE, true, false));
    }

    @Test
    public void aPausedBroadcastTakesTheItemOnlyWhileOneIsPending() {
        // The code hides the action and extra names as "": the one extra is the state.
        Intent paused = new Intent("").putExtra("", AudioPlayer.State.Paused.name());
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        AudioItem earlier = new AudioItem();
        // These fields are static, so both are set explicitly rather than relying on what other
        // tests left.
        InterstitialHelperBase.lastAudioItem = earlier;
        InterstitialHelperBase.audioItemPending = false;
        receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
        // With no item pending, the broadcast leaves the earlier item untouched.
        assertSame(earlier, InterstitialHelperBase.lastAudioItem);

        InterstitialHelperBase.audioItemPending = true;
        receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
        // With an item pending, the same broadcast clears both the item and the flag.
        assertNull(InterstitialHelperBase.lastAudioItem);
        assertFalse(InterstitialHelperBase.audioItemPending);
    }
}
