package bd.com.primebank.pib.altitudemobile.ui.activity.webview

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import com.github.barteksc.pdfviewer.PDFView
import java.io.IOException
import java.net.URL

/**
 * Shows a page under a title: the web page at extra "url_extra", or, with extra "pdf" true, the PDF
 * document there. Extra "heading_extra" is the title.
 */
class GeneralCamViewActivity : BaseCompactActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_cam_view)
        val url = intent.getStringExtra("url_extra").orEmpty()
        findViewById<TextView>(R.id.txv_general_heading).text = intent.getStringExtra("heading_extra").orEmpty()
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }

        if (intent.getBooleanExtra("pdf", false)) {
            showPdf(url)
        } else {
            val webView = findViewById<WebView>(R.id.general_web_view)
            webView.visibility = View.VISIBLE
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = WebViewClient()
            webView.loadUrl(url)
        }
    }

    /** The PDF is downloaded off the main thread, then laid out page by page. */
    private fun showPdf(url: String) {
        val holder = findViewById<FrameLayout>(R.id.general_pdf_holder)
        holder.visibility = View.VISIBLE
        Thread {
            val bytes = try {
                URL(url).openStream().use { it.readBytes() }
            } catch (e: IOException) {
                null
            }
            runOnUiThread {
                if (isFinishing) return@runOnUiThread
                if (bytes == null) {
                    Toast.makeText(this, "The document could not be loaded", Toast.LENGTH_SHORT).show()
                } else {
                    // Made here rather than in the layout: the viewer loads its native library when built.
                    val pdfView = PDFView(this, null)
                    holder.addView(pdfView, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                    pdfView.fromBytes(bytes).load()
                }
            }
        }.start()
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.general_web_view)
        if (webView.visibility == View.VISIBLE && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
