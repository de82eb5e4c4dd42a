/*
 * Builds a full-screen white FrameLayout that holds a JavaScript-enabled WebView and, above it, a
 * centred spinner. The WebView opens a start page keyed by the business id. The spinner is created
 * first and kept in a field so the WebView client can hide it when a page finishes loading. The
 * layout helpers make the WebView fill the frame and size the spinner to its own content.
 */
package wix.com.mediamanager.premium

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import wix.com.mediamanager.commons.extensions.setBackgroundColor
import wix.com.mediamanager.commons.extensions.setMargin
import wix.com.mediamanager.commons.externalcomponent.BaseWixExtComponent
import wix.com.mediamanager.util.gone

class PremiumController(context: Context, private val businessId: String) : BaseWixExtComponent<View>(context) {

    private lateinit var progressBar: ProgressBar

    override fun createView(context: Context): View {
        // This must run before createWebView, because the page-finished callback reads this
        // lateinit field.
        progressBar = createProgressBarView(context)
        return FrameLayout(context).apply {
            layoutParams = matchParent()
            setBackgroundColor(this, Color.WHITE)
            addView(createWebView(context))
            // It is added after the WebView, so the FrameLayout draws the spinner on top of the
            // page until it is hidden.
            addView(progressBar)
        }
    }

    private fun createWebView(context: Context) = enableJavaScript(WebView(context)).apply {
        layoutParams = matchParent()

        webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                // This runs for every finished load, including later navigations, so it hides the
                // spinner again each time.
                progressBar.gone()
            }
        }

        webChromeClient = WebChromeClient()

        // The business id goes into the query string as it is, with no URL encoding.
        loadUrl("https://premium.vendor.example/api/premiumStart?siteGuid=$businessId")
    }


    private fun createProgressBarView(context: Context): ProgressBar {
        return ProgressBar(context).apply {
            layoutParams = wrapParent().apply { gravity = Gravity.CENTER }
        }
    }

    /**
     * Both sides are MATCH_PARENT, and the margin goes to setMargin and is zero unless a caller
     * passes one.
     */
    private fun matchParent(margin: Int = 0) = ViewGroup.LayoutParams.MATCH_PARENT.let {
        FrameLayout.LayoutParams(it, it).apply { setMargin(margin) }
    }

    private fun wrapParent(margin: Int = 0) = ViewGroup.LayoutParams.WRAP_CONTENT.let {
        FrameLayout.LayoutParams(it, it).apply { setMargin(margin) }
    }

    /**
     * The annotation only silences the lint warning about enabling JavaScript and has no effect at
     * runtime.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun enableJavaScript(view: WebView) = view.apply {
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
    }
}
