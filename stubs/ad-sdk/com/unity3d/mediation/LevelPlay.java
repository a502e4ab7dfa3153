/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class LevelPlay {
    private LevelPlay() {
    }

    /** Always reports success, on the main thread, as the SDK's callbacks arrive. */
    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        // Success always comes in this stub; LevelPlay itself can call onInitFailed.
        post(() -> listener.onInitSuccess(new LevelPlayConfiguration()));
    }

    /** Runs an SDK callback later on the main thread. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
