package com.garreza.jasmine.wallpaper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

import java.util.Arrays;

/**
 * Base of the app's screens: sets the screen's layout, applies the detail style overrides on
 * detail screens, shows the Up arrow where the screen has a parent to go up to, and reports the
 * screen to analytics.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Sets the screen's layout.
     */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    /**
     * The class names of the top-level screens, which have no parent to go up to.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * The style laid over the theme of a detail screen.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overrides are laid over the theme before super.onCreate and setContentView, so every
        // view inflated afterwards sees them.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        TypedValue background = new TypedValue();
        // The window background is replaced only when the theme resolves colorBackground;
        // otherwise the theme's own background stays.
        if (getHandleCustomWindowColor()
                && getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(background.data));
        }
        ActionBar actionBar = getSupportActionBar();
        // Without a toolbar, or with no support action bar, the Up arrow is left as the theme sets
        // it.
        if (isToolbarEnabled() && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
        Analytics.trackEventWithLabel(getActivityTypeForAnalytics(), "Open", getActivityTitleForAnalytics());
    }

    /**
     * Up goes back to the parent screen that the manifest names, closing this one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent up = getSupportParentActivityIntent();
        // No parent is named in the manifest, so Up is reported as not handled.
        if (up == null) {
            return false;
        }
        // CLEAR_TOP closes the screens above an existing parent, and SINGLE_TOP hands that parent
        // the intent rather than creating a new one.
        startActivity(up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
        return true;
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Tells whether a screen has a parent to go up to: the top-level screens have none, every
     * other screen goes up to the parent that the manifest names.
     */
    public static class NavigationHelper {
        /**
         * A screen can go up unless its class name is listed among the top-level screens. The name
         * must match getClass().getName() exactly, package included.
         */
        public boolean isParentReachable(AndromoActivity activity, String style) {
            return !Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }
}
