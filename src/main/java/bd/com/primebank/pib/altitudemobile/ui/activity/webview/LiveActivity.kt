/*
 * Opens a live chat page in a WebView with JavaScript enabled. onCreate first checks connectivity.
 * When offline, it shows the internet error and sends no request. When online, it builds
 * parameters from the first general info entry of the user session, asks the view model for the
 * chat URL and observes the result with this activity's lifecycle. On success the URL from the
 * response body is loaded. Each status toggles the loader, passing false for LOADING and true for
 * SUCCESS and ERROR.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.webview

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.account.AppHelper
import app.account.DialogHelper
import app.core.ReceiptDialogs
import app.core.UserSession
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import status.ResourceStatus
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.LiveChatRespnose
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import retrofit2.Response

class LiveActivity : BaseCompactActivity() {


    lateinit var liveChatWebView: WebView
    lateinit var viewModel: LoginDataRepository
    private var requestParams: HashMap<String, String>? = null
    private val emptyValue: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        liveChatWebView = findViewById(R.id.liveChatWebView)
        val webSettings = liveChatWebView.settings
        webSettings.javaScriptEnabled = true
        viewModel = ViewModelProvider(
            this, OtpViewModelFactory(this, ApiServiceProvider().createService(this,
                ApiService::class.java), null))[LoginDataRepository::class.java]

        val dialogHelper = DialogHelper()
        val networkHelper = NetworkHelper(this)

        // Setting a WebViewClient keeps page navigation inside this WebView instead of handing
        // URLs to another app.
        liveChatWebView.webViewClient = WebViewClient()

        if (!networkHelper.isNetworkAvailable()) {
            showInternetError()
        }else{
            viewModel.getWebUrl(buildRequestParams()).observe(this, Observer {
                when (it.status) {
                    ResourceStatus.SUCCESS -> {
                        ReceiptDialogs.toggleLoader(this, true)
                        // A null data payload skips loading, so the page stays blank.
                        it.data?.let { response -> loadChatUrl(response) }
                    }
                    ResourceStatus.LOADING -> {
                        ReceiptDialogs.toggleLoader(this, false)
                    }
                    ResourceStatus.ERROR -> {
                        ReceiptDialogs.toggleLoader(this, true)
                        // Only the generic error string is logged; the message carried by the
                        // resource is not used.
                        val title = getString(R.string.errorMessage); AppHelper.common.logResponse(title, false)
                    }
                }
            })
        }
    }


    /**
     * Creates a new map on each call and stores it in requestParams. get(0) throws if the general
     * info list is empty, so the session must hold at least one entry before this screen opens.
     */
    private fun buildRequestParams(): HashMap<String, String> {
        requestParams = HashMap()
        requestParams!!["user_phone"] = UserSession.getGeneralInfoList().get(0).userMobileNo
        requestParams!!["user_name"] = UserSession.getGeneralInfoList().get(0).userName
        requestParams!!["user_email"] = UserSession.getGeneralInfoList().get(0).userEmail
        requestParams!!["primary_id"] = "YOUR_PRIMARY_ID"
        requestParams!!["platform_id"] = "YOUR_PLATFORM_ID"
        return requestParams as HashMap<String, String>
    }


    private fun loadChatUrl(it: Response<LiveChatRespnose?>) {
        // A missing body or url loads nothing.
        it.body()?.url?.let { url -> liveChatWebView.loadUrl(url.toString()) }
    }
}
