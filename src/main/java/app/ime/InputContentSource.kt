/*
 * Gives access to IME-committed content, with inputContentInfo returning the platform object
 * untyped.
 */
package app.ime

import android.content.ClipDescription
import android.net.Uri

/** The content an IME commits: where it is, what it is, and the read grant it needs. */
interface InputContentSource {
    fun contentUri(): Uri

    fun description(): ClipDescription

    fun linkUri(): Uri?

    /** The platform's InputContentInfo. */
    fun inputContentInfo(): Any?

    fun requestPermission()
}
