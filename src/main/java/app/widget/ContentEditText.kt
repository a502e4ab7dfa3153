/*
 * Turns content from outside the field into something it can hold. Content that reaches the
 * receive-content listener is written into the text at the cursor. Content an IME commits goes
 * through a wrapped input connection, as InputContent over PlatformContent, to a MultiCallback
 * built for that connection. MIME_TYPES is used by both paths, so the IME is offered only image
 * and text content.
 */
package app.widget

import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat
import app.ime.InputContentSource
import app.inputcontent.InputContent
import app.ui.MultiCallback

/** An edit field that takes content (images, files) an IME commits, through [MultiCallback]. */
class ContentEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    init {
        // Each item received goes in at the cursor as text: the item's text, or its URI.
        ViewCompat.setOnReceiveContentListener(this, MIME_TYPES) { _, payload ->
            for (i in 0 until payload.clip.itemCount) {
                // selectionStart is -1 when there is no selection, so it is clamped to 0 and the
                // item goes at the start; an item with null text is inserted as its URI string.
                payload.clip.getItemAt(i).let { text?.insert(selectionStart.coerceAtLeast(0), it.text ?: it.uri.toString()) }
            }
            // A null return tells the framework the whole payload was consumed, which leaves
            // nothing for default handling.
            null
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        outAttrs.contentMimeTypes = MIME_TYPES
        val listener = MultiCallback(0, this)
        return object : InputConnectionWrapper(connection, false) {
            override fun commitContent(info: InputContentInfo, flags: Int, opts: Bundle?) =
                listener.commitContent(InputContent(PlatformContent(info)), flags, opts)
        }
    }

    private companion object {
        val MIME_TYPES = arrayOf("image/*", "text/*")
    }

    /** The platform's record of committed content. */
    private class PlatformContent(private val info: InputContentInfo) : InputContentSource {
        override fun contentUri(): Uri = info.contentUri
        override fun description(): ClipDescription = info.description
        override fun linkUri(): Uri? = info.linkUri
        override fun inputContentInfo(): Any = info
        override fun requestPermission() = info.requestPermission()
    }
}
