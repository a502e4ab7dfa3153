/*
 * Runs one job on a MainActivity, picked by the integer action given at construction. Action 0
 * rebuilds the top and bottom LevelPlay banners and then starts interstitial loading and the ad
 * check. Action 2 sets the bottom navigation selection to match the fragment in
 * R.id.content_frame. LevelPlayAdListener posts action 0 after SDK init and action 5 as its
 * delayed interstitial retry.
 */
package app.main

import android.widget.FrameLayout
import android.widget.Toast
import app.category.CategoryFragment
import app.category.ContentType
import app.category.PostDetailFragment
import app.category.QuizFragment
import app.category.QuizSummaryFragment
import com.example.dhahaba.MainActivity
import com.example.dhahaba.R
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import android.os.Bundle

class ActivityTask(
    private val activity: MainActivity,
    private val action: Int
) : Runnable {
    override fun run() {
        when (this.action) {
            0 -> {
                // Nothing in action 0 runs once the activity is finishing or destroyed.
                if (!this.activity.isFinishing && !this.activity.isDestroyed) {
                    if ((this.activity.adsInitialized) && !"ril0461ybr1dzr2f".isBlank() && !this.activity.isFinishing && !this.activity.isDestroyed) {
                        // Any earlier banner is destroyed and its container emptied first, so
                        // running action 0 again replaces the view instead of stacking a second
                        // one.
                        activity.topBannerAd?.destroy()
                        activity.topBannerContainer.removeAllViews()
                        val topLevelPlayBannerAdView = LevelPlayBannerAdView(this.activity, "ril0461ybr1dzr2f")
                        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                        val adaptiveBannerAdSize = LevelPlayAdSize.createAdaptiveAdSize(this.activity)
                        // createAdaptiveAdSize may return null, and then the fixed BANNER size is
                        // used.
                        topLevelPlayBannerAdView.setAdSize(adaptiveBannerAdSize ?: LevelPlayAdSize.BANNER)
                        // Variant 2 falls into LevelPlayAdListener's else branch, which shows or
                        // hides topBannerContainer on load or failure. Variant 0, used for the
                        // bottom banner, toggles bottomBannerContainer instead.
                        topLevelPlayBannerAdView.setBannerListener(LevelPlayAdListener(this.activity, 2))
                        this.activity.topBannerAd = topLevelPlayBannerAdView
                        this.activity.topBannerContainer.addView(topLevelPlayBannerAdView, layoutParams)
                        // The view is stored on the activity and attached before loadAd, so the
                        // listener's visibility change applies to a container that already holds
                        // it.
                        activity.topBannerAd?.loadAd()
                    }
                    if ((this.activity.adsInitialized) && !"b7t1bmld7pnqtiim".isBlank() && !this.activity.isFinishing && !this.activity.isDestroyed) {
                        activity.bottomBannerAd?.destroy()
                        activity.bottomBannerContainer.removeAllViews()
                        val bottomBannerAdView = LevelPlayBannerAdView(this.activity, "b7t1bmld7pnqtiim")
                        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                        val adaptiveBannerAdSize = LevelPlayAdSize.createAdaptiveAdSize(this.activity)
                        bottomBannerAdView.setAdSize(adaptiveBannerAdSize ?: LevelPlayAdSize.BANNER)
                        bottomBannerAdView.setBannerListener(LevelPlayAdListener(this.activity, 0))
                        this.activity.bottomBannerAd = bottomBannerAdView
                        this.activity.bottomBannerContainer.addView(bottomBannerAdView, layoutParams)
                        activity.bottomBannerAd?.loadAd()
                    }
                    // The interstitial load and the ad check run even when both banner blocks
                    // were skipped, as long as the activity is alive.
                    this.activity.loadInterstitialAd()
                    this.activity.scheduleAdCheck()
                }
                return
            }
            1 -> {
                Toast.makeText(this.activity, "Could not initiate sharing.", Toast.LENGTH_SHORT).show()
                return
            }
            2 -> {
                if (this.activity.isFinishing || this.activity.isDestroyed) {
                    return
                }
                // executePendingTransactions throws IllegalStateException if it is called while
                // the fragment manager is already running transactions. In that case the selection
                // is left as it is.
                try {
                    // إجبار Fragment Manager على إتمام التحديثات المعلقة بشكل متزامن
                    this.activity.supportFragmentManager.executePendingTransactions()
                } catch (e: IllegalStateException) {
                    return
                }

                val currentFrag = activity.supportFragmentManager.findFragmentById(R.id.content_frame)

                // nav_docs is the fallback for any fragment not matched below, and also when the
                // frame is empty.
                var selectedId = R.id.nav_docs
                when (currentFrag) {
                    is QuizFragment, is QuizSummaryFragment -> selectedId = R.id.nav_exams
                    is CategoryFragment -> {
                        // Missing arguments are read as an empty bundle, so each int lookup
                        // returns -1 and no special case matches. For example, TAGS_THEN_POSTS
                        // with project_id 3 selects nav_secondary, while project_id 2 keeps
                        // nav_docs.
                        val args = currentFrag.arguments ?: Bundle.EMPTY
                        val contentType = args.getSerializable("content_type") as? ContentType
                        val projectId = args.getInt("project_id", -1)
                        val fixedTagId = args.getInt("fixed_tag_id", -1)
                        val fixedTagProjectId = args.getInt("fixed_tag_project", -1)

                        // All three values must match: DIRECT_POSTS with fixed_tag_id 1 and
                        // fixed_tag_project 2. Any other tag pair keeps nav_docs.
                        if (contentType == ContentType.DIRECT_POSTS && fixedTagId == 1 && fixedTagProjectId == 2) {
                            selectedId = R.id.nav_videos
                        } else if (contentType == ContentType.TAGS_THEN_POSTS) {
                            if (projectId == 1) selectedId = R.id.nav_preparatory
                            else if (projectId == 3) selectedId = R.id.nav_secondary
                        }
                    }
                    is PostDetailFragment -> {
                        // نتجاهل التغيير، ونحتفظ بالقائمة نشطة دائماً
                        selectedId = activity.bottomNav.selectedItemId
                    }
                    is WebViewFragment -> selectedId = R.id.nav_docs
                }

                if (this.activity.bottomNav.selectedItemId != selectedId) {
                    // Setting selectedItemId while a listener is attached would fire it as if the
                    // user had tapped. Clearing the listener first makes this a display-only
                    // change, and setupBottomNav runs after it.
                    this.activity.bottomNav.setOnItemSelectedListener(null)
                    this.activity.bottomNav.selectedItemId = selectedId
                    this.activity.setupBottomNav()
                }
            }
            // Actions 3 and 4 do the same thing, and the check is not rescheduled once the
            // activity is destroyed.
            3 -> {
                if (!this.activity.isDestroyed) {
                    this.activity.scheduleAdCheck()
                }
            }
            4 -> {
                if (!this.activity.isDestroyed) {
                    this.activity.scheduleAdCheck()
                }
            }
            else -> {
                if (!this.activity.isDestroyed) {
                    this.activity.loadInterstitialAd()
                }
            }
        }
    }
}
