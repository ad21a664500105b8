package com.garreza.jasmine.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * An image view waiting for the photo at an asset path. Its tag names the path it still wants; a
 * recycled view names another one by the time the photo arrives, and is left alone.
 */
public class ImageLoadRequest {
    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadRequest(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    void onLoaded(BitmapDrawable drawable) {
        // The tag is compared rather than the view, because a recycled view may now want another
        // path. Clearing the tag marks the view as done.
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
