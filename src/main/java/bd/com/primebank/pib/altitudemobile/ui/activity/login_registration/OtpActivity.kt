/*
 * Shows a one-time code entry screen with a 180-second countdown. It either returns the typed code
 * to the caller or sends it to the server to verify a registration or reset. onCreate sets up the
 * helpers, the view model, the intent extras, the click listeners and the timer, in that order.
 * Submit and resend each fill the shared nameValuePairs list, encrypt it with a newly generated
 * IV, and post the ciphertext and IV through LoginDataRepository. A decrypted verify response
 * leads to card PIN verification, a congratulations dialog or MainActivity, depending on
 * registerWith and registerOrReset.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.login_registration

import app.account.AppHelper
import app.account.DialogHelper
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint.FingerprintPreferences
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import com.chaos.view.PinView
import com.google.gson.internal.LinkedTreeMap
import app.common.AppConfig
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.crypto.BlowfishCipher
import app.network.ApiResponse
import app.network.data
import messaging.FcmTokenHelper
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import org.json.JSONObject
import status.ResourceStatus
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory

/**
 * Implements ReceiptDialogs.OtpCallback so the receipt dialogs can call back into onResult, which
 * opens the dashboard.
 */
class OtpActivity : BaseCompactActivity(),
    ReceiptDialogs.OtpCallback {

    private lateinit var otpViewModelClass: LoginDataRepository
    lateinit var storePreference: PreferenceStore
    private var cryptoHelper: BlowfishCipher? = null

    /**
     * submitOtp and sendResendRequest both fill this list, and each clears it first so fields from
     * an earlier request are not encrypted again.
     */
    private val nameValuePairs = arrayListOf<LabelValuePair>()

    // Data Containers
    private var confirmList: ArrayList<LabelValuePair> = ArrayList()

    private var transferType = ""
    /**
     * Holds the same "extra_intent" flag as returnResultMode. When it is true, readIntentExtras
     * skips the registration extras and registerWith and registerOrReset keep their "" defaults.
     */
    private var isIntentExtra: Boolean = false
    private var otpId = ""
    private var otpChannel: String? = ""
    private var signUpSource: String? = null
    private var otpChannelValue: String? = null
    private var accountType: String? = null
    private var gCode: String? = null
    /**
     * Compared with "account_number", "credit_card" and "prepaid_card" to choose request fields
     * and response routing. Any other value, including the "" default, sends a verified user
     * straight to MainActivity.
     */
    private var registerWith: String? = ""
    /**
     * Sent as "raId" or "ra_id" when registerOrReset is "register", and as "otpId" or "otp_id" in
     * every other case.
     */
    private var raId: String? = null
    private var referenceNumber: String? = null
    private var cardNumber: String? = null
    private var mobile: String? = null
    private var expiry: String? = null
    private var dateOfBirth: String? = null
    /**
     * Only the exact value "register" takes the register paths. Null, "" or any other value is
     * handled as a reset.
     */
    private var registerOrReset: String? = ""
    private var returnResultMode: Boolean = false

    private var displayMessage: String = ""
    lateinit var internetDetector: NetworkHelper
    /**
     * Assigned only in startOtpTimer, which is why onDestroy checks isInitialized before
     * cancelling it.
     */
    private lateinit var timer: CountDownTimer

    private val timeoutMillis = 180_000L // 180 seconds
    private val errorDialog = DialogHelper()
    private var otpType: String? = "";

    private fun onSubmitClick(view: View) {
        // In result mode no request is made. The caller receives the PinView text under
        // "otpResult" with RESULT_OK.
        if (returnResultMode) {
            // The countdown is stopped so its expiry text cannot show after the code is returned.
            timer.cancel()
            val intent = Intent()
            intent.putExtra("otpResult", findViewById<PinView>(R.id.otp).text.toString())
            setResult(RESULT_OK, intent)
            finish()
        } else {
            submitOtp()
        }
    }

    private fun onResendClick(view: View) {
        sendResendRequest()

    }

    /**
     * Builds the verify request. The PIN is read from the view at the moment of submitting, so
     * what is sent is whatever the PinView currently holds.
     */
    private fun submitOtp() {
        nameValuePairs.clear()
        val gcm = FcmTokenHelper.getToken(this)

        // The reference number is left out only for "account_number". A null or "" registerWith
        // still sends it.
        if (registerWith != "account_number"){
            nameValuePairs.add(LabelValuePair("reference_number", referenceNumber))
        }

        nameValuePairs.add(LabelValuePair("imei_no", storePreference.getString("identifier")))
        // The same raId value is sent under a different key depending on the flow, matching what
        // sendResendRequest does.
        if (registerOrReset != "register") {
            nameValuePairs.add(LabelValuePair("otpId", raId))
        } else {
            nameValuePairs.add(LabelValuePair("raId", raId))
        }

        nameValuePairs.add(LabelValuePair("imei_no", storePreference.getString("identifier")))
        nameValuePairs.add(
            LabelValuePair(
                "otp",
                findViewById<PinView>(R.id.otp).text.toString()
            )
        )
        nameValuePairs.add(LabelValuePair("otp_channel", otpChannel))
        nameValuePairs.add(LabelValuePair("g_code", gCode))
        nameValuePairs.add(LabelValuePair("os_code", "01"))
        nameValuePairs.add(LabelValuePair("gcm_regid", gcm))
        nameValuePairs.add(LabelValuePair("identifier", storePreference.getString("identifier")))

        val encryptData = hashMapOf<String, String>()
        // cryptoHelper is created in initHelpers, so these assertions hold once onCreate has run.
        // getIvBase64 is called after generateIv, and its string travels as iv_out beside the
        // ciphertext.
        val iv = cryptoHelper!!.generateIv()
        val ivStr = cryptoHelper!!.getIvBase64()

        encryptData["post_data_out"] = cryptoHelper!!.encryptPairs(
            nameValuePairs,
            AppConfig.endpoints.encryptionKey(),
            iv
        )
        encryptData["iv_out"] = ivStr

        postVerifyOtp(encryptData)
    }


    // -----------------------------------------------------------------
    // Helper Methods for decryption
    // -----------------------------------------------------------------


    private fun handleResponse(result: ApiResponse<Any>) {
        try {
            // Uses a local BlowfishCipher rather than the field, decoding the IV the server sent
            // under "iv" and decrypting "response" with the same key used for requests.
            val cryptoHelper = BlowfishCipher()
            // If data is not a map, the cast throws and control goes to the catch with the generic
            // error dialog.
            val respData = (result.data as LinkedTreeMap<String,String>)["response"].toString()
            val iv = cryptoHelper.decodeIv((result.data as LinkedTreeMap<String,String>)["iv"].toString())
            val decodedJson = cryptoHelper.decrypt(
                respData,
                AppConfig.endpoints.encryptionKey(),
                iv
            )
            AppHelper.common.logResponse(decodedJson,false)
            // Clears the stored biometric key for every response that decrypts, before any branch
            // runs, including responses that report success false.
            FingerprintPreferences.helper.setBiometricKey(this, null)

            if (registerWith == "account_number" || registerWith == "credit_card" || registerWith == "prepaid_card") {

                if (registerOrReset.equals("register")) {
                    val jsonObject = JSONObject(decodedJson)
                    // Only a JSON boolean false counts as failure. A missing "success" key makes
                    // get throw a JSONException, which lands in the catch.
                    if (jsonObject.get("success") == false) {
                        val msg = jsonObject.getString("msg")
                        AppHelper.common.showErrorDialog(msg,this@OtpActivity)

                    }
                    else {
                        // Card registrations continue to PIN verification. This screen is not
                        // finished, so back navigation returns here.
                        if (registerWith == "credit_card" || registerWith == "prepaid_card") {
                            val intent = Intent(
                                applicationContext,
                                RegistrationCardPinVerifyActivity::class.java
                            )
                            intent.putExtra("registerWith", registerWith)
                            intent.putExtra("raId", raId)
                            intent.putExtra("expiry", expiry)
                            intent.putExtra("cardNumber", cardNumber)
                            intent.putExtra("mobile", mobile)
                            intent.putExtra("registerOrReset", registerOrReset)
                            intent.putExtra("dob", dateOfBirth)
                            intent.putExtra("otpChannel", otpChannel)
                            startActivity(intent)
                        } else {
                            // userId falls back to "" when the response has none, so the dialog is
                            // still shown.
                            var userId = ""
                            if (jsonObject.has("displayMessage")) {
                                // displayMessage is a field, so a response without it reuses the
                                // previous value or the initial "".
                                displayMessage = jsonObject.getString("displayMessage")
                            }
                            if (jsonObject.has("userId")) {
                                userId = jsonObject.getString("userId")
                            }
                            ReceiptDialogs.showCongratulationsDialog(this, registerOrReset, registerWith, userId, displayMessage)
                        }
                    }
                } else {
                    val jsonObject = JSONObject(decodedJson)
                    Log.e("resetResponse ", decodedJson)
                    if (jsonObject.get("success") == false) {
                        val msg = jsonObject.getString("msg")
                        AppHelper.common.showErrorDialog(msg,this@OtpActivity)

                    }
                    else {
                        // Same card routing as the register branch, except that otpChannel is not
                        // passed along.
                        if (registerWith == "credit_card" || registerWith == "prepaid_card") {
                            val intent = Intent(
                                applicationContext,
                                RegistrationCardPinVerifyActivity::class.java
                            )
                            intent.putExtra("registerWith", registerWith)
                            intent.putExtra("raId", raId)
                            intent.putExtra("expiry", expiry)
                            intent.putExtra("mobile", mobile)
                            intent.putExtra("cardNumber", cardNumber)
                            intent.putExtra("registerOrReset", registerOrReset)
                            intent.putExtra("dob", dateOfBirth)
                            startActivity(intent)
                        } else {
                            if (jsonObject.has("displayMessage")) {
                                displayMessage = jsonObject.getString("displayMessage")
                            }
                            // Unlike the register branch, userId is required here. A response
                            // without it throws into the catch, which shows the error dialog.
                            val userId = jsonObject.getString("userId")
                            ReceiptDialogs.showCongratulationsDialog(this, registerOrReset, registerWith, userId, displayMessage)
                        }
                    }

                }

            } else {

                // Reached for any registerWith other than the three handled values. The response
                // body is not inspected, and this screen is finished.
                val intent = Intent(this@OtpActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        } catch (e: Exception) {
            // Every parse or decrypt failure ends here. It is logged and the user sees the generic
            // error message on this screen.
            Log.e("exception", e.toString())
            errorDialog.showInfoDialog(
                this@OtpActivity,  // Current Activity context
                "Attention!", getString(R.string.errorMessage),
                "Done",
                false
            )
        }
    }

    // -----------------------------------------------------------------
    // Network Calls
    // -----------------------------------------------------------------

    private fun postVerifyOtp(postHashMap: HashMap<String, String>) {
        // Without a network the request is never made and the processing dialog is not touched.
        if (!internetDetector.isNetworkAvailable()) {
            showInternetError()
            return
        }
        // Both assertions throw if the extras did not supply these values. In result mode they
        // stay "" and pass.
        val liveDataSet = otpViewModelClass.postRegistrationVerify(
            postHashMap,
            registerOrReset!!,
            registerWith!!
        )

        // Each call attaches a new observer to the returned object, bound to this activity's
        // lifecycle.
        liveDataSet.observe(this) { val status = it.status
            when (status) {
                ResourceStatus.SUCCESS -> {
                    // LOADING passes false while SUCCESS and ERROR pass true, so every finished
                    // request flips the processing dialog back to the state it had before loading.
                    ReceiptDialogs.toggleProcessingDialog(this, true)
                    // A SUCCESS status with null data does nothing beyond toggling the dialog.
                    it.data?.let { it1 -> handleResponse(it1) }
                }

                ResourceStatus.LOADING -> ReceiptDialogs.toggleProcessingDialog(this, false)

                ResourceStatus.ERROR -> {
                    ReceiptDialogs.toggleProcessingDialog(this, true)
                    errorDialog.showInfoDialog(
                        this@OtpActivity,  // Current Activity context
                        "Attention!", getString(R.string.errorMessage),
                        "Done",
                        false
                    )
                }

                else -> {}
            }
        }

    }

    /**
     * Mirrors postVerifyOtp, but a successful resend restarts the countdown instead of parsing a
     * body.
     */
    private fun postResendOtp(postHashMap: HashMap<String, String>) {

            if (!internetDetector.isNetworkAvailable()) {
                showInternetError()
                return
            }
            val liveDataSet =
                otpViewModelClass.postRegistrationResendOtp(postHashMap, registerOrReset!!, registerWith!!)

            liveDataSet.observe(this) { val status = it.status
                when (status) {
                    ResourceStatus.SUCCESS -> {
                        ReceiptDialogs.toggleProcessingDialog(this, true)
                        Toast.makeText(
                            this,
                            "Otp successfully Resend",
                            Toast.LENGTH_SHORT
                        ).show()
                        // The old timer is cancelled before a new one replaces it. Without this,
                        // both would tick and write to the same TextView. The resend link that
                        // onFinish revealed stays visible.
                        timer.cancel()
                        startOtpTimer()
                    }

                    ResourceStatus.LOADING -> ReceiptDialogs.toggleProcessingDialog(this, false)

                    ResourceStatus.ERROR -> {
                        ReceiptDialogs.toggleProcessingDialog(this, true)

                        errorDialog.showInfoDialog(
                            this@OtpActivity,  // Current Activity context
                            "Attention!", getString(R.string.errorMessage),
                            "Done",
                            false
                        )
                    }

                    else -> {}
                }
            }
        }


    /**
     * Builds the resend request. The register flow sends three fields. Every other flow also sends
     * the current PIN text, g_code, an empty gcm_regid, os_code and imei_no_out.
     */
    private fun sendResendRequest() {

        nameValuePairs.clear()
        if (registerOrReset == "register") {
            nameValuePairs.add(LabelValuePair("identifier", storePreference.getString("identifier")))
            nameValuePairs.add(LabelValuePair("ra_id", raId))
            nameValuePairs.add(LabelValuePair("otp_channel", otpChannel))
        }
        else{
            nameValuePairs.add(LabelValuePair("otp_id", raId))
            nameValuePairs.add(LabelValuePair("otp_channel", otpChannel))
            nameValuePairs.add(LabelValuePair("identifier", storePreference.getString("identifier")))
            nameValuePairs.add(LabelValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            nameValuePairs.add(LabelValuePair("g_code", gCode))
            nameValuePairs.add(LabelValuePair("gcm_regid", ""))
            nameValuePairs.add(LabelValuePair("os_code", "01"))
            // The assertion throws if no "identifier" preference is stored, so the reset resend
            // needs that preference to exist.
            nameValuePairs.add(LabelValuePair("imei_no_out", storePreference.getString("identifier")!!))
        }

        // Written before every resend request, whichever flow is active.
        storePreference.putString("buttonAction", "0")

        val encryptDat = hashMapOf<String, String>()
        val iv = cryptoHelper!!.generateIv()
        val ivStr = cryptoHelper!!.getIvBase64()

        encryptDat["post_data_out"] = cryptoHelper!!.encryptPairs(
            nameValuePairs,
            AppConfig.endpoints.encryptionKey(),
            iv
        )
        encryptDat["iv_out"] = ivStr

        postResendOtp(encryptDat)

        }


    // -----------------------------------------------------------------
    // UI Logic and Timers
    // -----------------------------------------------------------------
    private fun startOtpTimer() {

        // The timer ticks once per second for timeoutMillis. The text is redrawn on each tick and
        // replaced by the expiry message in onFinish.
        timer = object : CountDownTimer(timeoutMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 65,400 ms left shows as 65.
                val remainingSeconds = millisUntilFinished / 1000
                findViewById<TextView>(R.id.txv_otp_timer).text = HtmlCompat.fromHtml(
                    "This code will expire in  <font color=#F50505>$remainingSeconds</font> S",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }

            override fun onFinish() {
                // The resend link appears only after expiry, so the user cannot resend while the
                // countdown is running.
                findViewById<TextView>(R.id.txv_resend_otp).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txv_otp_timer).setTextColor(Color.parseColor("#ff0000"))
                findViewById<TextView>(R.id.txv_otp_timer).text = Html.fromHtml("OTP has been expired")
            }
        }
        timer.start()
    }

    // -----------------------------------------------------------------
    // Lifecycle and Initialization
    // -----------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters. The helpers and view model must exist before any click can build a
        // request, and the timer must start here because result-mode submit and resend success
        // both call timer.cancel.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        NetworkHelper.attachTouchHideKeyboard(findViewById(R.id.rootView))
        initHelpers()
        initViewModel()
        readIntentExtras()
        setupButtons()
        setupBackButton()
        startOtpTimer()
    }

    private fun initHelpers() {

        cryptoHelper = BlowfishCipher()
        internetDetector = NetworkHelper(this)
        storePreference = PreferenceStore(this)
        // The device info built here is sent as g_code in both verify and reset-resend requests.
        gCode = AppHelper.common.buildDeviceInfo(this)

    }

    private fun initViewModel() {
        val service = ApiServiceProvider().getService(this, ApiService::class.java)
        val factory = OtpViewModelFactory(this, service, null)
        // ViewModelProvider keeps one LoginDataRepository for this activity across configuration
        // changes and builds it with the factory only the first time.
        otpViewModelClass = ViewModelProvider(this, factory)[LoginDataRepository::class.java]

    }

    private fun readIntentExtras() {
        val bundle = intent.extras
        if (bundle != null) {
            if (intent.hasExtra("confirmArray")) {
                // The assertion throws if the key is present but holds no list.
                confirmList = bundle.getParcelableArrayList("confirmArray")!!
            }

            if (intent.hasExtra("extra_intent")) {
                // Only set when the key exists. isIntentExtra below reads the same key with a
                // false default, so the two always agree.
                returnResultMode = bundle.getBoolean("extra_intent")
            }

            // Read simple data flags
            transferType = bundle.getString("transfer_type", "")
            isIntentExtra = intent.getBooleanExtra("extra_intent", false)
            otpChannel = intent.getStringExtra("otpChannel")
            // Whenever any extras are present, an "otp_id" extra is required. Without it this
            // assertion throws during onCreate.
            otpId = intent.getStringExtra("otp_id")!!
            otpType = intent.getStringExtra("otpType")
            accountType = intent.getStringExtra("account_type")
            otpChannelValue = intent.getStringExtra("account_number")
            otpChannelValue = intent.getStringExtra("otp_channel")
            signUpSource = intent.getStringExtra("fromSignUp")

            if (signUpSource == "FromSignUp") {
                // Sign-up callers supply raId here. Outside result mode it is read again below
                // from the same key.
                raId = intent.extras!!.getString("raId")
            }

            if (intent.hasExtra("dob")){
                dateOfBirth = intent.extras!!.getString("dob")
            }

            // The registration extras are read only when the caller is not expecting the code
            // back.
            if (!isIntentExtra!!) {
                registerWith = intent.extras!!.getString("registerWith")
                registerOrReset = intent.extras!!.getString("registerOrReset")
                // Card details are read for every value except "account_number", and that includes
                // a missing registerWith.
                if (registerWith != "account_number"){
                    referenceNumber = intent.extras!!.getString("reference_number")
                    expiry = intent.extras!!.getString("expiry")
                    cardNumber = intent.extras!!.getString("cardNumber")
                    mobile = intent.extras!!.getString("mobile")
                }
                raId = intent.extras!!.getString("raId")
                otpChannel = intent.extras!!.getString("otpChannel")
            }

        }

    }

    private fun setupButtons() {
        findViewById<AppCompatButton>(R.id.btn_otp_submit).setOnClickListener { onSubmitClick(it) }
        findViewById<TextView>(R.id.txv_resend_otp).setOnClickListener { onResendClick(it) }
    }

    private fun setupBackButton() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackClick(it) }
    }

    private fun onBackClick(it: View?) {
        finish()
    }

    /**
     * The string argument is not used. Any confirm or success callback from the dialogs leads to
     * the dashboard.
     */
    override fun onResult(callBackForConfirmOrSuccess: String) {
        AppHelper.common.openDashboard(this)
    }

    override fun onDestroy() {
        // If onCreate threw before startOtpTimer, for example on a missing "otp_id", timer was
        // never assigned. This check avoids an UninitializedPropertyAccessException during
        // teardown.
        if (::timer.isInitialized) {
            timer.cancel()
        }
        super.onDestroy()
    }

}
