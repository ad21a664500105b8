package com.garreza.jasmine.wallpaper;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device lets the app do.
 */
public final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    /**
     * True where the device's WallpaperManager says wallpapers are not supported, or not allowed
     * for this user.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        // Each check runs only from the release that added its method: isWallpaperSupported from
        // M, isSetWallpaperAllowed from N. Older devices count as supported.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed());
    }
}
