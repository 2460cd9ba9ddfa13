/*
 * Shows a web page whose address comes from the "url" intent extra in a WebView with JavaScript
 * on, and keeps every followed link inside that same view. While the activity lives, a coroutine
 * on the main dispatcher calls InvestorApi's keep-alive once a minute, and onDestroy clears the
 * active flag and cancels the scope to end it. The page can call CloseWindow through the "Android"
 * bridge to open DashboardActivity. The back key walks the WebView history before closing, and
 * each resume or user touch runs the DialogHelper session check.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity

import app.account.DialogHelper
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import bd.com.primebank.pib.altitudemobile.R
import app.investor.InvestorApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CustomWebViewActivity : Activity() {
    private lateinit var webView: WebView
    /**
     * Empty until initWebView copies the intent extra into it, just before the first load.
     */
    private var url = ""

    private val dialogHelper = DialogHelper()

    // Android: Coroutine scope tied to Activity lifecycle
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Loop condition for keepAlive, cleared in onDestroy; cancelling the scope also ends the loop
     * at its next delay.
     */
    private var active = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_webview)
        initWebView()

        // Keep-alive coroutine
        keepAlive()
    }

    override fun onDestroy() {
        super.onDestroy()
        active = false
        scope.cancel()
    }

    // Calls the keep-alive while the activity is active
    private fun keepAlive() {
        // The first keep-alive call runs at once, then one follows after each 60 second delay.
        scope.launch {
            while (active) {
                InvestorApi.INSTANCE.keepAlive(this@CustomWebViewActivity)
                delay(60_000) // every 1 minute
            }
        }
    }

    private fun initWebView() {
        // The "url" extra is required: when it is missing, the !! throws here before any page
        // loads.
        url = intent.getStringExtra("url")!!

        webView = findViewById(R.id.webView)
        webView.webViewClient = CustomWebViewClient(this)
        webView.settings.loadsImagesAutomatically = true
        webView.settings.javaScriptEnabled = true
        // The page reaches CloseWindow through window.Android.
        webView.addJavascriptInterface(this, "Android")
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.setInitialScale(1)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.loadUrl(url)
    }

    /**
     * Page JavaScript calls this on a WebView background thread, not the main thread. CLEAR_TOP
     * means that if DashboardActivity is already in the task, the activities above it, this one
     * included, are finished.
     */
    @JavascriptInterface
    fun CloseWindow() {
        Log.d("TAG", "closeWindow ")
        val intent = Intent(this, DashboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Reports load errors with a toast, and loads every requested link in the same WebView,
     * returning true so the navigation is not handed to another app.
     */
    class CustomWebViewClient(private val activity: Activity) : WebViewClient() {
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            Toast.makeText(activity, "Got Error! $error", Toast.LENGTH_SHORT).show()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            view?.loadUrl(url)
            return true
        }

        /**
         * This String overload serves platforms before API 24, which call only this version.
         */
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            webView.loadUrl(url)
            return true
        }
    }

    /**
     * Back steps through WebView history while it can, otherwise finishes; returning true keeps
     * the default back handling from also running.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        dialogHelper.checkSession(this)
    }

    /**
     * Runs the session check on every touch or key the user makes, not only on resume.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        dialogHelper.checkSession(this)
    }
}
