/*
 * Checks PostDetailFragment's rewarded actions and PDF export inside MainActivity. Share waits for
 * a loaded ad, a cancelled ad runs nothing, downloads produce a paged PDF in Downloads, and
 * storage permission results are honoured. PDFs are checked through the resolver's inserts and the
 * saved bytes.
 */
package app.category

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.example.dhahaba.MainActivity
import com.example.dhahaba.R
import com.example.dhahaba.data.model.Post
import com.example.dhahaba.idle
import com.example.dhahaba.waitFor
import com.unity3d.mediation.LevelPlayAdInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PostDetailFragmentTest {
    private lateinit var activity: MainActivity
    /**
     * picha is null, and maudhui holds two HTML paragraphs, short enough for one page.
     */
    private val post = Post("Intro: Part 1", "2024-03-01", "Utangulizi", "<p>Aya ya kwanza.</p><p>Aya ya pili.</p>", null)

    private fun open(shown: Post?, settle: Boolean = true): PostDetailFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = PostDetailFragment().apply { arguments = Bundle().apply { putParcelable("arg_post", shown) } }
        activity.addFragment(fragment, "post_detail", true)
        // Without settle, only pending transactions run and the looper is not idled, so work the
        // fragment posts on start, such as ad loading, is still pending.
        if (settle) waitFor { fragment.isResumed } else activity.supportFragmentManager.executePendingTransactions()
        return fragment
    }

    private fun savedPdf(): Pair<String, String> {
        waitFor { ShadowToast.getTextOfLatestToast() == "PDF saved to Downloads folder" }
        val insert = shadowOf(activity.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, insert.uri)
        // The fragment's bytes are read back from row 1 of Downloads.
        val uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()
        val bytes = activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // ISO-8859-1 maps each byte to one char, so the binary PDF survives as a String that the
        // regexes can search.
        return insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) to String(bytes, Charsets.ISO_8859_1)
    }

    @Test fun shareWaitsForTheAdThenOpensChooser() {
        val f = open(post, settle = false)
        val screens = activity.supportFragmentManager
        // The user leaves while the ad still loads, and comes back to a fresh ad not loaded yet.
        activity.addFragment(Fragment(), "other", true); screens.executePendingTransactions()
        idle()
        screens.popBackStackImmediate()
        f.shareButton.performClick()
        // The first tap, before the ad is ready, only shows a toast and starts nothing.
        assertEquals("Loading reward... Please wait.", ShadowToast.getTextOfLatestToast())
        waitFor { f.rewardedAd?.isAdReady == true }
        f.shareButton.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, whose EXTRA_TEXT holds the title followed by the
        // introduction.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Intro: Part 1") && text.contains("Utangulizi"))
    }

    @Test fun cancelledAdRunsNothing() {
        val f = open(post)
        val listener = PostDetailAdListener(f)
        f.pendingReward = RewardAction.SHARE
        // The ad is displayed and then closed without a reward callback, which counts as
        // cancellation.
        listener.onAdDisplayed(LevelPlayAdInfo())
        listener.onAdClosed(LevelPlayAdInfo())
        assertEquals("Reward cancelled.", ShadowToast.getTextOfLatestToast())
        assertEquals(RewardAction.NONE, f.pendingReward)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test fun downloadWritesOnePdfPagePerFullPage() {
        // Sixty paragraphs in maudhui are more than one page holds, so the PDF must split.
        val long = post.copy(maudhui = (1..60).joinToString("") { "<p>Aya namba $it ya maelezo marefu kuhusu vitamini.</p>" })
        val f = open(long)
        waitFor { f.rewardedAd?.isAdReady == true }
        f.downloadButton.performClick()
        val (name, pdf) = savedPdf()
        // Each character outside A-Z, a-z and 0-9 becomes "_", before a timestamp.
        assertTrue(name, Regex("Intro__Part_1_\\d+\\.pdf").matches(name))
        assertTrue(pdf.startsWith("%PDF"))
        // /Count in the page tree gives the total number of pages.
        val pages = Regex("/Count (\\d+)").find(pdf)!!.groupValues[1].toInt()
        assertTrue("pages=$pages", pages >= 2)
        // The trailing space keeps "/Type /Pages" out of the count, so only page objects match,
        // one per page.
        assertEquals(pages, Regex("/Type /Page ").findAll(pdf).count())
    }

    @Test fun savedToastShowsAfterTheUserLeft() {
        val f = open(post)
        // savePdf runs off the main thread and is joined, so its toast is already posted when the
        // fragment is popped.
        Thread { f.savePdf(PdfDocument()) }.apply { start(); join() }
        activity.supportFragmentManager.popBackStackImmediate()
        idle()
        // The posted toast still shows after the fragment has left.
        assertEquals("PDF saved to Downloads folder", ShadowToast.getTextOfLatestToast())
    }

    @Test fun storagePermissionGrantSavesAndDenialExplains() {
        val f = open(post)
        f.storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the recorded request with a denial, as the system dialog would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission denied. Cannot save PDF.", ShadowToast.getTextOfLatestToast())
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the permission granted beforehand, the launcher reports it granted and the save
        // goes ahead.
        f.storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertTrue(savedPdf().second.contains("/Count 1"))
    }

    @Test fun missingPostShowsTheErrorState() {
        val f = open(null)
        assertEquals("Error Loading Details", f.detailTitle.text.toString())
        assertEquals(android.view.View.GONE, f.requireView().findViewById<android.view.View>(R.id.share_button).visibility)
    }
}
