/*
 * Overrides only onPageFinished, logging each loaded URL under the fragment's log tag.
 */
package app.main

import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

/** Keeps the pages the user opens inside the fragment's WebView. */
class CustomWebViewClient(private val fragment: WebViewFragment) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        Log.d(fragment.logTag, "Page loaded: $url")
    }
}
