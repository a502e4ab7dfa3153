/*
 * Holds the parts of a ContentInfoCompat until build puts them together. clip and source are set
 * on the fields directly, while the link and extras come through the ContentBuilder setters.
 */
package app.content

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat

/** The payload builder below API 31, from [clip] and [source]. */
class BasicContentBuilder : ContentBuilder {
    var clip: ClipData? = null
    var source = 0
    private var linkUri: Uri? = null
    private var extras: Bundle? = null

    override fun setLinkUri(uri: Uri?) {
        linkUri = uri
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    /**
     * clip must be set before build, or the !! throws NullPointerException.
     */
    override fun build(): ContentInfoCompat =
        ContentInfoCompat.Builder(clip!!, source).setLinkUri(linkUri).setExtras(extras).build()
}
