/*
 * Static helpers shared by the app's Robolectric tests. Tests step the paused main looper with
 * idle, or poll it with await when decoding happens on other threads. Menu helpers build a
 * long-press context menu, then look up an item or pass it to the activity, always matching by
 * title text. Further helpers read the intent wrapped in the last started chooser, find a pager
 * page by its title view, and locate saved pictures and assets. MediaStoreStandIn registers under
 * the media store authority and keeps inserted paths in a list, using each path's position plus
 * one as its row id.
 */
package com.garreza.jasmine.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the app's tests share: the host's main looper, menus, started intents and the media store. */
final class Screens {
    /**
     * Base content URI under the app's FileAssetProvider authority, ending in a slash.
     */
    static final String PROVIDER = "content://com.garreza.jasmine.wallpaper.provider.FileAssetProvider/";

    private Screens() {
    }

    static void idle() {
        // Runs the tasks due now on the main looper, which Robolectric otherwise leaves queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; Glide decodes on its own threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, so about five seconds at most; the loop
        // stops early once the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a condition that became true on
        // the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The context menu that a long press on the view opens. */
    static Menu longPress(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        // Fills the menu through the view's own context-menu creation, as a real long press would.
        view.createContextMenu(menu);
        return menu;
    }

    static boolean has(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares against any CharSequence title, including styled ones, where
            // equals on a String would fail.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return true;
            }
        }
        return false;
    }

    static void choose(Activity activity, Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                // Only the first item with a matching title is selected.
                activity.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        // Throws AssertionError, so a missing title fails the test instead of passing silently.
        fail("no menu item " + title);
    }

    /** The intent that the chooser started last by the activity offers. */
    static Intent chosen(Activity activity) {
        // Takes the next intent the activity started, which must be a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real target intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The page of the pager whose title is the given one. */
    static View page(ViewGroup pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Each page must hold a TextView with id title; a page without one throws instead of
            // being skipped. Only pages the pager currently holds as children are searched.
            if (title.contentEquals(((TextView) page.findViewById(R.id.title)).getText())) {
                return page;
            }
        }
        throw new AssertionError("no page " + title);
    }

    static File pictures(String name) {
        // The app's folder inside the public Pictures directory.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Beauty Jasmine Wallpaper"), name);
    }

    static byte[] asset(String path) throws Exception {
        // try-with-resources closes the asset stream even if reading fails.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /**
     * Stands in for the device's media store in tests: the app targets an SDK whose media store
     * takes a row by its file path, which Robolectric's own refuses.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        final List<String> paths = new ArrayList<>();

        static MediaStoreStandIn install() {
            // Creates the provider and registers it under the media store authority, so resolver
            // calls to the media store reach this class.
            return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has a single _ID column and is empty when the path is unknown.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            // The first selection argument is taken as the file path; the id is its index plus
            // one, matching what insert returned for its first insertion.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Paths are appended even when repeated, so a second insert of the same path gets a
            // new id while query still answers with the first one.
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The id is the list size after the append, so the first insert gets 1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
