/*
 * One listener class serves both grading-dialog buttons, chosen by the kind given at construction.
 * It reads and drives the hosting QuizFragment, whose ad and quiz methods do the work.
 */
package app.category

import android.content.DialogInterface
import android.widget.Toast

/**
 * The grading dialog's buttons. Kind 0 ("See Summary") shows the rewarded ad, whose close opens
 * the summary when it rewarded; without a ready ad a toast asks to wait and a load starts. Kind 1
 * ("Try Again") clears the answers and loads the quiz again.
 */
class QuizResultListener(private val host: QuizFragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // A missing ad and an unready ad are handled alike, with a toast and a new load, so
            // the user taps again once the ad is ready.
            0 -> {
                val ad = host.rewardedAd
                if (ad != null && ad.isAdReady()) {
                    ad.showAd(host.requireActivity(), host.unityPlacementId)
                } else {
                    Toast.makeText(host.context, "Loading reward... Please wait.", Toast.LENGTH_SHORT).show()
                    host.loadAd()
                }
            }
            else -> {
                // Answers are cleared before the reload, so the new attempt starts empty.
                host.answers.clear()
                host.loadQuizzes(false)
            }
        }
    }
}
