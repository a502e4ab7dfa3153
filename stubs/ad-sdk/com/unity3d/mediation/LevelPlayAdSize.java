/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.unity3d.mediation;

import android.content.Context;

public final class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize();

    private LevelPlayAdSize() {
    }

    /**
     * Sizeless in this stub; LevelPlay fits an adaptive size to the screen width.
     */
    public static LevelPlayAdSize createAdaptiveAdSize(Context context) {
        return new LevelPlayAdSize();
    }
}
