/*
 * Shows the wallpaper photos that are bundled as app assets in a scrolling thumbnail grid, and
 * lets the user open, share or set one as wallpaper. The nested adapter builds one square
 * thumbnail per entry of a string-array resource and loads each image through the shared
 * ImageLoader. A tap opens a separate content activity at that position, and a long press offers
 * wallpaper or share actions. Setting wallpaper first needs the external-storage write permission,
 * so the chosen position is kept in a field until the permission callback returns. The flag
 * wallpaperSetPending links the direct setStream calls to the broadcast receiver, which shows a
 * success toast once the system reports a wallpaper change.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery129585 extends AndromoActivity
{
    /**
     * Static, so every instance of this activity shares one helper; it is used only by
     * isParentReachable.
     */
    private static AndromoActivity.NavigationHelper parentHelper = new AndromoActivity.NavigationHelper();
    int permissionRequestCode;
    int viewMode = -1;
    private int unusedIndex = -1;
    /**
     * Decided once per instance when it is built, from DeviceCapabilities; it controls whether the
     * wallpaper context-menu item is offered and whether setPhotoAsWallpaper does anything.
     */
    private boolean wallpaperSupported = ! DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareSupported = true;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and back to false if that
     * call fails; the receiver shows its success toast only while this is true, then clears it.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
    /**
     * Pixel edge length of each square thumbnail, computed in onCreate from the display size
     * before the adapter exists; holders read it when they are created.
     */
    private int thumbnailSize = 0;
    /**
     * Number of grid columns, derived together with thumbnailSize in onCreate.
     */
    private int spanCount = 0;
    /**
     * Keeps the position chosen in the context menu across the asynchronous permission request, so
     * onRequestPermissionsResult can act on it later.
     */
    private int pendingPosition;
    /**
     * Selects the layout manager in onCreate: 0 gives a vertical list, 1 gives a grid with
     * spacing; any other value also gives a list.
     */
    private int layoutMode = 1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    GalleryAdapter adapter;


    /**
     * Adapter whose item count and thumbnail paths come from the photo-index string array; it
     * binds each row by asking the ImageLoader for a drawable keyed by the asset path.
     */
    public final class GalleryAdapter extends RecyclerView.Adapter
    {
        private ImageLoader imageCache = null;
        private Context context;
        private final LayoutInflater inflater;

        /**
         * One grid cell; it handles both the tap that opens the full view and the long press that
         * builds the context menu.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView)
            {
                super(itemView);

                itemView.setOnClickListener(this);

                // With neither wallpaper nor sharing supported, no context menu listener is
                // attached, so a long press shows no menu.
                if (Gallery129585.this.wallpaperSupported || Gallery129585.this.shareSupported)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null)
                {
                    // Forces a square of thumbnailSize by thumbnailSize pixels, so every cell
                    // matches the column width computed in onCreate.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            /**
             * Opens the detail screen at the tapped adapter position.
             */
            @Override
            public final void onClick(View view)
            {
                int position = getAdapterPosition();

                try
                {
                    // The target activity is looked up by name at run time; if that class cannot
                    // be found, the ClassNotFoundException is caught and the tap does nothing.
                    Class contentActivityClass = Class.forName("com.garreza.jasmine.wallpaper.Gallery129585_Content");
                    Intent intent = new Intent(Gallery129585.this, contentActivityClass);
                    // CLEAR_TOP means that if an instance of the content activity is already in
                    // the back stack, the activities above it are finished instead of a second
                    // copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery129585.this, intent);
                }
                catch (ClassNotFoundException exception)
                {
                    ;
                }
            }

            /**
             * Each menu item's id is the adapter position and its group id names the action, 1 for
             * wallpaper and 3 for share; onContextItemSelected reads both back.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);


                if (Gallery129585.this.wallpaperSupported)
                {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }


                if (Gallery129585.this.shareSupported)
                {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * These initializers run before the constructor body, reading the outer activity's
         * resources, so photoFiles is filled by the time the RecyclerView asks for the item count.
         */
        int photoFilesArrayId = R.array.Gallery129585_photo_index_files;
        Resources resources = Gallery129585.this.getResources();
        String[] photoFiles = resources.getStringArray(photoFilesArrayId);

        public GalleryAdapter(Context context)
        {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageLoader.getInstance(context);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated with attachToRoot false, because the RecyclerView itself adds the view to
            // the parent.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            RecyclerView.ViewHolder viewHolder = new ThumbnailHolder(view);
            return viewHolder;
        }

        /**
         * Rebinds a recycled holder to a new position; views are reused, so the tag and drawable
         * must be reset on every bind.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null)
            {
                // Thumbnails are read from a fixed asset folder, and each entry of the string
                // array is a file name inside it.
                String assetFilePath = "Gallery129585/gallery_749434_693820_129585/" + photoFiles[position];
                ImageLoadRequest request = new ImageLoadRequest(thumbnailHolder.thumbnail, assetFilePath);
                // The tag records which asset path this view was last bound to; it is set before
                // the lookup and cleared below only if a drawable came back right away.
                thumbnailHolder.thumbnail.setTag(assetFilePath);
                BitmapDrawable bitmapDrawable = imageCache.getDrawable(assetFilePath, request);
                // A null result means the cache had no drawable ready for this path, so the
                // current image is left in place and the tag stays set.
                if (bitmapDrawable != null)
                {
                    thumbnailHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount()
        {
            // One grid cell per entry in the photo-index array; an empty array gives an empty
            // grid.
            return photoFiles.length;
        }
    }

    private Uri copyPhotoToPictures(int position, boolean wallpaper)
    {
        String assetFilePath = getPhotoPath(position);
        Uri fileUri = null;

        if (assetFilePath != "")
        {
            Uri assetFileUri = Uri.parse(assetFilePath);

            if (assetFileUri != null)
            {
                String baseFileName = assetFileUri.getLastPathSegment();
                // Takes the extension including its dot, for example ".png" from "flower.png".
                String fileExtension = baseFileName.substring(baseFileName.lastIndexOf("."));

                // The wallpaper flag decides the name: when it is true, "flower.png" is saved as
                // "wallpaper.png" (or "wallpaper1.png" and so on); otherwise the original name is
                // kept.
                if (wallpaper)
                {
                    // Name the copied file according to whether it is being copied for use as wallpaper.

                    if (baseFileName != null && ! "".equals(baseFileName))
                    {
                        fileExtension = baseFileName.substring(baseFileName.lastIndexOf("."));
                        baseFileName = "wallpaper";
                    }
                    else
                    {
                        baseFileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else
                {
                    if (baseFileName == null || "".equals(baseFileName))
                    {
                        baseFileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File folder = null;

                // From API 8 on, the platform's public Pictures directory is used; older releases
                // build the same path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Beauty Jasmine Wallpaper");
                }
                else
                {
                    folder = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Beauty Jasmine Wallpaper");
                }

                // Creates the folder and any missing parents on first use; the result of mkdirs is
                // not checked, so a failure shows up later as an IOException during the copy.
                if (! folder.exists())
                {
                    folder.mkdirs();
                }

                String fileUriString = null;
                String pathString = folder.getAbsolutePath();

                if (pathString != null)
                {
                    fileUriString = uniqueFileUri(pathString, baseFileName, fileExtension);
                }

                if (fileUriString != null)
                {
                    fileUri = Uri.parse(fileUriString);
                }

                File copiedFile = null;
                if (fileUri != null)
                {
                    copiedFile = new File(fileUri.getPath());
                }

                if (copiedFile != null)
                {
                    AssetManager assetManager = Gallery129585.this.getResources().getAssets();
                    AssetFileDescriptor assetFileDescriptor = null;

                    try
                    {
                        // openFd works only for assets that are stored uncompressed in the
                        // package; otherwise it throws IOException, which is handled below.
                        assetFileDescriptor = assetManager.openFd(assetFilePath);
                        copyStream(assetFileDescriptor, copiedFile);
                        // The scan broadcast makes the new file show up in MediaStore, which
                        // setPhotoAsWallpaper then queries by its path.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException exception)
                    {
                        exception.printStackTrace();
                        // A failed copy returns null, so callers show an error instead of handing
                        // on a file that was never written.
                        fileUri = null;
                    }
                }
            }
        }

        return fileUri;
    }

    /**
     * Maps a position to its asset path, or to an empty string when the array entry is empty; it
     * reads the photo_files array, not the photo_index_files array the adapter uses.
     */
    private String getPhotoPath(int position)
    {
        String assetFilePath = "";
        String[] photoFiles = Gallery129585.this.getResources().getStringArray(R.array.Gallery129585_photo_files);

        if (! "".equals(photoFiles[position]))
        {
            assetFilePath = "Gallery129585/gallery_749434_693820_129585/" + photoFiles[position];
        }

        return assetFilePath;
    }

    private static String uniqueFileUri(String path, String baseFileName, String fileExtension)
    {
        String tempFileName = baseFileName + fileExtension;
        int counter = 0;

        File tempFile = new File(path, tempFileName);
        while (tempFile.exists())
        {
            counter++;
            tempFileName = baseFileName + counter + fileExtension;
            tempFile = new File(path, tempFileName);
        }

        // Built by string concatenation, so path must be absolute for the result to be a usable
        // file Uri.
        return "file://" + path + File.separator + tempFileName;
    }

    /**
     * Streams an asset into a destination file through an 8 KB buffer, overwriting any existing
     * file; any IOException is printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor src, File dest) throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try
        {
            byte[] buffer = new byte[8*1024];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            // read returns -1 at end of stream; only the n bytes actually read are written, so a
            // short final chunk is not padded.
            for (int n; (n = in.read(buffer)) != -1;)
            {
                out.write(buffer, 0, n);
            }
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
            throw exception;
        }
        finally
        {
            // Closing the output stream also flushes its buffer, so the tail of the file is
            // written only here; both streams are closed whether or not the copy succeeded.
            try
            {
                if (in != null)
                {
                    in.close();
                }

                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
                throw exception;
            }
        }
    }

    /**
     * Does nothing unless wallpaper is supported, and otherwise takes one of two routes, chosen by
     * platform level and chooser support.
     */
    private void setPhotoAsWallpaper(int position)
    {
        Uri photoPictureUri = null;

        if (wallpaperSupported)
        {
            // Below API 9 and without chooser support, the asset is streamed straight into
            // WallpaperManager, with no file copy and no chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && ! FallbackHelper.isChooserSupported())
            {
                String assetFilePath = getPhotoPath(position);

                if (assetFilePath != "")
                {
                    try
                    {
                        wallpaperSetPending = true;

                        // try-with-resources closes the asset stream even if setStream throws.
                        try (InputStream istream = this.getResources().getAssets().open(assetFilePath))
                        {
                            WallpaperManager.getInstance(this).setStream(istream);
                        }

                        Analytics.trackEventWithLabel("Photo", "Set as wallpaper", assetFilePath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    }
                    catch (IOException exception)
                    {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                if (wallpaperSupported)
                {
                    String assetFilePath = getPhotoPath(position);

                    if (assetFilePath != "")
                    {
                        // wallpaperSupported is always true here, so the copy is named as a
                        // wallpaper file.
                        Uri copiedFileUri = copyPhotoToPictures(position, wallpaperSupported);
                        if (copiedFileUri == null)
                        {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper,Toast.LENGTH_LONG).show();
                            return;
                        }
                        File photo = new File(copiedFileUri.getPath());
                        String filePath = photo.getAbsolutePath();
                        // Looks up the MediaStore row whose DATA column equals the copied file's
                        // absolute path, to get a content Uri that other apps can read.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { filePath }, null);

                        if (cursor != null && cursor.moveToFirst())
                        {
                            // The content Uri is the images collection Uri with the row id
                            // appended, for example ".../images/media/42".
                            int    id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            photoPictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else if (photo.exists())
                        {
                            // When the scanner has not indexed the file yet, a row is inserted
                            // directly with just its path so a content Uri still exists.
                            ContentValues    values = new ContentValues();

                            values.put(MediaStore.Images.Media.DATA, filePath);
                            photoPictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }

                        if (cursor != null)
                        {
                            cursor.close();
                        }

                        // Without a content Uri nothing is launched and no message is shown.
                        if (photoPictureUri != null)
                        {
                            // ATTACH_DATA with an image type asks other apps to use the picture,
                            // such as a wallpaper or contact photo picker; the grant flags let the
                            // chosen app open the Uri.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(photoPictureUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the picked app start in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Analytics.trackEventWithLabel("Photo", "Set picture as", assetFilePath);
                            Analytics.trackEvent("Photo", "Set picture as");

                            try
                            {
                                startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException exception)
                            {
                                // If no app can handle the chooser, the fallback helper is used
                                // when it is available; otherwise the original asset is applied
                                // directly with setStream, as on the old-platform route.
                                if (FallbackHelper.isFallbackAvailable())
                                {
                                    FallbackHelper.showFallback(this);
                                }
                                else
                                {
                                    try
                                    {
                                        if (assetFilePath != "")
                                        {
                                            try
                                            {
                                                wallpaperSetPending = true;

                                                try (InputStream istream = this.getResources().getAssets().open(assetFilePath))
                                                {
                                                    WallpaperManager.getInstance(this).setStream(istream);
                                                }

                                                Analytics.trackEventWithLabel("Photo", "Set as wallpaper", assetFilePath);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                            }
                                            catch (IOException exception2)
                                            {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper,Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException exception2)
                                    {
                                        ;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery129585_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        // The item id is the adapter position stored when the menu was built, and the group id
        // names the action.
        int position = item.getItemId();

        if (position != RecyclerView.NO_POSITION)
        {
            switch (item.getGroupId())
            {
                case 1:  // Set photo as wallpaper.
                    if (wallpaperSupported)
                    {
                        // Request code 2 is the value that onRequestPermissionsResult matches to
                        // resume the wallpaper action.
                        permissionRequestCode = 2;
                        // Saved because the permission result arrives later, in a separate
                        // callback.
                        pendingPosition = position;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED)
                        {
                            // True when the user denied the request before without choosing not to
                            // be asked again; a dialog then explains why before asking again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.

                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int action)
                                    {
                                        switch (action)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Only the OK button requests the permission; Cancel
                                                // falls to the default branch and ends the flow with
                                                // no action.
                                                ActivityCompat.requestPermissions(Gallery129585.this,
                                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;

                                            default:
                                                ;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                                builder.setMessage(message);
                                builder.setPositiveButton(android.R.string.ok, onClickListener);
                                builder.setNegativeButton(android.R.string.cancel, onClickListener);

                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                            else
                            {
                                // No explanation needed, we can request the permission.

                                ActivityCompat.requestPermissions(this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        }
                        else
                        {
                            // Permission is already held, so the wallpaper is set at once.
                            setPhotoAsWallpaper(pendingPosition);
                        }
                    }
                    break;

                case 2:
                    break;

                // Shares through a content Uri that names the asset path under the app's
                // FileAssetProvider authority, so the receiving app reads the asset through that
                // provider rather than from a copied file.
                case 3:  // Share photo.
                    if (shareSupported)
                    {
                        Intent shareIntent = null;

                        if (shareSupported)
                        {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            // The type is always declared as JPEG, whatever the asset's extension.
                            shareIntent.setType("image/jpeg");
                            String assetFilePath = getPhotoPath(position);

                            if (assetFilePath != "")
                            {
                                Uri uri = Uri.parse("content://com.garreza.jasmine.wallpaper.provider.FileAssetProvider/"
                                        + assetFilePath);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                            else
                            {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * The order matters: the receiver is registered first, thumbnailSize and spanCount are
     * computed before the adapter is created, and the ad layout is looked up after the content
     * view is in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, filter);

        if (viewMode == -1)
        {
            viewMode = SettingsHelper.getViewMode(this);
        }

        setToolbarTitle(R.string.Gallery129585_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null)
        {
            // Uses the older Display width and height getters, which report the current
            // orientation in pixels.
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Approximate a thumbnail size based on what gives three-ish images along the portrait
            // or landscape axis.
            //
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            // First calculate the default number of grid spaces if not neatly ensconced multiples
            // of thumbnailSize.
            spanCount = display.getWidth()/thumbnailSize;
            // The comparison rounds the column count up when the width is not an exact multiple.
            // At 1080x1920, the size is min(360, 640) = 360, giving 3 columns and a final size of
            // 360. At 1920x1080, the size is 360 and 1920/360 gives 5, which is less than 5.33, so
            // there are 6 columns and the final size is 1920/6 = 320.
            if (spanCount < (double) display.getWidth()/thumbnailSize)
            {
                spanCount += 1;
            }
            // Now compute the thumbnailSize based on the span count and the width of the display.
            thumbnailSize = display.getWidth()/spanCount;

            // The grid's size does not change with its content, so RecyclerView can skip relayout
            // when items change.
            recyclerView.setHasFixedSize(true);

            // layoutMode starts at 1, and this class does not change it elsewhere, so the grid
            // branch is taken.
            switch (layoutMode)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new GalleryAdapter(this);
            // Spacing between cells is added only in grid mode.
            if (layoutMode == 1)
            {
                recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads an ad into the content-ad container found in the layout set by setContentView.
        AdLoader.loadAd(this, layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate; leaving a receiver registered after
        // the activity is destroyed makes Android report a leaked receiver.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // Matches the code 2 used in onContextItemSelected; an empty grantResults array means
            // the request was cancelled, and then nothing happens.
            case 2:  // Set as wallpaper.
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Permission was granted.
                    setPhotoAsWallpaper(pendingPosition);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        // The layout must contain the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }



    /**
     * Reacts to the system's wallpaper-changed broadcast, but reports success only for changes
     * this activity started through setStream.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Wallpaper changes started elsewhere, or through the chooser route, leave the flag
            // false, so no toast is shown for them.
            if (wallpaperSetPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully,Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
