package com.garreza.jasmine.wallpaper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings saved in the app's default preferences.
 */
public final class SettingsHelper {
    private static final String VIEW_MODE = "view_mode";

    private SettingsHelper() {
    }

    /**
     * The saved view mode, 0 when none is saved.
     */
    public static int getViewMode(Context context) {
        // An unset preference also reads as 0, so it cannot be told apart from a saved 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(VIEW_MODE, 0);
    }
}
