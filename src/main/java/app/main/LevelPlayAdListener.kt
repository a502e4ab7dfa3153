/*
 * Receives LevelPlay init, banner and interstitial callbacks and writes the results into shared
 * MainActivity state: adsInitialized, banner container visibility, interstitialAd,
 * interstitialLoading, extendedInterval and startTimeMillis. The variant picks the target: 0 is
 * the bottom banner, 1 is the interstitial, and any other value is the top banner. Banner setup
 * and load retries are handed back to ActivityTask.
 */
package app.main

import android.util.Log
import android.view.View
import com.example.dhahaba.MainActivity
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class LevelPlayAdListener(
    private val activity: MainActivity,
    private val variant: Int
) : LevelPlayBannerAdViewListener, LevelPlayInterstitialAdListener, LevelPlayInitListener {
    override fun onAdClicked(info: LevelPlayAdInfo) {
    }

    override fun onAdDisplayed(info: LevelPlayAdInfo) {
        if (this.variant != 1) return

        Log.i(this.activity.interstitialTag, "Interstitial ad displayed.")
    }

    /**
     * Clears the loading flag and the stale instance, then asks for a new load at once. A load
     * failure waits 30 seconds instead.
     */
    override fun onAdDisplayFailed(error: LevelPlayAdError, info: LevelPlayAdInfo) {
        activity.interstitialLoading = false
        Log.e(this.activity.interstitialTag, "Ad display failed")
        activity.interstitialAd = null
        activity.loadInterstitialAd()
    }

    override fun onAdLoaded(info: LevelPlayAdInfo) {
        when (this.variant) {
            0 -> activity.bottomBannerContainer.visibility = View.VISIBLE
            1 -> {
                Log.i(this.activity.interstitialTag, "Interstitial ad loaded.")
                activity.interstitialLoading = false
            }
            else -> this.activity.topBannerContainer.visibility = View.VISIBLE
        }
    }

    /**
     * A banner that fails to load has its container hidden.
     */
    override fun onAdLoadFailed(error: LevelPlayAdError) {
        when (this.variant) {
            0 -> activity.bottomBannerContainer.visibility = View.GONE
            1 -> {
                activity.interstitialLoading = false
                // Clearing the instance lets the retry build a new one.
                activity.interstitialAd = null
                Log.e(this.activity.interstitialTag, "Ad load failed. Retrying in 30s.")
                // Action 5 reaches ActivityTask's else branch, which calls loadInterstitialAd
                // 30000 ms later unless the activity has been destroyed by then.
                activity.handler.postDelayed(ActivityTask(this.activity, 5), 30000)
            }
            else -> this.activity.topBannerContainer.visibility = View.GONE
        }
    }

    override fun onInitSuccess(configuration: LevelPlayConfiguration) {
        activity.adsInitialized = true
        // Banner creation changes views, so action 0 is posted to the UI thread.
        activity.runOnUiThread(ActivityTask(this.activity, 0))
    }

    override fun onInitFailed(error: LevelPlayInitError) {
        Log.e(activity.mainTag, "LevelPlay SDK Init Failed: ${error.errorMessage}")
        // With this flag false, ActivityTask action 0 skips both banners but still loads an
        // interstitial and schedules the check.
        activity.adsInitialized = false
    }

    override fun onAdExpanded(info: LevelPlayAdInfo) {
    }

    override fun onAdCollapsed(info: LevelPlayAdInfo) {
    }

    override fun onAdLeftApplication(info: LevelPlayAdInfo) {
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        Log.i(activity.interstitialTag, "onAdClosed: Ad cycle finished.")

        // extendedInterval becomes true on the first close and is not reset anywhere in this
        // class.
        if (!activity.extendedInterval) {
            activity.extendedInterval = true
            Log.i(activity.interstitialTag, "onAdClosed: First ad flag set. Next delay will be 180s.")
        }

        activity.startTimeMillis = System.currentTimeMillis()
        Log.i(activity.interstitialTag, "onAdClosed: Timer reset.")

        activity.interstitialAd = null
        activity.interstitialLoading = false

        activity.loadInterstitialAd()
        activity.scheduleAdCheck()
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
    }

    /**
     * This overload takes its arguments in the other order and does nothing. State is reset only
     * by the overload above.
     */
    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {

    }

}
