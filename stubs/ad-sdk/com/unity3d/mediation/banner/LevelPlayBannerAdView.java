/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.unity3d.mediation.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

/** A banner that shows nothing; a load reports loaded. */
public class LevelPlayBannerAdView extends FrameLayout {
    private LevelPlayBannerAdViewListener listener;

    public LevelPlayBannerAdView(Context context, String adUnitId) {
        super(context);
    }

    public void setAdSize(LevelPlayAdSize adSize) {
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    /**
     * Every load reports loaded and never failed, and the size and ad unit are ignored.
     */
    public void loadAd() {
        LevelPlay.post(() -> {
            if (listener != null) listener.onAdLoaded(new LevelPlayAdInfo());
        });
    }

    public void destroy() {
        listener = null;
    }
}
