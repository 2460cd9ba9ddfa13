/*
 * Runs the screen that adds a bank account, credit card or prepaid card to the signed-in user's
 * profile, using a two-step exchange checked by a one-time password. setupViews reads the item
 * type from the launching intent and adapts the form. setupListeners wires the taps. After
 * validateInput passes, submitAddRequest asks the server to send a code and opens OtpActivity. The
 * code that screen returns, together with the otp_id from the first reply, is posted by
 * submitOtpVerification. Its reply is parsed into preferences and UserSession before the dashboard
 * opens. The fields otpType, otpId, otpCode, otpChannel and dateOfBirth carry state between these
 * steps, so the steps must run in that order.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.add_acc_card

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.OtpActivity
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

import app.listener.DateSelectListener

import com.hbb20.CountryCodePicker

import app.core.AccountTypes
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession

import app.account.AppHelper
import app.account.DialogHelper

import app.http.EncryptedRequest

import app.common.AppConfig

import org.json.JSONObject

/**
 * The activity is its own DateSelectListener, so the date picker opened in onDateOfBirthClick
 * reports back through onDateSelected.
 */
class AddAccountCardHomeActivity : BaseCompactActivity(), DateSelectListener {
    private lateinit var preferences: PreferenceStore
    private lateinit var deviceId: String
    private var accountNumberKey: String = "account_number"
    private val dialogHelper = DialogHelper()
    /**
     * This is assigned only in onDateSelected, and both requests read it for card types. A card
     * flow therefore needs a date to have been picked before submit, or reading it throws.
     */
    private lateinit var dateOfBirth: String

    /**
     * This is filled from the first server reply in submitAddRequest and sent back as "otp_id" by
     * submitOtpVerification.
     */
    private var otpId = ""
    private var secondaryValue = ""
    private var tertiaryValue = ""
    /**
     * Sent as "otpType" by submitAddRequest. For accounts it is set in setupViews, and for cards
     * it is set in onDateOfBirthClick. Until then it stays "".
     */
    private var otpType = ""
    /**
     * Holds the code returned by OtpActivity. It is set in onActivityResult just before
     * submitOtpVerification reads it.
     */
    private var otpCode = ""
    /**
     * The code compares this with "account_number", "credit_card" and "prepaid_card". It picks the
     * endpoints, the request keys and whether a date of birth is needed.
     */
    private var accCardType = ""
    private var cardOrAccountAdd = "card"
    /**
     * Starts as "sms" and is changed only by the radio button handlers. Both requests send its
     * current value.
     */
    private var otpChannel = "sms"

    private fun setupViews() {
        preferences = PreferenceStore(applicationContext)
        deviceId = AppHelper.getDeviceId(this)
        if (intent.extras != null) {
            // When the extra is missing, calling toString() on the null gives the text "null". The
            // default "card" survives only when the intent has no extras at all.
            cardOrAccountAdd = intent.getStringExtra("cardOrAccountAdd").toString()
            accCardType = intent.getStringExtra("accCardType").toString()
        }
        // An account has no date of birth field to tap, so its otpType is set here.
        if (accCardType == "account_number") otpType = "account_add"
        // setting header texts
        findViewById<TextView>(R.id.img_back).text = Localizer.localize("Add Account", this)
        // setting hint
        findViewById<EditText>(R.id.edt_acc_card_no_register).hint = Localizer.localize("Enter your 13 or 14 digit account number", this)

        // dob and otp selection visibility
        if (accCardType == "credit_card") {
            findViewById<LinearLayout>(R.id.dob_layout).visibility = View.VISIBLE
            findViewById<View>(R.id.add_item).findViewById<NoushadCustomTextView>(R.id.otp_selection_message).visibility = View.GONE
            findViewById<NoushadCustomTextView>(R.id.txtv_acc_card_register).text = Localizer.localize("Credit Card Number", this)
            findViewById<EditText>(R.id.edt_acc_card_no_register).hint = Localizer.localize("Enter your 16 digit card number", this)
            // Card input is capped at 19 characters. Other types keep whatever limit the layout
            // sets.
            findViewById<EditText>(R.id.edt_acc_card_no_register).filters = arrayOf(InputFilter.LengthFilter(19))
            findViewById<TextView>(R.id.img_back).text = Localizer.localize("Add Credit Card", this)
        } else if (accCardType == "prepaid_card") {
            findViewById<View>(R.id.add_item).findViewById<NoushadCustomTextView>(R.id.otp_selection_message).visibility = View.GONE
            findViewById<LinearLayout>(R.id.dob_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.img_back).text = Localizer.localize("Add Prepaid Card", this)
            findViewById<NoushadCustomTextView>(R.id.txtv_acc_card_register).text = Localizer.localize("Prepaid Card Number", this)
            findViewById<EditText>(R.id.edt_acc_card_no_register).hint = Localizer.localize("Enter your 16 digit card number", this)
            findViewById<EditText>(R.id.edt_acc_card_no_register).filters = arrayOf(InputFilter.LengthFilter(19))
        }
        //setting button text
        findViewById<NoushadCustomTextView>(R.id.txv_fund_transfer_heading).text = cardOrAccountAdd
        findViewById<View>(R.id.add_item).findViewById<NoushadCustomAppCompactButton>(R.id.btn_submit).text = Localizer.localize("Add", this)
        findViewById<View>(R.id.add_item).findViewById<NoushadCustomTextView>(R.id.otp_selection_message).setTextColor(getColor(R.color.gray))
        findViewById<View>(R.id.add_item).findViewById<NoushadCustomTextView>(R.id.txtv_otp_channel_lbl).setTextColor(resources.getColor(R.color.text_color_black_dark))
    }

    //Show OTP message
    private fun updateOtpMessage() {
        // Only the text is set here, not the visibility. setupListeners hides this view.
        val otpTextView = findViewById<View>(R.id.add_item).findViewById<NoushadCustomTextView>(R.id.otp_selection_message)
        var maskedContact: String
        if (otpChannel == "sms") {
            // Example: "+8801712345678" becomes "01712345678". The prefix is then "017",
            // substring(9) gives "78", and the masked result is "017******78". The number needs at
            // least 9 characters once "+88" is removed.
            val mobileNumberWithoutCode = UserSession.generalInfoList[0].userMobileNo.replace("+88", "")
            val prefix = mobileNumberWithoutCode.substring(0, 3)
            val suffix = mobileNumberWithoutCode.substring(9, mobileNumberWithoutCode.length)
            maskedContact = "$prefix******$suffix"
        } else {
            val emailParts = UserSession.generalInfoList[0].userEmail.split("@")
            val prefix = emailParts[0].substring(0, 4)
            val suffix = emailParts[0].substring(emailParts[0].length - 1, emailParts[0].length)
            maskedContact = "$prefix******$suffix@${emailParts[1]}"
        }
        otpTextView.text = "${Localizer.localize("OTP will be sent to", this)} $maskedContact"

    }

    // Validation
    private fun validateInput(): Boolean {
        // The checks run in order and return at the first failure, so only one field shows an
        // error at a time.
        val accountOrCardNumber = findViewById<EditText>(R.id.edt_acc_card_no_register)
        val dateOfBirthField = findViewById<EditText>(R.id.edt_date_of_birth)
        val mobileNumberField = findViewById<NoushadCustomEditText>(R.id.edt_mobile_number_register)
        if (accountOrCardNumber.text.toString().isBlank() || accountOrCardNumber.text.toString().isEmpty()) {
            accountOrCardNumber.error = Localizer.localize("Enter the account or card", this)
            return false
        } else if ((accCardType == "credit_card" || accCardType == "prepaid_card") && (dateOfBirthField.text.toString().isBlank() || dateOfBirthField.text.toString().isEmpty())) {
            dateOfBirthField.error = Localizer.localize("Field can't left blank!", this)
            return false
        } else if (mobileNumberField.text.toString().isBlank() || mobileNumberField.text.toString().isEmpty()) {
            mobileNumberField.error = Localizer.localize("Field can't left blank!", this)
            return false
        }
        return true
    }

    private fun submitOtpVerification() {

        // This is the second step. It runs only from onActivityResult, after otpId and otpCode are
        // both set.
        val requestPairs = ArrayList<Pair<String, String>>(20)
        val countryCodePalaceHolder = findViewById<CountryCodePicker>(R.id.ccp)
        // This is the picker's current code with a leading plus, for example "+880".
        val countryCode = countryCodePalaceHolder.selectedCountryCodeWithPlus.toString()
        requestPairs.add(Pair("country_code", countryCode))
        val userMobileNumberPlaceHolder = findViewById<NoushadCustomEditText>(R.id.edt_mobile_number_register)
        val userMobileNumber = userMobileNumberPlaceHolder.text.toString().trim()
        requestPairs.add(Pair("mobile_number", userMobileNumber))
        requestPairs.add(Pair("otp", otpCode))
        requestPairs.add(Pair("otp_id", otpId))
        requestPairs.add(Pair("otp_channel", otpChannel))
        // The email is always sent empty, even when the OTP went by email.
        requestPairs.add(Pair("email", ""))
        if (accCardType == "credit_card" || accCardType == "prepaid_card") {
            // dateOfBirth is lateinit, so this line depends on onDateSelected having run.
            requestPairs.add(Pair("dob", dateOfBirth))
        }
        var url = ""
        var addType = "Account"
        // Accounts post "account_number" to add_account_confirm. Any other type is treated as a
        // card and posts "card_type" and "card_number" to add_card.
        if (accCardType == "account_number") {
            addType = "Account"
            val accountNumber = findViewById<EditText>(R.id.edt_acc_card_no_register).text.toString()
            requestPairs.add(Pair("account_number", accountNumber))
            url = "${AppConfig.ApiBaseUrl.baseUrl()}info_pull/add_account_confirm"
        } else {
            addType = "Card"
            requestPairs.add(Pair("card_type", accCardType))
            val cardNumber = findViewById<EditText>(R.id.edt_acc_card_no_register).text
            requestPairs.add(Pair("card_number", cardNumber.toString()))
            url = "${AppConfig.ApiBaseUrl.baseUrl()}info_pull/add_card"
        }
        // The processing dialog is toggled with false when the call starts and with true when it
        // completes. Errors go to an alert, and the user stays on this screen.
        val serviceCallback: EncryptedRequest.ServiceCallback = object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(this@AddAccountCardHomeActivity,
                    false)
            }

            override fun onError(errorMsg: String?, errorCode: String?) {

                val dialogHelper = DialogHelper()
                dialogHelper.showAlertDialog(this@AddAccountCardHomeActivity, "Attention!", errorMsg!!, false)

            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(this@AddAccountCardHomeActivity,
                    true)
            }

            override fun onResponse(response: String?) {
                Log.e("response", "response received")
                try {

                    // Everything below sits in one try. A missing key or a wrong type from
                    // getString, get or getInt jumps to the catch, and no success dialog appears.
                    val dataRes = JSONObject(response!!)
                    val generalInfoJson = dataRes.getJSONObject("generalInfo")

                    // Extract data from JSON
                    val skyId = generalInfoJson.getString("skyId")

                    // Each value is written to preferences before the next is read, so a failure
                    // partway leaves the earlier keys already updated.
                    preferences.putString("sky_id", skyId)
                    // get(...) as String requires the JSON value to be a string. Any other type
                    // throws ClassCastException, which the catch handles.
                    val eblSkyId = generalInfoJson.get("eblSkyId") as String

                    val cfId = generalInfoJson.getString("cfId")
                    preferences.putString("cfId", cfId)
                    // An empty value is rewritten as the literal text "null", so later readers see
                    // a single marker for "absent". For example, cfId "" is stored as "null".
                    if (preferences.getString("cfId") == "null" || preferences.getString("cfId") == "") {
                        preferences.putString("cfId", "null")
                    }

                    val clientId = generalInfoJson.getString("clientId")
                    preferences.putString("clientId", clientId)
                    if (preferences.getString("clientId") == "null" || preferences.getString("clientId") == "") {
                        preferences.putString("clientId", "null")
                    }

                    val prepaidId = generalInfoJson.getString("prepaidId")
                    preferences.putString("prepaidId", prepaidId)
                    if (preferences.getString("prepaidId") == "null" || preferences.getString("prepaidId") == "") {
                        preferences.putString("prepaidId", "null")
                    }
                    val debitId = generalInfoJson.getString("debitId")
                    preferences.putString("debitId", debitId)
                    if (preferences.getString("debitId") == "null" || preferences.getString("debitId") == "") {
                        preferences.putString("debitId", "null")
                    }

                    val userName = generalInfoJson.get("userName") as String
                    val userEmail = generalInfoJson.get("userEmail") as String
                    val userMobNo1 = generalInfoJson.get("userMobNo1") as String
                    val userMobNo2 = generalInfoJson.get("userMobNo2") as String
                    val passwordChangetms = generalInfoJson.get("passwordChangeTms") as String
                    val isReset = generalInfoJson.get("isReset") as String

                    val billingAddress: String
                    // The text "null" and an empty string both become "". Any other value is kept
                    // as given.
                    if (generalInfoJson.getString(AccountTypes.billingAddressKey).isNotEmpty() && !generalInfoJson.getString(
                            AccountTypes.billingAddressKey).equals("null") && !generalInfoJson.getString(
                            AccountTypes.billingAddressKey).equals(null)) {
                        billingAddress = generalInfoJson.getString(AccountTypes.billingAddressKey)
                    } else {
                        billingAddress = ""
                    }

                    // Only 0 means false. Any other integer, such as 1 or 2, stores "true" and
                    // sets MainActivity.isIslamic.
                    if (generalInfoJson.getInt("isIslamic") == 0) {
                        preferences.putString("isIslamic", "false")
                        MainActivity.isIslamic = false
                    } else {
                        preferences.putString("isIslamic", "true")
                        MainActivity.isIslamic = true
                    }

                    val userName2 = generalInfoJson.getString("userName2")


                    // The arguments are positional, so their order must match the UserGeneralInfo
                    // constructor.
                    val generalInfoData = UserGeneralInfo(
                        skyId,
                        eblSkyId,
                        cfId,
                        clientId,
                        userName,
                        userEmail,
                        userMobNo1,
                        userMobNo2,
                        passwordChangetms,
                        isReset,
                        billingAddress,
                        userName2
                    )
                    // The session's general info is replaced with the freshly parsed data.
                    UserSession.setGeneralInfo(generalInfoData)

                    // If this array is empty, the block below is skipped and UserSession keeps its
                    // earlier account list.
                    val accountInfoListObj = dataRes.optJSONArray(AccountTypes.accountInfoKey)
                    val accounts = ArrayList<UserAccountInfo>()

                    if (accountInfoListObj.length() > 0) {
                        for (i in 0 until accountInfoListObj.length()) {
                            val account = accountInfoListObj.getJSONObject(i)

                            // Extract data from JSON
                            val accNo = account.getString(AccountTypes.accNoKey)
                            val accTypeCode = account.getString(AccountTypes.accTypeCodeKey)
                            val type = account.getString("type")
                            val accName = account.getString(AccountTypes.accNameKey)
                            val branchCode = account.getString(AccountTypes.branchCodeKey)
                            val branchName = account.getString(AccountTypes.branchNameKey)
                            val accCurrency = account.getString(AccountTypes.accCurrencyKey)
                            val accId = account.getString("accId")
                            val credit = account.getString("credit")
                            val debit = account.getString("debit")
                            val accType = account.getString("accType")
                            val cardBrand = account.getString("cardBrand")


                            val accTypeName = account.getString("accTypeName")
                            val isIslamic = account.getInt("isIslamic")
                            // Only isVirtualCard defaults, to 0, when its key is absent. The
                            // getString and getInt fields before it must be present.
                            val isVirtualCard = if (account.has("isVirtualCard")) account.getInt("isVirtualCard") else 0

                            // Create UserAccountInfo object for each account
                            val userAccountInfo = UserAccountInfo(skyId,
                                accNo,
                                accTypeCode,
                                type,
                                accName,
                                accCurrency,
                                branchCode,
                                branchName,
                                accId,
                                credit,
                                debit,
                                "",
                                accType,
                                cardBrand,
                                accTypeName,
                                null,
                                isIslamic,
                                isVirtualCard,
                                account.optString("chequeRequisition"),
                                account.optString("cardNo"),
                                account.optString("investorAccountNo"))
                            // A fresh list is built and then handed to UserSession in one call, so
                            // the stored list is replaced rather than appended to.
                            accounts.add(userAccountInfo)
                        }
                        // Add all user account info objects to the session cache
                        UserSession.setAccountInfoList(accounts)
                    }
                    //Show dialogue
                    dialogHelper.showDialogThenOpen(this@AddAccountCardHomeActivity,
                        "Success",
                        "${addType} Added Successfully",
                        "Done",
                        true,
                        DashboardActivity::class.java)
                } catch (ex: Exception) {
                    // Parse failures are logged and an alert is shown. The user stays on this
                    // screen.
                    Log.e("json_exception", " " + ex.message)
                    DialogHelper().showAlertDialog(this@AddAccountCardHomeActivity, "Attention!", "Unable to process the response. Please try again.", false)
                }
            }
        }

        // The request object is not stored. Results arrive only through serviceCallback.
        EncryptedRequest(this, url, requestPairs, serviceCallback)
    }

    // Submit add
    private fun submitAddRequest() {

        val requestPairs = ArrayList<Pair<String, String>>(20)
        requestPairs.add(Pair("otpType", otpType))
        val url: String
        // This if-expression both assigns url as a side effect and yields the number pair. Cards
        // go to skyotp/generate under "card_number", and everything else goes to
        // info_pull/add_account under "account_number".
        val accountNo = if (accCardType == "credit_card" || accCardType == "prepaid_card") {
            url = "${AppConfig.ApiBaseUrl.baseUrl()}skyotp/generate"
            Pair("card_number",
                findViewById<EditText>(R.id.edt_acc_card_no_register).text.toString())
        } else {
            url = "${AppConfig.ApiBaseUrl.baseUrl()}info_pull/add_account"
            Pair("account_number",
                findViewById<EditText>(R.id.edt_acc_card_no_register).text.toString())
        }
        requestPairs.add(accountNo)
        val countryCodePalaceHolder = findViewById<CountryCodePicker>(R.id.ccp)
        val countryCode = countryCodePalaceHolder.selectedCountryCodeWithPlus.toString()
        requestPairs.add(Pair("country_code", countryCode))
        requestPairs.add(Pair("otp_channel", otpChannel))
        val userMobileNumberPlaceHolder = findViewById<NoushadCustomEditText>(R.id.edt_mobile_number_register)
        val userMobileNumber = userMobileNumberPlaceHolder.text.toString().trim()
        requestPairs.add(Pair("mobile_number", userMobileNumber))
        requestPairs.add(Pair("email", ""))
        if (accCardType == "credit_card" || accCardType == "prepaid_card") {
            requestPairs.add(Pair("dob", dateOfBirth))
        }
        // "account_type" carries the raw accCardType, which lets the server tell the three types
        // apart.
        requestPairs.add(Pair("account_type", accCardType))

        val serviceCallback: EncryptedRequest.ServiceCallback = object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(this@AddAccountCardHomeActivity,
                    false)
            }

            override fun onError(errorMsg: String?, errorCode: String?) {

                val dialogHelper = DialogHelper()
                dialogHelper.showAlertDialog(this@AddAccountCardHomeActivity, "Attention!", errorMsg!!, false)

            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(this@AddAccountCardHomeActivity,
                    true)
            }

            override fun onResponse(response: String?) {
                Log.e("response", "response: $response")
                try {

                    val dataRes = JSONObject(response)
                    // With optString, a missing "otp_id" gives "" rather than throwing, so the OTP
                    // screen still opens.
                    otpId = dataRes.optString("otp_id")

                    // The OTP screen is always sent otpType "card_add", whatever otpType was
                    // posted. It also receives the channel, otp_id, type and entered number.
                    val i = Intent(this@AddAccountCardHomeActivity, OtpActivity::class.java).putExtra("extra_intent",
                        true).putExtra("otpChannel",
                        otpChannel).putExtra("otp_id",
                        otpId).putExtra("otpType", "card_add").putExtra("account_type", accCardType)
                        .putExtra("account_number",findViewById<EditText>(R.id.edt_acc_card_no_register).text.toString())
                    // Request code 4 is what onActivityResult matches to continue with
                    // submitOtpVerification.
                    startActivityForResult(i, 4)


                } catch (ex: Exception) {
                    Log.e("json_exception", " " + ex.message)
                    DialogHelper().showAlertDialog(this@AddAccountCardHomeActivity, "Attention!", "Unable to process the response. Please try again.", false)
                }
            }
        }

        EncryptedRequest(this, url, requestPairs, serviceCallback)
    }


    //OTP RESULT
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a result other than RESULT_OK, does nothing, and the user
        // stays on the form.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                // data!! requires the OTP screen to return an intent. A missing "otpResult" extra
                // turns into the text "null" through toString().
                val result = data!!.getStringExtra("otpResult")
                otpCode = result.toString()
                submitOtpVerification()

            }
        }
    }

    private fun setupListeners() {
        // The message is hidden for every type here. setupViews already hid it for cards.
        findViewById<View>(R.id.add_item).findViewById<NoushadCustomTextView>(R.id.otp_selection_message).visibility = View.GONE
        // Method references route each view's click to the matching private handler.
        findViewById<View>(R.id.add_item).findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms).setOnClickListener(this::onSmsChecked)
        findViewById<View>(R.id.add_item).findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email).setOnClickListener(this::onEmailChecked)
        findViewById<View>(R.id.add_item).findViewById<NoushadCustomAppCompactButton>(R.id.btn_submit).setOnClickListener(this::onSubmitClick)
        findViewById<EditText>(R.id.edt_date_of_birth).setOnClickListener(this::onDateOfBirthClick)
        findViewById<TextView>(R.id.img_back).setOnClickListener(this::onBackClick)
    }

    //Event Listener
    private fun onSmsChecked(view: View) {
        // Only the field changes. The masked-contact text shown by updateOtpMessage is not
        // refreshed.
        otpChannel = "sms"
    }

    private fun onEmailChecked(view: View) {
        otpChannel = "email"
    }

    private fun onSubmitClick(view: View) {
        // No request is sent unless every check in validateInput passes.
        if (validateInput()) {
            submitAddRequest()
        }
    }

    /**
     * A card's otpType is chosen here, when the date field is tapped, and is sent as "otpType" by
     * submitAddRequest.
     */
    private fun onDateOfBirthClick(view: View) {
        // For any type other than the three known ones, otpType ends as "desco". "account_number"
        // gets "account_add", the same value setupViews sets.
        if (accCardType == "credit_card" || accCardType == "prepaid_card") {
            otpType = "card_add"
        } else {
            otpType = "desco"
            if (accCardType == "account_number") {
                otpType = "account_add"
            }
        }
        // The activity passes itself as the listener, so the picked date comes back through
        // onDateSelected in both formats.
        AppHelper.showDatePicker(this, "ddMMyyyy", "dd/MMM/yyyy", this)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_account_card_home)
        setupViews()
        setupListeners()
        // Needs UserSession.generalInfoList to hold at least one entry, since index 0 is read.
        // Runs once with the default "sms" channel, and the radio buttons do not call it again.
        updateOtpMessage()
    }

    override fun onResume() {
        super.onResume()
        // The session is checked on every resume and, below, on every user interaction.
        dialogHelper.checkSession(this)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        dialogHelper.checkSession(this)
    }

    override fun onDateSelected(postDataFormat: String, viewDataFormat: String) {
        // The posting format is kept for the requests, while the field shows the display format.
        dateOfBirth = postDataFormat
        val dateOfBirthPlaceHolder = findViewById<EditText>(R.id.edt_date_of_birth)
        dateOfBirthPlaceHolder.setText(viewDataFormat)
    }
}
