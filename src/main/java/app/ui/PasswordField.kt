/*
 * Exposes its input as a nullable EditText, so callers must null-check it.
 */
package app.ui

import android.widget.EditText

/** A password input whose text can be shown or masked, and a refresh of its screen. */
interface PasswordField {
    val textView: EditText?

    fun refresh()
}
