package com.garreza.jasmine.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Where no app takes a photo through the "Set as" chooser, the device's own wallpaper picker is
 * the fallback.
 */
public final class FallbackHelper {
    private FallbackHelper() {
    }

    /**
     * True when an app on the device takes images through ACTION_ATTACH_DATA.
     */
    public static boolean isChooserSupported() {
        return canHandle(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when the device has a wallpaper picker.
     */
    public static boolean isFallbackAvailable() {
        return canHandle(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Opens the device's wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        // Check isFallbackAvailable first: with no picker, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean canHandle(Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities whose filters take CATEGORY_DEFAULT, which are
        // the ones an implicit startActivity can reach.
        return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
