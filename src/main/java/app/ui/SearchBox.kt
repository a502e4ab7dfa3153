/*
 * Exposes its input as a nullable EditText, so callers must null-check it.
 */
package app.ui

import android.widget.EditText

/** A search screen: its input, and a refresh of what it shows. */
interface SearchBox {
    val input: EditText?

    fun refresh()
}
