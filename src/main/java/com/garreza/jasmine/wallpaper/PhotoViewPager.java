package com.garreza.jasmine.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The detail screens' pager of photos.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * A selection the pager has queued; the detail screens clear it once a page is selected.
     */
    Integer pendingSelection;

    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor; the one-argument form serves creation
     * from code.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
