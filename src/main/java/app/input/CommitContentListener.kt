/*
 * Receives the IME's flags and options unchanged, along with the wrapped content.
 */
package app.input

import android.os.Bundle
import app.inputcontent.InputContent

/** Told when an IME commits content; true when it was taken. */
interface CommitContentListener {
    fun commitContent(info: InputContent, flags: Int, opts: Bundle?): Boolean
}
