/*
 * Shows one Post taken from the fragment arguments and puts its share and download buttons behind
 * a rewarded ad. A click goes to showRewardedAd, which records the action in pendingReward and
 * either shows a ready ad or starts a load. PostDetailAdListener then updates the shared flags
 * and, once the user is rewarded, calls generatePdf or starts a share. generatePdf passes the post
 * to a TaskRunnable on a new thread, and savePdf writes a finished PdfDocument to Downloads.
 * startNewPage turns pages for code that builds a document through Ref holders.
 */
package app.category

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.content.ContentValues
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.example.dhahaba.R
import com.example.dhahaba.data.model.Post
import com.ironsource.mediationsdk.IronSource
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import app.runner.TaskRunnable
import app.ui.MultiCallback
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.FileOutputStream

class PostDetailFragment : Fragment() {

    var post: Post? = null

    lateinit var detailImage: ImageView
    lateinit var detailTitle: TextView
    lateinit var detailDate: TextView
    lateinit var detailIntro: TextView
    lateinit var detailContent: TextView
    lateinit var shareButton: Button
    lateinit var downloadButton: Button

    /**
     * Holds at most one ad at a time; null means none has been built, or the last one was closed
     * or dropped with the view, and ensureRewardedAd then builds a new one.
     */
    var rewardedAd: LevelPlayRewardedAd? = null
    var adLoading = false
    /**
     * Set by onAdDisplayed and cleared on close, so onAdClosed can tell an ad that was shown apart
     * from one that never appeared.
     */
    var adDisplayed = false

    val logTag = "PostDetailFragment"
    val adLogTag = "PostDetail_LP_RV"
    val adUnitId = "YOUR_AD_UNIT_ID"
    val sharePlacement = "Level_complete"
    val downloadPlacement = "Level_complete"

    /**
     * The action to run when the ad rewards; it is NONE when no button started the ad or the
     * action was already run or cancelled.
     */
    var pendingReward = RewardAction.NONE

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created. The listener launches it when storage access is missing on
     * API 23 to 28.
     */
    val storagePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), MultiCallback(2, this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // From API 33 the typed getParcelable is used, and older versions use the deprecated
            // form. A missing argument leaves post null, and onViewCreated then shows the error
            // state.
            post = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(ARG_POST, Post::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable(ARG_POST)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_post_detail, container, false)

        detailImage = view.findViewById(R.id.detail_image)
        detailTitle = view.findViewById(R.id.detail_title)
        detailDate = view.findViewById(R.id.detail_date)
        detailIntro = view.findViewById(R.id.detail_intro)
        detailContent = view.findViewById(R.id.detail_content)
        shareButton = view.findViewById(R.id.share_button)
        downloadButton = view.findViewById(R.id.download_button)

        return view
    }

    /**
     * The listener holds this fragment, so it is detached here to keep ad callbacks from touching
     * views that are gone. A load still pending can then never report back, so adLoading is
     * cleared for the ad that a returning view creates.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.app_name)
        rewardedAd?.setListener(null)
        rewardedAd = null
        adLoading = false
    }

    override fun onPause() {
        super.onPause()
        activity?.let { IronSource.onPause(it) }
    }

    override fun onResume() {
        super.onResume()
        activity?.let { IronSource.onResume(it) }
        // A view that returns after onDestroyView has no ad, so a new one is built here.
        if (rewardedAd == null && adUnitId.isNotBlank()) {
            ensureRewardedAd()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no post, the error branch hides both buttons, so no ad flow can start from the UI.
        post?.let { currentPost ->
            (activity as? AppCompatActivity)?.supportActionBar?.title = currentPost.jina ?: getString(R.string.app_name)
            detailTitle.text = currentPost.jina ?: "No Title"
            detailDate.text = "Date: ${currentPost.tarehe ?: "N/A"}"
            detailIntro.text = currentPost.utangulizi ?: ""
            val htmlContent = currentPost.maudhui ?: ""
            // On API 24 and up, FROM_HTML_MODE_LEGACY parses the same way as the older
            // one-argument call.
            detailContent.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(htmlContent)
            }
            Glide.with(this).load(currentPost.picha).fitCenter().dontAnimate().into(detailImage)
        } ?: run {
            detailTitle.text = "Error Loading Details"
            detailDate.visibility = View.GONE
            detailIntro.visibility = View.GONE
            detailContent.text = "Could not load post content."
            detailImage.visibility = View.GONE
            shareButton.visibility = View.GONE
            downloadButton.visibility = View.GONE
        }

        shareButton.setOnClickListener {
            showRewardedAd(RewardAction.SHARE)
        }

        downloadButton.setOnClickListener {
            showRewardedAd(RewardAction.DOWNLOAD)
        }

        if (adUnitId.isBlank() || adUnitId == "YOUR_REWARDED_AD_UNIT_ID_HERE") {
            Log.e(adLogTag, "FATAL ERROR: REWARDED_AD_UNIT_ID is not set! Ads will not work.")
            Toast.makeText(context, "Ad configuration error.", Toast.LENGTH_SHORT).show()
        } else {
            ensureRewardedAd()
        }
    }

    /**
     * Called from onViewCreated, onResume, onAdClosed and loadRewardedAd. It builds, attaches and
     * loads an ad when none exists; otherwise it starts a load only when the current ad is neither
     * ready nor already loading.
     */
    fun ensureRewardedAd() {
        if (rewardedAd == null) {
            rewardedAd = LevelPlayRewardedAd(adUnitId)
            rewardedAd?.setListener(PostDetailAdListener(this))
            loadRewardedAd()
        } else if (!rewardedAd!!.isAdReady && !adLoading) {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        // With no ad object, ensureRewardedAd builds one and calls back into this method, so the
        // load still happens; the return stops a second pass.
        if (rewardedAd == null) {
            ensureRewardedAd()
            return
        }
        // adLoading stops duplicate loads. It stays true until the listener reports loaded or
        // failed, or the view is destroyed.
        if (!adLoading && !rewardedAd!!.isAdReady) {
            adLoading = true
            rewardedAd?.loadAd()
        }
    }

    fun generatePdf() {
        val currentPost = post ?: return
        // The toasts and the background task both use this fragment, so it must still be attached;
        // a null post returns above without a toast.
        if (host == null || !isAdded || context == null) {
            Toast.makeText(activity, "Cannot generate PDF. Please try again.", Toast.LENGTH_SHORT).show()
            return
        }

        Toast.makeText(requireContext(), "Generating PDF...", Toast.LENGTH_SHORT).show()

        // PDF work runs off the main thread; TaskRunnable receives the post and this fragment.
        Thread(TaskRunnable(currentPost, this, 2)).start()
    }

    fun savePdf(document: PdfDocument) {
        try {
            // Each character outside A-Z, a-z and 0-9 becomes an underscore, then the name is cut
            // to 30 characters; "My Post!" becomes "My_Post_", and a null title gives "Post".
            val safeTitle = post?.jina?.replace("[^A-Za-z0-9]".toRegex(), "_")?.take(30) ?: "Post"
            // The millisecond timestamp gives repeated downloads of the same post different file
            // names.
            val fileName = "${safeTitle}_${System.currentTimeMillis()}.pdf"

            // From API 29 the file is written through MediaStore into Downloads; on earlier
            // versions it goes straight into the public Downloads directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = requireContext().contentResolver
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                // If insert returns null, nothing is written and no toast appears; the finally
                // block still closes the document.
                uri?.let {
                    resolver.openOutputStream(it).use { outputStream ->
                        document.writeTo(outputStream)
                        // Toasts are posted with runOnUiThread, so they also work when this method
                        // is called from a background thread.
                        activity?.let { host ->
                            host.runOnUiThread { Toast.makeText(host, "PDF saved to Downloads folder", Toast.LENGTH_LONG).show() }
                        }
                    }
                }
            } else {
                val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                if (!path.exists()) path.mkdirs()
                val file = File(path, fileName)
                FileOutputStream(file).use { outputStream ->
                    document.writeTo(outputStream)
                    activity?.let { host ->
                        host.runOnUiThread { Toast.makeText(host, "PDF saved to Downloads folder", Toast.LENGTH_LONG).show() }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the provider or the write is logged and reported with a toast.
            Log.e(logTag, "Error saving PDF file", e)
            activity?.let { host ->
                host.runOnUiThread { Toast.makeText(host, "Failed to save PDF.", Toast.LENGTH_SHORT).show() }
            }
        } finally {
            // Closing in finally releases the document on every path, so the caller must not use
            // it after this call.
            document.close()
        }
    }

    /** Tells the user what went wrong, on the UI thread; a fragment detached by then shows nothing. */
    fun showError(message: String) {
        Toast.makeText(context ?: return, message, Toast.LENGTH_LONG).show()
    }

    fun showRewardedAd(reward: RewardAction) {
        // NONE has no placement and returns without changing ad state.
        val placement = when (reward) {
            RewardAction.SHARE -> sharePlacement
            RewardAction.DOWNLOAD -> downloadPlacement
            else -> return
        }

        if (rewardedAd?.isAdReady == true) {
            // Set before showAd so the listener's display, reward and close callbacks know which
            // action was asked for.
            pendingReward = reward
            rewardedAd?.showAd(requireActivity(), placement)
        } else {
            Toast.makeText(context, "Loading reward... Please wait.", Toast.LENGTH_SHORT).show()
            // While a load is in progress this only shows the toast; the user taps again once the
            // ad has loaded.
            if (!adLoading) {
                loadRewardedAd()
            }
        }
    }

    companion object {
        private const val ARG_POST = "arg_post"

        // Finishes the current page (if any) and starts a new A4 page, resetting the vertical position.
        @JvmStatic
        fun startNewPage(
            currentPage: Ref.ObjectRef<PdfDocument.Page?>,
            pageNumber: Ref.IntRef,
            document: PdfDocument,
            canvas: Ref.ObjectRef<Canvas?>,
            yPosition: Ref.FloatRef
        ) {
            // The first call has no page to finish; later calls close the previous page before
            // opening the next, because PdfDocument allows only one open page at a time.
            currentPage.element?.let { document.finishPage(it) }
            // pageNumber is used and then incremented, so numbering starts from the caller's
            // initial value: starting at 1 gives pages 1, 2, 3.
            val page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, pageNumber.element++).create())
            currentPage.element = page
            canvas.element = page.canvas
            // Each new page starts drawing 50 points from the top.
            yPosition.element = 50f
        }
    }
}
