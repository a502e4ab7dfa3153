package app.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.example.dhahaba.R

/**
 * Shows one WebView. The URL comes from the "docs_selected_url" argument, or the default site when
 * it is absent.
 */
class WebViewFragment : Fragment() {
    var webView: WebView? = null
    val logTag = "WebViewFragment"
    /**
     * Lazy, so the arguments are read on first use in setupWebView rather than at construction.
     */
    private val initialUrl by lazy {
        arguments?.getString("docs_selected_url") ?: "https://docs-site.example/"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(logTag, "onCreateView")
        // تأكد من وجود R.layout.fragment_webview_docs في مشروعك
        return inflater.inflate(R.layout.fragment_webview_docs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(logTag, "onViewCreated")
        // تأكد من وجود R.id.docs_webview في ملف الـ XML
        webView = view.findViewById(R.id.docs_webview)
        // The layout must contain docs_webview, or this throws NullPointerException.
        setupWebView(webView!!)
    }

    private fun setupWebView(wv: WebView) {
        Log.d(logTag, "Setting up WebView")
        wv.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Together with useWideViewPort, wide pages are scaled to fit the screen width.
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            builtInZoomControls = true
            // Pinch zoom stays on while the on-screen zoom buttons are hidden.
            displayZoomControls = false
        }
        wv.webViewClient = CustomWebViewClient(this)
        wv.webChromeClient = CustomWebChromeClient(this)
        Log.d(logTag, "Loading initial URL: $initialUrl")
        wv.loadUrl(initialUrl)
    }

    override fun onDestroyView() {
        Log.d(logTag, "onDestroyView: Destroying WebView")
        // The WebView is detached from its parent before destroy(), as WebView requires.
        // super.onDestroyView runs last.
        webView?.apply {
            // 1. إزالة العرض (WebView) من صفه الأب
            (parent as? ViewGroup)?.removeView(this)

            // 2. مسح سجل التصفح
            clearHistory()

            // 3. تحميل صفحة فارغة
            loadUrl("about:blank")

            // 4. إيقاف العمليات الداخلية للـ WebView
            onPause()

            // 5. إزالة جميع العروض الابن (Children Views)
            removeAllViews()

            // 6. مسح الكاش الرسومي (Drawing Cache)
            destroyDrawingCache()

            // 7. التدمير النهائي
            destroy()

            Log.d(logTag, "WebView destroyed successfully")
        } ?: run {
            Log.w(logTag, "onDestroyView: WebView was not initialized, cannot destroy")
        }

        // استدعاء نهائي للأصل
        super.onDestroyView()
    }

    /**
     * WebView.onPause and onResume follow the fragment lifecycle, so the page is paused while the
     * fragment is not resumed.
     */
    override fun onPause() {
        super.onPause()
        // إيقاف عمليات الصفحة مؤقتاً
        webView?.let {
            Log.d(logTag, "onPause: Pausing WebView")
            it.onPause()
        } ?: Log.w(logTag, "onPause: WebView not initialized")
    }

    override fun onResume() {
        super.onResume()
        // إعادة العمليات للعمل عند العودة للصفحة
        webView?.let {
            Log.d(logTag, "onResume: Resuming WebView")
            it.onResume()
        } ?: Log.w(logTag, "onResume: WebView not initialized")
    }


}
