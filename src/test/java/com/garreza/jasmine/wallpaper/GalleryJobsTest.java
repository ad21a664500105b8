/*
 * Runs every test once per gallery id, deriving from it the index and detail activity classes, the
 * resource arrays and the asset paths by naming convention. Helpers build each screen through
 * Robolectric and idle the main looper, long-press views to get their context menus, and read the
 * chosen intent through Screens. Tests that set a wallpaper install the media store object first.
 * They grant storage either up front or through the activity's own permission request.
 */
package com.garreza.jasmine.wallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.garreza.jasmine.wallpaper.Screens.chosen;
import static com.garreza.jasmine.wallpaper.Screens.choose;
import static com.garreza.jasmine.wallpaper.Screens.has;
import static com.garreza.jasmine.wallpaper.Screens.longPress;
import static com.garreza.jasmine.wallpaper.Screens.page;
import static com.garreza.jasmine.wallpaper.Screens.pictures;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

/** Opening, sharing, setting as wallpaper and paging each gallery's photos, from both its screens. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryJobsTest {
    /**
     * The name pattern labels each run, e.g. Gallery129585, so a failure shows which gallery
     * broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Gallery{0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][] {{"129585"}, {"129589"}});
    }

    private final String gallery;
    private final Class<? extends AppCompatActivity> index;
    private final Class<? extends AppCompatActivity> detail;
    private Application app;
    private String[] files;
    private String[] titles;
    private String[] captions;

    /**
     * Class.forName throws when an id has no matching Gallery<id> or Gallery<id>_Content class, so
     * the run fails before any test.
     */
    @SuppressWarnings("unchecked")
    public GalleryJobsTest(String gallery) throws ClassNotFoundException {
        this.gallery = gallery;
        index = (Class<? extends AppCompatActivity>) Class.forName("com.garreza.jasmine.wallpaper.Gallery" + gallery);
        detail = (Class<? extends AppCompatActivity>) Class.forName("com.garreza.jasmine.wallpaper.Gallery" + gallery + "_Content");
    }

    @Before
    public void setUp() {
        // Resources are read per test, after Robolectric has built the application.
        app = RuntimeEnvironment.getApplication();
        files = array("photo_files");
        titles = array("photo_titles");
        captions = array("photo_captions");
    }

    /**
     * For example, array("photo_files") reads Gallery129589_photo_files; an unknown name gives
     * identifier 0, and getStringArray then throws.
     */
    private String[] array(String name) {
        return app.getResources().getStringArray(
                app.getResources().getIdentifier("Gallery" + gallery + "_" + name, "array", app.getPackageName()));
    }

    private String path(int n) {
        // For gallery 129589, path(1) is Gallery129589/gallery_749434_693820_129589/ followed by
        // files[1].
        return "Gallery" + gallery + "/gallery_749434_693820_" + gallery + "/" + files[n];
    }

    private AppCompatActivity grid() {
        AppCompatActivity activity = Robolectric.buildActivity(index).setup().get();
        // Idling lets the grid's adapter lay out its cells before a test touches them.
        Screens.idle();
        return activity;
    }

    private static View cell(Activity grid, int n) {
        // findViewHolderForAdapterPosition is null for a position that is not laid out, so n must
        // be on screen or this throws NullPointerException.
        return ((RecyclerView) grid.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(n).itemView;
    }

    private AppCompatActivity detail(Integer photo) {
        Intent intent = new Intent(app, detail);
        // With no index_position extra, the detail screen opens on its first photo, as the paging
        // test asserts for position 0.
        if (photo != null) {
            intent.putExtra("index_position", photo);
        }
        AppCompatActivity activity = Robolectric.buildActivity(detail, intent).setup().get();
        Screens.idle();
        return activity;
    }

    private static PhotoViewPager pager(Activity detail) {
        return (PhotoViewPager) detail.findViewById(R.id.pager);
    }

    /** The long-press menu of the detail screen's current photo. */
    private Menu longPressPhoto(Activity detail) {
        // The page is found by its title rather than by child index, since other pages may be
        // attached to the pager too.
        return longPress(page(pager(detail), titles[pager(detail).getCurrentItem()]).findViewById(R.id.photo));
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    /** The activity asked for storage; the user grants it, and the system answers the request. */
    private void grantRequestedStorage(Activity activity) {
        // Only storage may have been requested; the grant is then fed back through
        // onRequestPermissionsResult, as the system would deliver it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        grantStorage();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
    }

    /** The "Set as" chooser offers the copy that the media store row points at. */
    private void assertSetAsOffers(Activity activity, String copy, Screens.MediaStoreStandIn mediaStore, int photo)
            throws Exception {
        File file = pictures(copy);
        assertArrayEquals(Screens.asset(path(photo)), Files.readAllBytes(file.toPath()));
        Intent setAs = chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        int row = mediaStore.paths.indexOf(file.getAbsolutePath()) + 1;
        assertEquals(Uri.parse("content://media/external/images/media/" + row), setAs.getData());
    }

    private void assertShares(Activity activity, int photo) {
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The photo is shared by its provider URI, not by a file copy, so sharing works here
        // without any storage grant.
        assertEquals(Uri.parse(Screens.PROVIDER + path(photo)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tappingAThumbnailOpensTheDetailScreenOnThatPhoto() {
        Activity grid = grid();
        cell(grid, 2).performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(detail.getName(), started.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(detail, started).setup().get();
        assertEquals(2, pager(opened).getCurrentItem());
    }

    @Test
    public void setAsWallpaperFromTheGridAsksForStorageThenOffersACopyToSetAs() throws Exception {
        Screens.MediaStoreStandIn mediaStore = Screens.MediaStoreStandIn.install();
        // With the rationale flag on, the activity shows an explanation dialog first, and its
        // positive button leads on to the permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        Activity grid = grid();
        choose(grid, longPress(cell(grid, 1)), "Set as wallpaper");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        grantRequestedStorage(grid);
        assertSetAsOffers(grid, "wallpaper.jpg", mediaStore, 1);

        // A copy that the media store has already scanned keeps its row.
        mediaStore.paths.add(pictures("wallpaper1.jpg").getAbsolutePath());
        // Storage is granted by now, so no request comes, and this copy takes the next name,
        // wallpaper1.jpg, beside the earlier wallpaper.jpg.
        choose(grid, longPress(cell(grid, 0)), "Set as wallpaper");
        assertSetAsOffers(grid, "wallpaper1.jpg", mediaStore, 0);
        // There are still two paths: the path added beforehand was reused, not inserted again.
        assertEquals(2, mediaStore.paths.size());
    }

    @Test
    public void shareFromTheGridOffersThePhotoThroughTheAssetProvider() {
        Activity grid = grid();
        choose(grid, longPress(cell(grid, 2)), "Share");
        assertShares(grid, 2);
    }

    @Test
    public void theDetailScreenPagesThroughPhotosAndTogglesCaptionsForEveryPage() throws Exception {
        // The controller is kept so the same activity can be recreated later in the test.
        ActivityController<? extends AppCompatActivity> controller =
                Robolectric.buildActivity(detail, new Intent(app, detail)).setup();
        Screens.idle();
        PhotoViewPager pager = pager(controller.get());
        assertEquals(0, pager.getCurrentItem());
        View first = page(pager, titles[0]);
        assertEquals(captions[0], ((TextView) first.findViewById(R.id.caption)).getText().toString());
        ImageView photo = (ImageView) first.findViewById(R.id.photo);
        // The first photo's drawable arrives from Glide off the main thread, so the test waits for
        // it.
        Screens.await(() -> photo.getDrawable() != null);

        pager.setCurrentItem(1);
        Screens.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(captions[1], ((TextView) page(pager, titles[1]).findViewById(R.id.caption)).getText().toString());

        // One captions toggle must hide the panel on every page the pager holds, not only the
        // current one; the check covers pages 0 to 2 around the current page 1.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        for (String title : new String[] {titles[0], titles[1], titles[2]}) {
            assertEquals(View.GONE, page(pager, title).findViewById(R.id.caption_panel).getVisibility());
        }

        // Recreating destroys and rebuilds the activity and its pages; both the current item and
        // the hidden captions must survive through saved state.
        controller.recreate();
        Screens.idle();
        pager = pager(controller.get());
        assertEquals(1, pager.getCurrentItem());
        for (String title : new String[] {titles[0], titles[1], titles[2]}) {
            assertEquals(View.GONE, page(pager, title).findViewById(R.id.caption_panel).getVisibility());
        }
        // A second toggle shows the captions again, proving that the restored state toggles from
        // hidden.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, page(pager, titles[1]).findViewById(R.id.caption_panel).getVisibility());
    }

    @Test
    public void shareFromTheDetailScreenOffersTheCurrentPhoto() {
        Activity opened = detail(1);
        // Both the options item and the photo's long-press menu must share photo 1, the page the
        // screen opened on.
        shadowOf(opened).clickMenuItem(R.id.share);
        assertShares(opened, 1);
        choose(opened, longPressPhoto(opened), "Share");
        assertShares(opened, 1);
    }

    @Test
    public void setAsWallpaperFromTheDetailScreenAsksForStorageThenOffersTheCurrentPhoto() throws Exception {
        Screens.MediaStoreStandIn mediaStore = Screens.MediaStoreStandIn.install();
        Activity opened = detail(2);
        // No storage grant exists yet, so this must ask for it before copying.
        shadowOf(opened).clickMenuItem(R.id.set_as_wallpaper);
        grantRequestedStorage(opened);
        assertSetAsOffers(opened, "wallpaper.jpg", mediaStore, 2);
        // Storage is granted now, so the long press copies at once, under the next name
        // wallpaper1.jpg.
        choose(opened, longPressPhoto(opened), "Set as wallpaper");
        assertSetAsOffers(opened, "wallpaper1.jpg", mediaStore, 2);
    }

    @Test
    public void upShowsOnlyOnTheDetailScreenAndReturnsToItsIndex() {
        int upOption = ActionBar.DISPLAY_HOME_AS_UP;
        // Masking with DISPLAY_HOME_AS_UP isolates the Up bit: it is 0 on the top-level grid and
        // set on the detail screen.
        assertEquals(0, grid().getSupportActionBar().getDisplayOptions() & upOption);
        AppCompatActivity opened = detail(0);
        assertEquals(upOption, opened.getSupportActionBar().getDisplayOptions() & upOption);
        shadowOf(opened).clickMenuItem(android.R.id.home);
        // Up starts the manifest's parent, the index screen, and finishes the detail screen.
        assertEquals(index.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        assertTrue(opened.isFinishing());
    }

    @Test
    public void aDeviceThatForbidsWallpapersOffersNoSetAsWallpaper() {
        // With wallpaper setting forbidden, the menus must leave out Set as wallpaper while
        // keeping Share and captions.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        Activity grid = grid();
        Menu gridMenu = longPress(cell(grid, 0));
        assertFalse(has(gridMenu, "Set as wallpaper"));
        assertTrue(has(gridMenu, "Share"));

        Activity opened = detail(0);
        RoboMenu options = new RoboMenu(opened);
        // The options menu is built into a fresh RoboMenu directly, so findItem shows exactly
        // which items the screen adds.
        opened.onCreateOptionsMenu(options);
        assertNull(options.findItem(R.id.set_as_wallpaper));
        assertNotNull(options.findItem(R.id.captions));
        assertFalse(has(longPressPhoto(opened), "Set as wallpaper"));
    }

    @Test
    public void withNoAppForSetAsThePickerOpensElseThePhotoIsSetDirectly() throws Exception {
        Screens.MediaStoreStandIn.install();
        grantStorage();
        // checkActivities(true) makes starting an intent that no activity resolves throw, so the
        // code must check before it launches a chooser or picker.
        shadowOf(app).checkActivities(true);

        // No picker: set directly, and the system's broadcast brings the toast.
        Activity grid = grid();
        // Storage is granted up front, so no permission prompt intervenes and the bitmap lands
        // under FLAG_SYSTEM.
        choose(grid, longPress(cell(grid, 1)), "Set as wallpaper");
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The test sends ACTION_WALLPAPER_CHANGED itself, and idling lets the receiver run and
        // show the toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Screens.idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // The device's wallpaper picker is the fallback where it has one.
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        // The filter carries CATEGORY_DEFAULT because FallbackHelper resolves with
        // MATCH_DEFAULT_ONLY, which skips activities without it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        Activity opened = detail(0);
        shadowOf(opened).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(opened).getNextStartedActivity().getAction());
        // The grid from before now finds the picker too, so its long press opens the picker
        // instead of setting the wallpaper directly.
        choose(grid, longPress(cell(grid, 0)), "Set as wallpaper");
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
    }
}
