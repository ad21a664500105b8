/*
 * Checks the shared image loader under Robolectric. Before each test its static instance is
 * cleared by reflection, so getInstance builds a fresh loader with an empty cache. Each test then
 * asks for one photo through views tagged the way the grids tag them. The first request returns
 * null and the bitmap arrives later, so the tests poll with Screens.await. One test checks the
 * bitmap's colour config; the other checks that only a view whose tag still names the photo
 * receives it, and that a repeat request is answered from the cache.
 */
package com.garreza.jasmine.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Full-colour decoding, and the loader's rules that the grids and pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private static final String PHOTO = "Gallery129585/gallery_749434_693820_129585/red_circle.jpg";

    private final Context app = RuntimeEnvironment.getApplication();
    private ImageLoader loader;

    /** The loader is the app's one; the other tests of this run have filled its cache. */
    @Before
    public void startFromAnEmptyCache() throws Exception {
        // Nulling the private static field drops the instance that earlier tests filled; without
        // this, the photo would come back from the cache at once and the null assertion in request
        // would fail.
        Field instance = ImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        loader = ImageLoader.getInstance(app);
    }

    /** A view whose tag names tagged asks for the photo, as the grids do. */
    private ImageView request(String tagged) {
        ImageView view = new ImageView(app);
        view.setTag(tagged);
        // Null here means nothing was cached yet, so the load goes on in the background for this
        // view.
        assertNull(loader.getDrawable(PHOTO, new ImageLoadRequest(view, PHOTO)));
        return view;
    }

    @Test
    public void photosDecodeInFullColourThroughTheConfiguredGlide() throws Exception {
        ImageView view = request(PHOTO);
        Screens.await(() -> view.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
    }

    @Test
    public void aLoadedPhotoReachesOnlyAViewStillWaitingForItAndIsThenCached() throws Exception {
        ImageView waiting = request(PHOTO);
        ImageView movedOn = request("another photo");
        Screens.await(() -> waiting.getDrawable() != null);
        // A delivered photo clears the view's tag, so a null tag shows that this view took it.
        assertNull(waiting.getTag());
        // The tag of this view names another photo, so the finished load skips it.
        assertNull(movedOn.getDrawable());
        assertEquals("another photo", movedOn.getTag());

        // The same photo is asked for again and now comes back at once from the cache; its bitmap
        // is the very object shown by the waiting view.
        BitmapDrawable cached = loader.getDrawable(PHOTO, new ImageLoadRequest(movedOn, PHOTO));
        assertSame(((BitmapDrawable) waiting.getDrawable()).getBitmap(), cached.getBitmap());
    }
}
