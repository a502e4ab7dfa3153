/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.unity3d.ironsourceads.banner;

import com.ironsource.fm;

public final class BannerAdLoader {
    private BannerAdLoader() {
    }

    /** Loads the requested ad; the stand-in has no ads to load. */
    public static void b(fm request) {
    }
}
