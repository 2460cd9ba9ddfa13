/*
 * Runs the card-based verification step of registration or PIN reset and shows the server's
 * outcome in a dialog. onCreate reads the intent extras, builds the view model and then starts one
 * of two flows chosen by registerOrReset. The "register" flow encrypts the form fields with
 * BlowfishCipher and posts them through LoginDataRepository, and handleResponse decrypts the
 * LiveData result. Any other value runs ResetPinTask on a new thread, which posts the encrypted
 * fields itself and decrypts the reply. The task then hands the outcome back to the main thread
 * through handler, using status fields it shares with the activity.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.login_registration

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import app.account.AppHelper
import app.account.DialogHelper
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import app.crypto.BlowfishCipher
import app.common.AppConfig
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import app.net.Resource
import app.network.HttpPoster
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory
import status.ResourceStatus
import dialog.MessageDialog
import retrofit2.Response
import com.google.gson.internal.LinkedTreeMap
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import org.json.JSONObject

class RegistrationCardPinVerifyActivity : BaseCompactActivity() {
    var registerWith: String? = null
        private set
    var cipher: BlowfishCipher? = null
        private set
    var dob: String? = null
        private set
    lateinit var storePreference: PreferenceStore
    var cardNumber: String? = null
        private set
    var mobile: String? = null
        private set
    var registerOrReset: String? = null
        private set
    /**
     * Set in loadIntentData from the device info helper; both flows send it as g_code, so it must
     * be assigned before startVerification runs.
     */
    private lateinit var gCode: String
    /**
     * Defaults to "sms" and is replaced only when the otpChannel extra is present.
     */
    private var otpChannel = "sms"
    var raId: String? = null
        private set
    var expiry: String? = null
        private set
    /**
     * Created in setupViewModel; observeLogin uses it, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loginViewModel: LoginDataRepository

    /**
     * Copies the extras into the fields, then creates the helpers both flows depend on. With no
     * extras, every extra-backed field stays null and otpChannel keeps "sms". The register flow
     * sends those nulls as they are, while the reset flow fails on its !! checks and shows the
     * error alert.
     */
    private fun loadIntentData() {
        val extras = intent.extras
        if (extras != null){
            registerWith = extras.getString("registerWith") as String?
            raId = extras.getString("raId") as String?
            expiry = extras.getString("expiry") as String?
            cardNumber = extras.getString("cardNumber") as String?
            mobile = extras.getString("mobile") as String?
            registerOrReset = extras.getString("registerOrReset") as String?
            dob = extras.getString("dob") as String?
            val ot = extras.getString("otpChannel") as String?
            otpChannel = ot ?: otpChannel

        }

        gCode = AppHelper.CommonUtil.buildDeviceInfo(this)
        cipher = BlowfishCipher()
        storePreference = PreferenceStore(this)
        // Needs the layout from setContentView, which is why onCreate calls this only after it.
        findViewById<EditText>(R.id.edt_acc_card_no_register).setText(cardNumber)
    }

    /**
     * The factory gets this activity, an ApiService from ApiServiceProvider and null;
     * ViewModelProvider returns the instance it already holds for this activity if there is one.
     */
    private fun setupViewModel() {
        loginViewModel = ViewModelProvider(
            this,
            OtpViewModelFactory(
                this,
                ApiServiceProvider().get(this, ApiService::class.java),
                null
            )
        )
            .get(LoginDataRepository::class.java)
    }

    /**
     * Picks the flow by exact match: only "register" takes the view model path, and null, "reset"
     * or any other value goes to ResetPinTask. Both flows send the same fields, except that raId
     * goes out under "raId" here and under "otpId" in the reset flow.
     */
    private fun startVerification() {
        if (registerOrReset == "register") {
            // labelValues is a field that is never cleared, so each call appends another 13
            // entries; onCreate calls this once per creation.
            labelValues.add(LabelValuePair("raId", raId))
            labelValues.add(LabelValuePair("imei_no", storePreference.getString("identifier")))
            labelValues.add(LabelValuePair("otp_channel", otpChannel))
            labelValues.add(LabelValuePair("pin", "24-06"))
            labelValues.add(LabelValuePair("mobile_number", mobile))
            labelValues.add(LabelValuePair("card_number", cardNumber))
            labelValues.add(LabelValuePair("card_number_text", cardNumber))
            labelValues.add(LabelValuePair("expiry", expiry))
            labelValues.add(LabelValuePair("dob", dob))
            labelValues.add(LabelValuePair("g_code", gCode))
            labelValues.add(LabelValuePair("os_code", "01"))
            labelValues.add(LabelValuePair("gcm_regid", "NA"))
            labelValues.add(LabelValuePair("identifier", storePreference.getString("identifier")))
            val postParams = HashMap<String, String>()
            // generateIv runs first and the Base64 form is read after it; the ciphertext made with
            // iv and the iv_out value are sent together in one request.
            val iv = cipher!!.generateIv()
            val ivB64 = cipher!!.getIvBase64()
            postParams["post_data_out"] =
                cipher!!.encryptPairs(labelValues, AppConfig.Endpoints.getClientKey(), iv)
            postParams["iv_out"] = ivB64
            // Hands the two encrypted fields to observeLogin, which still drops the request when
            // there is no network.
            observeLogin(postParams)
        } else {
            // The reset flow posts directly on a worker thread
            val resetPinReq = Thread(ResetPinTask())
            resetPinReq.start()
        }
    }

    /**
     * Expects a body that Gson parsed into a map holding "response" and a Base64 "iv"; it decrypts
     * the response with the client key and parses the JSON. Any failure on the way, such as a
     * non-map body, a bad IV, a decryption error, or a missing "account", "eblSkyId" or "skyId",
     * falls into the catch and shows the generic errorMessage.
     */
    private fun handleResponse(apiResponse: Response<Any>) {
        try {
            val cipherData = BlowfishCipher()
            val cipherText =
                (apiResponse.body() as LinkedTreeMap<String, String>)["response"].toString()
            val ivB64 = (apiResponse.body() as LinkedTreeMap<String, String>)["iv"].toString()
            val iv = cipherData.decodeIv(ivB64)
            val jsonData = cipherData.decrypt(cipherText, AppConfig.Endpoints.getClientKey(), iv)
            AppHelper.CommonUtil.logResponse(jsonData, false)
            val result = JSONObject(jsonData)
            // Compares the raw value with Boolean false, so only a JSON boolean false takes the
            // error branch. A missing "success" throws and ends in the catch, and any other value
            // is treated as success.
            if (result.get("success") == false) {
                val errorMessage = result.getString("msg")
                AppHelper.CommonUtil.showErrorDialog(errorMessage, this)
            } else {
                val data = result.getJSONObject("account")
                val eblSkyId = data.getString("eblSkyId")
                // Without displayMessage in the reply, the field keeps whatever it held before,
                // which is null unless it was set earlier.
                if (result.has("displayMessage")) {
                    displayMessage = result.getString("displayMessage")
                }
                val skyId = data.getString("skyId")
                // skyId is stored under "sky_id" before the dialog opens, while eblSkyId is only
                // passed to the dialog.
                storePreference.putString("sky_id", skyId)
                ReceiptDialogs.showCongratulationsDialog(
                    this,
                    registerOrReset,
                    registerWith,
                    eblSkyId,
                    displayMessage
                )
            }
        } catch (e: Exception) {
            AppHelper.CommonUtil.showErrorDialog(getString(R.string.errorMessage), this)
        }
    }

    /**
     * Checks connectivity first and returns without calling the view model when offline. The
     * observer is bound to this activity's lifecycle. The processing dialog is toggled with false
     * on LOADING and with true on SUCCESS or ERROR.
     */
    private fun observeLogin(postParams: HashMap<String, String>) {
        if (!NetworkHelper(this).isNetworkAvailable()) {
            showInternetError()
            return
        }
        loginViewModel.postPasswordOtp(postParams, registerOrReset)
            .observe(this, { otpResponseResource: Resource<Response<Any>?> ->
                when (otpResponseResource.status) {
                    ResourceStatus.LOADING -> ReceiptDialogs.toggleProcessingDialog(
                        this@RegistrationCardPinVerifyActivity,
                        false
                    )
                    ResourceStatus.SUCCESS -> {
                        ReceiptDialogs.toggleProcessingDialog(
                            this@RegistrationCardPinVerifyActivity,
                            true
                        )
                        val response = otpResponseResource.data
                        // A SUCCESS with null data only toggles the dialog and shows nothing else.
                        if (response != null) {
                            handleResponse(response)
                        }
                    }
                    // An ERROR always shows the same fixed message, whatever the failure was.
                    ResourceStatus.ERROR -> {
                        ReceiptDialogs.toggleProcessingDialog(
                            this@RegistrationCardPinVerifyActivity,
                            true
                        )
                        dialogHelper.showInfoDialog(
                            this@RegistrationCardPinVerifyActivity,
                            "Attention!",
                            getString(R.string.errorMessage),
                            "Done",
                            false
                        )
                    }
                    else -> {
                    }
                }
            })
    }

    /**
     * The order matters. The layout must exist before loadIntentData fills the card field, and
     * loadIntentData must set gCode, cipher and storePreference before either flow reads them.
     * loginViewModel must exist before startVerification reaches observeLogin. onCreate runs again
     * when the activity is recreated, so the request is sent again too.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_card_pin_verify)
        NetworkHelper.KeyboardUtils.attachTouchHideKeyboard(
            findViewById(R.id.rootView)
        )
        loadIntentData()
        setupViewModel()
        startVerification()
    }

    /**
     * Property initializers run when the activity object is built, so these fields exist by the
     * time onCreate uses them, even though they are declared below it.
     */
    private val labelValues = ArrayList<LabelValuePair>()
    /**
     * Kept as a field so the catch in ResetPinTask can close a stream that was opened before a
     * later step failed.
     */
    private var inputStream: InputStream? = null
    var userId: String = ""
    /**
     * serverMessage, responseCode, resultStatus and successFlag are written by ResetPinTask on its
     * worker thread and read by the block it posts to handler.
     */
    private var serverMessage: String? = null
    private var responseCode: String? = null
    /**
     * Created while the activity is constructed on the main thread, so posted blocks run there and
     * can touch views.
     */
    private val handler = Handler()
    /**
     * Set by handleResponse or ResetPinTask and passed to the congratulations dialog.
     */
    var displayMessage: String? = null

    private var resultStatus: String? = null
    private var successFlag: String? = null
    var httpPoster = HttpPoster()
        private set
    private val dialogHelper = DialogHelper()

    /**
     * On a worker thread, builds and encrypts the field list, posts it to
     * password/card_reset_pin_check and decrypts the reply, recording the outcome in fields. It
     * then posts one block to handler, which picks the dialog by testing resultStatus "Exception"
     * first, then successFlag "Y", then responseCode, and otherwise shows the server message.
     */
    private inner class ResetPinTask : Runnable {
        override fun run() {
            handler.post { ReceiptDialogs.toggleProcessingDialog(this@RegistrationCardPinVerifyActivity, false) }
            // buttonAction is "0" while the request runs and is set back to "1" in the posted
            // block, on success and failure alike.
            storePreference.putString("buttonAction", "0")
            try {
                //Create an ArrayList with post parameters
                val post = ArrayList<Pair<String, String>>(20)
                // Each !! throws when its extra or preference is missing; the catch below takes
                // that exception, so the user sees the generic error alert rather than a crash.
                post.add(Pair("otpId", raId!!))
                post.add(Pair("imei_no", storePreference.getString("identifier")!!))
                post.add(Pair("otp_channel", otpChannel))
                post.add(Pair("pin", "24-06"))
                post.add(Pair("mobile_number", mobile!!))
                post.add(Pair("card_number", cardNumber!!))
                post.add(Pair("card_number_text", cardNumber!!))
                post.add(Pair("expiry", expiry!!))
                post.add(Pair("dob", dob!!))
                post.add(Pair("g_code", gCode))
                post.add(Pair("os_code", "01"))
                post.add(Pair("gcm_regid", "NA"))
                post.add(Pair("identifier", storePreference.getString("identifier")!!))
                val objMetadata = ArrayList<Pair<String, String>>(20)
                objMetadata.add(Pair("token", storePreference.getString("token")!!))
                objMetadata.add(
                    Pair(
                        "imei_no",
                        storePreference.getString("identifier")!!
                    )
                )
                val params = ArrayList<Pair<String, String>>(20)
                // Same IV handling as the register flow: the ciphertext and its Base64 IV go out
                // as post_data_out and iv_out.
                val iv = cipher!!.generateIv()
                val ivB64 = cipher!!.getIvBase64()!!
                val ciphertext = cipher!!.encryptPairList(
                    post,
                    AppConfig.Endpoints.getClientKey(),
                    iv
                )!!
                params.add(Pair("post_data_out", ciphertext))
                params.add(Pair("iv_out", ivB64))
                val url = URL(AppConfig.Endpoints.getBaseUrl() + "password/card_reset_pin_check")
                inputStream = httpPoster.post(baseContext, url, params)
                // The reply is read as ISO-8859-1, and readLine drops line breaks, so a JSON reply
                // spread over several lines is joined into one string before parsing.
                val bufferedReader = BufferedReader(
                    InputStreamReader(inputStream, "iso-8859-1"), 8
                )
                val sbuilder = StringBuilder()
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    sbuilder.append(line)
                }
                inputStream!!.close()
                val result = sbuilder.toString()
                Log.e("url", url.toString())
                Log.e("String successful", result)
                val apiBaseObj = JSONObject(result)
                val b64EncryptedData = apiBaseObj.getString("response")
                val ivB64FromServer = apiBaseObj.getString("iv")
                // The reply carries its own IV, so decryption uses that IV and not the one just
                // sent.
                val ivFromServer = cipher!!.decodeIv(ivB64FromServer)
                val jsonData = cipher!!.decryptWithIvSpec(
                    b64EncryptedData,
                    AppConfig.Endpoints.getClientKey(),
                    ivFromServer
                )
                val obj = JSONObject(jsonData)
                // A true success needs both userId and displayMessage, and a false one needs
                // "msg"; any missing key throws and lands in the catch.
                if (obj.getBoolean("success")) {
                    successFlag = "Y"
                    userId = obj.getString("userId")
                    displayMessage = obj.getString("displayMessage")
                } else {
                    serverMessage = obj.getString("msg")
                }
                // A reply without otpDataForEmail.pin ends in the error path
                val objRegData = obj.getJSONObject("otpDataForEmail")
                // This runs after successFlag may already be "Y", but the posted block checks
                // resultStatus first, so a success reply without this key still shows the error
                // alert.
                objRegData.getString("pin")
            } catch (ex: Exception) {
                // A failure while closing is ignored, so resultStatus is still set.
                try { inputStream?.close() } catch (closeEx: Exception) { }
                resultStatus = "Exception"
            }
            
            // Runs on the main thread once the request ends, whatever the outcome.
            handler.post{
                ReceiptDialogs.toggleProcessingDialog(this@RegistrationCardPinVerifyActivity, true)
                storePreference.putString("buttonAction", "1")
                if (resultStatus == "Exception") {
                    dialogHelper.showAlertDialog(
                        this@RegistrationCardPinVerifyActivity,
                        getString(R.string.errorHeader),
                        getString(R.string.errorMessage),
                        false
                    )
                } else {
                    // For example, success true with otpDataForEmail.pin gives the congratulations
                    // dialog with the returned userId. Success false with msg and
                    // otpDataForEmail.pin reaches the last branch and shows msg.
                    if (successFlag == "Y") {
                        ReceiptDialogs.showCongratulationsDialog(
                            this@RegistrationCardPinVerifyActivity,
                            registerOrReset,
                            registerWith,
                            userId,
                            displayMessage
                        )
                    } else if (responseCode == "C0001" ||
                        responseCode == "C0006" || responseCode == "C0007"
                    ) {
                        // Shows the server message wrapped in a paragraph tag, with a single
                        // Logout button.
                        val messageDialog =
                            MessageDialog(this@RegistrationCardPinVerifyActivity, MessageDialog.ERROR_TYPE)
                        messageDialog
                            .setTitle("Attention!")
                            .setMessage("<p>$serverMessage</p>")
                            .setConfirmText("Logout")
                            .setConfirmClickListener { dialog ->
                                UserSession.clearAccountInfo()
                                // Indexes the first entry, so the general info list must hold at
                                // least one item here.
                                UserSession.getGeneralInfoList()[0].eblSkyId = ""
                                val intent = Bundle()
                                // MainActivity is started with loginModule "00" in its extras,
                                // after the account info has been cleared.
                                intent.putString("loginModule", "00")
                                val myIntent =
                                    Intent(
                                        this@RegistrationCardPinVerifyActivity,
                                        MainActivity::class.java
                                    )
                                myIntent.putExtras(intent)
                                this@RegistrationCardPinVerifyActivity.startActivity(myIntent)
                                dialog.closeDialog()
                                dialog.dismiss()
                            }
                            .show()
                        // Looks up the positive button by its id in the dialog that was just shown
                        // and lets it size to its content in both directions.
                        val leftBtn =
                            messageDialog.findViewById<Button>(messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).id)
                        val layoutParams = leftBtn.layoutParams
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        leftBtn.layoutParams = layoutParams
                    } else {
                        // serverMessage is non-null here whenever success was false, because that
                        // branch had to read "msg" without throwing.
                        AppHelper.CommonUtil.showErrorDialog(
                            serverMessage!!,
                            this@RegistrationCardPinVerifyActivity
                        )
                    }
                }
            }
        }
    }
}
