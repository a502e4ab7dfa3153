/*
 * Fetches a list of quiz questions over the network, shows them in a list, collects the user's
 * answers and links a rewarded ad to a summary screen. onViewCreated builds the adapter over the
 * shared `quizzes` list and `answers` map, sets up the ad and calls loadQuizzes. loadQuizzes
 * checks connectivity, fetches on the lifecycle scope, then refreshes the list or shows a retry
 * dialog. The ad listener's flags track loading, reward and completion, and the first close of a
 * rewarded ad opens QuizSummaryFragment with copies of the quizzes and answers. onDestroyView
 * detaches the ad and resets those flags so the next view starts fresh.
 */
package app.category

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ironsource.mediationsdk.IronSource
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import data.remote.QuizApiHandler
import app.ui2.QuizAdapter
import app.alert.DialogBuilder
import app.ui.MultiCallback
import app.ui.ViewClickListener
import com.example.dhahaba.R
import com.example.dhahaba.data.model.Quiz
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
class QuizFragment : Fragment() {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var messageTextView: TextView
    private lateinit var submitButton: Button

    /**
     * Created in onViewCreated; loadQuizzes, showError and updateUi all use it, so it must exist
     * before any load result arrives.
     */
    private lateinit var adapter: QuizAdapter
    /**
     * When this id is blank, onViewCreated and onResume skip ensureAd, so no rewarded ad object is
     * ever created.
     */
    private val unityAdUnitId = "YOUR_AD_UNIT_ID"
    val unityPlacementId = "level_complete"

    /**
     * Built on the first fetch and reused by every reload after that.
     */
    private val quizSource by lazy { QuizApiHandler() }
    var quizzes: List<Quiz> = emptyList()
    /**
     * Filled by the adapter through QuizCallback kind 0 as answers[key] = value, so a repeated key
     * replaces the earlier answer. It is emptied before each fetch and copied into the summary
     * arguments.
     */
    val answers = LinkedHashMap<String, String>()

    var rewardedAd: LevelPlayRewardedAd? = null
    /**
     * Set only by onAdRewarded and cleared at each display, so a reward from an earlier showing is
     * not counted.
     */
    private var adRewarded = false
    /**
     * True while a load request is pending; loadAd and ensureAd check it so they do not request
     * twice.
     */
    private var adLoading = false
    /**
     * Lets onAdClosed act only once per view, because only onDestroyView clears it.
     */
    private var adCompleted = false

    /**
     * If an ad object exists, this only reloads it when it is not ready and no load is pending.
     * Otherwise it creates the ad, attaches the listener and loads it. rewardedAd is assigned
     * before loadAd runs, so loadAd does not call back here again.
     */
    private fun ensureAd() {
        val existing = rewardedAd
        if (existing != null) {
            if (!existing.isAdReady() && !adLoading) loadAd()
            return
        }
        rewardedAd = LevelPlayRewardedAd(unityAdUnitId).also { r ->
            r.setListener(object : LevelPlayRewardedAdListener {
                // Both load outcomes clear the pending flag, so a later loadAd call can request
                // again.
                override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                    adLoading = false
                }

                override fun onAdLoadFailed(error: LevelPlayAdError) {
                    adLoading = false
                }

                override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
                    adRewarded = false
                }

                override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
                    adRewarded = true
                }

                override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
                    adRewarded = false
                }

                override fun onAdClicked(adInfo: LevelPlayAdInfo) {}

                override fun onAdClosed(adInfo: LevelPlayAdInfo) {
                    // Rewarded: the summary opens. Not rewarded: a toast is shown. Any later close
                    // in the same view does nothing.
                    if (!adCompleted) {
                        adCompleted = true
                        if (adRewarded) showSummary() else showMessage("")
                    }
                }

                override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}
            })
        }
        loadAd()
    }

    /**
     * pull is true for a swipe refresh, where the refresh spinner replaces the progress bar. Every
     * retry path calls back with the same pull value.
     */
    fun loadQuizzes(pull: Boolean) {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = connectivityManager?.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        // If there is no context, no manager, no active network or no internet capability, the
        // result is offline.
        val online = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        if (!online) {
            activity?.let { host ->
                val builder = DialogBuilder(host)
                // Builder parameters: title, message, negative button and cancelable flag
                val params = builder.params
                params.title = "No Internet"
                params.message = "Please check your internet connection."
                builder.setPositiveButton("Retry") { _, _ -> loadQuizzes(pull) }
                params.negativeButtonText = "Cancel"
                params.negativeButtonListener = null
                params.cancelable = false
                builder.show()
            }
            // When offline, the spinner is stopped and the method returns before the answers or
            // the list are touched.
            if (pull) swipeRefreshLayout.isRefreshing = false
            return
        }
        if (!pull) {
            setLoading(true)
        }
        // Runs before the fetch result is known, so old answers are gone even if the fetch then
        // fails.
        answers.clear()
        lifecycleScope.launch {
            try {
                // A failure wrapped in the returned Result goes to onFailure. A thrown exception
                // goes to the catch blocks below.
                val result = quizSource.fetchQuizzes()
                // The loading indicator is hidden before either outcome is applied.
                if (pull) swipeRefreshLayout.isRefreshing = false else setLoading(false)
                result.onSuccess { data ->
                    quizzes = data
                    // The adapter's list is replaced as a whole, so every row is redrawn instead
                    // of being diffed.
                    adapter.quizzes = quizzes
                    adapter.notifyDataSetChanged()
                    updateUi()
                }.onFailure {
                    showError(it) { loadQuizzes(pull) }
                }
            } catch (e: CancellationException) {
                // The fragment is gone: its views and dialogs are not touched.
                throw e
            } catch (e: Exception) {
                if (pull) swipeRefreshLayout.isRefreshing = false else setLoading(false)
                showError(e) { loadQuizzes(pull) }
            }
        }
    }

    /**
     * With no ad object, this defers to ensureAd, which creates the ad and loads it. It also does
     * nothing while a load is pending or an ad is already ready.
     */
    fun loadAd() {
        val r = rewardedAd ?: run {
            ensureAd()
            return
        }
        if (adLoading || r.isAdReady()) return
        adLoading = true
        rewardedAd?.loadAd()
    }

    /**
     * Passing true hides the list, the button and the message. Passing false only hides the
     * progress bar and leaves updateUi to decide what appears.
     */
    private fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) {
            recyclerView.visibility = View.GONE
            submitButton.visibility = View.GONE
            messageTextView.visibility = View.GONE
        }
    }

    /**
     * Retry goes through QuizCallback kind 1, which runs retry and then dismisses the dialog. The
     * list is emptied even when no activity is available to show the dialog.
     */
    private fun showError(e: Throwable, retry: () -> Unit) {
        activity?.let { host ->
            val builder = DialogBuilder(host)
            // Builder parameters: title, message, negative button and cancelable flag
            val params = builder.params
            params.title = "Error"
            params.message = "Error fetching quiz: ${e.message}"
            builder.setPositiveButton("Retry", DialogInterface.OnClickListener(QuizCallback(1, retry)))
            params.negativeButtonText = "Dismiss"
            params.negativeButtonListener = null
            params.cancelable = false
            builder.show()
        }
        quizzes = emptyList()
        adapter.quizzes = quizzes
        adapter.notifyDataSetChanged()
        updateUi()
    }

    /**
     * For example, with 3 quizzes the list and the submit button show and the message hides. With
     * 0 quizzes both hide and the message shows the string resource, or the literal text if the
     * lookup throws, as getString does when the fragment has no context.
     */
    private fun updateUi() {
        setLoading(false)
        swipeRefreshLayout.isRefreshing = false
        val hasData = quizzes.isNotEmpty()
        recyclerView.visibility = if (hasData) View.VISIBLE else View.GONE
        submitButton.visibility = if (hasData) View.VISIBLE else View.GONE
        if (hasData) {
            messageTextView.visibility = View.GONE
        } else {
            messageTextView.text = try {
                getString(R.string.no_quiz_questions)
            } catch (_: Exception) {
                "No quiz questions found."
            }
            messageTextView.visibility = View.VISIBLE
        }
    }

    /**
     * The toast is posted with runOnUiThread so this can be called from any thread. Nothing is
     * shown once the fragment has no activity.
     */
    private fun showMessage(msg: String) {
        activity?.let { host ->
            host.runOnUiThread {
                Toast.makeText(host, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showSummary() {
        if (quizzes.isEmpty()) {
            showMessage("Cannot show summary for empty quiz.")
            return
        }
        // The copies give the Bundle the ArrayList and HashMap types it stores, and they are
        // snapshots taken at this moment.
        val quizzesArg = ArrayList(quizzes)
        val answersArg = HashMap(answers)
        val summaryFragment = QuizSummaryFragment().apply {
            arguments = Bundle().apply {
                // These keys must match the ones QuizSummaryFragment.onCreate reads.
                putParcelableArrayList("arg_quizzes", quizzesArg)
                putSerializable("arg_answers", answersArg)
            }
        }
        // The back stack entry lets Back return to the quiz. commitAllowingStateLoss does not
        // throw after the state has been saved, but the transaction may then be lost on restore.
        parentFragmentManager.beginTransaction()
            .replace(R.id.content_frame, summaryFragment)
            .addToBackStack("quiz_summary")
            .commitAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_quiz, container, false)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        progressBar = view.findViewById(R.id.progressBar)
        messageTextView = view.findViewById(R.id.messageView)
        submitButton = view.findViewById(R.id.submitButton)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter gets this fragment's own list and map. QuizCallback kind 0 writes each
        // chosen answer into `answers`.
        adapter = QuizAdapter(quizzes, answers, QuizCallback(0, this))
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        swipeRefreshLayout.setOnRefreshListener(MultiCallback(0, this))
        // Kind 4 grades the answers and offers the summary or another try.
        submitButton.setOnClickListener(ViewClickListener(4, this))
        if (unityAdUnitId.isBlank()) {
            showMessage("Ad configuration error.")
        } else {
            ensureAd()
        }
        // The first load uses the progress bar instead of the refresh spinner.
        loadQuizzes(false)
    }

    override fun onResume() {
        super.onResume()
        // The activity's resume is forwarded to the ad library, and an ad that is missing or not
        // ready is loaded again.
        activity?.let { IronSource.onResume(it) }
        val ad = rewardedAd
        if (ad != null) {
            if (!ad.isAdReady() && !adLoading) loadAd()
        } else {
            if (!unityAdUnitId.isBlank()) ensureAd()
        }
    }

    override fun onPause() {
        super.onPause()
        activity?.let { IronSource.onPause(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is detached so callbacks from the dropped ad no longer reach this fragment.
        // The cleared flags let the next view show the summary again.
        rewardedAd?.setListener(null)
        rewardedAd = null
        adLoading = false
        adRewarded = false
        adCompleted = false
    }
}
