package com.garreza.jasmine.wallpaper;

import android.app.Application;

/**
 * The app's application object; code without a context of its own reaches it through
 * getInstance().
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null, and so do calls from code that runs earlier.
        instance = this;
    }
}
