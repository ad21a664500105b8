/*
 * Shows the app's bundled asset photos as a grid of square thumbnails and lets the user open one,
 * share it, or set it as wallpaper. Tapping a cell starts the content activity at that position,
 * and a long press builds a context menu whose group ids choose the action in
 * onContextItemSelected. Setting a wallpaper first checks the storage permission, keeping the
 * chosen position in pendingItemId until the permission result returns. It then either streams the
 * asset straight to WallpaperManager or copies it into the public Pictures directory and offers a
 * "set as" chooser. The wallpaperSetPending flag links each direct set to the receiver that shows
 * the success toast when the system reports a wallpaper change.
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

public class Gallery129589 extends AndromoActivity {
  /**
   * Shared by every instance; isParentReachable asks it whether the parent screen can be reached.
   */
  private static AndromoActivity.NavigationHelper reachabilityChecker = new AndromoActivity.NavigationHelper();
  protected RecyclerView.LayoutManager layoutManager;
  protected RecyclerView recyclerView;
  /**
   * Holds the request code that the rationale dialog passes on to requestPermissions;
   * onContextItemSelected sets it to 2, the code onRequestPermissionsResult handles.
   */
  int permissionRequestCode;
  PhotoAdapter adapter;
  /**
   * -1 means not yet chosen; onCreate then loads the value from the saved settings.
   */
  int viewMode = -1;
  private int selectedIndex = -1;
  /**
   * Decided once per instance from the device check, and read by the menu builder, the context
   * item handler and setPhotoAsWallpaper.
   */
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean shareEnabled = true;
  /**
   * Adapter position waiting for the storage permission, so the wallpaper can be set once the
   * grant arrives.
   */
  private int pendingItemId;
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
  /**
   * Set to true just before a direct wallpaper set and reset on failure; the receiver shows the
   * success toast only while it is true.
   */
  private boolean wallpaperSetPending = false;
  /**
   * Both values stay 0 until onCreate sizes the grid, so thumbnails must not be built before that.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;
  /**
   * 1 selects the grid layout with cell spacing; 0 or any other value selects a vertical list.
   */
  private int layoutType = 1;

  /**
   * Copies the asset at index into the public Pictures subfolder under a name no existing file
   * uses, asks the media scanner to index it, and returns its file URI, or null when the asset
   * path is empty or the copy fails.
   */
  private Uri copyPhotoToGallery(int index, boolean isWallpaper) {
    Uri result = null;
    String assetPath = getPhotoPath(index);

    if (assetPath != "") {
      Uri photoUri = Uri.parse(assetPath);
      if (photoUri != null) {
        String fileName = photoUri.getLastPathSegment();
        // The extension keeps its leading dot, so "rose.png" gives ".png".
        String fileExt = fileName.substring(fileName.lastIndexOf("."));
        // A wallpaper copy keeps the extension but is renamed, so "rose.png" is saved as
        // "wallpaper.png", or "wallpaper1.png" if that name is taken.
        if (isWallpaper) {
          if (fileName != null && !"".equals(fileName)) {
            fileExt = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          } else {
            fileName = "wallpaper";
            fileExt = ".jpg";
          }
        } else {
          if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            fileExt = ".jpg";
          }
        }

        File saveDirFile;
        // Froyo and later ask the platform for the public Pictures directory; older versions build
        // the same path under external storage by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          saveDirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Beauty Jasmine Wallpaper");
        } else {
          saveDirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Beauty Jasmine Wallpaper");
        }

        if (!saveDirFile.exists()) {
          saveDirFile.mkdirs();
        }

        String saveDirPath = saveDirFile.getAbsolutePath();
        if (saveDirPath != null) {
          saveDirPath = uniqueFileUri(saveDirPath, fileName, fileExt);
        }

        File saveFile = null;
        if (saveDirPath != null) {
          result = Uri.parse(saveDirPath);
          if (result != null) {
            saveFile = new File(result.getPath());
          }
        }
        if (saveFile != null) {
          try {
            AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(assetPath);
            copyAssetToFile(fileDescriptor, saveFile);
            // The scan broadcast adds the new file to the media store, so galleries and the
            // MediaStore query in setPhotoAsWallpaper can find it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
          } catch (IOException ie) {
            ie.printStackTrace();
            result = null;
          }
        }
      }
    }
    return result;
  }

  /**
   * Builds the asset-relative path of the full-size photo at position, or returns "" when that
   * array entry is empty; position must be within the array or indexing throws.
   */
  private String getPhotoPath(int position) {
//	@formatter:off
		String photoPath = "";
		int photoFilesArrayId = R.array.Gallery129589_photo_files;
		Resources photoResources = getResources();
		String[] photoFiles = photoResources.getStringArray(photoFilesArrayId);
		if (!"".equals(photoFiles[position])) {
			// The thumbnail path in onBindViewHolder uses the same folder with the index-files
			// array, so both arrays are read by the same adapter position.
			photoPath = "Gallery129589" + "/" + "gallery_749434_693820_129589" + "/" + photoFiles[position];
		}		
//	@formatter:on
    return photoPath;
  }

  private static String uniqueFileUri(String storageDir, String singleFileName, String fileExt) {
    String theFileName = singleFileName + fileExt;
    File theFile = new File(storageDir, theFileName);
    for (int sequence = 1; theFile.exists(); sequence++) {
      theFileName = singleFileName + sequence + fileExt;
      theFile = new File(storageDir, theFileName);
    }
    return "file://" + storageDir + File.separator + theFileName;
  }

  /**
   * Streams the asset into file through 8192-byte buffers; read and close errors are printed and
   * rethrown so copyPhotoToGallery can return null.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
    // @formatter:off
		BufferedOutputStream bufferedOutputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			byte[] inputDataBuffer = new byte[8192];
			int inputDataCount;
			bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
			bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
			// read returns -1 at end of stream; only the inputDataCount bytes filled in each pass
			// are written.
			while ((inputDataCount = bufferedInputStream.read(inputDataBuffer)) != -1) {
				bufferedOutputStream.write(inputDataBuffer, 0, inputDataCount);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the output stream flushes its buffer; without it the last partial chunk
			// would never reach the file.
			try {
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
				if (bufferedOutputStream != null) {
					bufferedOutputStream.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
				throw ie;
			}
		}
//	@formatter:on
  }

  /**
   * Sets the photo at position as wallpaper. Before Gingerbread, when no chooser is supported, the
   * asset stream goes directly to WallpaperManager. Otherwise the photo is copied to shared
   * storage, turned into a media-store content URI and handed to a "set as" chooser, with a direct
   * set as the last resort.
   */
  private void setPhotoAsWallpaper(int position) {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.isChooserSupported()) {
        if (wallpaperEnabled) {
          String assetPath = getPhotoPath(position);
          if (assetPath != "") {
            try {
              // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows a
              // successful set finds it true and shows the success toast.
              wallpaperSetPending = true;
              try (InputStream assetInputStream = getResources().getAssets().open(assetPath)) {
                WallpaperManager wpm = WallpaperManager.getInstance(this);
                wpm.setStream(assetInputStream);
              }
//	@formatter:off
							Analytics.trackEventWithLabel("Photo", "Set as wallpaper", assetPath);
							Analytics.trackEvent("Photo", "Set as wallpaper");
//	@formatter:on
            } catch (IOException ie) {
              wallpaperSetPending = false;
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
          }
        }
      } else {
        if (wallpaperEnabled) {
          String assetPath = getPhotoPath(position);
          if (assetPath != "") {
            Uri result = copyPhotoToGallery(position, wallpaperEnabled);
            // result is null when the copy failed; a missing asset path has already been ruled out
            // just above.
            if (result == null) {
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              return;
            }
            File saveFile = new File(result.getPath());
            String saveFilePath = saveFile.getAbsolutePath();
            Uri contentUri = null;
            // Looks for an existing media-store row whose DATA column matches the saved file, so a
            // file the scanner already indexed is reused and not inserted twice.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{saveFilePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
              int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
              // With no row found yet, for example because the scan has not finished, a row is
              // inserted for the file so a content URI is still available.
              if (saveFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, saveFilePath);
                contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
              }
            }
            if (cursor != null) {
              cursor.close();
            }
            if (contentUri != null) {
//	@formatter:off
							Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							setAsIntent.setDataAndType(contentUri, "image/*");
							setAsIntent.putExtra("mimeType", "image/*");
							// Read and write grants let the receiving app open the image through
							// the content URI.
							setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
//	@formatter:on

//	@formatter:off
							Analytics.trackEventWithLabel("Photo", "Set picture as", assetPath);
							Analytics.trackEvent("Photo", "Set picture as");
//	@formatter:on

              try {
                startActivity(chooserIntent);
              } catch (ActivityNotFoundException anfe) {
                if (FallbackHelper.isFallbackAvailable()) {
                  FallbackHelper.showFallback(this);
                } else {
                  // No activity handles "set as", so set the wallpaper directly from the asset.
                  try {
                    // Same direct stream path as the pre-Gingerbread branch, used when no activity
                    // can handle the chooser intent and no fallback is offered.
                    if (assetPath != "") {
                      try {
                        wallpaperSetPending = true;
                        try (InputStream assetInputStream = getResources().getAssets().open(assetPath)) {
                          WallpaperManager wpm = WallpaperManager.getInstance(this);
                          wpm.setStream(assetInputStream);
                        }
                        Analytics.trackEventWithLabel("Photo", "Set as wallpaper", assetPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                      } catch (IOException ie) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException npe) {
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

  /**
   * Balances the registration in onCreate; each create and destroy pair registers and unregisters
   * the receiver exactly once.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperChangeReceiver);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery129589_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    // The result is always false whatever the SDK level, so this screen does not handle the custom
    // window color.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return reachabilityChecker.isParentReachable(this, "material");
  }

  /**
   * Returns the array of class names
   */
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * Request code 2 is the wallpaper storage request from onContextItemSelected. A grant retries
   * the set for the saved pendingItemId, a denial does nothing, and every other code goes to the
   * superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setPhotoAsWallpaper(pendingItemId);
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Listens for wallpaper changes so a direct set started here can report success.
    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperChangeReceiver, wallpaperFilter);

    if (viewMode == -1) viewMode = SettingsHelper.getViewMode(this);

    setToolbarTitle(R.string.Gallery129589_activity_title);

    recyclerView = (RecyclerView) findViewById(R.id.recycler);

    // The grid is set up only when the layout contains the recycler view; the ad below is loaded
    // in either case.
    if (recyclerView != null) {
      // Automatically determining the columns using the device width/height and the selected thumbnail size.
      final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
      final Display display = wm.getDefaultDisplay();
      final int screenWidth = display.getWidth();
      final int screenHeight = display.getHeight();

      // Cells start at a third of the shorter screen side. For example, on a 1920x1080 landscape
      // screen thumbnailSize = min(640, 360) = 360 and columnCount = 1920 / 360 = 5.
      thumbnailSize = Math.min(screenWidth / 3, screenHeight / 3);
      columnCount = screenWidth / thumbnailSize;

      // Adds a column when integer division dropped a remainder: 5 < 5.33, so there are 6 columns,
      // and the size below becomes 1920 / 6 = 320. On a 1080x1920 portrait screen the division is
      // exact, giving 3 columns of 360.
      if (columnCount < (double) screenWidth / thumbnailSize) {
        columnCount += 1;
      }
      // Determine the size of the thumbnail again.
      thumbnailSize = screenWidth / columnCount;

      recyclerView.setHasFixedSize(true);

      switch (layoutType) {
        case 0: {
          layoutManager = new LinearLayoutManager(this);
          break;
        }
        case 1: {
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        }
        default: {
          layoutManager = new LinearLayoutManager(this);
          break;
        }
      }

      recyclerView.setLayoutManager(layoutManager);

      adapter = new PhotoAdapter(this);

      // Spacing is added only to the grid layout; the list layouts get none.
      if (layoutType == 1) {
        float cellSpacing = 4f;
        RecyclerView.ItemDecoration itemDecoration = new ItemSpacingDecoration(this, cellSpacing);
        recyclerView.addItemDecoration(itemDecoration);
      }

      recyclerView.setAdapter(adapter);
    }
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  /**
   * The context menu from ThumbnailHolder stores the adapter position as item id and the action as
   * group id: 1 sets the wallpaper, 3 shares, and 2 is consumed with no action.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    boolean processed = true;
    // Context menu items use the adapter position as their item id. NO_POSITION
    // falls through to the superclass.
    if (itemId != RecyclerView.NO_POSITION) {
      int groupId = item.getGroupId();
      switch (groupId) {
        case 1:
          if (wallpaperEnabled) {
            permissionRequestCode = 2;
            pendingItemId = itemId;
            // Without the storage permission, the request is either explained first in a dialog
            // whose OK button asks, or asked directly. The break leaves the switch, and the set
            // resumes in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String elucidation = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialogInterface, int selectedButton) {
                    switch (selectedButton) {
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery129589.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        break;
                      case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    }
                  }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(elucidation)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .create()
                    .show();
              } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
              }
              break;
            }
            setPhotoAsWallpaper(pendingItemId);
          }
          break;
        case 2:
          break;
        case 3:
          // Shares through this app's file asset provider, using the asset path as the content URI
          // path, so no copy is written to storage.
          if (shareEnabled) {
            Intent shareIntent = null;
            if (shareEnabled) {
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("image/jpeg");
              String assetPath = getPhotoPath(itemId);
              if (assetPath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garreza.jasmine.wallpaper.provider.FileAssetProvider/" +
                    assetPath));
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
              } else {
                // An empty asset path leaves no intent, so nothing is started.
                shareIntent = null;
              }
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        default:
          processed = super.onContextItemSelected(item);
          break;
      }
    } else {
      processed = super.onContextItemSelected(item);
    }
    return processed;
  }

  /**
   * This is where all the photo adapter critical methods are centered.
   */
  public final class PhotoAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private Context context = null;
    private ImageLoader imageLoader = null;

    int photoIndexArrayId = R.array.Gallery129589_photo_index_files;
    Resources resources = getResources();
    /**
     * Initialized from the outer activity's resources when the adapter is built, which onCreate
     * does after the activity's resources are available.
     */
    String[] photoFiles = resources.getStringArray(photoIndexArrayId);

    public PhotoAdapter(Context ctx) {
      this.context = ctx;
      inflater = LayoutInflater.from(ctx);
      imageLoader = ImageLoader.getInstance(ctx);
    }

    @Override
    public int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      final ThumbnailHolder viewHolder = (ThumbnailHolder) holder;
      if (viewHolder != null && viewHolder.thumbnail != null) {
        // @formatter:off
        String fileName = "Gallery129589" + "/" + "gallery_749434_693820_129589" + "/" + photoFiles[position];
				ImageLoadRequest request = new ImageLoadRequest(viewHolder.thumbnail, fileName);
        // The tag records which asset the view is waiting for. If getDrawable returns a drawable
        // at once, it is shown immediately and the tag is cleared.
        viewHolder.thumbnail.setTag(fileName);
        BitmapDrawable drawable = imageLoader.getDrawable(fileName, request);
        if (drawable != null) {
          viewHolder.thumbnail.setImageDrawable(drawable);
          viewHolder.thumbnail.setTag(null);
        }
        // @formatter:on
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
      return new ThumbnailHolder(view);
    }

    /**
     * Holds one grid cell: taps open the photo, and long presses build the action menu.
     */
    public final class ThumbnailHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;

      public ThumbnailHolder(View view) {
        super(view);
        view.setOnClickListener(this);
        // The context menu is only attached when at least one action is available, so a long press
        // with nothing to offer shows no menu.
        if (wallpaperEnabled || shareEnabled) {
          view.setOnCreateContextMenuListener(this);
        }
        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Forces each thumbnail to the square size computed in onCreate.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
      }

      @Override
      public void onClick(View view) {
        final int position = getAdapterPosition();
        try {
          // The content activity is looked up by name; if the class cannot be found, the tap does
          // nothing.
          final Class clz = Class.forName("com.garreza.jasmine.wallpaper.Gallery129589_Content");
          final Intent intent = new Intent(Gallery129589.this, clz);
          // CLEAR_TOP reuses a content activity already in the back stack, and index_position
          // tells it which photo to show.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("index_position", position);
          ActivityLauncher.launch(Gallery129589.this, intent);
        } catch (ClassNotFoundException cnf) {
        }
      }

      @Override
      public void onCreateContextMenu(ContextMenu contextMenu,
                                      View view,
                                      ContextMenu.ContextMenuInfo contextMenuInfo) {

        int position = getAdapterPosition();
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
          // Group ids 1 and 3 and the position as item id are what onContextItemSelected reads to
          // choose the action and the photo.
          contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }
    }

  }

  /**
   * Shows the success toast only for a change this screen started, then clears the flag so later
   * wallpaper changes from elsewhere stay silent.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }

}
