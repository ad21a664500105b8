// Stand-in for the ad network's ad kinds (see AdLoader): only the one the app names.
package com.garreza.jasmine.wallpaper.ads;

public enum AdSpecs {
    CONTENT
}
