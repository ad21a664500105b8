// Fills a gap of the test host: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class,
// which SDK 35 lacks, so WallpaperManager could not be touched without it. Not app code.
package android.app.wallpaper;

/**
 * Only the class name needs to exist for the shadow to load.
 */
public final class WallpaperDescription {
}
