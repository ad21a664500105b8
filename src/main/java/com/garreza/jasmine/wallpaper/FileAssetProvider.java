/*
 * Serves the app's bundled assets read-only through a content provider, treating the URI path
 * without its leading slash as the asset name. onCreate caches the AssetManager that the open and
 * query methods use, so it must run first. Both open methods return a descriptor from
 * AssetManager.openFd, and query describes the asset in a one-row cursor. Insert, update and
 * delete change nothing.
 */
package com.garreza.jasmine.wallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	private AssetManager assets;
	
	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports JPEG, whatever asset it names.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assets = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException 
	{
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path==null)
        	throw new FileNotFoundException(errorMessage(uri));
        AssetFileDescriptor fd;
        try {
        	fd = assets.openFd(path);
        } catch (IOException e) {
        	// Any failure to open the asset reaches the caller as FileNotFoundException with the
        	// URI in its message.
        	throw new FileNotFoundException(errorMessage(uri));
        }
        return fd;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}
	
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
			Bundle opts) throws FileNotFoundException {

        // Ignores the MIME filter and options and opens the asset exactly as openAssetFile does.
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path==null)
        	throw new FileNotFoundException(errorMessage(uri));
        AssetFileDescriptor fd;
        try {
        	fd = assets.openFd(path);
        } catch (IOException e) {
        	throw new FileNotFoundException(errorMessage(uri));
        }
        return fd;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] args, String sortOrder) 
    {
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        long len = 0;
        if (path!=null) {
        	try {
        		// The descriptor is opened only to read the length and is closed right away; a
        		// failed open leaves len at 0.
        		AssetFileDescriptor fd = assets.openFd(path);
        		if (fd!=null) {
        			len = fd.getLength();
        			fd.close();
        		}
        	} catch (IOException e) {}
        }
        	
        // the size column is only reported when the asset length is known
        String[] col = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        // A zero-length asset also has len 0, so it is treated like one whose length is unknown.
        if (len!=0)
        	col = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};

        MatrixCursor res = new MatrixCursor(col);
        if (len==0)
        	res.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        else
        	res.addRow(new Object[]{uri.getLastPathSegment(), len, "image/jpeg", uri.getLastPathSegment()});
		return res;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] args) {
		return 0;
	}

    private static String errorMessage(Uri uri) {
    	// Formats the unable_to_open_file string resource with the URI.
    	return AndromoApplication.getInstance().getString(
    			R.string.unable_to_open_file, uri);    	
    }
}
