/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.ironsource.mediationsdk.ads.nativead;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class LevelPlayNativeAd {
    /** Reports a failed native ad load; the stand-in has no native ads to tell. */
    public static void e(LevelPlayNativeAd ad, IronSourceError error) {
    }
}
