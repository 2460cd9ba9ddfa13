/*
 * Runs the OTP step of adding a device: the user enters a six-digit code, which is sent encrypted
 * for verification, with a countdown and a resend link. onCreate reads the intent extras and
 * builds the helpers, creates the view model, starts the countdown and wires the buttons. Submit
 * and resend both build label/value pairs, encrypt them with a fresh IV, and post post_data_out
 * and iv_out through LoginDataRepository, reacting to each SUCCESS, LOADING or ERROR status. A
 * successful verify reply is decrypted and parsed as JSON in handleVerifyResponse, which ends in a
 * dialog. The "buttonAction" preference is shared state: both request methods set it to "0" first.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.login_registration

import messaging.FcmTokenHelper
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView
import app.account.AppHelper
import app.account.DialogHelper
import app.common.AppConfig
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.crypto.BlowfishCipher
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory
import com.chaos.view.PinView
import status.ResourceStatus
import java.io.IOException
import app.network.ApiResponse
import app.network.data
import org.json.JSONArray
import org.json.JSONObject

class AddDeviceOtpActivity : BaseCompactActivity() {

    /**
     * Set from intent extras in readIntentExtras and sent unchanged in both request payloads; a
     * lateinit read before readIntentExtras throws.
     */
    private lateinit var gCode: String
    private lateinit var otpId: String
    private lateinit var otpValue: String
    private lateinit var otpChannel: String
    private lateinit var eblSkyIdOut: String
    /**
     * Filled only from the optional RESET field of a failed verify reply; it stays 0 otherwise.
     */
    private var resetValue: Int = 0

    private lateinit var timer: CountDownTimer
    /**
     * 180000 ms is 180 seconds; with the 1000 ms tick in startOtpTimer the label counts down about
     * one second per tick.
     */
    private val otpTimeoutMillis: Long = 180000L

    private lateinit var storePreference: PreferenceStore
    private lateinit var blowfishCipher: BlowfishCipher
    private lateinit var alert: DialogHelper

    private lateinit var loginViewModelClass: LoginDataRepository
    private var networkHelper: NetworkHelper? = null

    /**
     * ViewModelProvider scopes the LoginDataRepository to this activity, so repeated lookups
     * return the same instance; the factory receives the activity, the ApiService built by
     * ApiServiceProvider, and null.
     */
    private fun initViewModel() {
        loginViewModelClass = ViewModelProvider(
            this, OtpViewModelFactory(
                this, ApiServiceProvider().getService(this, ApiService::class.java), null
            )
        )[LoginDataRepository::class.java]
    }


    private fun resendOtp() {

        val paramsList = ArrayList<LabelValuePair>()
        val fcmToken = FcmTokenHelper.getFcmToken(this)
        try {
            // Set before any step that can throw, so it is already "0" even when building the
            // request fails in the catch below.
            storePreference.putString("buttonAction", "0")
            paramsList.add(LabelValuePair("otp_id", otpId))
            paramsList.add(LabelValuePair("otp_channel", "sms"))
            val pinView = findViewById<PinView>(R.id.otp)
            val enteredOtp: String = pinView.text.toString()
            // Whatever is currently in the PIN box is sent, even if incomplete, since resend does
            // not call validateOtp.
            paramsList.add(LabelValuePair("otp", enteredOtp))
            paramsList.add(LabelValuePair("identifier", storePreference.getString("identifier")))
            paramsList.add(LabelValuePair("ebl_sky_id_out", eblSkyIdOut))
            paramsList.add(LabelValuePair("g_code", gCode))
            paramsList.add(LabelValuePair("gcm_regid", fcmToken))
            paramsList.add(LabelValuePair("os_code", "01"))
            paramsList.add(
                LabelValuePair(
                    "imei_no_out", storePreference.getString("identifier")!!
                )
            )


            val data = HashMap<String, String>()

            // The IV is generated on this cipher instance before its Base64 form is read, and the
            // same IV encrypts the pairs, so the server gets the matching IV alongside the
            // ciphertext.
            val iv = blowfishCipher.generateIv()!!
            val ivEncoded = blowfishCipher.getIvBase64()
            val encryptedPayload = blowfishCipher.encryptPairs(paramsList, AppConfig.endpoints.getKey(), iv)


            data["post_data_out"] = encryptedPayload
            data["iv_out"] = ivEncoded


            // Checked again here although the resend click listener already tested the network.
            if (networkHelper!!.isNetworkAvailable()) {

                // Each resend call observes a new result stream, so each tap adds its own observer
                // tied to this activity's lifecycle.
                loginViewModelClass.postResendOTP(data).observe(this@AddDeviceOtpActivity) { result ->
                    when (result.status) {
                        ResourceStatus.SUCCESS -> {
                            ReceiptDialogs.setProgress(this@AddDeviceOtpActivity, true)
                            // The old countdown must be cancelled before startOtpTimer replaces
                            // the field, otherwise it would keep ticking and its onFinish would
                            // later overwrite the label and colour.
                            timer.cancel()
                            startOtpTimer()
                            Toast.makeText(
                                this@AddDeviceOtpActivity, "Otp successfully Resend", Toast.LENGTH_SHORT

                            ).show()
                        }

                        ResourceStatus.LOADING -> {
                            ReceiptDialogs.setProgress(this@AddDeviceOtpActivity, false)
                        }

                        ResourceStatus.ERROR -> {
                            alert.showAlertDialog(
                                this@AddDeviceOtpActivity, "Attention!", result.message.toString(), false
                            )
                        }

                        else -> {}
                    }
                }
            } else {
                showInternetError()
            }

        } catch (ex: Exception) {
            // Any failure while building the request is logged and shown; nothing is sent.
            AppHelper.common.logResponse(ex.message.toString(), false)
            alert.showAlertDialog(
                this,
                getString(R.string.errorHeader),
                getString(R.string.errorMessage),
                false
            )
        }
    }

    /**
     * Shows the outcome of the device-activation OTP check. exceptionType marks which exception
     * was caught ("IOException" or "Exception").
     */
    private fun handleVerifyResponse(result: ApiResponse<Any?>) {

        var exceptionType = ""
        var isSuccess = ""
        var message = ""

        try {
            // Gson yields a LinkedTreeMap for a JSON object; if data has another shape the cast
            // throws and the generic Exception branch shows the error dialog.
            val rootData = result.data as com.google.gson.internal.LinkedTreeMap<String, String>
            val value: String = rootData["response"].toString()

            val rootData1 = result.data as com.google.gson.internal.LinkedTreeMap<String, String>
            val ivData: String = rootData1["iv"].toString()

            // The reply carries its own IV in "iv"; it is decoded and used with the endpoint key
            // to decrypt the "response" string into JSON text.
            val iv = blowfishCipher.decodeIv(ivData)
            val plainText = blowfishCipher.decrypt(
                value, AppConfig.endpoints.getKey(), iv
            )

            AppHelper.common.logResponse(plainText.toString(), false)

            val jsonObject = JSONObject(plainText)
            var eachObjFromJSONArray: JSONObject
            val jsonArray: JSONArray = jsonObject!!.getJSONArray("verify_device_activation_otp")
            // Each element overwrites isSuccess, so the last element decides the outcome. Example:
            // [{"ISSUCCESS":"N","WARNING":"w"},{"ISSUCCESS":"Y"}] ends with isSuccess "Y" and the
            // success dialog, while message keeps "w".
            for (i in 0 until jsonArray.length()) {
                eachObjFromJSONArray = jsonArray.getJSONObject(i)
                isSuccess = eachObjFromJSONArray!!.getString("ISSUCCESS")
                if (isSuccess != "Y") {
                    // RESET is optional; getInt would throw if absent, hence the has check.
                    if (eachObjFromJSONArray.has("RESET")) {
                        resetValue = eachObjFromJSONArray.getInt("RESET")
                    }
                    // REASON must exist: getString throws JSONException when it is missing, which
                    // ends in the generic error dialog instead of the warning.
                    eachObjFromJSONArray.getString("REASON")
                    message = eachObjFromJSONArray.getString("WARNING")
                }
            }
        } catch (ie: IOException) {
            exceptionType = "IOException"
        } catch (ex: Exception) {
            exceptionType = "Exception"
        }

        when {
            exceptionType == "Exception" -> {
                alert.showAlertDialog(
                    this,
                    getString(R.string.errorHeader),
                    getString(R.string.errorMessage),
                    false
                )
            }

            exceptionType == "IOException" -> {
                alert.showAlertDialog(
                    this,
                    getString(R.string.errorHeader),
                    getString(R.string.errorMessage),
                    false
                )
            }

            // On success the dialog leads on to MainActivity with a translated message telling the
            // user to log in again.
            isSuccess == "Y" -> {
                alert.showDialogThenOpen(
                    this,
                    getString(R.string.successHeader),
                    Localizer.translate(
                        "Your device has been added successfully. You need to login again",
                        this
                    ),
                    "OK",
                    true,
                    MainActivity::class.java

                )
            }

            else -> {
                // Also reached when the array is empty: isSuccess and message stay "", so the
                // dialog shows an empty message.
                alert.showAlertDialog(this, "Login Error", message, false)
            }

        }
        // Sent requests set buttonAction to "0". This method puts it back to "1", after any verify
        // result is shown; submitOtp does so when building its request fails.
        storePreference.putString("buttonAction", "1")
    }

    /**
     * Reassigns the timer field on every call, which is why callers cancel the previous timer
     * first.
     */
    private fun startOtpTimer() {
        timer = object : CountDownTimer(otpTimeoutMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors: 179999 ms left shows 179.
                val seconds = millisUntilFinished / 1000
                val text = Localizer.translate("This code will expire in", this@AddDeviceOtpActivity) +
                        " <font color=#F50505>$seconds</font> S"
                // The seconds are wrapped in a font tag, so the text is parsed as HTML to colour
                // only the number.
                findViewById<NoushadCustomTextView>(R.id.txv_otp_timer).text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            // On expiry the resend link is made visible and the label turns red with the expired
            // text.
            override fun onFinish() {
                findViewById<NoushadCustomTextView>(R.id.txv_resend_otp).visibility = View.VISIBLE
                findViewById<NoushadCustomTextView>(R.id.txv_otp_timer).setTextColor(Color.parseColor("#ff0000"))
                findViewById<NoushadCustomTextView>(R.id.txv_otp_timer).text =
                    Html.fromHtml(Localizer.translate("OTP has been expired", this@AddDeviceOtpActivity))
            }
        }

        timer.start()
    }

    private fun submitOtp() {
        val params = ArrayList<LabelValuePair>()
        try {
            // Same marker as resendOtp; the catch below and handleVerifyResponse put it back to
            // "1".
            storePreference.putString("buttonAction", "0")
            params.add(LabelValuePair("otpId", otpId))
            params.add(LabelValuePair("otp_channel", "sms"))
            val confirmOTP: String = findViewById<PinView>(R.id.otp).text.toString()
            params.add(LabelValuePair("otp", confirmOTP))
            params.add(LabelValuePair("ebl_sky_id_out", eblSkyIdOut))
            params.add(LabelValuePair("g_code", gCode))
            // Unlike resendOtp, which sends the FCM token, this request sends the literal "NA".
            params.add(LabelValuePair("gcm_regid", "NA"))
            params.add(LabelValuePair("os_code", "01"))
            // A missing identifier throws here and is handled by the catch, which logs, alerts and
            // restores buttonAction.
            params.add(LabelValuePair("imei_no_out", storePreference.getString("identifier")!!))

            val data = HashMap<String, String>()

            val iv = blowfishCipher.generateIv()!!
            val ivEncoded = blowfishCipher.getIvBase64()
            val encryptedPayload = blowfishCipher.encryptPairs(params, AppConfig.endpoints.getKey(), iv)


            data["post_data_out"] = encryptedPayload
            data["iv_out"] = ivEncoded

            if (networkHelper!!.isNetworkAvailable()) {
                loginViewModelClass.postDeviceActivationOtp(this@AddDeviceOtpActivity, data).observe(this@AddDeviceOtpActivity) { result ->
                    when (result.status) {
                        ResourceStatus.SUCCESS -> {
                            ReceiptDialogs.setProgress(this@AddDeviceOtpActivity, true)
                            // A SUCCESS with null data skips handleVerifyResponse, so no outcome
                            // dialog appears.
                            result.data?.let { handleVerifyResponse(it) }
                        }

                        ResourceStatus.LOADING -> {
                            ReceiptDialogs.setProgress(this@AddDeviceOtpActivity, false)
                        }

                        ResourceStatus.ERROR -> {
                            alert.showAlertDialog(
                                this@AddDeviceOtpActivity,
                                "Attention!",
                                result.message.toString(),
                                false
                            )
                        }

                        else -> {}
                    }
                }
            } else showInternetError()
        } catch (ex: Exception) {
            AppHelper.common.logResponse(ex.message.toString(), false)
            alert.showAlertDialog(
                this,
                getString(R.string.errorHeader),
                getString(R.string.errorMessage),
                false
            )
            storePreference.putString("buttonAction", "1")
        }
    }

    /**
     * Only the length is checked. Example: "1234" gives length 4 < 6, so the PIN box shows "Not
     * Valid !" and false is returned; six characters pass.
     */
    private fun validateOtp(): Boolean {
        var valid = true
        // The !! throws if the PIN view text is null.
        if (findViewById<PinView>(R.id.otp).text!!.length < 6) {
            findViewById<PinView>(R.id.otp).error = "Not Valid !"
            valid = false
        }
        return valid
    }

    private fun setClickListeners() {
        findViewById<NoushadCustomAppCompactButton>(R.id.btn_otp_submit).setOnClickListener {
            val isNetworkAvailable: Boolean = networkHelper!!.isNetworkAvailable()
            if (isNetworkAvailable) {
                val isValidate = validateOtp()
                if (isValidate) {
                    // The countdown is stopped before submitting; it is not restarted by the
                    // verify path.
                    timer.cancel()
                    submitOtp()
                }
            } else {
                Toast.makeText(
                    applicationContext, "Please check your internet connection.", Toast.LENGTH_LONG
                ).show()
            }
        }

        findViewById<NoushadCustomTextView>(R.id.txv_resend_otp).setOnClickListener {
            val isNetworkAvailable: Boolean = networkHelper!!.isNetworkAvailable()
            if (isNetworkAvailable) {
                // Resend can be tapped at any time because readIntentExtras makes the link visible
                // from the start.
                resendOtp()
            } else {
                Toast.makeText(
                    applicationContext, "Please check your internet connection.", Toast.LENGTH_LONG
                ).show()
            }
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Besides reading extras, it builds the network, preference, cipher and dialog helpers. Each
     * extra uses !!, so a missing key throws out of onCreate with no catch here.
     */
    private fun readIntentExtras() {
        networkHelper = NetworkHelper(this)
        findViewById<NoushadCustomTextView>(R.id.txv_resend_otp).visibility = View.VISIBLE
        storePreference = PreferenceStore(this)
        blowfishCipher = BlowfishCipher()
        alert = DialogHelper()
        eblSkyIdOut = intent.extras!!.getString("ebl_sky_id")!!
        gCode = intent.extras!!.getString("gCode")!!
        otpId = intent.extras!!.getString("otpId")!!
        otpValue = intent.extras!!.getString("otpValue")!!
        otpChannel = intent.extras!!.getString("otp_channel")!!
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The guard covers an onCreate that failed before startOtpTimer; cancelling stops ticks
        // from touching this activity's views after destruction.
        if (::timer.isInitialized) {
            timer.cancel()
        }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device_otp)
        // Touches on rootView are handed to NetworkHelper.helper, which by its name hides the soft
        // keyboard.
        NetworkHelper.helper.attachTouchHideKeyboard(findViewById(R.id.rootView))

        // Order is required: readIntentExtras creates networkHelper, storePreference, blowfishCipher
        // and alert before anything uses them. startOtpTimer runs before setClickListeners, so the
        // lateinit timer exists before the submit button can cancel it.
        readIntentExtras()
        initViewModel()
        startOtpTimer()
        setClickListeners()
    }
}
