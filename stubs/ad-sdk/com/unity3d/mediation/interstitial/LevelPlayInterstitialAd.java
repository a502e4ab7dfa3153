/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.unity3d.mediation.interstitial;

import android.app.Activity;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdInfo;

/** A load reports loaded; a show of a ready ad reports displayed, then closed. */
public class LevelPlayInterstitialAd {
    private LevelPlayInterstitialAdListener listener;
    private boolean ready;

    public LevelPlayInterstitialAd(String adUnitId) {
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        LevelPlay.post(() -> {
            ready = true;
            if (listener != null) listener.onAdLoaded(new LevelPlayAdInfo());
        });
    }

    /**
     * A ready show reports displayed then closed with nothing on screen, and loads never fail
     * here, unlike LevelPlay.
     */
    public void showAd(Activity activity) {
        if (!ready) return;
        ready = false;
        LevelPlayAdInfo info = new LevelPlayAdInfo();
        LevelPlay.post(() -> {
            if (listener != null) listener.onAdDisplayed(info);
            if (listener != null) listener.onAdClosed(info);
        });
    }
}
