package com.garreza.jasmine.wallpaper;

/**
 * When an interstitial helper runs its pending action, relative to the ad.
 */
public final class ActionTiming {
    /** Before the ad shows. */
    public static final int BEFORE_SHOW = 0;
    /** Once the ad is shown. */
    public static final int AFTER_SHOW = 1;
    /** When the ad completes, not when it is skipped. */
    public static final int AFTER_COMPLETE = 2;
    /** When the ad closes, completed or skipped. */
    public static final int AFTER_CLOSE = 3;

    /**
     * Only a holder of constants; the private constructor keeps anyone from instantiating it.
     */
    private ActionTiming() {
    }
}
