package app.ui

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.alert.DialogBuilder
import app.category.QuizFragment
import app.category.QuizResultListener
import app.dialog.DismissClickListener
import com.example.dhahaba.MainActivity
import com.google.android.material.datepicker.m_2

/**
 * A single [View.OnClickListener] whose behaviour depends on [kind]:
 *
 *  0 -> clears the input of [target] (a [SearchBox]) and refreshes it.
 *  1 -> calls refresh() on [target] (a [RefreshableScreen]).
 *  2 -> toggles password visibility on [target] (a [PasswordField]) and refreshes it.
 *  3 -> shows the "about" dialog on [target] (a [MainActivity]).
 *  4 -> grades the [QuizFragment] in [target] and shows the result dialog.
 *  any other kind -> hands the click to [target] (an [m_2]).
 */
class ViewClickListener(val kind: Int, val target: Any) : View.OnClickListener {
    /**
     * Each kind casts target to a different type, so a target of the wrong type throws
     * ClassCastException on click.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> { // clear the input, then refresh
                val selection = (target as SearchBox).input
                // When the input is null, nothing is cleared and no refresh happens.
                if (selection != null) {
                    val ed = selection.text
                    ed?.clear()
                    (target as SearchBox).refresh()
                }
            }
            1 -> { // refresh the screen
                (target as RefreshableScreen).refresh()
            }
            2 -> { // toggle password visibility, then refresh
                val pw = target as PasswordField
                // toggle visibility using the TextView transformation
                val tv = pw.textView
                if (tv != null) {
                    // Swapping the transformation method can move the cursor, so the selection end
                    // is saved here and restored after the swap. A negative value means no
                    // selection and is not restored.
                    val s = tv.selectionEnd
                    // Text is hidden only while the method is a PasswordTransformationMethod.
                    // Clearing it shows the text, and any other method, including none, is
                    // replaced by the mask.
                    if (pw.textView != null && pw.textView!!.transformationMethod is PasswordTransformationMethod) {
                        pw.textView!!.transformationMethod = null
                    } else {
                        pw.textView!!.transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                    if (s >= 0) pw.textView!!.setSelection(s)
                    pw.refresh()
                }
            }
            3 -> { // show the "about" dialog
                val activity = target as MainActivity
                // makes sure the activity's theme helper is created
                activity.themeManager.value
                val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Legacy parsing, the same as Html.fromHtml without flags, which serves below API 24.
                    Html.fromHtml(
                        "This app provides information on various topics about <b>Vyakula na afya</b>.<br>\nVersion <b>1.0.1</b><br>\nDeveloped by <b>Example Studio</b>",
                        Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    Html.fromHtml("This app provides information on various topics about <b>Vyakula na afya</b>.<br>\nVersion <b>1.0.1</b><br>\nDeveloped by <b>Example Studio</b>")
                }
                val builder = DialogBuilder(activity)
                val params = builder.params
                params.title = "Vyakula vya vitamini"
                params.message = spanned
                builder.setPositiveButton("OK", DismissClickListener(0))
                builder.show()
            }
            4 -> { // grade the answers and show the result
                val host = target as QuizFragment
                var score = 0
                // A quiz counts only when its stored answer equals q.answer. For example, 3
                // matches out of 5 quizzes gives "You scored 3 out of 5", and no quizzes gives "0
                // out of 0".
                host.quizzes.forEach { q ->
                    if (host.answers[q.id] == q.answer) score++
                }
                val total = host.quizzes.size
                val ctx = host.context
                // A detached fragment has no context; then no dialog is shown and the score is
                // dropped.
                if (ctx != null) {
                    val builder = DialogBuilder(ctx)
                    val params = builder.params
                    params.title = "Quiz Result"
                    params.message = "You scored $score out of $total"
                    builder.setPositiveButton("See Summary", QuizResultListener(host, 0))
                    val retryListener = QuizResultListener(host, 1)
                    params.negativeButtonText = "Try Again"
                    params.negativeButtonListener = retryListener
                    // Not cancelable, so the dialog only closes through See Summary or Try Again.
                    params.cancelable = false
                    builder.show()
                }
            }
            else -> {
                (target as m_2).L()
            }
        }
    }
}
