/*
 * Implementations keep the link URI and extras set here and include them in what build returns.
 */
package app.content

import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat

/** Builds the payload a view receives from committed content. */
interface ContentBuilder {
    fun setLinkUri(uri: Uri?)

    fun setExtras(extras: Bundle?)

    fun build(): ContentInfoCompat
}
