/*
 * Asks the package manager for the app's MAIN/LAUNCHER activities and drives each through
 * Robolectric's lifecycle from its own launcher intent. For each screen it checks the action bar
 * title against both the manifest label and a string resource named after the class. It then waits
 * for every grid cell to show the loader's cached photo and draws the window to a PNG.
 */
package com.garreza.jasmine.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The app's start on the Robolectric host, as Android's launcher does it: every MAIN/LAUNCHER entry
 * of the manifest is started from its launcher intent, and a picture of its first screen is saved
 * under target/screens/. Each is an index screen showing its title and its grid of photos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void startsEachLauncherEntryOnItsGridOfPhotos() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = packageManager.queryIntentActivities(launcher, 0);
        // Exactly two launcher entries are expected, so adding or dropping one in the manifest
        // fails here before any screen starts.
        assertEquals(2, entries.size());
        for (ResolveInfo entry : entries) {
            Intent intent = new Intent(launcher).setClassName(app, entry.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
            // setup() runs create, start, post-create and resume, so the toolbar and grid exist
            // when they are checked.
            AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screen, intent).setup().get();
            String gallery = screen.getSimpleName();

            assertEquals(entry.loadLabel(packageManager).toString(), activity.getSupportActionBar().getTitle().toString());
            // Resource names follow the class's simple name, e.g. Gallery129589 looks up
            // Gallery129589_activity_title; a missing name gives identifier 0, and getString then
            // throws.
            int titleId = app.getResources().getIdentifier(gallery + "_activity_title", "string", app.getPackageName());
            assertEquals(app.getString(titleId), activity.getSupportActionBar().getTitle().toString());

            int filesId = app.getResources().getIdentifier(gallery + "_photo_index_files", "array", app.getPackageName());
            String[] files = app.getResources().getStringArray(filesId);
            final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
            Screens.idle();
            // The child count equals the file count only if every cell is laid out at once, so the
            // whole grid must fit the host's screen.
            assertEquals(files.length, grid.getChildCount());
            for (int i = 0; i < files.length; i++) {
                final ImageView thumbnail = (ImageView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
                // Thumbnails arrive from Glide off the main thread, so the test polls until each
                // one has a drawable.
                Screens.await(() -> thumbnail.getDrawable() != null);
                // substring(7) drops the seven letters of "Gallery", so Gallery129589 gives the
                // folder suffix 129589.
                String path = gallery + "/gallery_749434_693820_" + gallery.substring(7) + "/" + files[i];
                // The photo is cached by now, so getDrawable returns it at once and never uses the
                // null request; assertSame proves the thumbnail holds that very drawable.
                assertSame(ImageLoader.getInstance(app).getDrawable(path, null), thumbnail.getDrawable());
            }
            save(activity, gallery);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        Screens.idle();
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File folder = new File("target/screens");
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
