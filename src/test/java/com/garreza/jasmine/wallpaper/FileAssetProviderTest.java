/*
 * Opens one bundled photo through the content resolver, as another app would, by plain and by
 * typed descriptor, and checks that both yield the asset's exact bytes. It also checks the photo's
 * type and the name, size and type in its query row. A path with no asset must fail to open and
 * report no size.
 */
package com.garreza.jasmine.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** Another app reads a shared photo through the provider that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String PHOTO = "Gallery129589/gallery_749434_693820_129589/purple_square.jpg";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static byte[] read(AssetFileDescriptor descriptor) throws Exception {
        try (InputStream in = descriptor.createInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void anotherAppOpensAndQueriesASharedPhoto() throws Exception {
        // The content URI is the provider prefix from Screens followed by the asset's path under
        // assets.
        Uri uri = Uri.parse(Screens.PROVIDER + PHOTO);
        byte[] photo = Screens.asset(PHOTO);
        assertArrayEquals(photo, read(resolver.openAssetFileDescriptor(uri, "r")));
        assertArrayEquals(photo, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null)));
        assertEquals("image/jpeg", resolver.getType(uri));

        // Try-with-resources closes the cursor once the checks are done.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("purple_square.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            // The DATA column holds only the file name, not a filesystem path.
            assertEquals("purple_square.jpg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        }
    }

    @Test
    public void anUnknownPathCannotBeOpenedAndHasNoSize() {
        Uri uri = Uri.parse(Screens.PROVIDER + "Gallery129589/missing.jpg");
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail("opened a missing asset");
        } catch (FileNotFoundException expected) {
            assertEquals("Unable to open file: " + uri, expected.getMessage());
        }
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // getColumnIndex returns -1 for an absent column, so the row for a missing asset
            // leaves SIZE out rather than holding a value.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            // The display name still comes from the URI's last segment, though no such asset
            // exists.
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
    }
}
