/*
 * Runs the screen where a customer asks for an OTP to register this device. It reads identifiers
 * from the intent, enables only the account sources the stored preferences allow, and keeps the
 * chosen source and OTP channel in fields that the click listeners update. On submit,
 * sendOtpRequest encrypts those fields with a new IV, posts them through the LoginDataRepository
 * view model and observes the result. A successful result goes to handleOtpResponse, which
 * decrypts it and either opens AddDeviceOtpActivity or shows an alert. onCreate must run
 * initFromIntent and initViewModel before any listener fires, because they set the lateinit fields
 * the listeners read.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.login_registration

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.account.AppHelper
import app.account.DialogHelper
import app.common.AppConfig
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.crypto.BlowfishCipher
import app.network.ApiResponse
import app.network.data
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import status.ResourceStatus
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView
import com.google.gson.internal.LinkedTreeMap
import java.io.IOException
import org.json.JSONObject

class NewDeviceActivity : BaseCompactActivity() {
    private var channelChanged: Boolean = false
    private lateinit var loginViewModelClass: LoginDataRepository
    /**
     * Read from the "gCode" extra, sent as g_code and passed on to the OTP screen.
     */
    lateinit var gCode: String
    /**
     * A missing extras bundle throws through the !!, but a missing key becomes the text "null" via
     * toString rather than failing.
     */
    private lateinit var eblSkyIdOut: String
    private lateinit var storePreference: PreferenceStore
    private lateinit var internetDetector: NetworkHelper

    /**
     * Stays "sms" unless the email button is tapped, and is both sent as otp_channel and forwarded
     * to the next screen.
     */
    private var otpChannel = "sms"
    /**
     * Holds "account", "credit_card" or "prepaid_card"; initFromIntent starts it at "account" and
     * may switch it to a card type.
     */
    private var accountSource = ""
    private var selectionMade = false
    private var cipherHelper = BlowfishCipher()
    private val dialogHelper: DialogHelper = DialogHelper()
    private fun initFromIntent() {
        storePreference = PreferenceStore(this)
        eblSkyIdOut = intent.extras!!.getString("ebl_sky_id_out").toString()
        gCode = intent.extras!!.getString("gCode").toString()
        internetDetector = NetworkHelper(this)
        accountSource = "account"
        // Any exception from the preference reads or view lookups is swallowed, so the defaults
        // set above stay in effect.
        try {
            // Card types the customer does not hold are disabled
            if (storePreference.getString("prepaidId") == "0" || storePreference.getString("clientId") == "0") {
                // These flags are read by updateCardTypeSelection, including the call at the end
                // of this block, so these checks must run before the cfId check.
                if (storePreference.getString("clientId") == "0") {
                    creditCardAvailable = false
                    findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_credit_card).isEnabled =
                        false
                }
                if (storePreference.getString("prepaidId") == "0") {
                    prepaidAvailable = false
                    findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_prepaid_card).isEnabled =
                        false
                }
            }
            // Example: clientId "0", prepaidId "5", cfId "0" disables credit card and account,
            // checks the card button, and updateCardTypeSelection then checks prepaid and sets
            // accountSource to "prepaid_card".
            if (storePreference.getString("cfId") == "0") {
                findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_account).isEnabled =
                    false
                findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_card).isChecked = true
                updateCardTypeSelection()
            }
        } catch (_: Exception) {
        }

    }

    private fun initViewModel() {
        loginViewModelClass = ViewModelProvider(
            this, OtpViewModelFactory(
                this,
                ApiServiceProvider().getService(this, ApiService::class.java), null
            )
        )[LoginDataRepository::class.java]
    }

    private fun initClickListeners() {
        findViewById<NoushadCustomAppCompactButton>(R.id.btnRegistrationSubmit).setOnClickListener {
            // Without a network the request is not attempted; only the error is shown.
            if (!internetDetector.isNetworkAvailable()) showInternetError()
            else sendOtpRequest()
        }
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_account).setOnClickListener {
            // Tapping the account option hides the card-type group so no card subtype stays
            // visible.
            if (findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_account).isEnabled) {
                findViewById<android.widget.RadioGroup>(R.id.toggle_card_type).visibility =
                    android.view.View.GONE
                accountSource = "account"
                selectionMade = true
            }
        }
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_card).setOnClickListener {
            updateCardTypeSelection()
        }
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_credit_card).setOnClickListener {
            if (findViewById<android.widget.RadioGroup>(R.id.toggle_card_type).isEnabled) {
                accountSource = "credit_card"
                selectionMade = true
            }
        }
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_prepaid_card).setOnClickListener {
            if (findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_prepaid_card).isEnabled) {
                accountSource = "prepaid_card"
                selectionMade = true
            }
        }
    }
    /**
     * Both start true and are cleared only in initFromIntent; updateCardTypeSelection uses them to
     * pick the default card type.
     */
    private var prepaidAvailable = true
    private var creditCardAvailable = true

    private fun initOtpChannelListeners() {
        // The two channel buttons uncheck each other by hand, so at most one appears selected and
        // otpChannel matches the last tap.
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.sms).setOnClickListener {
            findViewById<NoushadCustomAppCompactRadioButton>(R.id.email).isChecked = false
            channelChanged = true
            otpChannel = "sms"
        }
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.email).setOnClickListener {
            findViewById<NoushadCustomAppCompactRadioButton>(R.id.sms).isChecked = false
            channelChanged = true
            otpChannel = "email"
        }
    }
    private var unusedText = ""
    private var unusedCode = ""
    /**
     * Credit card is preferred; prepaid is chosen only when credit card was marked unavailable.
     */
    private fun updateCardTypeSelection() {
        findViewById<android.widget.RadioGroup>(R.id.toggle_card_type).visibility =
            android.view.View.VISIBLE
        if (creditCardAvailable) {
            findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_credit_card).isChecked =
                creditCardAvailable
            accountSource = "credit_card"
        } else {
            findViewById<NoushadCustomAppCompactRadioButton>(R.id.toggle_prepaid_card).isChecked =
                prepaidAvailable
            accountSource = "prepaid_card"
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_device)
        NetworkHelper.attachTouchHideKeyboard(findViewById(R.id.rootView))
        initFromIntent()
        initViewModel()
        initClickListeners()
        initOtpChannelListeners()
        // The warning does not block the screen; submit checks connectivity again.
        if (!internetDetector.isNetworkAvailable()) showInternetError()
        initTitleClick()
    }

    private fun initTitleClick() {
        findViewById<NoushadCustomTextView>(R.id.title_add_device).setOnClickListener { onBackPressed() }
    }

    private fun sendOtpRequest() {
        // "0" is stored while a request is in flight; handleOtpResponse sets "1", so an ERROR
        // result or a missing network leaves it at "0".
        storePreference.putString("buttonAction", "0")
        // These pairs form the encrypted payload; the security fields go out empty and the push id
        // as "NA".
        val keyValue = ArrayList<LabelValuePair>()
        keyValue.add(LabelValuePair("account_source", accountSource))
        keyValue.add(LabelValuePair("otp_channel", otpChannel))
        keyValue.add(LabelValuePair("security_question", ""))
        keyValue.add(LabelValuePair("security_answer", ""))
        keyValue.add(LabelValuePair("ebl_sky_id_out", eblSkyIdOut))
        keyValue.add(LabelValuePair("g_code", gCode))
        keyValue.add(LabelValuePair("gcm_regid", "NA"))
        keyValue.add(LabelValuePair("os_code", "01"))
        // Requires an "identifier" preference to exist, otherwise the !! throws before anything is
        // sent.
        keyValue.add(LabelValuePair("imei_no_out", storePreference.getString("identifier")!!))

        val requestBody: MutableMap<String, String> = HashMap()

        // The payload is sent encrypted together with the IV used for it
        val iv = cipherHelper.generateIv()!!
        // ivBase64 is filled by generateIv, so it must be read after that call to match the IV
        // used for encryption.
        val ivBase64Out: String = cipherHelper.ivBase64
        val encryptedMessage = cipherHelper.encryptPairs(
            keyValue,
            AppConfig.endpoints.encryptionKey,
            iv
        )


        // The server receives only the ciphertext and the Base64 IV, under these two keys.
        requestBody["post_data_out"] = encryptedMessage
        requestBody["iv_out"] = ivBase64Out
        if (internetDetector.isNetworkAvailable()) {
            // The observer is bound to this activity's lifecycle; LOADING passes false to
            // setProgress, while SUCCESS and ERROR pass true.
            loginViewModelClass.postDataAddDeviceOtp(this, requestBody).
                observe(this) { result ->
                kotlin.run {
                    when (result.status) {
                        ResourceStatus.SUCCESS -> {
                            ReceiptDialogs.setProgress(this, true)
                            // A SUCCESS result with null data is ignored, so no dialog or
                            // navigation follows.
                            result.data?.let {
                                handleOtpResponse(it)
                            }
                        }
                        ResourceStatus.LOADING -> {
                            ReceiptDialogs.setProgress(this, false)
                        }
                        ResourceStatus.ERROR -> {
                            ReceiptDialogs.setProgress(this, true)
                            // A null message is shown as the text "null" because of toString.
                            dialogHelper.showAlertDialog(this, "Attention!", result.message.toString(), false)
                        }
                        else -> {

                        }
                    }

                }
            }
        } else {
            showInternetError()
        }
    }


    /**
     * Decrypts the response with the IV the server returned, parses the first-level array and
     * routes on the ISSUCCESS value; any parsing or decryption failure is folded into the sentinel
     * codes "IOException" or "Exception".
     */
    private fun handleOtpResponse(result: ApiResponse<Any>) {

        var receiveOtpId = ""
        var receiveReason = ""
        var receiveMobile = ""
        val responseMessage: String
        var errorCode = ""
        var otpValue=""
        try {
            // A body that is not a JSON object fails this cast, and the ClassCastException lands
            // in the generic error branch.
            val responseData: LinkedTreeMap<*, *> = result.data as LinkedTreeMap<*, *>
            responseMessage = responseData["response"].toString()
            val responseIV = responseData["iv"].toString()
            // The IV comes from the response itself, not from the request, so each reply is
            // decrypted with its own IV.
            val receivedIV = cipherHelper.decodeIv(responseIV)
            val secretKey = AppConfig.endpoints.encryptionKey
            val decryptedMessage = cipherHelper.decrypt(
                responseMessage, secretKey, receivedIV
            )
            AppHelper.common.logResponse(decryptedMessage, false)

            val jsonObject = JSONObject(decryptedMessage)
            // A missing array or missing field makes the org.json getters throw JSONException,
            // which is caught below as "Exception".
            val jsonArray = jsonObject.getJSONArray("get_device_activation_otp")
            for (i in 0 until jsonArray.length()) {
                val jsonObjectChild = jsonArray.getJSONObject(i)
                // errorCode is overwritten per element, so the last entry decides the outcome; an
                // empty array leaves it "" and falls to the Login Error branch with an empty
                // message.
                errorCode = jsonObjectChild.getString("ISSUCCESS")
                if (errorCode == "Y") {
                    receiveOtpId = jsonObjectChild.getString("otpId")
                    otpValue = jsonObjectChild.getString("otpValue")
                } else {
                    receiveReason = jsonObjectChild.getString("REASON")
                    receiveMobile = jsonObjectChild.getString("WARNING")
                }
            }

        } catch (ex: IOException) {
            errorCode = "IOException"
        } catch (ex: Exception) {
            errorCode = "Exception"
        }
        // These sentinel strings are set only by the catch blocks, which keeps them apart from
        // server codes such as "Y".
        if (errorCode == "Exception" || errorCode == "IOException") {
            dialogHelper.showAlertDialog(
                this,
                getString(R.string.errorHeader),
                getString(R.string.errorMessage),
                false
            )
        } else if (errorCode == "Y") {
            // The OTP screen receives the otp id and value together with the same identifiers and
            // channel used for this request.
            val bundle = Bundle()
            bundle.putString("otpId", receiveOtpId)
            bundle.putString("otpValue", otpValue)
            bundle.putString("ebl_sky_id", eblSkyIdOut)
            bundle.putString("gCode", gCode)
            bundle.putString("otp_channel", otpChannel)
            bundle.putString("firebaseRegid", "NA")
            val intent = Intent(baseContext, AddDeviceOtpActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            // Shows the WARNING text from the last failed entry.
            dialogHelper.showAlertDialog(this, "Login Error", receiveMobile, false)
        }
        // Runs after every branch above, marking the request as finished.
        storePreference.putString("buttonAction", "1")
    }
}
