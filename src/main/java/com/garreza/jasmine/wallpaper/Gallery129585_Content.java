/*
 * Shows the gallery's photos one per page in a swipeable pager and lets the user toggle captions,
 * share a photo or set it as wallpaper. Photo file names, titles and captions come from resource
 * string arrays; the adapter builds a PhotoViewerFragment for each entry and keeps weak references
 * to them so a caption toggle can reach pages already built. Caption visibility lives in
 * captionsVisible, is saved under "CaptionState", and is pushed into fragments on scroll, page
 * selection and menu toggle. Setting a wallpaper first checks the storage write permission, then
 * copies the asset to public storage and offers an attach-data chooser, or writes the asset
 * straight to WallpaperManager when no chooser can be used.
 */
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garreza.jasmine.wallpaper.ads.AdSpecs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This class defines a specialized activity that displays photo detail and
 * actions.
 *
 */
public class Gallery129585_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one helper; it is used only by
     * isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * The {@link android.support.v4.view.ViewPager} that will host the section
     * contents.
     */
    PhotoViewPager pager;

    /**
     * Supplies the pages; its fragmentReferences map is also read directly by the caption toggle
     * in onOptionsItemSelected.
     */
    PhotoPagerAdapter pagerAdapter;

    int selectedPosition = -1;

    /**
     * Set to 2 just before a permission request, and onRequestPermissionsResult reacts to case 2,
     * so the two values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * Checked in onCreate: while true, the pager opens at the page named by the "index_position"
     * intent extra.
     */
    private boolean applyIntentIndex = true;

    // Whether photos may be shared and set as wallpaper.
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Gates the share action item, the share context item and createShareIntent itself.
     */
    private boolean canShare = true;
    /**
     * Initial caption visibility when there is no saved state; when false, onCreateOptionsMenu
     * also removes the captions toggle.
     */
    private boolean defaultCaptions = true;

    /**
     * A {@link android.content.BroadcastReceiver} to receive the response from
     * a wallpaper change request.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new
            WallpaperChangeReceiver();

    /**
     * A flag that indicates that a request has been made to set the wallpaper
     * and the confirming broadcast has not yet arrived.
     *
     */
    private boolean wallpaperSetPending = false;

    /**
     * The current visibility state of the photo titles and captions.
     */
    private boolean captionsVisible = defaultCaptions;

    /**
     * Null until onCreate fetches the shared instance; getItem hands it to every fragment it
     * creates.
     */
    private ImageLoader imageLoader = null;

    /**
     * Shows its toast only while wallpaperSetPending is true and then clears the flag, so one
     * direct set gives one toast. The chooser route never sets the flag, so wallpaper changes made
     * through it or from elsewhere show nothing.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the key "material" and this activity.
        return navigationHelper.isParentReachable(this, "material");
    }

    /**
     * Specify the matching between this class and the list of classnames in
     * the {@code arrays.xml} configuration file.
     *
     * @return The parent class names for the current activity.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().
                getStringArray(R.array.activity_000_classes);
    }

    /**
     * Specify the matching of this class with values in {@code styles.xml}
     *
     * @return The pinned style resource ID for an unpinned parent style, or
     *         the parent resource ID otherwise
     */
    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned parent styles to their pinned counterparts; for example
        // UnpinnedNoImage becomes PinnedNoImage, and any other id is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    /**
     * Returns the activity title that will be sent to analytics.
     *
     * @return The activity title for analytics
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129585_activity_title);
    }

    /**
     * Specify the matching of this class with activity types for use in
     * analytics events.
     *
     * @return The title of the activity type for the current activity for use
     *         in analytics events
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        // Same category string that the Analytics calls in setAsWallpaper use.
        return "Photo";
    }

    /**
     * Override to return false for detail activities that do not have their
     * own window background colors.
     *
     * @return True if a custom window background color should be handled; false
     *         if it should not be handled
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Builds the asset-relative path of a photo from the files array, which is reloaded on each
     * call. An index outside the array or an empty entry gives "", e.g. index 3 with three
     * entries; callers test for that value before using the path.
     */
    private String getPhotoPath(int index) {
        String[] photoFiles = this.getResources().
                getStringArray(R.array.Gallery129585_photo_files);
        if (index >= 0 && index < photoFiles.length &&
                !"".equals(photoFiles[index]))  {
            return "Gallery129585/gallery_749434_693820_129585/" + photoFiles[index];
        }
        return "";
    }

    private Uri exportPhotoToStorage(int position, boolean forWallpaper) {
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            // The path is relative to the assets, so its last segment is the photo's file name.
            Uri srcUri = Uri.parse(photoPath);
            if (srcUri != null) {
                File destFile = null;
                String lastPathSegment = srcUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. "flower.jpg" gives ".jpg"; a segment
                // without a dot makes lastIndexOf return -1 and substring throws.
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String filename;
                if (forWallpaper) {
                    filename = "wallpaper";
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                } else {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        filename = lastPathSegment;
                    } else {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File saveDir;
                // From API 8 the platform's public pictures directory is used; older builds
                // assemble the same "Pictures" layout under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Beauty Jasmine Wallpaper");
                } else {
                    saveDir = new File (Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Beauty Jasmine Wallpaper");
                }
                // The result of mkdirs is not checked; if the folder is still missing, opening the
                // output stream in copyAssetToFile throws and this method returns null.
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                String saveFileDirectory = saveDir.getAbsolutePath();
                String destFilePath = null;
                if (saveFileDirectory != null) {
                    destFilePath = uniqueFileUri(saveFileDirectory, filename, extension);
                }
                Uri destUri = null;
                if (destFilePath != null) {
                    destUri = Uri.parse(destFilePath);
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        // openFd works on uncompressed assets; for a compressed one it throws
                        // FileNotFoundException, which the IOException catch turns into a null
                        // result.
                        AssetFileDescriptor assetDescriptor =
                                getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(assetDescriptor, destFile);
                        // Asks the media scanner to index the new file. The scan runs
                        // asynchronously, which is why setAsWallpaper inserts a media store row
                        // itself when its query finds none.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        destUri = null;
                    }
                }
                // Null when the copy failed, so callers only get the URI of a written file.
                return destUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String directory, String filename, String extension) {
        String candidateFilename = filename + extension;
        File file = new File(directory, candidateFilename);
        // Numbered suffixes start at 1.
        for (int i = 1; file.exists(); i++) {
            candidateFilename = filename + i + extension;
            file = new File(directory, candidateFilename);
        }
        return "file://" + directory + File.separator + candidateFilename;
    }

    /**
     * Streams the asset into the destination file in 8 KB chunks. Any IOException is logged and
     * rethrown, so exportPhotoToStorage sees the failure, and the finally block closes the input
     * and then the output.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceAssetDescriptor,
            File destinationFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int len;
            in = new BufferedInputStream(sourceAssetDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            // read returns -1 at the end of the asset; only len bytes are written because the last
            // chunk is usually shorter than the buffer.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected void setContentView() {
        // This layout must contain a PhotoViewPager with id pager and a LinearLayout with id
        // contentAdLayout, since onCreate casts both.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; each instance registers its own receiver once.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same "CaptionState" key that onCreate and onRestoreInstanceState read back.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reapplies the value onCreate already read from the same bundle; true is used if the
            // key is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery129585_activity_title);
        if (savedInstanceState != null) {
            // Read before the adapter is set, so the first fragments getItem creates start with
            // the restored state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = defaultCaptions;
        }

        // Must come before the adapter is attached, because getItem passes imageLoader into each
        // new fragment.
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Lets the receiver learn when a direct WallpaperManager write has taken effect.
        registerReceiver(wallpaperChangedReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // Sets a 16 dp gap between pages, converted to pixels for the screen; at density 2.0 this
        // is 32 px, and the cast truncates any fraction.
        this.pager.setPageMargin((int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (applyIntentIndex) {
            int index;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 stands for no index supplied, and in that case the pager stays on its first
                // page.
                index = extras.getInt("index_position", -1);
            } else {
                index = -1;
            }
            if (index != -1) {
                // Passing false jumps straight to the page without a smooth scroll animation.
                pager.setCurrentItem(index, false);
            }
        }
        LinearLayout bannerAdContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content banner ad into the container from the layout.
        AdLoader.loadBannerAd(this, bannerAdContainer, AdSpecs.CONTENT);
    }

    /**
     * Inflates the options menu.
     *
     * @param menu The menu to inflate
     * @return Whether or not to display the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is trimmed by the feature flags. Share is added here instead, as an
        // always-shown action with an icon, and only when canShare is true.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!defaultCaptions) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (canShare) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles selected options menu items.
     *
     * @param item The currently-selected MenuItem
     * @return Whether or not to consume the selection event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared state, animates the visible page, then updates every other page
                // that still has a live fragment without animation. Pages whose fragment was
                // destroyed pick up the new state from getItem when they are rebuilt.
                captionsVisible = !captionsVisible;
                // Get the current fragment
                int currentItem = pager.getCurrentItem();
                // Call its animation function
                updateFragmentCaptions(currentItem, captionsVisible, true);
                // Update the other fragments without animation.
                for (int i=0; i < pagerAdapter.getCount(); i++) {
                    // get(i) is null for pages that were never instantiated, and ref.get() is null
                    // once destroyItem has cleared the reference.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentReferences.get(i);
                    PhotoViewerFragment fragment =
                            (PhotoViewerFragment) (ref != null ? ref.get() : null);
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.share:
                // createShareIntent returns null for a photo without a path, which starts nothing,
                // as in the context menu.
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            case R.id.set_as_wallpaper:
                // Runs the permission check; the wallpaper is set either here or later in
                // onRequestPermissionsResult.
                checkPermissionThenSetWallpaper();
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }

    /**
     * Handles items selected from the photo context menu.
     *
     * @param item The current MenuItem
     * @return Whether or not to consume the event
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context menu acts on the page currently shown. Group ids 1 and 3 match the items
        // added in onCreateContextMenu, and group 2 is consumed with no action.
        int position = pager.getCurrentItem();
        boolean consume;

        if (position != -1) {
            consume = true;
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        checkPermissionThenSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (canShare) {
                        Intent intent = createShareIntent(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    consume = super.onContextItemSelected(item);
                    break;
            }
        } else {
            consume = super.onContextItemSelected(item);
        }
        return consume;
    }

    /**
     * Photo context menu.
     *
     * @param menu The menu
     * @param v The valid view
     * @param menuInfo Additional menu information
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both items use item id 0, so onContextItemSelected tells them apart by group id: 1 is
        // wallpaper and 3 is share.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches permissionRequestCode. When the permission is granted, the page current at
            // the time of the result is set as wallpaper.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * If write permission is already held, sets the wallpaper at once. Otherwise, when the
     * platform asks for a rationale, a dialog is shown whose OK button makes the request and whose
     * Cancel does nothing; in any other case the request is made directly. Granted results come
     * back through onRequestPermissionsResult.
     */
    private void checkPermissionThenSetWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener fileSavePermissionRequestListener =
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery129585_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                        }
                    }
                };

                AlertDialog diag = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, fileSavePermissionRequestListener)
                    .setNegativeButton(android.R.string.cancel, fileSavePermissionRequestListener)
                    .create();
                diag.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Shows or hides the captions of the fragment at the given position.
     *
     * @param position The current position
     * @param visible The caption state
     * @param animate Whether to animate the view
     */
    private void updateFragmentCaptions(int position, boolean visible, boolean animate) {
        // The range check makes calls for a page past the end do nothing. The adapter's
        // instantiateItem returns the fragment the state adapter already holds for the position,
        // or creates one through getItem, and either way records a weak reference to it.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Creates a share intent.
     *
     * @param position The current position
     */
    private Intent createShareIntent(int position) {
        // Builds an ACTION_SEND for image/jpeg whose stream URI is the file-asset provider
        // authority followed by the asset path, then wraps it in a chooser. It returns null when
        // sharing is off or the photo has no path, and callers skip starting it in that case.
        Intent intent = null;
        if (canShare) {
            if (canShare) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("content://com.garreza.jasmine.wallpaper.provider.FileAssetProvider/" +
                                photoPath));
                } else {
                    intent = null;
                }
            }
        }
        if (intent != null) {
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        }
        return intent;
    }

    /**
     * Sets the photo at the given position as wallpaper.
     *
     * @param position The current position
     */
    private void setAsWallpaper(int position) {
        // Two routes are used. From API 9, or when the fallback helper reports chooser support,
        // the photo is exported and offered to an attach-data chooser; otherwise the asset is
        // written straight to WallpaperManager.
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.isChooserSupported()) {
                if (canSetWallpaper) {
                    String photoPath = getPhotoPath(position);
                    if (photoPath != "") {
                        // photoUri is null when the copy failed, which the user is told of.
                        Uri photoUri = exportPhotoToStorage(position, canSetWallpaper);
                        if (photoUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Uri contentUri = null;
                        File photoFile = new File(photoUri.getPath());
                        String photoPathString = photoFile.getAbsolutePath();
                        // Looks for a media store row whose DATA column equals the exported file's
                        // absolute path; its _ID gives the content URI.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { photoPathString }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.
                                    getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.
                                    EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // The media scan may not have finished yet, so a row with just the
                            // file path is inserted to obtain a content URI.
                            if (photoFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.ImageColumns.DATA, photoPathString);
                                contentUri = getContentResolver().
                                        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA with read and write grants lets the chosen app
                            // open the image by content URI; NEW_TASK is added to the chooser.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Records one labelled event and one unlabelled event before the
                            // chooser starts, so they are logged even if no activity is found.
                            Analytics.trackEventWithLabel("Photo", "Set picture as", photoPath);
                            Analytics.trackEvent("Photo", "Set picture as");
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // With no handler for the chooser, the fallback helper is shown
                                // when available; otherwise the asset is written directly as
                                // described below.
                                if (FallbackHelper.isFallbackAvailable()) {
                                    FallbackHelper.showFallback(this);
                                } else {
                                    // No activity handles the chooser, so
                                    // set the wallpaper directly.
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Raised before the write so that the
                                                // wallpaper-changed broadcast it causes produces the
                                                // success toast; an IOException clears it again and
                                                // shows the failure toast instead.
                                                wallpaperSetPending = true;
                                                // try-with-resources closes the asset stream after
                                                // setStream, whether or not it throws.
                                                try (InputStream bis = getResources().
                                                        getAssets().open(photoPath)) {
                                                    WallpaperManager.getInstance(this).setStream(bis);
                                                }
                                                Analytics.trackEventWithLabel("Photo", "Set as wallpaper", photoPath);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                            } catch (IOException ex) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                        // Ignored.
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Route for platforms before API 9 without chooser support; it uses the same
                // pending-flag handshake with the broadcast receiver.
                String photoPath = getPhotoPath(position);
                try {
                    if (photoPath != "") {
                        wallpaperSetPending = true;
                        try (InputStream bis = getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(bis);
                        }
                        Analytics.trackEventWithLabel("Photo", "Set as wallpaper", photoPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    }
                } catch (IOException ex) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Keep the caption state of the current and next item in sync.
        updateFragmentCaptions(position, captionsVisible, false);
        // At the last page position+1 is out of range, so only the current page is updated; for
        // example with 5 pages and position 4, index 5 is ignored.
        updateFragmentCaptions(position+1, captionsVisible, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
        // Stub.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPageSelected(int position) {
        // Clears the selection the pager had queued, now that a page has really been selected;
        // the caption state of the newly selected page is then set without animation.
        pager.pendingSelection = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * Simple {@link FragmentStatePagerAdapter} using the configuration
     * arrays as a source of photo files, titles and captions.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a position to the fragment last created for it. The references are weak so this map
         * does not keep destroyed fragments alive; destroyItem clears the references but leaves
         * the entries in the map.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                // Clears the reference previously stored for this position before replacing it
                // with the new one.
                WeakReference<Fragment> ref = fragmentReferences.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentReferences.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentReferences.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final Fragment getItem(int position) {
            // The three arrays are parallel, with index i describing one photo, so the titles and
            // captions arrays need at least as many entries as the files array that getCount uses.
            // Each new fragment starts with the current captionsVisible value. null is returned if
            // resources are unavailable.
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFilenames = resources.
                        getStringArray(R.array.Gallery129585_photo_files);
                String[] photoNames = resources.
                        getStringArray(R.array.Gallery129585_photo_titles);
                String[] photoCaptions = resources.
                        getStringArray(R.array.Gallery129585_photo_captions);
                if (photoFilenames != null && photoNames != null && photoCaptions != null) {
                    fragment = PhotoViewerFragment.newInstance(
                            "Gallery129585/gallery_749434_693820_129585/" + photoFilenames[position],
                            photoNames[position], photoCaptions[position], captionsVisible, imageLoader);
                }
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array, reloaded on each call; the title
            // and caption arrays are indexed by the same positions.
            return getResources()
                    .getStringArray(R.array.Gallery129585_photo_files).length;
        }
    }

}
