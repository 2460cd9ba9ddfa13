/*
 * Lets a signed-in user change their password, or replace a temporary one when the launching
 * intent's "type" extra contains "reset". onCreate starts a background thread that downloads the
 * password-policy HTML for a WebView, then loads stored state and wires up the buttons. On submit,
 * the fields are validated and two payloads are built: an outer one encrypted with the app client
 * key and an inner one encrypted with a key derived from stored key-exchange values. Both go to
 * LoginDataRepository, whose observed reply is decrypted in handleResult with that same derived
 * key, which encryptionKey holds between the two calls.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.login_registration

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.account.AppHelper
import app.account.DialogHelper
import app.common.AppConfig
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import app.crypto.BlowfishCipher
import app.crypto.DiffieHellmanKeyExchange
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import app.network.HttpPoster
import app.res.ResourceIds
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint.FingerprintPreferences
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import com.google.gson.internal.LinkedTreeMap
import status.ResourceStatus
import app.network.ApiResponse
import app.network.data
import kotlinx.android.synthetic.main.activity_change_pass_word.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import javax.crypto.spec.IvParameterSpec

class ChangePassWordActivity : BaseCompactActivity() {

    private lateinit var changePasswordViewModel: LoginDataRepository
    private lateinit var storePreference: PreferenceStore

    /**
     * Set by handleResult's catch blocks to a tag naming the exception type, or to "" after a full
     * parse; the tag decides which dialog follows.
     */
    private var exceptionType: String? = null
    private var responseJson: JSONObject? = null
    private var responseArray: JSONArray? = null
    private lateinit var inputStream: InputStream
    private var message: String? = null
    /**
     * JSON keys read from each result object: warningKey supplies the text shown to the user, and
     * reasonKey fills message or reason.
     */
    private var warningKey = "WARNING"
    private var reasonKey = "REASON"
    /**
     * Holds the last "ISSUCCESS" value parsed; "Y" selects the success path in handleResult.
     */
    private var isSuccess: String? = null
    private var messageText: String? = null

    private lateinit var validationArray: JSONArray
    var validationItem: JSONObject? = null
    var validationGroupData: JSONObject? = null
    /**
     * Policy HTML from the background task; applyRulesWebView hides the WebView when this stays
     * empty.
     */
    var helpText = ""
    var serverResponse = ""

    private var requestType = ""

    private var reason: String? = null
    private lateinit var userName: String
    private lateinit var currentPass: String
    private lateinit var newPass: String
    private lateinit var confirmPass: String

    private var connectionHelper = HttpPoster()
    /**
     * Created while the activity is constructed on the main thread, so work posted to it from
     * PasswordPolicyTask runs on the main thread, where the WebView may be touched.
     */
    private val handler = Handler()
    /**
     * Set in submitChangePassword and reused by handleResult to decrypt the reply, so a reply can
     * only be read after a submit in this instance.
     */
    private lateinit var encryptionKey: String
    private var keyExchange = DiffieHellmanKeyExchange()
    private var blowfishCipher = BlowfishCipher()

    val dialogHelper = DialogHelper()

    /**
     * Runs only after a successful change, once the user name has been saved.
     */
    private fun clearInputs() {
        currentPassword.setText("")
        newPassword.setText("")
        confirmPassword.setText("")
        edt_user_name2.setText("")
    }

    private fun submitChangePassword() {
        val plainList = ArrayList<LabelValuePair>()
        val cipherList = ArrayList<LabelValuePair>()
        // userList[0] is read three times below, so an empty list throws before anything is sent.
        val userList = UserSession.getGeneralInfoList()

        // outer payload, encrypted with the app key
        cipherList.add(LabelValuePair("ebl_sky_id_out", userList[0].eblSkyId))
        // The outer layer carries only identifiers, encrypted with AppConfig.endpoints.clientKey.
        cipherList.add(LabelValuePair("imei_no_out", storePreference.getString("identifier")))

        // inner payload, encrypted with the shared key
        plainList.add(LabelValuePair("ebl_sky_id", userList[0].eblSkyId))
        plainList.add(LabelValuePair("new_password", newPass))
        plainList.add(LabelValuePair("sky_id", userList[0].skyId))
        plainList.add(LabelValuePair("old_password", currentPass))
        // The inner layer holds both passwords and the stored token; handleResult replaces that
        // token with each reply's TOKEN.
        plainList.add(LabelValuePair("token", storePreference.getString("token")))
        plainList.add(LabelValuePair("imei_no", storePreference.getString("identifier")))

        // The field is open only when no user name is stored; each try (after a failed one too)
        // sends what it holds.
        if (edt_user_name2.isEnabled) {
            userName = edt_user_name2.text.toString()
            plainList.add(LabelValuePair("userName2", userName.trim()))
        }

        val outgoing = HashMap<String, String>()
        val ivOut = blowfishCipher.generateIv()
        val encryptedOut = blowfishCipher.encryptPairs(cipherList, AppConfig.endpoints.clientKey, ivOut)
        // This is read before the second generateIv call, so iv_out gets whatever the helper holds
        // after the first IV was generated.
        val ivOutResult = blowfishCipher.ivBase64

        outgoing["post_data_out"] = encryptedOut
        outgoing["iv_out"] = ivOutResult

        val ivIn = blowfishCipher.generateIv()
        // The !! below makes a missing stored value throw here, before any request is made.
        val privateKeyA = storePreference.getString("dh_a_value")
        val publicKeyB = storePreference.getString("dh_b_value")

        encryptionKey = keyExchange.computeSharedKey(
            AppConfig.endpoints.publicKey,
            publicKeyB!!,
            privateKeyA!!
        )

        val ivInResult = blowfishCipher.ivBase64
        val encryptedIn = blowfishCipher.encryptPairs(
            plainList,
            encryptionKey,
            ivIn
        )

        outgoing["post_data_in"] = encryptedIn
        outgoing["iv_in"] = ivInResult

        // The connectivity check comes after encryption, so going offline only discards the built
        // map, and encryptionKey is still replaced.
        if (!NetworkHelper(this).isNetworkAvailable()) {
            showInternetError()
            return
        }

        changePasswordViewModel.postChangePassword(outgoing).observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    ReceiptDialogs.toggleProcessingDialog(this@ChangePassWordActivity, true)

                    resource.data?.let {
                        // The key "passwordChange" selects the array handleResult reads from the
                        // decrypted reply.
                        handleResult(it, "passwordChange")
                    }
                }
                ResourceStatus.LOADING -> {
                    ReceiptDialogs.toggleProcessingDialog(this@ChangePassWordActivity, false)
                }
                ResourceStatus.ERROR -> {
                    ReceiptDialogs.toggleProcessingDialog(this@ChangePassWordActivity, true)
                    // On ERROR the generic string resource is shown, not any server text.
                    val error = getString(R.string.errorMessage)
                    dialogHelper.showInfoDialog(this, "Attention!", error, "Done",false)
                }
            }
        }
    }

    private fun bindClickListeners() {
        // The back control is looked up inside the header layout by ResourceIds.img_back, not from
        // the activity root.
        header_change_pass.findViewById<ConstraintLayout>(ResourceIds.img_back).setOnClickListener { onBackClick(it) }
        btnSubmitChangePass.setOnClickListener { onSubmitClick(it) }
        eye_btn_currentPass.setOnClickListener { onCurrentPassEyeClick(it) }
        eye_btn_newPass.setOnClickListener { onNewPassEyeClick(it) }
        eye_btn_confirmPass.setOnClickListener { onConfirmPassEyeClick(it) }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * validateInputs also copies the field texts into currentPass, newPass and confirmPass, which
     * submitChangePassword needs, so it must run first.
     */
    private fun onSubmitClick(view: View) {
        if (!validateInputs()) return
        submitChangePassword()
    }

    private fun onCurrentPassEyeClick(view: View) {
        AppHelper.togglePasswordVisibility(
            this,
            currentPassword,
            eye_btn_currentPass
        )
    }

    private fun onNewPassEyeClick(view: View) {
        AppHelper.togglePasswordVisibility(
            this,
            newPassword,
            eye_btn_newPass
        )
    }

    private fun onConfirmPassEyeClick(view: View) {
        AppHelper.togglePasswordVisibility(
            this,
            confirmPassword,
            eye_btn_confirmPass
        )
    }

    private fun initState() {
        storePreference = PreferenceStore(this)
        keyExchange = DiffieHellmanKeyExchange()
        blowfishCipher = BlowfishCipher()
        // The !! makes a missing preference throw during onCreate. An empty stored name leaves the
        // field editable so the user can type one.
        userName = storePreference.getString(AppState.userName2Key)!!

        if (userName.isNotEmpty() && userName != "") {
            edt_user_name2.setText(userName)
            // A locked field marks a stored name; submitChangePassword, validateInputs and
            // handleResult all branch on isEnabled.
            edt_user_name2.isClickable = false
            edt_user_name2.isFocusable = false
            edt_user_name2.isEnabled = false
        } else {
            edt_user_name2.isClickable = true
            edt_user_name2.isFocusable = true
            edt_user_name2.isEnabled = true
        }

        changePasswordViewModel = ViewModelProvider(
            this,
            OtpViewModelFactory(
                this,
                ApiServiceProvider().provide(this, ApiService::class.java),
                null
            )
        ).get(LoginDataRepository::class.java)
    }

    /**
     * The policy fetch runs off the main thread; PasswordPolicyTask posts its result back through
     * handler.
     */
    private fun fetchPasswordPolicy() {
        val th = Thread(PasswordPolicyTask())
        th.start()
    }

    private fun updateTitleForMode() {
        // A missing extra becomes the string "null" via toString, which does not contain "reset",
        // so the screen opens in change mode.
        requestType = (intent.getStringExtra("type") as String?).toString()

        // Reset mode reuses the current-password field for the temporary password and only
        // relabels it.
        if (requestType.contains("reset")) {
            title_change.text = Localizer.localize("Reset Password ", this)
            alertTemporaryPasswordTitle.visibility = View.VISIBLE
            alertTemporaryPassword.visibility = View.VISIBLE
            currentPasswordTitle.text = Localizer.localize("Temporary Password", this)
            currentPassword.hint = Localizer.localize("Please type the temporary password", this)
            btnSubmitChangePass.text = Localizer.localize("Reset password", this)
        } else {
            title_change.text = Localizer.localize("Change Password", this)
            currentPassword.hint = Localizer.localize("Please type your current password", this)
        }
    }

    /**
     * Checks run in order and stop at the first failure, so at most one field shows an error.
     * isBlank treats text of only spaces as missing; for example, new "abc1" with confirm "abc2"
     * passes the blank checks and fails at the match.
     */
    private fun validateInputs(): Boolean {
        currentPass = currentPassword.text.toString()
        newPass = newPassword.text.toString()
        confirmPass = confirmPassword.text.toString()

        val requiredError = Localizer.localize("This filed is required!!", this)

        if (currentPass.isBlank()) {
            currentPassword.error = requiredError
            return false
        }
        if (newPass.isBlank()) {
            newPassword.error = requiredError
            return false
        }
        if (confirmPass.isBlank()) {
            confirmPassword.error = requiredError
            return false
        }

        if (newPass != confirmPass) {
            confirmPassword.error = Localizer.localize("Password not Match", this)
            return false
        }

        // A name is required only when the field is editable; a locked field already holds the
        // stored name.
        if (edt_user_name2.isEnabled) {
            val selected = edt_user_name2.text.toString()
            if (selected.isEmpty()) {
                edt_user_name2.error = Localizer.localize("Select Your User Name!!", this)
                return false
            }
        }

        return true
    }
    private fun handleResult(response: ApiResponse<Any>, key: String) {
        try {
            // The reply is expected as a map with "response" (ciphertext) and "iv"; a missing key
            // becomes the text "null" in the templates below.
            val data: LinkedTreeMap<String, String> =
                response.data as LinkedTreeMap<String, String>

            val encryptedBase64 = "${data["response"]}"
            val getIV = "${data["iv"]}"
            val ivParamsIn: IvParameterSpec = blowfishCipher.decodeIv(getIV)
            val decryptedData = blowfishCipher.decrypt(
                encryptedBase64,
                encryptionKey,
                ivParamsIn
            )

            AppHelper.logResponse(decryptedData, false)

            // Parse the incoming JSON
            responseJson = JSONObject(decryptedData)
            // getJSONArray throws JSONException on a missing key, which falls to the generic catch
            // and sets "Exception".
            responseArray = responseJson!!.getJSONArray(key)

            // Parse data and update views
            var i = 0
            // Each element overwrites isSuccess, messageText and the stored token, so the last
            // element decides the outcome.
            while (i < responseArray!!.length()) {
                val `object` = responseArray!!.getJSONObject(i)
                isSuccess = `object`.getString("ISSUCCESS")
                storePreference.putString("token", `object`.getString("TOKEN"))
                messageText = if (isSuccess == "Y") {
                    message = `object`.getString(reasonKey)
                    `object`.getString(warningKey)
                } else {
                    // A stored user name (the field locked) stays for the retry.
                    if (edt_user_name2.isEnabled) {
                        userName = ""
                        edt_user_name2.setText("")
                    }
                    reason = `object`.getString(reasonKey)
                    `object`.getString(warningKey)
                }
                i++
            }
            exceptionType = ""
        } catch (e: ProtocolException) {
            exceptionType = "ClientProtocolException"
        } catch (e: IOException) {
            exceptionType = "IOException"
        } catch (e: Exception) {
            exceptionType = "Exception"
        }

        // The logout branch ignores exceptionType: it opens MainActivity with the back stack
        // cleared and clears UserSession before showing a toast.
        if (key == "logout"){
            val intent = Intent(this@ChangePassWordActivity, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            UserSession.clearAll()
            Toast.makeText(this@ChangePassWordActivity, messageText!!, Toast.LENGTH_LONG).show()

        }else{
            if (exceptionType == "IOException" || exceptionType == "Exception") {
                val errorHeader = getString(R.string.errorHeader)
                val errorMessage = getString(R.string.errorMessage)
                dialogHelper.showAlertDialog(this, errorHeader, errorMessage, false)

            } else if (isSuccess == "Y") {
                // On success, the biometric key is set to null and the user name in use is stored
                // under userName2Key before the inputs are cleared.
                FingerprintPreferences.setBiometricKey(this, null)
                storePreference.putString(AppState.userName2Key, userName)
                clearInputs()
                val title = "Success"
                val message = messageText!!
                val button = "Done"
                // The dialog's target class means confirming it opens DashboardActivity.
                dialogHelper.showDialogThenOpen(this, title, message, button, true, DashboardActivity::class.java)

            } else {
                dialogHelper.showAlertDialog(this, "Attention!", messageText!!, false)

            }
        }

    }
    /**
     * Runs on the thread from fetchPasswordPolicy. Failures are only logged, and the final post
     * always runs, so the WebView is still shown or hidden.
     */
    private inner class PasswordPolicyTask() : Runnable {
        override fun run() {
            try {
                val url = "${AppConfig.endpoints.baseUrl}api_validation/appsUserPasswordPolicy?vg_code=VG001"
                var urls: URL? = null

                try {
                    urls = URL(url)
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                }
                Log.e("hitted url", url)

                connectionHelper = HttpPoster()
                // A malformed URL leaves urls null, so the !! throws into the outer catch.
                inputStream = connectionHelper.fetch(this@ChangePassWordActivity, urls!!)
                try {
                    val reader =
                        BufferedReader(InputStreamReader(inputStream, "UTF-8"), 8)
                    val sb = StringBuilder()
                    run {
                        var line: String? = null
                        // Lines are joined without separators, so the text loses its line breaks.
                        while (reader.readLine().also { line = it } != null) {
                            sb.append(line)
                        }
                    }
                    inputStream.close()
                    serverResponse = sb.toString()
                    Log.e("serverResponse server: ", serverResponse)
                } catch (e: Exception) {
                    Log.e("Buffer Error", "Error converting result $e")
                }

                // try parse the string to a JSON object
                try {
                    val jObjt = JSONObject(serverResponse)
                    validationArray = jObjt.getJSONArray("validation")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // If the body did not parse, validationArray is still unset, and reading it throws
                // into the outer catch, leaving helpText as it was.
                val bbdt = validationArray
                val count = bbdt.length()
                // helpText is overwritten per element, so the last element with a readable message
                // wins; elements that fail to parse are skipped.
                for (i in 0 until count) {
                    try {
                        validationItem = bbdt.getJSONObject(i)
                        validationGroupData = validationItem!!.getJSONObject("validationGroupData")
                        helpText = validationGroupData?.getString("message").toString()
                        Log.e("helptext", helpText)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            handler.post { applyRulesWebView(this@ChangePassWordActivity) }
        }

        private inner class RulesWebViewClient(private val activity: ChangePassWordActivity) : WebViewClient() {
            /**
             * Once the page loads, a javascript: URL sets the body text colour; this needs the
             * JavaScript setting enabled in applyRulesWebView.
             */
            override fun onPageFinished(view: WebView, url: String) {
                activity.findViewById<WebView>(ResourceIds.changePasswordRulesweb).loadUrl(
                    "javascript:document.body.style.setProperty(\"color\", \"#2196F3\");"
                )
            }
        }

        private fun applyRulesWebView(activity: ChangePassWordActivity) {
            if (activity.helpText == "") {
                // Empty help text hides the rules view instead of showing a blank one.
                activity.findViewById<WebView>(ResourceIds.changePasswordRulesweb).visibility = View.GONE
                return
            }

            val web = activity.findViewById<WebView>(ResourceIds.changePasswordRulesweb)
            web.visibility = View.VISIBLE
            val wv: WebSettings = web.getSettings()
            wv.javaScriptEnabled = true
            wv.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

            // The help text is loaded as an inline HTML document, not fetched by URL.
            web.loadData(
                activity.helpText,
                "text/html; charset=utf-8",
                "UTF-8"
            )
            web.setBackgroundColor(Color.parseColor("#252196F3"))
            web.setWebViewClient(RulesWebViewClient(activity))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the helpers below touch its synthetic views.
        setContentView(R.layout.activity_change_pass_word)

        NetworkHelper.attachTouchHideKeyboard(findViewById(R.id.rootView))
        updateTitleForMode()
        // The fetch starts before initState, but the background task uses neither storePreference
        // nor changePasswordViewModel, so this order is safe for those fields.
        fetchPasswordPolicy()
        initState()
        bindClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // The session is checked on every resume and again on each user interaction below.
        dialogHelper.checkSession(this)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        dialogHelper.checkSession(this)
    }

}
