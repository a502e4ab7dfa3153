/*
 * Only logs each progress change under the fragment's log tag; it changes nothing on the page.
 */
package app.main

import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebView

/** Follows the page's loading progress for the fragment's log. */
class CustomWebChromeClient(private val fragment: WebViewFragment) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        Log.d(fragment.logTag, "Loading progress: $newProgress%")
    }
}
