/*
 * Handles the rewarded-ad callbacks for one PostDetailFragment and keeps that fragment's shared ad
 * state in step: the fragment sets pendingReward and starts loads, and these callbacks read and
 * reset pendingReward, adDisplayed, adLoading and rewardedAd. onAdDisplayed marks the ad as shown,
 * onAdRewarded carries out the share or download and clears the action, and onAdClosed clears what
 * is left, drops the spent ad and asks the fragment for a new one. Load results only clear the
 * loading flag, so a later call can start another load.
 */
package app.category

import android.Manifest
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

class PostDetailAdListener(private val fragment: PostDetailFragment) : LevelPlayRewardedAdListener {

    override fun onAdInfoChanged(info: LevelPlayAdInfo) {
        super.onAdInfoChanged(info)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        // The toast appears only when the ad was shown and its action was never consumed;
        // onAdRewarded sets pendingReward to NONE, so once a reward has run this check fails.
        if (fragment.pendingReward != RewardAction.NONE && fragment.adDisplayed) {
            Toast.makeText(fragment.context, "Reward cancelled.", Toast.LENGTH_SHORT).show()
        }
        fragment.pendingReward = RewardAction.NONE
        fragment.adDisplayed = false

        // A closed ad is not reused: its listener is detached and the reference dropped, so
        // ensureRewardedAd builds a new ad with a new listener and loads it.
        fragment.rewardedAd?.setListener(null)
        fragment.rewardedAd = null

        fragment.ensureRewardedAd()
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        if (fragment.pendingReward != RewardAction.NONE) {
            Toast.makeText(fragment.context, "Failed to show ad.", Toast.LENGTH_SHORT).show()
        }
        fragment.pendingReward = RewardAction.NONE
        // loadRewardedAd does nothing while adLoading is set or the ad still reports ready.
        fragment.loadRewardedAd()
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        fragment.adDisplayed = true
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // No retry is started here; clearing the flag lets a later showRewardedAd or
        // ensureRewardedAd start a new load.
        fragment.adLoading = false
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        fragment.adLoading = false
    }

    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        when (fragment.pendingReward) {
            RewardAction.DOWNLOAD -> {
                // API 23 to 28 needs WRITE_EXTERNAL_STORAGE for savePdf's direct file write, while
                // API 29 and up write through MediaStore, so the PDF is made at once there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                            fragment.generatePdf()
                        } else {
                            // The permission result goes to the fragment's registered callback,
                            // not back to this listener.
                            fragment.storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                    } else {
                        fragment.generatePdf()
                    }
                }
            }
            RewardAction.SHARE -> {
                // With a null post nothing is shared, but the action is still cleared below.
                fragment.post?.let { post ->
                    val jina = post.jina ?: "Check out this post"
                    val shareText = """
                ${jina}
                
                ${post.utangulizi ?: "Shared from Studyhub App"}
                
                Read more on the Studyhub app:
                https://play.google.com/store/apps/details?id=com.example.studyhub
            """.trimIndent()

                    val sendIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, post.jina)
                        putExtra(Intent.EXTRA_TEXT, shareText)
                    }
                    val shareIntent = Intent.createChooser(sendIntent, "Share Post Via")
                    fragment.startActivity(shareIntent)
                }
            }
            RewardAction.NONE -> {
            }
        }
        // Reset after every branch, so a repeated reward callback cannot run the action twice and
        // onAdClosed shows no cancel toast.
        fragment.pendingReward = RewardAction.NONE
    }
}
