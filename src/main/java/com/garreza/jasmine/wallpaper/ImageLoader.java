package com.garreza.jasmine.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The app's one image loader: a memory cache of the bundled photos as drawables, filled by Glide.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> cache;

    private ImageLoader(Context context) {
        // The application context is kept, so this singleton holds on to no activity.
        this.context = context.getApplicationContext();
        // An eighth of the heap, counted in KiB.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                // Counted in KiB to match the max size. A 1080 by 1920 ARGB_8888 bitmap is 8294400
                // bytes, which counts as 8100.
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * Only the first caller's context matters; every later caller gets the same loader.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset at once. On a miss it returns null, and Glide
     * decodes the asset off the main thread; the drawable is then cached and handed to the request.
     * Call it on the main thread.
     */
    public BitmapDrawable getDrawable(final String assetPath, final ImageLoadRequest request) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                            cache.put(assetPath, loaded);
                            // Glide calls back on the main thread, so the request may touch its
                            // view here.
                            request.onLoaded(loaded);
                        }
                    });
        }
        // Null on a miss. The request is used only on a miss, so a caller that expects a hit may
        // pass null.
        return drawable;
    }
}
