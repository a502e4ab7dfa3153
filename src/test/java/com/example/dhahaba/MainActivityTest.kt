/*
 * Checks MainActivity's startup state, including the API base URL taken from a system property and
 * the start page loaded from assets into the WebViewFragment. It also covers back handling through
 * web history and then the back stack, the night mode toggle and the share chooser. The default
 * night mode is process-wide in AppCompatDelegate, so @After resets it, or the next test would
 * start in the toggled mode.
 */
package com.example.dhahaba

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import app.main.WebViewFragment
import app.network.api.ApiHolder
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before fun online() = goOnline()

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The !! fails when the fragment's WebView is null.
     */
    private fun webView(a: MainActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.content_frame) as WebViewFragment).webView!!

    @After fun resetNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    @Test fun startsWithToolbarBottomBarAndStartPage() {
        val a = launch(); idle()
        assertTrue(a.application is MyApplication)
        // The Retrofit base URL must equal what SampleServerListener published.
        assertEquals(System.getProperty("api.base.url"), ApiHolder.retrofit.baseUrl().toString())
        assertEquals("Vyakula vya vitamini", a.findViewById<MaterialToolbar>(R.id.toolbar).title)
        assertEquals(5, a.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.size())
        assertEquals("file:///android_asset/html/index.html", shadowOf(webView(a)).lastLoadedUrl)
        assertTrue(a.assets.open("html/index.html").bufferedReader().readText().contains("<h1>"))
    }

    /**
     * Back first goes back in the WebView when its history allows it, then pops the fragment back
     * stack. With nothing left to pop, the activity stays open.
     */
    @Test fun backWalksWebHistoryThenBackStack() {
        val a = launch(); idle()
        val web: WebView = webView(a)
        shadowOf(web).pushEntryToHistory("file:///android_asset/html/index.html")
        shadowOf(web).pushEntryToHistory("file:///android_asset/html/index.html#more")
        a.onBackPressed()
        // Two history entries let the view go back, so back must go there before the back stack.
        assertEquals(1, shadowOf(web).goBackInvocations)
        a.addFragment(Fragment(), "extra", true); idle()
        a.onBackPressed(); idle()
        assertEquals(0, a.supportFragmentManager.backStackEntryCount)
        assertFalse(a.isFinishing)
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.content_frame) is WebViewFragment)
    }

    @Test fun nightModeItemTogglesNightAndDay() {
        val a = launch(); idle()
        shadowOf(a).clickMenuItem(R.id.night_mode)
        // From the follow-system default, the first press picks night off; each press after that
        // flips it.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        shadowOf(a).clickMenuItem(R.id.night_mode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        shadowOf(a).clickMenuItem(R.id.night_mode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test fun shareAppOpensChooser() {
        val a = launch(); idle()
        assertTrue(shadowOf(a).clickMenuItem(R.id.share_app))
        // nextStartedActivity returns and removes the earliest started intent.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The send intent travels inside the chooser as its EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com"))
    }
}
