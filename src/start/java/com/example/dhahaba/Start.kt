/*
 * Drives the real launcher activity in Robolectric against a local content server, replays taps by
 * visible text, and reports the screen that results. Each step is followed by settle, so posted
 * work and network replies land before the next lookup. The last window in the list is the one
 * captured.
 */
package com.example.dhahaba

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ContentServer
import stubs.connectInternet
import java.io.File

/**
 * Not a test (its name matches no surefire pattern): starts the app as Android would, with the
 * content stand-in on loopback, taps the texts given in -Dtap (comma separated), then prints the
 * visible screen and writes target/screen.png.  mvn -q test-compile exec:exec@run -Dtap=Exams
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    companion object {
        @JvmStatic @BeforeClass fun startServer() {
            // Set in @BeforeClass so the property exists before any activity is created.
            System.setProperty("api.base.url", ContentServer(File("stubs/content/sample.json")).baseUrl)
        }
    }

    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Connectivity is set up before the activity is built.
        connectInternet(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass throws ClassCastException unless the launcher activity is a MainActivity,
        // which windows() requires.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(MainActivity::class.java)
        val activity = Robolectric.buildActivity(activityClass, Intent(launch)).setup().get()
        settle()
        // -Dtap=" Exams , ,Home" yields ["Exams", "Home"]: parts are trimmed and empty ones
        // dropped, and with no property there are no taps.
        for (step in System.getProperty("tap", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> tap \"$step\"")
            val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
            val menuItem = (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title.toString() == step }
            // A visible view showing that exact text takes precedence over a toolbar menu item
            // with the same title.
            val view = windows(activity).firstNotNullOfOrNull { find(it, step) }
            when {
                // Climbs from the matched view to the nearest clickable one, itself or an
                // ancestor, so a label inside a row clicks the row.
                view != null -> generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
                menuItem != null -> shadowOf(activity).clickMenuItem(menuItem.itemId)
                else -> println("  (nothing shows \"$step\")")
            }
            settle()
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        println("=== ${activity.supportActionBar?.title} ===")
        windows(activity).forEach { dump(it, 0) }
        val root = windows(activity).last()
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png")
    }

    /** Runs the main looper until background work has had time to finish. */
    private fun settle() = repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }

    /**
     * The latest dialog counts only while it is showing, and it comes last, so the screenshot
     * shows it when present.
     */
    private fun windows(activity: MainActivity): List<View> =
        listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)

    private fun find(v: View, text: String): View? {
        // A hidden view ends the search of its whole subtree, so children of hidden groups are
        // never matched.
        if (v.visibility != View.VISIBLE) return null
        if ((v as? TextView)?.text?.toString() == text) return v
        return (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        // Ids without a resource entry make getResourceEntryName throw; runCatching turns those
        // into an empty name.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        // Empty TextView text falls through to a WebView's URL in angle brackets, and otherwise to
        // nothing.
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: (v as? WebView)?.url?.let { " <$it>" } ?: ""
        // Views with neither id nor text are not printed, but their children still are.
        if (id.isNotEmpty() || text.isNotEmpty()) println("  ".repeat(depth) + v.javaClass.simpleName + (if (id.isEmpty()) "" else " #$id") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
