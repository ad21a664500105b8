package com.garreza.jasmine.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail screen that pages through one gallery's bundled photos and offers set-as-wallpaper and
 * share on the current page; it is its own page-change listener for the pager.
 */
public class Gallery129589_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();
    /*
    Image loader shared with the photo fragments
     */
    private ImageLoader imageLoader = null;
    /*
    View pager variables
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Starts at -1 for "no selection"; onCreate reads the launch index into a local of the same
     * name, so this field stays -1.
     */
    int selectedIndex = -1;
    private boolean useIntentIndex = true;
    /*
    Options menu
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean canShare = true;
    private boolean captionsDefault = true;
    /*
    Wallpaper manager
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a wallpaper is applied so that only a change this screen caused shows the
     * success toast; cleared again when that set fails.
     */
    private boolean wallpaperPending = false;

    private final class WallpaperChangedReceiver extends BroadcastReceiver
    {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change arrives here while registered, including ones made by other
            // apps, so the pending flag filters them out and the toast shows at most once per
            // request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    /*
    Permission Request
     */
    private int permissionRequestCode;
    /*
    Show or hide captions
     */
    private boolean captionsShown = captionsDefault;

    /**
     * Save the selected photo asset to a file and return an URI to it
     * @param selectedPhotoIndex index of the new wallpaper
     * @param asWallpaper whether the file is saved under the wallpaper name
     * @return URI to the saved file, or null when the copy failed
     */
    private Uri saveImageToGallery(int selectedPhotoIndex, boolean asWallpaper) {
        String filename;
        File destination = null;
        String extension;
        String assetPath = getPhotoPath(selectedPhotoIndex);
        // The comparison is by reference; getPhotoPath returns the literal "" when there is no
        // photo, so this catches exactly that case.
        if (assetPath != "") {
            // Extract the base file name and file type from the source URI to find a suitable filename to save as
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String lastPathSegment = uri.getLastPathSegment();
                // Throws if the last segment is null, and if it has no dot lastIndexOf gives -1,
                // so substring(-1) throws; the null checks below cannot be reached with a null
                // segment.
                extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                if (asWallpaper)
                {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        // As a wallpaper the base name is fixed to "wallpaper" while the source
                        // extension is kept, so repeated saves become wallpaper.jpg,
                        // wallpaper1.jpg, and so on.
                        filename = "wallpaper";
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    }
                    else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        // The whole segment, extension included, becomes the base name, so "a.jpg"
                        // is saved as "a.jpg.jpg".
                        filename = lastPathSegment;
                    } else {
                        filename = "image";
                        extension = ".jpg";
                    }
                }
                // Find the Android common pictures directory
                File destPath;
                // API 8 added getExternalStoragePublicDirectory; older releases build the same
                // Pictures subfolder by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destPath = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Beauty Jasmine Wallpaper");
                } else {

                    destPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Beauty Jasmine Wallpaper");
                }
                if (!destPath.exists()) {
                    // The result of mkdirs is ignored; if it fails, the copy below throws and the
                    // method returns null.
                    destPath.mkdirs();
                }

                String pathToDir = destPath.getAbsolutePath();
                String path = null;
                if (pathToDir != null) {
                    // Generate a unique filename for the new file
                    path = uniqueFilePath(pathToDir, filename, extension);
                }
                // Construct the new file and save the image data from the assets folder
                Uri fileUri = null;
                if (path != null) {
                    fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        destination = new File(fileUri.getPath());
                    }
                }
                if (destination != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the APK; a compressed
                        // asset throws IOException here.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), destination);
                        // Notify the media scanner about the new file and return its URI
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        // Asks the media scanner to index the file so it shows up in galleries and
                        // MediaStore queries.
                        sendBroadcast(intent);
                        return fileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy returns null, so callers never get a missing or partial file.
                        return null;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Returns a unique file path in a specified directory using a standard naming scheme
     * @param targetDir Target directory to save to
     * @param name Base name of the file
     * @param ext File extension
     * @return String representation of a file URI
     */
    private static String uniqueFilePath(String targetDir, String name, String ext){
        File dest = new File(targetDir, name + ext);
        // The result is a file URI string, not a plain path; callers parse it with Uri.parse.
        String prefix = "file://" + targetDir + File.separator;
        String finalName = name + ext;
        if (dest.exists()) {
            int duplicateCount = 0;
            do {
                duplicateCount++;
                finalName = name + duplicateCount + ext;
            } while ((new File(targetDir, finalName).exists()));
        }
        return prefix + finalName;
    }

    /*
    Wallpaper setter
     */

    private void checkPermissionAndSave()
    {
        // Same code as the case handled in onRequestPermissionsResult; the two must stay in step.
        permissionRequestCode = 2;
        // Check for file write permission
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain why the permission is needed; the request is made
                // when the user accepts the dialog.

                final DialogInterface.OnClickListener dialogClickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Only the positive button starts the request; the
                                        // negative button shares this listener and falls through
                                        // without doing anything.
                                        ActivityCompat.requestPermissions(Gallery129589_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

                final String textToRender = getString(R.string.file_save_permission_request);
                builder.setMessage(textToRender)
                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();


            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            // Permission has already been granted
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /*
    ViewPager manager
     */

    /**
     * Changes the captions visibility for the Fragment at a specific position in the ViewPager
     * @param position Index of the Fragment in the ViewPager
     * @param state New state of the Fragment's captions' visibility
     */
    private void setFragmentCaptions(int position, boolean state, boolean triggeredByUser){
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem hands back the existing fragment when there is one, and otherwise
            // creates one through getItem.
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (frag != null) {
                frag.setCaptionsVisible(state, triggeredByUser);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int position) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While scrolling, two pages are on screen: the one at position and the one to its right.
        // Both get the current caption state so they match. Passing false marks the change as not
        // made by the user.
        setFragmentCaptions(position, captionsShown, false);
        // This can be one past the last page; setFragmentCaptions ignores positions out of range.
        setFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the selection the pager had queued, now that a page has really been selected.
        pager.pendingSelection = null;
        setFragmentCaptions(position, captionsShown, false);
    }

    /*
    Pager Adapter
     */

    /**
     * FragmentStatePagerAdapter override that gets Fragments offering photo viewer features
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        //Internal state bookkeeping for fragments
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment thisFragment = null;
            Resources res = getResources();
            if (res != null) {
                // The files, titles and captions arrays are read by the same index, so they must
                // be the same length and in the same order.
                String[] files = res.getStringArray(R.array.Gallery129589_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery129589_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery129589_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // The asset path prefix must match the one in getPhotoPath, or the share and
                    // save actions will point at a different file than the one shown.
                    thisFragment = PhotoViewerFragment.newInstance(
                            "Gallery129589/gallery_749434_693820_129589/" + files[position],
                            titles[position], captions[position], captionsShown, imageLoader);
                }
            }
            return thisFragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object createdFragment = super.instantiateItem(container, position);

            // Track the instantiated fragment by its position
            if (createdFragment != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) createdFragment;
                // Keeps a weak reference per position so the caption toggle can reach live
                // fragments without holding them; the old entry is dropped first.
                WeakReference<Fragment> lastEntryFragment = fragments.get(position);
                if (lastEntryFragment != null) {
                    lastEntryFragment.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return createdFragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> lastEntryFragment = fragments.get(position);
            if (lastEntryFragment != null) {
                // Only the reference is cleared; the map entry stays, so lookups can find a
                // cleared reference and must null-check get().
                lastEntryFragment.clear();
            }
        }

        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery129589_photo_files).length;
        }
    }

    /**
     * Copies the data from a specified AssetFileDescriptor to a target file.  Requires write access to the targetFile.
     * @param sourceFile Asset file to get data from
     * @param targetFile File to write data to
     * @throws IOException thrown when any of the file streams could not be opened or written,
     *                     or any exception occurs during the copy process.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFile, File targetFile) throws IOException {
        final int BUFFER_SIZE = 8192;
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(sourceFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            int c;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
        } catch (IOException e)
        {
            e.printStackTrace();

            // The exception is logged and then rethrown, so the caller still sees the failure.
            throw e;
        }
        finally
        {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();

                throw e;
            }
        }
    }

    private Intent createShareIntent(int currentIndex)
    {
        Intent shareIntent = null;
        if (canShare) {
            Intent temp = null;
            if (canShare)
            {
                temp = new Intent(Intent.ACTION_SEND);
                // The type is always image/jpeg, whatever the asset's real format.
                temp.setType("image/jpeg");
                String assetPath = getPhotoPath(currentIndex);
                if (assetPath != "") {
                    // Shares through this app's asset provider by appending the asset path, so no
                    // file has to be written and no storage permission is needed.
                    Uri image = Uri.parse("content://com.garreza.jasmine.wallpaper.provider.FileAssetProvider/" + assetPath);
                    temp.putExtra(Intent.EXTRA_STREAM, image);
                }
                else
                {
                    temp = null;
                }
            }

            // If the intent created correctly, create a chooser for the new intent
            if (temp != null) {
                shareIntent = Intent.createChooser(temp, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Returns the asset path of the photo at the specified pager index
     * @param selectedPhotoIndex index of the image
     * @return the asset path, or an empty string if there is none
     */
    private String getPhotoPath(int selectedPhotoIndex){
        String photoPath = "";
        Resources res = getResources();

        String[] photoFiles = res.getStringArray(R.array.Gallery129589_photo_files);

        // Load the gallery image source
        if (selectedPhotoIndex >= 0 && selectedPhotoIndex < photoFiles.length && !"".equals(photoFiles[selectedPhotoIndex])) {
            photoPath = "Gallery129589/gallery_749434_693820_129589/" + photoFiles[selectedPhotoIndex];
        }

        return photoPath;
    }

    private void setAsWallpaper(int currentIndex){
        if (canSetWallpaper) {

            // Older devices set the wallpaper directly with WallpaperManager
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.isChooserSupported()) {
                if (canSetWallpaper) {
                    String assetPath = getPhotoPath(currentIndex);
                    if (assetPath != "") {
                        try {
                            // Set before setStream so the change broadcast that follows is
                            // recognised as this screen's.
                            wallpaperPending = true;
                            try (InputStream stream = getResources().getAssets().open(assetPath)) {
                                WallpaperManager.getInstance(this).setStream(stream);
                            }
                            Analytics.trackEventWithLabel("Photo", "Set as wallpaper", assetPath);
                            Analytics.trackEvent("Photo", "Set as wallpaper");
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            // Otherwise save the image and offer it to apps that handle ATTACH_DATA
            else {
                if (canSetWallpaper) {
                    String path = getPhotoPath(currentIndex);

                    if (path != "")
                    {
                        // canSetWallpaper is true in this branch, so the file is always saved
                        // under the "wallpaper" name. Saving returns null when the copy failed.
                        Uri fileUri = saveImageToGallery(currentIndex, canSetWallpaper);
                        if (fileUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Uri uri = null;

                        // Find the newly-added wallpaper image, based on its content URI
                        File wallpaperImage = new File(fileUri.getPath());
                        String absPath = wallpaperImage.getAbsolutePath();
                        // Looks up the MediaStore row whose DATA column equals the saved path so
                        // that a content URI can be handed to other apps.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.ImageColumns._ID},
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{absPath}, null);
                        // If there was a valid cursor, find the index of the ID column and use the associated row to generate a new URI
                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        // If not, check to make sure the file exists, then generate a new content URI using a content values set
                        else if (wallpaperImage.exists()) {
                            // If the scanner has not indexed the file yet, a row is inserted for
                            // it directly.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absPath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }

                        if (uri != null) {
                            // Create a dedicated system chooser to set as wallpaper
                            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setAsIntent.setDataAndType(uri, "image/*");
                            setAsIntent.putExtra("mimeType", "image/*");
                            // Other apps must be allowed to read the content URI to use it as a
                            // wallpaper.
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent openInChooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                            openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            Analytics.trackEventWithLabel("Photo", "Set picture as", path);
                            Analytics.trackEvent("Photo", "Set picture as");

                            // Launch the application chooser for the new option
                            try {
                                startActivity(openInChooser);
                            }
                            // No activity could handle the chooser
                            catch (ActivityNotFoundException e) {
                                // Fallback using the helper
                                if (FallbackHelper.isFallbackAvailable())
                                {
                                    // Only if no app takes ATTACH_DATA: first the helper, then
                                    // setting the wallpaper directly from the asset.
                                    FallbackHelper.showFallback(this);
                                }
                                // Fallback using WallpaperManager
                                else {
                                    try {
                                        if (path != "") {
                                            try {
                                                wallpaperPending = true;
                                                try (InputStream stream = getResources().getAssets().open(path)) {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                }
                                                Analytics.trackEventWithLabel("Photo", "Set as wallpaper", path);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch(NullPointerException ne)
                                    {
                                        // Ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the string representing the title of this activity
     *
     * @return the string representing the title of this activity
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129589_activity_title);
    }

    /**
     * Returns a string representing the type of this activity
     *
     * @return a string representing the type of this activity
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Uses the pinned variants of the detail style overrides
     *
     * @return the desired style overrides from resources
     */
    @Override
    protected int getDetailOverridesResId() {
        {
            int result = super.getDetailOverridesResId();
            if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            {
                result = R.style.DetailOverrides_PinnedWithBackgroundImage;
            }
            else if (result == R.style.DetailOverrides_UnpinnedNoImage)
            {
                result = R.style.DetailOverrides_PinnedNoImage;
            }
            return result;
        }
    }

    /**
     * Returns whether or not the activity wants to handle setting the custom window color
     *
     * @return if it will handle the window color, return true
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Returns the class names of the parent activities
     *
     * @return array of parent activity class names
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Returns whether this activity is a detail page
     *
     * @return if true, it's a detail page
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Checks to see if the parent is reachable
     *
     * @return if true, the parent can be reached
     */
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Back key handler
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean handled = false;
        int currentItem = pager.getCurrentItem();
        // getCurrentItem is the pager's index; this guards against the value -1.
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                {
                    if (canSetWallpaper) {
                        checkPermissionAndSave();
                    }
                    handled = true;
                    break;
                }
                // Group 2 is consumed without any action; onCreateContextMenu never adds an item
                // in group 2.
                case 2:
                {
                    handled = true;
                    break;
                }
                case 3:
                {
                    if (canShare) {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
            return handled;
        }

        return handled;
    }

    /**
     * This handles
     * - Restoring the captions state
     * - Registering the wallpaper change receiver
     * - Setting up the pager
     * - Loading the content ad
     *
     * @param savedInstanceState - the state to inflate from
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout setup
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery129589_activity_title);
        if (savedInstanceState != null) {
            // Defaults to true when the key is missing; the same key is written in
            // onSaveInstanceState.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsDefault;
        }

        imageLoader = ImageLoader.getInstance(this);
        //Wallpaper manager
        {
            IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            // Registered here and unregistered in onDestroy; these two calls must stay paired or
            // the receiver leaks or unregister throws.
            registerReceiver(wallpaperChangedReceiver, filter);
        }
        // Pager setup
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages. For example, on a 2.0 density screen
        // this gives a 32px margin.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener( this);

        if (useIntentIndex) {
            int selectedIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectedIndex = extras.getInt("index_position", -1);
            }
            if (selectedIndex != -1) {
                // The index from the launch intent is passed as-is; it is not range-checked here.
                pager.setCurrentItem(selectedIndex, false);
            }
        }

        // Load ads
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.garreza.jasmine.wallpaper.ads.AdSpecs.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, v, info);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.canSetWallpaper) {
            // The group ids 1 and 3 are what onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        //add share icon if needed
        if (canShare) {
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

/*
Action handlers
 */

    @Override
    public void onDestroy() {
        super.onDestroy();


        unregisterReceiver(wallpaperChangedReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
            {
                checkPermissionAndSave();
                handled = true;
                break;
            }
            case R.id.share:
            {
                // createShareIntent returns null for a photo without a path, which starts nothing.
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                handled = true;
                break;
            }
            case R.id.captions: {
                captionsShown = !captionsShown;
                int currentItem = pager.getCurrentItem();
                setFragmentCaptions(currentItem, captionsShown, true);
                // Updates every other page the adapter still holds, so pages already created show
                // the new state when the user swipes to them.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> lastEntryFragment = pagerAdapter.fragments.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (lastEntryFragment != null ? lastEntryFragment.get() : null);
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                handled = true;
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handle the results of the storage permission
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Must match permissionRequestCode set in checkPermissionAndSave.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
}
