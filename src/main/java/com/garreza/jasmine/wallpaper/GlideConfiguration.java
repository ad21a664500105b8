package com.garreza.jasmine.wallpaper;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Configures Glide to prefer ARGB_8888 decoding
 */
public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 builder) {
        // Decode with full 32-bit colour rather than the lower-memory default.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
