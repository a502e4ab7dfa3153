package com.example.dhahaba

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ironsource.mediationsdk.IronSource
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd

import theme.ThemeManager
import app.category.CategoryFragment
import app.category.ContentType
import app.category.QuizFragment
import app.main.ActivityTask
import app.main.LevelPlayAdListener
import app.main.WebViewFragment
import app.ui.ViewClickListener

/**
 * The main entry point of the application. This single activity hosts fragments,
 * such as the WebViewFragment, to display content. It also manages navigation
 * and displays advertisements.
 */
class MainActivity : AppCompatActivity() {

    var interstitialAd: LevelPlayInterstitialAd? = null
    private val webViewFragment: Lazy<WebViewFragment> = lazy { WebViewFragment() }
    val themeManager: Lazy<ThemeManager> = lazy { ThemeManager() }

    val mainTag = "MainActivity"
    val interstitialTag = "InterstitialLogic"
    var startTimeMillis: Long = 0L
    var adsInitialized = false
    var interstitialLoading = false
    var extendedInterval = false
    val handler = Handler(Looper.getMainLooper())

    private lateinit var toolbar: MaterialToolbar
    lateinit var bottomNav: BottomNavigationView
    private lateinit var contentFrame: FrameLayout
    lateinit var topBannerContainer: FrameLayout
    lateinit var bottomBannerContainer: FrameLayout
    var topBannerAd: LevelPlayBannerAdView? = null
    var bottomBannerAd: LevelPlayBannerAdView? = null

    /**
     * Handles the back press event. If the current fragment is a WebViewFragment,
     * it will first attempt to navigate back within its history. Otherwise the
     * fragment back stack is popped, or the default back press behavior is executed.
     */
    override fun onBackPressed() {
        // Check if the current fragment is a WebViewFragment and can navigate back within its WebView history
        val currentFragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        // WebView history takes the back press before the fragment back stack, so in-page
        // navigation is undone first.
        if (currentFragment is WebViewFragment) {
            val webView = currentFragment.webView
            val logTag = currentFragment.logTag
            if (webView != null && webView.canGoBack()) {
                Log.d(logTag, "handleBackPressed: Going back in WebView history")
                webView.goBack()
                return // Consume the back press event
            }
            Log.d(logTag, "handleBackPressed: WebView cannot go back or not initialized.")
        }

        if (supportFragmentManager.backStackEntryCount > 0) {
            try {
                // Try to pop the fragment first
                supportFragmentManager.popBackStack()

                // popBackStack is asynchronous, so the menu refresh is posted to run after the pop
                // has been applied.
                findViewById<View>(android.R.id.content).post {
                    // Refresh the menu for the fragment now shown
                    invalidateOptionsMenu()
                }
                return // Consume the back press event
            } catch (e: IllegalStateException) {
                // Fallback: If state is already saved or another IllegalStateException occurs
                super.onBackPressed()
                return
            }
        }

        // If no specific backstack entry was handled within the fragment, perform the default back press.
        super.onBackPressed()
    }



    /**
     * Sets up the views, navigation and ads, and opens the start page on a fresh launch.
     * @param savedInstanceState If the activity is being re-initialized after previously
     * being shut down then this Bundle contains the data it most recently supplied in
     * onSaveInstanceState(Bundle). Otherwise, it's null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The first interstitial interval is measured from this launch time; each ad close
        // restarts the timer, so later intervals run from the last close.
        startTimeMillis = System.currentTimeMillis()

        toolbar = findViewById(R.id.toolbar)
        bottomNav = findViewById(R.id.bottom_navigation)
        contentFrame = findViewById(R.id.content_frame)
        topBannerContainer = findViewById(R.id.topBannerContainer)
        bottomBannerContainer = findViewById(R.id.bottomBannerContainer)

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        setupBottomNav()
        // The bar follows the screen shown (ActivityTask action 2), also after Back; posted, so it
        // runs after the transaction that resumed the screen.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                bottomNav.post(ActivityTask(this@MainActivity, 2))
            }
        }, false)

        // Until onInitSuccess sets adsInitialized, no ad is loaded or scheduled, and onResume
        // tries to initialize again.
        // LevelPlayAdListener's init success runs ActivityTask action 0: both banners and the
        // interstitial load.
        LevelPlay.init(this, LevelPlayInitRequest.Builder("YOUR_LEVELPLAY_APP_KEY").build(), LevelPlayAdListener(this, 1))

        // Only a fresh launch opens the start page. After recreation, the fragment manager
        // restores the fragment that was shown.
        if (savedInstanceState == null) {
            showWebPage("file:///android_asset/html/index.html")
        }
    }

    /** Inflates the menu resource file. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /** Cleans up the Handler and destroys the ad instances to prevent memory leaks. */
    override fun onDestroy() {
        // Drops pending scheduleAdCheck runs so none fires after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        topBannerAd?.destroy()
        bottomBannerAd?.destroy()
        interstitialAd = null
        super.onDestroy()
    }

    /**
     * Handles clicks on options menu items, specifically for switching themes and sharing the app.
     * @param item The menu item that was selected.
     * @return True if the event was handled, false otherwise.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.night_mode -> {
            // Makes sure the theme helper has been created
            themeManager.value
            when (AppCompatDelegate.getDefaultNightMode()) {
                // Any mode other than NO or YES, such as following the system, switches to NO.
                // setDefaultNightMode recreates started activities.
                AppCompatDelegate.MODE_NIGHT_NO -> { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES); true }
                AppCompatDelegate.MODE_NIGHT_YES -> { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); true }
                else -> { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); true }
            }
        }
        R.id.about -> {
            ViewClickListener(3, this).onClick(toolbar)
            true
        }
        R.id.share_app -> {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, "Check out this amazing app:\nhttps://play.google.com/store/apps/details?id=com.example.vyakulavyavitamini")
                    putExtra(Intent.EXTRA_SUBJECT, "Vyakula vya vitamini")
                }
                // The item counts as handled even when the chooser cannot be opened; the failure
                // is reported only by a toast.
                startActivity(Intent.createChooser(shareIntent, "Share App Link via"))
                true
            } catch (e: Exception) {
                runOnUiThread(ActivityTask(this, 1))
                true
            }
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Pauses the IronSource SDK and the handler to conserve resources when the app is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
        // Pending ad checks stop while paused, so no interstitial is shown in the background.
        // onResume reschedules from the elapsed time.
        handler.removeCallbacksAndMessages(null)
    }

    /** Resumes the IronSource SDK and reloads/reschedules ads if they were initialized, otherwise initializes LevelPlay again. */
    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
        if (adsInitialized) {
            topBannerAd?.loadAd()
            bottomBannerAd?.loadAd()
            scheduleAdCheck()
        } else {
            LevelPlay.init(this, LevelPlayInitRequest.Builder("YOUR_LEVELPLAY_APP_KEY").build(), LevelPlayAdListener(this, 1))
        }
    }

    /** Clears the fragment back stack. */
    fun clearBackStack() {
        try {
            if (supportFragmentManager.backStackEntryCount > 0) {
                val firstEntry = supportFragmentManager.getBackStackEntryAt(0)
                // Popping to the first entry inclusively empties the whole stack. If state is
                // already saved, the failure is logged and the stack is left as it is.
                supportFragmentManager.popBackStack(firstEntry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } catch (e: IllegalStateException) {
            Log.w(mainTag, "Error clearing back stack", e)
        }
    }

    /**
     * Creates and loads a new interstitial ad. If an ad instance already exists or is loading, it does nothing.
     */
    fun loadInterstitialAd() {
        // At most one interstitial instance exists or loads at a time. After a failure or a close
        // the field is null again, so a new one can be built.
        if (adsInitialized && !"YOUR_INTERSTITIAL_AD_UNIT_ID".isBlank() && !isFinishing && !interstitialLoading && interstitialAd == null) {
            Log.i(interstitialTag, "Creating new interstitial ad instance.")
            interstitialAd = LevelPlayInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID").apply {
                setListener(LevelPlayAdListener(this@MainActivity, 1))
            }
            if (interstitialAd != null && !interstitialAd!!.isAdReady() && !interstitialLoading) {
                Log.i(interstitialTag, "Requesting to load the new interstitial ad.")
                // Set before loadAd so a call arriving before the callback does not request a
                // second load.
                interstitialLoading = true
                interstitialAd?.loadAd()
            }
        }
    }

    fun showWebPage(url: String) {
        // Clearing first means Back from the new page cannot return to fragments of an earlier
        // page.
        clearBackStack() // Clears old fragments before showing a new web page.
        val webViewFragment = WebViewFragment()
        val args = Bundle()
        args.putString("docs_selected_url", url)
        webViewFragment.arguments = args
        Log.d("WebViewFragment", "Creating new instance for URL: $url")
        // Kept off the back stack: once WebView history runs out, Back from this page falls to the
        // default behaviour.
        addFragment(webViewFragment, "webview_fragment", false)
    }

    fun addFragment(fragment: Fragment, tag: String?, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content_frame, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag) // Add to back stack
        }
        // Lets the replace go through after onSaveInstanceState instead of throwing; the change
        // may then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss()
    }

    fun setupBottomNav() {
        // Initial check to set selected item if no fragment is loaded yet
        if (supportFragmentManager.findFragmentById(R.id.content_frame) == null && supportFragmentManager.backStackEntryCount == 0
        ) {
            // Set only when nothing is shown, so a restored selection is not overwritten. It is set
            // before the listener, so it opens nothing.
            bottomNav.selectedItemId = R.id.nav_videos
        }
        // Selecting a tab opens its screen: the reverse of ActivityTask action 2's mapping.
        bottomNav.setOnItemSelectedListener { item -> openTab(item.itemId); true }
    }

    private fun openTab(itemId: Int) {
        fun category(type: ContentType, vararg ints: Pair<String, Int>) = CategoryFragment().apply {
            arguments = Bundle().apply { putSerializable("content_type", type); ints.forEach { putInt(it.first, it.second) } }
        }
        when (itemId) {
            R.id.nav_docs -> showWebPage("file:///android_asset/html/index.html")
            R.id.nav_exams -> addFragment(QuizFragment(), "quiz", true)
            R.id.nav_videos -> addFragment(category(ContentType.DIRECT_POSTS, "fixed_tag_id" to 1, "fixed_tag_project" to 2), "videos", true)
            R.id.nav_preparatory -> addFragment(category(ContentType.TAGS_THEN_POSTS, "project_id" to 1), "preparatory", true)
            R.id.nav_secondary -> addFragment(category(ContentType.TAGS_THEN_POSTS, "project_id" to 3), "secondary", true)
        }
    }

    /**
     * Schedules a periodic check to see if and when an interstitial ad should be shown.
     */
    fun scheduleAdCheck() {
        if (!adsInitialized || isFinishing) { return }
        // Leaves only one pending check at a time, since this handler carries nothing else.
        handler.removeCallbacksAndMessages(null)
        // With a 60 s target and 45 s elapsed, the next check runs in 15 s. Once an ad is shown,
        // nothing is rescheduled here; onAdClosed schedules the next check.
        val targetInterval = if (extendedInterval) 180000L else 60000L
        val elapsed = System.currentTimeMillis() - startTimeMillis
        Log.d(interstitialTag, "Checking ad timer. Target: ${targetInterval/1000}s. Elapsed: ${elapsed/1000}s.")
        if (elapsed >= targetInterval) {
            if (interstitialAd?.isAdReady() == true) {
                Log.i(interstitialTag, "Time threshold met and ad is ready. Showing ad.")
                interstitialAd?.showAd(this@MainActivity)
            } else {
                Log.w(interstitialTag, "Time threshold met but ad not ready. Retrying in 5s.")
                loadInterstitialAd()
                // Retries every 5 s until an ad is ready.
                handler.postDelayed(ActivityTask(this, 3), 5000)
            }
        } else {
            val timeToWait = targetInterval - elapsed
            Log.d(interstitialTag, "Not enough time passed. Scheduling next check in ${timeToWait/1000}s.")
            handler.postDelayed(ActivityTask(this, 4), timeToWait)
        }
    }
}
