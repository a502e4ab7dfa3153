package app.category

import android.content.DialogInterface

/**
 * Kind 0 records an answer for a quiz on the [QuizFragment] target.
 * Any other kind runs the `() -> Unit` target and then dismisses the dialog passed first.
 */
@Suppress("UNCHECKED_CAST")
class QuizCallback(val kind: Int, val target: Any) : (Any?, Any?) -> Unit {
    override fun invoke(first: Any?, second: Any?) {
        when (kind) {
            // Both arguments must be Strings; anything else throws ClassCastException, as does a
            // target that is not a QuizFragment.
            0 -> (target as QuizFragment).answers[first as String] = second as String
            else -> {
                (target as () -> Unit).invoke()
                (first as DialogInterface).dismiss()
            }
        }
    }
}
