/*
 * Sets Glide's default decode format to ARGB_8888 through applyOptions, so decoded bitmaps keep
 * full colour and alpha at the cost of more memory; registerComponents adds no components.
 */
package com.garreza.jasmine.wallpaper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Configures Glide to prefer ARGB_8888 decoding
 */
public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
