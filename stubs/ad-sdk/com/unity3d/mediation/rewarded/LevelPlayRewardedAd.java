/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdInfo;

/** A load reports loaded; a show of a ready ad reports displayed, rewarded, then closed. */
public class LevelPlayRewardedAd {
    private LevelPlayRewardedAdListener listener;
    private boolean ready;

    public LevelPlayRewardedAd(String adUnitId) {
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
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
     * A ready show reports displayed, rewarded and closed with nothing on screen and the placement
     * ignored, and loads never fail here.
     */
    public void showAd(Activity activity, String placementName) {
        if (!ready) return;
        ready = false;
        LevelPlayAdInfo info = new LevelPlayAdInfo();
        LevelPlay.post(() -> {
            if (listener != null) listener.onAdDisplayed(info);
            if (listener != null) listener.onAdRewarded(new LevelPlayReward(), info);
            if (listener != null) listener.onAdClosed(info);
        });
    }
}
