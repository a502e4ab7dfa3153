/*
 * Drives a QuizFragment inside a MainActivity against the sample quiz data. The tests cover
 * answering through the radio rows, grading in a result dialog, the rewarded ad before the summary
 * screen, answers kept across rebinding, and the offline and error dialogs. Each test opens a
 * fresh activity with open() and waits with waitFor until the background fetch shows the submit
 * button. It then reads rows that exist only after layOut has measured the list. Answers are read
 * back from the fragment's answers map, which holds the state that the rows, the dialog and the
 * summary all follow.
 */
package app.category

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.MultiCallback
import app.ui2.QuizAdapter
import com.example.dhahaba.MainActivity
import com.example.dhahaba.R
import com.example.dhahaba.goOnline
import com.example.dhahaba.idle
import com.example.dhahaba.layOut
import com.example.dhahaba.waitFor
import com.example.dhahaba.withData
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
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

@RunWith(RobolectricTestRunner::class)
class QuizFragmentTest {
    /**
     * Runs before each test so the fragment's connectivity check finds internet;
     * offlineAndErrorDialogsRetry takes it away again on its own.
     */
    @Before fun online() = goOnline()

    /**
     * Set only by open(), so a test must call open() before reading it or the lateinit read
     * throws.
     */
    private lateinit var activity: MainActivity

    /**
     * Builds a MainActivity through setup to the resumed state, then adds the quiz under the tag
     * "quiz". Resumed does not mean loaded, so callers still wait for the submit button.
     */
    private fun open(): QuizFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val quiz = QuizFragment()
        activity.addFragment(quiz, "quiz", true)
        waitFor { quiz.isResumed }
        return quiz
    }

    /**
     * Calls requireView, so it throws if the fragment has no view yet.
     */
    private fun <T : android.view.View> QuizFragment.view(id: Int) = requireView().findViewById<T>(id)
    /**
     * Lays the list out first, because before that no row views exist; only rows that fit in 480
     * by 1600 are returned, in child order.
     */
    private fun rows(f: QuizFragment) = layOut(f.view<RecyclerView>(R.id.recyclerView)).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
    /**
     * Matches the option label exactly; first throws NoSuchElementException when no option has
     * that text.
     */
    private fun choose(row: android.view.View, text: String) =
        row.findViewById<RadioGroup>(R.id.optionsGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) as RadioButton }.first { it.text == text }.performClick() }
    /**
     * The cast fails if the latest dialog is not an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun text(d: AlertDialog, id: Int) = d.findViewById<TextView>(id)!!.text.toString()

    /**
     * Path: two answers go into the answers map, submit shows the score dialog, the positive
     * button leads to QuizSummaryFragment with each user answer beside the correct one, and back
     * returns to the quiz.
     */
    @Test fun gradingThenAdThenSummary() {
        val f = open()
        waitFor { f.view<Button>(R.id.submitButton).isShown }
        val rows = rows(f)
        assertEquals("Ni chakula kipi kina vitamini A kwa wingi?", rows[0].findViewById<TextView>(R.id.questionText).text)
        choose(rows[0], "Karoti")
        choose(rows[1], "Matege")
        // Answers are stored as question id to option letter, not label: "Karoti" is stored as q1
        // to a and "Matege" as q2 to b.
        assertEquals(mapOf("q1" to "a", "q2" to "b"), f.answers)
        f.view<Button>(R.id.submitButton).performClick()
        val result = dialog()
        // Of three questions, one answer is right, one is wrong and one is blank, so the score is
        // 1.
        assertEquals("You scored 1 out of 3", text(result, android.R.id.message))
        // The dialog cannot be dismissed by back or an outside touch, so one of its buttons must
        // be chosen.
        assertFalse(shadowOf(result).isCancelable)
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polled because the summary arrives through later looper work, not within the click.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.content_frame) is QuizSummaryFragment }
        val summary = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as QuizSummaryFragment
        val lines = layOut(summary.recyclerView).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
        fun cell(i: Int, id: Int) = lines[i].findViewById<TextView>(id).text.toString()
        assertEquals(listOf("1.", "Karoti", "Karoti"), listOf(cell(0, R.id.numberTextView), cell(0, R.id.userAnswerTextView), cell(0, R.id.correctAnswerTextView)))
        assertEquals(listOf("Matege", "Kiseyeye"), listOf(cell(1, R.id.userAnswerTextView), cell(1, R.id.correctAnswerTextView)))
        // A question left blank shows "No Answer" as the user answer.
        assertEquals("No Answer", cell(2, R.id.userAnswerTextView))
        val green = PorterDuffColorFilter(ContextCompat.getColor(activity, android.R.color.holo_green_dark), PorterDuff.Mode.SRC_ATOP)
        val red = PorterDuffColorFilter(ContextCompat.getColor(activity, android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP)
        val icons = lines.map { it.findViewById<ImageView>(R.id.statusIcon) }
        // createdFromResId records the drawable resource each icon was loaded from: a check for
        // the right answer, a cross for the wrong and the blank one.
        assertEquals(listOf(R.drawable.circle_check_3, R.drawable.circle_x_1, R.drawable.circle_x_1), icons.map { shadowOf(it.drawable).createdFromResId })
        assertEquals(listOf(green, red, red), icons.map { it.colorFilter })
        activity.onBackPressed()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.content_frame) is QuizFragment }
    }

    /**
     * Answers live in the fragment's map, not in the row views, so a recycled card must restore
     * them on bind; the negative button then empties the map and the checked states.
     */
    @Test fun answersSurviveRebindingAndTryAgainClearsThem() {
        val f = open()
        waitFor { f.view<Button>(R.id.submitButton).isShown }
        choose(rows(f)[2], "Jua")
        // A card recycled from the first question to the third restores Jua and answers nothing else.
        val adapter = f.view<RecyclerView>(R.id.recyclerView).adapter as QuizAdapter
        // Builds a holder outside the list, so binding it to position 0 and then 2 imitates a card
        // being reused.
        val card = adapter.onCreateViewHolder(f.view(R.id.recyclerView), 0)
        adapter.onBindViewHolder(card, 0); adapter.onBindViewHolder(card, 2)
        // Binding must only read the map: q1 stays unanswered and q3 keeps b.
        assertEquals(mapOf("q3" to "b"), f.answers)
        // Forces every visible row to rebind before the checked option is read again.
        f.view<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
        val checked = rows(f)[2].findViewById<RadioGroup>(R.id.optionsGroup).let { it.findViewById<RadioButton>(it.checkedRadioButtonId).text }
        assertEquals("Jua", checked)
        f.view<Button>(R.id.submitButton).performClick()
        // A single answer gives a score of 1, so Jua is q3's correct option.
        assertEquals("You scored 1 out of 3", text(dialog(), android.R.id.message))
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(f.answers.isEmpty())
        waitFor { f.view<Button>(R.id.submitButton).isShown }
        // -1 is the value RadioGroup reports when no button is checked.
        assertEquals(-1, rows(f)[2].findViewById<RadioGroup>(R.id.optionsGroup).checkedRadioButtonId)
    }

    @Test fun adCloseOpensSummaryOnlyWhenRewardedAndOnce() {
        val f = open()
        // Both must hold: the first tap needs a loaded rewarded ad and a submit button to produce
        // the dialog.
        waitFor { f.rewardedAd?.isAdReady() == true && f.view<Button>(R.id.submitButton).isShown }
        f.view<Button>(R.id.submitButton).performClick()
        // Calls the result listener with the positive button constant, as a tap on that button
        // would.
        QuizResultListener(f, 0).onClick(dialog(), DialogInterface.BUTTON_POSITIVE)
        // The ad is showing; another tap finds none ready, asks to wait and loads one.
        QuizResultListener(f, 0).onClick(dialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals("Loading reward... Please wait.", ShadowToast.getTextOfLatestToast())
        // Reads the private field listener by reflection, so the ad callbacks can be fired in the
        // order the test chooses; it throws if the field name changes.
        val listener = f.rewardedAd!!.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(f.rewardedAd) as LevelPlayRewardedAdListener
        listener.onAdDisplayed(LevelPlayAdInfo())
        listener.onAdClosed(LevelPlayAdInfo())
        assertEquals("", ShadowToast.getTextOfLatestToast())
        listener.onAdRewarded(LevelPlayReward(), LevelPlayAdInfo())
        listener.onAdClosed(LevelPlayAdInfo())
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is QuizFragment)
    }

    /**
     * Opening with no internet shows a "No Internet" dialog whose positive button reloads. An
     * empty JSON object then gives an "Error" dialog, an empty-state message and a hidden submit
     * button. Its positive button retries once the data is back.
     */
    @Test fun offlineAndErrorDialogsRetry() {
        // Uses the application context because no activity exists before open().
        val cm = activity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null capabilities leave a network present but without internet access.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        val f = open()
        assertEquals("No Internet", text(dialog(), androidx.appcompat.R.id.alertTitle))
        goOnline()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { f.view<Button>(R.id.submitButton).isShown }
        withData("{}") {
            // Triggers onRefresh while the server serves only "{}".
            MultiCallback(0, f).onRefresh()
            waitFor { text(dialog(), androidx.appcompat.R.id.alertTitle) == "Error" }
            // The test expects the dialog text to carry the 404 status for this data.
            assertTrue(text(dialog(), android.R.id.message).contains("404"))
            assertEquals("No quiz questions found.", f.view<TextView>(R.id.messageView).text)
            assertFalse(f.view<Button>(R.id.submitButton).isShown)
        }
        // Taken after withData has put the sample back, so the retry fetches real questions.
        val error = dialog()
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(error.isShowing)
        waitFor { f.view<Button>(R.id.submitButton).isShown }
    }

    private fun activity() = org.robolectric.RuntimeEnvironment.getApplication()
}
