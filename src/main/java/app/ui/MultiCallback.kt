/*
 * Serves three unrelated callbacks from one object, casting host to the type each path needs. A
 * permission result goes to a PostDetailFragment, and a pull-to-refresh goes to a CategoryFragment
 * or a QuizFragment, chosen by which. IME content commits go to a ContentEditText. The paths share
 * no state, and each cast throws ClassCastException if host is not the expected type.
 */
package app.ui

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.inputmethod.InputConnection
import android.widget.Toast
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.category.CategoryFragment
import app.category.PostDetailFragment
import app.category.QuizFragment
import app.content.BasicContentBuilder
import app.content.ContentBuilder
import app.ime.InputContentSource
import app.input.CommitContentListener
import app.inputcontent.InputContent
import app.result.ResultCallback
import app.widget.ContentEditText

/**
 * One callback class implementing several interfaces:
 *
 *  - [ResultCallback] -> onResult(): handles the storage permission result of a [PostDetailFragment].
 *  - [SwipeRefreshLayout.OnRefreshListener] -> onRefresh(): refreshes a [CategoryFragment] ([which] = 3) or a [QuizFragment].
 *  - [CommitContentListener] -> commitContent(): passes content committed by the IME to a [ContentEditText].
 */
class MultiCallback(val which: Int, val host: Any) : SwipeRefreshLayout.OnRefreshListener, CommitContentListener, ResultCallback {

    // ResultCallback ─────────────────────────────────────────────────
    override fun onResult(result: Any?) {
        // A null or non-Boolean result throws here rather than counting as a denial.
        val granted = result as Boolean
        val fragment = host as PostDetailFragment
        if (granted) {
            // A grant below API 23 (M) does nothing at all, neither generating the PDF nor showing
            // the toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fragment.generatePdf()
            }
            return
        }
        Toast.makeText(fragment.context, "Permission denied. Cannot save PDF.", Toast.LENGTH_LONG).show()
    }

    // OnRefreshListener onRefresh ──────────────────────────────────────
    override fun onRefresh() {
        // Only which equal to 3 takes the category path; every other value casts host to
        // QuizFragment.
        when (which) {
            // CategoryFragment
            3 -> { // state-dependent refetch
                val host = host as CategoryFragment
                Log.d(host.logTag, "Refresh triggered.")
                // Ordinals 1 and 3 refetch tags and ordinals 2 and 4 refetch posts for the
                // selected tag; any other ordinal only stops the spinner.
                when (host.state.ordinal) {
                    1, 3 -> host.fetchTags(forceRefresh = true)
                    2, 4 -> {
                        val tag = host.selectedTag
                        if (tag != null) {
                            host.fetchPostsForTag(tag, forceRefresh = true)
                        } else {
                            Log.w(host.logTag, "Cannot refresh posts, no tag selected.")
                            // No fetch starts in this branch, so the spinner is turned off here.
                            host.swipeRefreshLayout.isRefreshing = false
                        }
                    }
                    else -> {
                        Log.w(host.logTag, "Refresh ignored in current state: ${host.state}")
                        host.swipeRefreshLayout.isRefreshing = false
                    }
                }
            }
            // QuizFragment
            else -> (host as QuizFragment).loadQuizzes(pull = true)
        }
    }

    // CommitContentListener commitContent ────────────────────────────
    override fun commitContent(info: InputContent, flags: Int, opts: Bundle?): Boolean {
        var bundle = opts
        val sdk = Build.VERSION.SDK_INT
        // The read-URI grant is requested only on API 25 (N_MR1) and up, and only when the IME set
        // the grant flag. With flags 0, for example, this block is skipped and opts stays
        // unchanged.
        if (sdk >= Build.VERSION_CODES.N_MR1 &&
            (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0
        ) {
            try {
                (info.impl as InputContentSource).requestPermission()
            } catch (e: Exception) {
                Log.w(
                    "InputConnectionCompat",
                    "Can't insert content from IME; requestPermission() failed",
                    e
                )
                return false // requestPermission() failed
            }
            // The platform content info travels in the extras under the androidx extra key.
            val contentInfo = (info.impl as InputContentSource).inputContentInfo() as Parcelable
            // the caller's extras are copied, never modified
            bundle = if (bundle == null) Bundle() else Bundle(bundle)
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
        }
        val withWrap = info.impl as InputContentSource
        val clip = ClipData(
            withWrap.description(),
            ClipData.Item(withWrap.contentUri())
        )
        // Both paths build from the same clip and the input-method source, so the receiving view
        // gets an equivalent payload on any API level.
        val impl: ContentBuilder = if (sdk >= Build.VERSION_CODES.S) {
            InputContent(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)
        } else {
            BasicContentBuilder().apply { this.clip = clip; source = ContentInfoCompat.SOURCE_INPUT_METHOD }
        }
        // Both builder kinds get the same link URI and extras. The extras are still the caller's
        // opts, possibly null, when no grant was requested.
        impl.setLinkUri(withWrap.linkUri())
        impl.setExtras(bundle)
        val payload: ContentInfoCompat = impl.build()
        // performReceiveContent returns whatever part of the payload the view did not consume, so
        // true means the ContentEditText took all of it.
        return ViewCompat.performReceiveContent(host as ContentEditText, payload) == null
    }
}
