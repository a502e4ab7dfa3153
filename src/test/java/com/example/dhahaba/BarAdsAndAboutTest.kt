/*
 * Tests MainActivity's bottom navigation with back handling, its LevelPlay banners, and the
 * interstitial schedule. It also covers the about dialog and a failing share. All timing runs on
 * the main looper's clock: launch() drives the controller to resumed and drains the looper.
 * after() moves the clock forward so delayed posts fire without real waiting. The controller is
 * kept as a field so one test can pause and resume the same activity.
 */
package com.example.dhahaba

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.category.CategoryFragment
import app.category.ContentType
import app.category.QuizFragment
import app.main.LevelPlayAdListener
import app.main.WebViewFragment
import app.ui.ViewClickListener
import com.google.android.material.datepicker.m_2
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BarAdsAndAboutTest {
    @Before fun online() = goOnline()

    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private fun launch(): MainActivity = controller.setup().get().also { idle() }
    private fun shown(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.content_frame)
    /**
     * idleFor advances the looper clock and runs every message due within that span.
     */
    private fun after(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Each tab opens a fragment described by its arguments: a content type with fixed tag ids or a
     * project id, or the quiz. Back walks the screens in reverse with the bar following, and the
     * docs tab clears the back stack.
     */
    @Test fun tabsOpenTheirScreensAndTheBarFollowsBack() {
        val a = launch()
        assertEquals(R.id.nav_docs, a.bottomNav.selectedItemId)
        val expected = mapOf(
            R.id.nav_exams to "quiz", R.id.nav_videos to "DIRECT_POSTS 2/1",
            R.id.nav_preparatory to "TAGS_THEN_POSTS 1", R.id.nav_secondary to "TAGS_THEN_POSTS 3")
        // mapOf keeps insertion order, so the tabs are clicked exams, videos, preparatory,
        // secondary.
        for ((tab, screen) in expected) {
            a.findViewById<View>(tab).performClick(); idle()
            val f = shown(a)
            val args = f?.arguments
            // The !! makes the test fail if a non-quiz screen has no arguments.
            val opened = if (f is QuizFragment) "quiz" else (args!!.getSerializable("content_type") as ContentType).let {
                if (it == ContentType.DIRECT_POSTS) "$it ${args.getInt("fixed_tag_project")}/${args.getInt("fixed_tag_id")}" else "$it ${args.getInt("project_id")}"
            }
            assertEquals(screen, opened)
            assertEquals(tab, a.bottomNav.selectedItemId)
        }
        a.onBackPressed(); idle()
        assertTrue(shown(a) is CategoryFragment)
        assertEquals(R.id.nav_preparatory, a.bottomNav.selectedItemId)
        // Two more backs pass the videos screen and land on the quiz.
        a.onBackPressed(); a.onBackPressed(); idle()
        assertTrue(shown(a) is QuizFragment)
        assertEquals(R.id.nav_exams, a.bottomNav.selectedItemId)
        a.findViewById<View>(R.id.nav_docs).performClick(); idle()
        assertTrue(shown(a) is WebViewFragment)
        assertEquals(0, a.supportFragmentManager.backStackEntryCount)
        assertEquals(R.id.nav_docs, a.bottomNav.selectedItemId)
    }

    @Test fun bannersLoadAndAFailedOneHides() {
        val a = launch()
        for (container in listOf(a.topBannerContainer, a.bottomBannerContainer)) {
            assertTrue(container.getChildAt(0) is LevelPlayBannerAdView)
            assertEquals(View.VISIBLE, container.visibility)
        }
        // A listener built with 0 hides only the bottom container; one built with 2 hides the top
        // one.
        LevelPlayAdListener(a, 0).onAdLoadFailed(LevelPlayAdError())
        assertEquals(View.GONE, a.bottomBannerContainer.visibility)
        assertEquals(View.VISIBLE, a.topBannerContainer.visibility)
        LevelPlayAdListener(a, 2).onAdLoadFailed(LevelPlayAdError())
        assertEquals(View.GONE, a.topBannerContainer.visibility)
        // Reloading the bottom banner shows its container again.
        a.bottomBannerAd!!.loadAd(); idle()
        assertEquals(View.VISIBLE, a.bottomBannerContainer.visibility)
    }

    /**
     * The first interstitial shows 60 s after launch. Its close resets startTimeMillis to that
     * moment, and the next one is due 180 s after the close.
     */
    @Test fun interstitialAfter60sThenEvery180sFromTheClose() {
        val a = launch()
        assertTrue(a.interstitialAd!!.isAdReady())
        val launchedAt = a.startTimeMillis
        after(59)
        assertFalse(a.extendedInterval)
        after(1)
        assertTrue(a.extendedInterval)
        val closedAt = a.startTimeMillis
        // The show and close happen within one looper step here, so the close time is exactly
        // launch plus 60000 ms.
        assertEquals(launchedAt + 60_000, closedAt)
        after(179)
        assertEquals(closedAt, a.startTimeMillis)
        after(1)
        assertEquals(closedAt + 180_000, a.startTimeMillis)
    }

    /**
     * A failed interstitial load clears interstitialAd and reloads 30 s later. The clock runs 30 s
     * to the reload, then 45 s to the second failure, 60 s to the check, and 65 s to the show.
     */
    @Test fun failedLoadsAreRetried() {
        val a = launch()
        LevelPlayAdListener(a, 1).onAdLoadFailed(LevelPlayAdError())
        after(29)
        assertEquals(null, a.interstitialAd)
        after(1)
        assertTrue(a.interstitialAd!!.isAdReady())
        // Not ready when 60 s have passed: a new load, and another look 5 s later.
        after(15)
        LevelPlayAdListener(a, 1).onAdLoadFailed(LevelPlayAdError())
        after(15)
        assertFalse(a.extendedInterval)
        after(5)
        assertTrue(a.extendedInterval)
    }

    @Test fun nothingIsScheduledWhilePaused() {
        val a = launch()
        // A check is queued while the activity is running, and pausing removes it.
        assertTrue(a.handler.hasMessages(0))
        controller.pause()
        assertFalse(a.handler.hasMessages(0))
        after(200)
        assertFalse(a.extendedInterval)
        // Back in front, the overdue check runs at once.
        controller.resume(); idle()
        assertTrue(a.extendedInterval)
    }

    @Test fun aboutDialogOpensAndCloses() {
        val a = launch()
        assertTrue(shadowOf(a).clickMenuItem(R.id.about))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("Version 1.0.1"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertFalse(dialog.isShowing)
        // A kind past 4 hands the click on and returns.
        ViewClickListener(5, m_2()).onClick(a.bottomNav)
    }

    /**
     * checkActivities(true) makes startActivity throw when nothing resolves the intent, so sharing
     * fails and a toast says so.
     */
    @Test fun shareAppFailureSaysSo() {
        val a = launch()
        shadowOf(a.application).checkActivities(true)
        assertTrue(shadowOf(a).clickMenuItem(R.id.share_app))
        idle()
        assertEquals("Could not initiate sharing.", ShadowToast.getTextOfLatestToast())
    }
}
