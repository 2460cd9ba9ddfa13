/*
 * Runs the mobile recharge screen. The user picks a source account or card, enters or picks a
 * recipient number, chooses an amount and prepaid or postpaid, then confirms. Choosing an account
 * fetches its balance and charge info into balance and txnCharges. The submit button validates the
 * input, builds a summary and opens a confirmation dialog, whose onResult callback starts a fixed
 * server chain: topup_info returns paymentID, skyotp/generate returns otpId and opens the OTP
 * screen with request code 4, and that screen's result triggers topup_payment. Text watchers on
 * the recipient field map its first three digits to operatorId, and the contact picker and contact
 * search fill the same field.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

import app.account.AppHelper
import app.account.DialogHelper
import app.ui.adapter.ContactCursorAdapter
import app.common.AppConfig
import app.core.AccountRegistry
import app.core.AccountTypes as AppState
import app.core.ReceiptDialogs
import app.core.UserSession
import app.core.TransferSummary
import dialog.MessageDialog
import app.http.EncryptedRequest
import app.net.NetworkHelper

import app.listener.BalanceCallback

import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList

/**
 * Implements ReceiptDialogs.OtpCallback so the confirmation dialog opened in
 * prepareRechargeSummary can call onResult on this activity. Most state lives in mutable fields
 * shared by the listeners and network callbacks, so each step reads values that an earlier step
 * wrote.
 */
class TopUpActivity : BaseCompactActivity(), ReceiptDialogs.OtpCallback {
    //vriables
    private var connectionChecker: NetworkHelper? = null
    /**
     * Balance left after the summary total, written as a Double string by the buildSummary
     * callback. onResult parses it, so prepareRechargeSummary must run before onResult.
     */
    private var remainingBalance = ""
    /**
     * Rows for the confirmation dialog. The list is cleared and rebuilt on each
     * prepareRechargeSummary call, so repeated submits do not stack rows.
     */
    var summaryItems: ArrayList<LabelValuePair> = ArrayList()
    private val accountList = ArrayList<UserAccountInfo>()
    /**
     * These account fields are copied from AccountRegistry.tempAccountList when a spinner item is
     * chosen. For cards, accountNumber is later replaced by cardAndAccountNumber.
     */
    var accountTypeCode = ""
    var accountId = ""
    var accountType = ""
    var accountName = ""
    var accountNumber = ""
    var cardNumber = ""
    /**
     * Raw balance string from the last balance callback, or "" when none was found. The submit
     * handler treats "" and any value that does not parse as insufficient.
     */
    var balance = ""
    private var amount = ""
    /**
     * Numeric id string sent as operator_id. It is set either by tapping an operator or from the
     * recipient number's prefix, and is cleared to "" for an unknown prefix.
     */
    private var operatorId = ""
    private var connectionType = "prepaid"
    /**
     * Defaults to "sms", which matches the masked text that updateOtpMessage shows from onCreate
     * before any radio button is tapped.
     */
    private var otpChannel = "sms"
    var alertHelper = DialogHelper()
    /**
     * Used both as the contact-picker request code and as the permission request code.
     */
    private var READ_CONTACTS_REQUEST_CODE = 1010
    /**
     * Set by fetchTopUpInfo and overwritten from the OTP screen's result. requestFundTransferOtp
     * and submitTopUpPayment read it, and they throw if they run before it is set.
     */
    private lateinit var paymentID: String
    /**
     * Must be initialized before handleContactList runs, because that method dismisses it.
     */
    private lateinit var contactDialog: Dialog
    lateinit var contactListView: ListView
    /**
     * Set only in onChargeInfoReceived. prepareRechargeSummary reads it, so an account must be
     * selected and its charges returned before submit.
     */
    private lateinit var txnCharges: ChargeFeeModel
    /**
     * Derives the operator from the first three digits of the recipient field. The prefixes 013 to
     * 019 cap the field at 11 characters. Any other prefix empties the field, shows an error and
     * clears operatorId through the "000" case.
     */
    private val mobileNumberWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            //check valid operator id
            val mobile: String =
                findViewById<EditText>(R.id.recipent_no_et).text.toString()
            // Fires only when the text reaches exactly three characters by insertion (before ==
            // 0), so deleting back to three characters skips this branch. afterTextChanged covers
            // that case.
            if (mobile.length == 3 && before == 0) {
                when (mobile) {
                    "016" -> {
                        selectOperatorByPrefix(mobile)
                        findViewById<EditText>(R.id.recipent_no_et).filters =
                            arrayOf<InputFilter>(InputFilter.LengthFilter(11))

                    }
                    "017" -> {
                        selectOperatorByPrefix(mobile)
                        findViewById<EditText>(R.id.recipent_no_et).filters =
                            arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                    }
                    "018" -> {
                        selectOperatorByPrefix(mobile)
                        findViewById<EditText>(R.id.recipent_no_et).filters =
                            arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                    }
                    "019" -> {
                        selectOperatorByPrefix(mobile)
                        findViewById<EditText>(R.id.recipent_no_et).filters =
                            arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                    }
                    "014" -> {
                        selectOperatorByPrefix(mobile)
                        findViewById<EditText>(R.id.recipent_no_et).filters =
                            arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                    }
                    "015" -> {
                        selectOperatorByPrefix(mobile)
                        findViewById<EditText>(R.id.recipent_no_et).filters =
                            arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                    }
                    "013" -> {
                        selectOperatorByPrefix(mobile)
                        findViewById<EditText>(R.id.recipent_no_et).filters =
                            arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                    }
                    else -> {
                        // setText("") re-enters both watcher methods with empty text. That is
                        // below three characters, so no branch runs again and the error set next
                        // stays visible.
                        findViewById<EditText>(R.id.recipent_no_et).setText("")
                        findViewById<EditText>(R.id.recipent_no_et).error =
                            "Invalid Mobile Number Provided !"
                        selectOperatorByPrefix("000")
                    }
                }
            }
        }

        // Runs after every edit that leaves at least three characters, including set text such as
        // a picked contact, and re-checks the prefix. Unlike onTextChanged, it also clears the
        // error once a valid prefix is present. Example: "01712345678" gives shortCode "017",
        // which selects operatorId "1".
        override fun afterTextChanged(s: Editable) {
            if (s.length >= 3) {
                val shortCode = s.subSequence(0, 3).toString()
                if (shortCode.length == 3) {
                    when (shortCode) {
                        "016" -> {
                            selectOperatorByPrefix(shortCode)
                            findViewById<EditText>(R.id.recipent_no_et).filters =
                                arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                            findViewById<EditText>(R.id.recipent_no_et).error = null
                        }
                        "017" -> {
                            selectOperatorByPrefix(shortCode)
                            findViewById<EditText>(R.id.recipent_no_et).filters =
                                arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                            findViewById<EditText>(R.id.recipent_no_et).error = null
                        }
                        "018" -> {
                            selectOperatorByPrefix(shortCode)
                            findViewById<EditText>(R.id.recipent_no_et).filters =
                                arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                            findViewById<EditText>(R.id.recipent_no_et).error = null
                        }
                        "019" -> {
                            selectOperatorByPrefix(shortCode)
                            findViewById<EditText>(R.id.recipent_no_et).filters =
                                arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                            findViewById<EditText>(R.id.recipent_no_et).error = null
                        }
                        "014" -> {
                            selectOperatorByPrefix(shortCode)
                            findViewById<EditText>(R.id.recipent_no_et).filters =
                                arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                            findViewById<EditText>(R.id.recipent_no_et).error = null
                        }
                        "015" -> {
                            selectOperatorByPrefix(shortCode)
                            findViewById<EditText>(R.id.recipent_no_et).filters =
                                arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                            findViewById<EditText>(R.id.recipent_no_et).error = null
                        }
                        "013" -> {
                            selectOperatorByPrefix(shortCode)
                            findViewById<EditText>(R.id.recipent_no_et).filters =
                                arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                            findViewById<EditText>(R.id.recipent_no_et).error = null
                        }
                        else -> {
                            // Same rejection as in onTextChanged. The return stops here because
                            // the field has just been emptied.
                            findViewById<EditText>(R.id.recipent_no_et).setText("")
                            findViewById<EditText>(R.id.recipent_no_et).error =
                                "Invalid Mobile Number Provided !"
                            selectOperatorByPrefix("000")
                            return
                        }
                    }
                }
            }
        }
    }
    /**
     * Keeps the preset amount highlight in step with the typed amount: any text other than 50,
     * 100, 200 or 500 clears the highlight. A preset click sets one of those values, so its
     * highlight survives the watcher call that its setText triggers.
     */
    private val amountWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val amount: String = findViewById<EditText>(R.id.amount_no_et).text.toString()

            //remove earlier effected btn effect

            if (amount != "50" && amount != "500" && amount != "100" && amount != "200") {
                resetAmountButtons()
            }
        }

        override fun afterTextChanged(s: Editable) {

        }
    }
    /**
     * The OTP value and otpId come back from the OTP screen in onActivityResult and are sent with
     * the payment. otpId is first set from the generate response.
     */
    private var otpValue = ""
    var otpId = ""
    private fun closeActivity() {
        finish()
    }
    /**
     * Tapping the title closes the screen like a back button, and the notification icon is hidden
     * here.
     */
    private fun setTitle() {
        val actionBarTitle = findViewById<TextView>(R.id.ic_back_title)
        actionBarTitle.text = Localizer.localize("Mobile Recharge", this)
        actionBarTitle.setOnClickListener {
            closeActivity()
        }
        val notificationIcon: ImageView = findViewById(R.id.imv_notification)
        notificationIcon.visibility = View.GONE
    }

    /**
     * checkSession runs on every resume and, in onUserInteraction, on every user interaction.
     */
    override fun onResume() {
        super.onResume()
        alertHelper.checkSession(this)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        alertHelper.checkSession(this)
    }

    /**
     * Must run after setContentView because it looks up the two input fields. The submit handler
     * dereferences connectionChecker with !!, so the click listeners must not fire before this
     * call.
     */
    private fun initialize() {
        AppState.isProgressShowing = true
        connectionChecker = NetworkHelper(this)
        findViewById<EditText>(R.id.recipent_no_et).addTextChangedListener(mobileNumberWatcher)
        findViewById<EditText>(R.id.amount_no_et).addTextChangedListener(amountWatcher)
    }
    // Method to normalize phone numbers by removing dashes and spaces
    private fun normalizeNumber(number: String): String {
        // Applied only to numbers from the contact picker, after that path's prefix and length
        // checks, so those checks still count dashes and spaces. Example: "0171-234 5678" becomes
        // "01712345678".
        return number.replace("-", "").replace(" ", "")
    }
    /**
     * Sets up all the click listeners for TopUpActivity buttons.
     */
    private fun initializeClickListener() {
        // Each operator tap clears all five highlights, highlights one image and sets operatorId
        // to the same id that selectOperatorByPrefix uses for that image, so a manual choice and a
        // typed prefix agree. A later edit to the recipient field can override the manual choice.
        findViewById<LinearLayout>(R.id.select_operator_airtel).setOnClickListener {
            resetOperatorSelection()
            findViewById<CircleImageView>(R.id.airIv).setCircleBackgroundColor(
                getColor(
                    R.color.blue_btn_bg_color
                )
            )
            operatorId = "6"
        }

        findViewById<LinearLayout>(R.id.select_operator_banglalink).setOnClickListener {
            resetOperatorSelection()
            findViewById<CircleImageView>(R.id.banglaIv).setCircleBackgroundColor(
                getColor(
                    R.color.blue_btn_bg_color
                )
            )
            operatorId = "2"
        }

        findViewById<LinearLayout>(R.id.select_operator_gp).setOnClickListener {
            resetOperatorSelection()
            findViewById<CircleImageView>(R.id.grameenIv).setCircleBackgroundColor(
                getColor(
                    R.color.blue_btn_bg_color
                )
            )
            operatorId = "1"
        }

        findViewById<LinearLayout>(R.id.select_operator_robi).setOnClickListener {
            resetOperatorSelection()
            findViewById<CircleImageView>(R.id.robiIv).setCircleBackgroundColor(
                getColor(
                    R.color.blue_btn_bg_color
                )
            )
            operatorId = "3"
        }

        findViewById<LinearLayout>(R.id.select_operator_teletalk).setOnClickListener {
            resetOperatorSelection()
            findViewById<CircleImageView>(R.id.teleIv).setCircleBackgroundColor(
                getColor(
                    R.color.blue_btn_bg_color
                )
            )
            operatorId = "5"
        }

        // connectionType holds only "prepaid" or "postpaid" and is sent to topup_info.
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.prePaidIv).setOnClickListener {
            connectionType = "prepaid"
        }
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.postPaidIv).setOnClickListener {
            connectionType = "postpaid"
        }
        // Each preset clears the other presets, highlights itself and writes its value into the
        // amount field. amountWatcher then sees a preset value and keeps the highlight.
        findViewById<NoushadCustomTextView>(R.id.btn_tk_50).setOnClickListener {
            resetAmountButtons()
            findViewById<NoushadCustomTextView>(R.id.btn_tk_50).background =
                getDrawable(R.drawable.blue_button_background)
            findViewById<NoushadCustomTextView>(R.id.btn_tk_50).setTextColor(
                getColor(
                    R.color.white
                )
            )
            findViewById<EditText>(R.id.amount_no_et).setText("50")
        }
        findViewById<NoushadCustomTextView>(R.id.btn_tk_100).setOnClickListener {
            resetAmountButtons()
            findViewById<NoushadCustomTextView>(R.id.btn_tk_100).background =
                getDrawable(R.drawable.blue_button_background)
            findViewById<NoushadCustomTextView>(R.id.btn_tk_100).setTextColor(
                getColor(
                    R.color.white
                )
            )
            findViewById<EditText>(R.id.amount_no_et).setText("100")
        }
        findViewById<NoushadCustomTextView>(R.id.btn_tk_200).setOnClickListener {
            resetAmountButtons()
            findViewById<NoushadCustomTextView>(R.id.btn_tk_200).background =
                getDrawable(R.drawable.blue_button_background)
            findViewById<NoushadCustomTextView>(R.id.btn_tk_200).setTextColor(
                getColor(
                    R.color.white
                )
            )
            findViewById<EditText>(R.id.amount_no_et).setText("200")
        }
        findViewById<NoushadCustomTextView>(R.id.btn_tk_500).setOnClickListener {
            resetAmountButtons()
            findViewById<NoushadCustomTextView>(R.id.btn_tk_500).background =
                getDrawable(R.drawable.blue_button_background)
            findViewById<NoushadCustomTextView>(R.id.btn_tk_500).setTextColor(
                getColor(
                    R.color.white
                )
            )
            findViewById<EditText>(R.id.amount_no_et).setText("500")
        }
        findViewById<ImageView>(R.id.img_retrieve_contact).setOnClickListener {

            Log.e("my clik", "mycliekced filed")
            // Below API 23 the permission is granted at install, so the picker opens directly.
            // From API 23, a missing permission is requested instead of opening the picker on this
            // tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.READ_CONTACTS
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    requestContactsPermission()
                } else {
                    pickContact()
                }
            } else {
                pickContact()
            }
        }

        // The submit path reads the amount, validates, checks the balance, checks the network,
        // then builds the summary. Nothing is sent to the server here; the first request starts
        // only after the confirmation dialog calls onResult.
        findViewById<View>(R.id.otp_part).findViewById<NoushadCustomAppCompactButton>(R.id.btn_submit).setOnClickListener {
            amount =
                findViewById<EditText>(R.id.amount_no_et).text.toString()
            if (validateTopUpInput()) {
                // True when balance is negative or cannot be parsed. Example: "" after a failed
                // fetch gives null, and null != false is true, so the alert shows. "0" and
                // "250.75" pass. The summary total is checked later, in onResult.
                if (balance.toDoubleOrNull()?.let { it < 0.0 } != false) {//not enough balance
                    alertHelper.showAlertDialog(
                        this,
                        "Transfer Error",
                        "Sorry,  insufficient Balance",
                        false
                    )
                } else {
                    if (!connectionChecker!!.isNetworkAvailable()) {
                        showInternetError()
                    } else {
                        prepareRechargeSummary()
                    }
                }
            }
            // Runs after every tap, whichever branch ran. AppState.progressDialog must be
            // non-null, or the !! throws.
            AppState.progressDialog!!.dismiss()
        }
        // Switching the channel rewrites the masked destination text at once. The chosen value is
        // sent as otp_channel.
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email).setOnClickListener {
            otpChannel = "email"
            updateOtpMessage()
        }
        findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms).setOnClickListener {
            otpChannel = "sms"
            updateOtpMessage()
        }
    }

    /**
     * Maps a three-digit prefix to operatorId and highlights that operator's image after clearing
     * all five. 017 and 013 give "1", 019 and 014 give "2", 016 gives "6", 018 gives "3" and 015
     * gives "5". "000" clears operatorId; any other value only clears the highlights and leaves
     * operatorId unchanged.
     */
    private fun selectOperatorByPrefix(prefix: String) {
        var prefixSelected = ""
        // Inputs of length 2 or 10 get a leading zero, so "17" becomes "017". A 10-character value
        // is padded but then matches no case below.
        prefixSelected = if (prefix.length == 2) {
            "0$prefix"
        } else if (prefix.length == 10) {
            "0$prefix"
        } else {
            prefix
        }
        resetOperatorSelection()
        when (prefixSelected) {
            "017" -> {
                operatorId = "1"
                findViewById<CircleImageView>(R.id.grameenIv).setCircleBackgroundColor(
                    getColor(
                        R.color.blue_btn_bg_color
                    )
                )
            }
            "019" -> {
                operatorId = "2"
                findViewById<CircleImageView>(R.id.banglaIv).setCircleBackgroundColor(
                    getColor(
                        R.color.blue_btn_bg_color
                    )
                )
            }
            "016" -> {
                operatorId = "6"
                findViewById<CircleImageView>(R.id.airIv).setCircleBackgroundColor(
                    getColor(
                        R.color.blue_btn_bg_color
                    )
                )
            }

            "018" -> {
                operatorId = "3"
                findViewById<CircleImageView>(R.id.robiIv).setCircleBackgroundColor(
                    getColor(
                        R.color.blue_btn_bg_color
                    )
                )
            }
            "014" -> {
                operatorId = "2"
                findViewById<CircleImageView>(R.id.banglaIv).setCircleBackgroundColor(
                    getColor(
                        R.color.blue_btn_bg_color
                    )
                )
            }
            "015" -> {
                operatorId = "5"
                findViewById<CircleImageView>(R.id.teleIv).setCircleBackgroundColor(
                    getColor(
                        R.color.blue_btn_bg_color
                    )
                )
            }
            "013" -> {
                operatorId = "1"
                findViewById<CircleImageView>(R.id.grameenIv).setCircleBackgroundColor(
                    getColor(
                        R.color.blue_btn_bg_color
                    )
                )
            }
            "000" -> {
                operatorId = ""
            }
        }
    }

    /**
     * This method requests a fund transfer OTP by making an API call with the necessary parameters.
     */
    private fun requestFundTransferOtp() {

        // Asks the server to send an OTP for the selected source through otpChannel. The
        // response's otp_id and the paymentID from fetchTopUpInfo are then passed to the OTP
        // screen.
        val requestParams: ArrayList<Pair<String, String>> = ArrayList(20)
        requestParams.add(Pair("otpType", "ea_fund_transfer"))
        requestParams.add(Pair("req_type_code", "01"))
        requestParams.add(Pair("otp_channel", otpChannel))
        requestParams.add(Pair("account_type", accountType))
        requestParams.add(Pair("account_number", accountNumber))
        requestParams.add(Pair("acc_id", accountId))

        val requestUrl = AppConfig.baseUrl + "skyotp/generate"
        val callback: EncryptedRequest.ServiceCallback = object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                // The loader helper is called with false when the request starts, and with true on
                // response, error and completion.
                ReceiptDialogs.togglePageLoader(this@TopUpActivity, false)
            }

            override fun onResponse(response: String?) {
                ReceiptDialogs.togglePageLoader(this@TopUpActivity, true)
                // getString throws JSONException if otp_id is missing; unlike fetchTopUpInfo,
                // there is no catch here.
                val mainObject = JSONObject(response)
                otpId = mainObject.getString("otp_id")
                val intent = Intent(this@TopUpActivity, FundTransferOtpActivity::class.java)
                intent.putExtra("extra_intent", true)
                intent.putExtra("otpChannel", otpChannel)
                intent.putExtra("otp_id", otpId)
                intent.putExtra("payment_id", paymentID)
                intent.putExtra("otpType", "top_up")
                intent.putExtra("account_type", accountType)
                // The "account_number" extra carries accountId, not accountNumber.
                intent.putExtra("account_number", accountId)
                // Request code 4 is the code that onActivityResult treats as the OTP result.
                startActivityForResult(intent, 4)
            }

            override fun onError(errorMessage: String?, errorCode: String?) {
                alertHelper.showAlertDialog(this@TopUpActivity, "Attention!", errorMessage!!, false)
            }

            override fun onComplete() {
                ReceiptDialogs.togglePageLoader(this@TopUpActivity, true)
            }
        }
        EncryptedRequest(this, requestUrl, requestParams, callback)
    }

    /**
     * This method updates the OTP message based on the selected OTP channel.
     */
    private fun updateOtpMessage() {

        // Masks the registered mobile for display. Example: "+8801234567890" loses "+88" to become
        // "01234567890" and shows as "012******90". UserSession.generalInfoList must not be empty,
        // and the number needs at least nine characters after the prefix is removed.
        if (otpChannel == "sms") {
            val mobileNo = UserSession.generalInfoList[0].userMobileNo.replace("+88", "")
            val front = mobileNo.substring(0, 3)
            val back = mobileNo.substring(9, mobileNo.length)
            findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text =
                Localizer.localize("OTP will be sent to", this) + " $front******$back"
        } else {
            // Keeps the first four characters and the last character of the part before "@", then
            // adds the part after it: "username@host" shows as "user******e@host". An email
            // without "@" makes list[1] throw.
            val list =
                UserSession.generalInfoList[0].userEmail.split("@")
            val front = list[0].take(4)
            val back = list[0].substring(list[0].length - 1, list[0].length)
            findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text =
                Localizer.localize("OTP will be sent to", this) + " $front******$back@${list[1]}"
        }
    }

    override fun onBackPressed() {
        closeActivity()
    }

    /**
     * This method checks if the top-up input is valid.
     *
     * @return true if the input is valid, false otherwise.
     */
    private fun validateTopUpInput(): Boolean {

        // Spinner position 0 is the placeholder row, so it counts as no account chosen. The checks
        // run in order and stop at the first failure, setting an error on the field concerned or
        // showing a toast.
        if (findViewById<SearchableSpinner>(R.id.spinner_from_acc).selectedItemPosition == 0) {
            Toast.makeText(this, "Select transfer account", Toast.LENGTH_SHORT).show()
            return false
        } else if (findViewById<EditText>(R.id.recipent_no_et).text.toString().isEmpty()) {
            findViewById<EditText>(R.id.recipent_no_et).error = "Select Mobile Number"
            return false

        } else if (findViewById<EditText>(R.id.recipent_no_et).text.length < 11) {
            // Counts characters rather than digits, so any entry of 11 or more characters passes
            // this check.
            findViewById<EditText>(R.id.recipent_no_et).error = "Select Right Number"
            return false

        } else if (findViewById<EditText>(R.id.amount_no_et).text.toString().isEmpty()) {
            findViewById<EditText>(R.id.amount_no_et).error = "Select Amount"
            return false

        } else if (connectionType.isEmpty()) {
            Toast.makeText(
                this,
                "Select your sim type Prepaid or Postpaid ",
                Toast.LENGTH_SHORT
            ).show()
            return false
        } else if (otpChannel.isEmpty()) {
            Toast.makeText(this, "Select Otp Channel", Toast.LENGTH_SHORT).show()

        }
        return true
    }

    /**
     * Requests top-up info for the entered recipient and amount, then requests an OTP once a payment id is returned.
     */
    private fun fetchTopUpInfo() {

        // Sends the source account id, the operator, the recipient and amount as read from the
        // fields at this moment, and connectionType. A returned payment_id starts the OTP request.
        val requestParams: ArrayList<Pair<String, String>> = ArrayList(20)
        requestParams.add(Pair("from_account", accountId))
        requestParams.add(Pair("operator_id", operatorId))
        requestParams.add(
            Pair(
                "recipient_mobile",
                findViewById<EditText>(R.id.recipent_no_et).text.toString()
            )
        )
        requestParams.add(
            Pair(
                "amount",
                findViewById<EditText>(R.id.amount_no_et).text.toString()
            )
        )
        requestParams.add(Pair("connection_type", connectionType))

        val requestUrl = AppConfig.baseUrl + "utility_bill/topup_info"
        val callback: EncryptedRequest.ServiceCallback = object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.togglePageLoader(this@TopUpActivity, false)
            }

            override fun onResponse(response: String?) {
                ReceiptDialogs.togglePageLoader(this@TopUpActivity, true)
                Log.e("response", "response: $response")
                try {
                    val mainObject = JSONObject(response)
                    paymentID = mainObject.getJSONObject("DATA").getString("payment_id")
                    // An empty payment_id ends the chain here without any message.
                    if (paymentID.isNotEmpty()) requestFundTransferOtp()
                } catch (ex: JSONException) {
                    // A malformed response is only logged. The loader is reset and the user stays
                    // on the screen.
                    ex.printStackTrace()
                }
            }

            override fun onError(errorMessage: String?, errorCode: String?) {
                ReceiptDialogs.togglePageLoader(this@TopUpActivity, true)
                alertHelper.showAlertDialog(this@TopUpActivity, "Attention!", errorMessage!!, false)
            }

            override fun onComplete() {
                ReceiptDialogs.togglePageLoader(this@TopUpActivity, true)
            }
        }
        EncryptedRequest(this, requestUrl, requestParams, callback)
    }

    /**
     * Submits a top-up payment request with OTP information.
     */
    private fun submitTopUpPayment() {

        val requestParams: ArrayList<Pair<String, String>> = ArrayList(20)
        requestParams.add(Pair("otpValue", otpValue))
        requestParams.add(Pair("otpId", otpId))
        requestParams.add(Pair("otpType", "top_up"))
        requestParams.add(Pair("payment_id", paymentID))
        // Sends "account" when accountType is "account_number"; every other value is sent as
        // "card".
        if (accountType == "account_number") {
            requestParams.add(Pair("account_type", "account"))
        } else {
            requestParams.add(Pair("account_type", "card"))
        }
        val requestUrl = AppConfig.baseUrl + "utility_bill/topup_payment"
        val callback: EncryptedRequest.ServiceCallback = object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.togglePageLoader(this@TopUpActivity, false)
            }

            override fun onResponse(response: String?) {
                ReceiptDialogs.togglePageLoader(this@TopUpActivity, true)
                Log.e("dycc", "Top Up:  $response")
                // The reference under DATA is shown to the user. This parsing has no catch, so a
                // response without it throws.
                val reference =
                    JSONObject(response).getJSONObject("DATA").getString("REFERENCE")
                val message = "Top Up Successful. Please save the reference number : $reference"
                val successDialog = MessageDialog(this@TopUpActivity, MessageDialog.SUCCESS_TYPE)
                successDialog.setTitle("Airtime Success"); successDialog.setMessage(
                    "<p>$message</p>"
                )
                // The dialog is not cancelable, so the confirm button is the way out. It opens
                // DashboardActivity with module 2.
                successDialog.setConfirmClickListener {
                    successDialog.dismiss()
                    val intent = Intent(this@TopUpActivity, DashboardActivity::class.java)
                    intent.putExtra("module", 2)
                    this@TopUpActivity.startActivity(intent)
                }
                successDialog.setCancelable(false); successDialog.show()
                // Runs after show(), then makes the positive button wrap its content in both
                // directions.
                val btnView = successDialog.findViewById<Button>(successDialog.getButton(DialogInterface.BUTTON_POSITIVE).id)
                val lp = btnView.layoutParams
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                btnView.layoutParams = lp
            }

            override fun onError(errorMessage: String?, errorCode: String?) {
                ReceiptDialogs.togglePageLoader(this@TopUpActivity, true)
                alertHelper.showAlertDialog(this@TopUpActivity, "Attention!", errorMessage!!, false)
            }

            override fun onComplete() {
                ReceiptDialogs.togglePageLoader(this@TopUpActivity, true)
            }
        }
        EncryptedRequest(this, requestUrl, requestParams, callback)
    }


    // Intent for picking a contact
    private fun pickContact() {
        // Opens the system picker over phone entries, so the returned Uri points to one phone row,
        // whose NUMBER column onActivityResult reads.
        val iContact = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
        startActivityForResult(iContact, READ_CONTACTS_REQUEST_CODE)
    }

    /**
     * Handles two results: request code 4 from the OTP screen, which submits the payment, and the
     * contact picker. The contact branch also checks its own request code, so code 4 never reaches
     * it. A non-OK result only logs.
     */
    @SuppressLint("Range")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the OTP screen
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                // The OTP screen returns otpResult, paymentId and otpId, and all three replace the
                // values held here before submitTopUpPayment reads them. A missing extra gives
                // null, which toString turns into the text "null".
                val otpVal = data!!.getStringExtra("otpResult").toString()
                otpValue = otpVal
                paymentID = data!!.getStringExtra("paymentId").toString()
                otpId = data!!.getStringExtra("otpId").toString()
                submitTopUpPayment()
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == READ_CONTACTS_REQUEST_CODE) {
                try {
                    val contactData: Uri? = data?.data
                    // A null Uri or a null query result throws at !!. The catch below swallows it
                    // and leaves the field unchanged.
                    val cursor: Cursor = contentResolver.query(contactData!!, null, null, null, null)!!
                    if (cursor != null) {
                        cursor.moveToFirst()
                        val numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        val name: String = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                        var contactNumber = cursor.getString(numberColumn)
                        // Strips a country prefix only from numbers of 11 or more characters.
                        // Example: "8801234567890" becomes "01234567890". "+8801234567890" does
                        // not start with "88", so the second branch removes three characters
                        // instead.
                        if (contactNumber.length >= 11) {
                            if (contactNumber.startsWith("88")) {
                                contactNumber = contactNumber.substring(2)
                            } else if (contactNumber.startsWith("+88")) {
                                contactNumber = contactNumber.substring(3)
                            }
                        }
                        // A number shorter than 11 characters clears the field. Setting a valid
                        // number triggers mobileNumberWatcher, which picks the operator from its
                        // prefix.
                        if (contactNumber.length < 11) {
                            findViewById<EditText>(R.id.recipent_no_et).setText("")
                            findViewById<EditText>(R.id.recipent_no_et).error = "Enter valid number"
                        } else {
                            findViewById<EditText>(R.id.recipent_no_et).setText(normalizeNumber(contactNumber))
                        }
                        cursor.close()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } else {
            Log.e("ActivityName", "Something went wrong")
        }
    }

    // Method to request contact permission
    private fun requestContactsPermission() {
        // Applies on API 23 and above when the permission is missing. If the system says a
        // rationale should be shown, a dialog explains it and the request is made when the dialog
        // is dismissed; otherwise the request is made at once. The contact picker is not opened
        // from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_CONTACTS
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_CONTACTS
                    )
                ) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Read Contacts permission")
                    builder.setPositiveButton(android.R.string.ok, null)
                    builder.setMessage("Please enable access to contacts.")
                    builder.setOnDismissListener {
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_CONTACTS),
                            READ_CONTACTS_REQUEST_CODE
                        )
                    }
                    builder.show()
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        READ_CONTACTS_REQUEST_CODE
                    )
                }
            }
        }
    }

    /**
     * Sets all five operator images back to white. Callers highlight one image afterwards.
     */
    private fun resetOperatorSelection() {
        findViewById<CircleImageView>(R.id.airIv).setCircleBackgroundColor(
            getColor(
                R.color.white
            )
        )
        findViewById<CircleImageView>(R.id.banglaIv).setCircleBackgroundColor(
            getColor(
                R.color.white
            )
        )
        findViewById<CircleImageView>(R.id.grameenIv).setCircleBackgroundColor(
            getColor(
                R.color.white
            )
        )
        findViewById<CircleImageView>(R.id.robiIv).setCircleBackgroundColor(
            getColor(
                R.color.white
            )
        )
        findViewById<CircleImageView>(R.id.teleIv).setCircleBackgroundColor(
            getColor(
                R.color.white
            )
        )
    }

    /**
     * Restores the border drawable on all four preset buttons.
     */
    private fun resetAmountButtons() {
        findViewById<NoushadCustomTextView>(R.id.btn_tk_50).background =
            getDrawable(R.drawable.edit_text_border)
        findViewById<NoushadCustomTextView>(R.id.btn_tk_100).background =
            getDrawable(R.drawable.edit_text_border)
        findViewById<NoushadCustomTextView>(R.id.btn_tk_200).background =
            getDrawable(R.drawable.edit_text_border)
        findViewById<NoushadCustomTextView>(R.id.btn_tk_500).background =
            getDrawable(R.drawable.edit_text_border)
    }

    /**
     * Prepares the top-up summary by populating the summaryItems list with relevant data and shows the confirmation dialog.
     */
    private fun prepareRechargeSummary() {
        // Called from the submit handler only after validation, the balance check and the network
        // check have passed.
        summaryItems.clear()
        AppState.ownAccountLabel = Localizer.localize("Mobile Recharge", this)
        // Account sources show the account name and number. Any other type shows the session
        // user's name and cardNumber.
        if (accountType == "account_number") {
            summaryItems.add(
                LabelValuePair(
                    Localizer.localize("Account Name", this),
                    accountName
                )
            )
            summaryItems.add(
                LabelValuePair(
                    Localizer.localize("Source Account", this),
                    accountNumber
                )
            )
        } else {
            summaryItems.add(
                LabelValuePair(
                    Localizer.localize("Cardholder's Name", this),
                    UserSession.generalInfoList[0].userName
                )
            )
            summaryItems.add(
                LabelValuePair(
                    Localizer.localize("Source Card", this),
                    cardNumber
                )
            )
        }

        //Recipient Mobile
        summaryItems.add(
            LabelValuePair(
                Localizer.localize(
                    "Mobile Number",
                    this
                ), findViewById<EditText>(R.id.recipent_no_et).text.toString()
            )
        )

        // amount was read from the field in the submit handler just before this call.
        val topUpAmount = amount.toDouble()

        // buildSummary receives the balance string, the amount and txnCharges, and reports back
        // through two callbacks. The first gives the total, used for remainingBalance; the second
        // gives billing rows, appended after the recipient row. Example: balance "1000" and a
        // total of 105 give remainingBalance "895.0".
        TransferSummary.buildSummary(
            balance,
            topUpAmount,
            txnCharges,
            { totalAmount ->
                remainingBalance = (balance.toDouble() - totalAmount.toDouble()).toString()
            },
            { billingSummary ->
                summaryItems.addAll(billingSummary)
            }
        )


        // Passes this as the OtpCallback, so confirming the dialog leads to onResult.
        ReceiptDialogs.showConfirmationDialog(
            this, summaryItems, AppState.ownAccountLabel, this
        )
    }

    /**
     * Sets up the account spinner to let the user select their account for top-up.
     */
    private fun setupAccountSpinner() {
        // The listener indexes AccountRegistry.tempAccountList by spinner position, so that list
        // must line up with the adapter built here. Row 0 is a placeholder and is ignored.
        findViewById<SearchableSpinner>(R.id.spinner_from_acc).adapter =
            AccountRegistry.buildAccountSpinner(
                this,
                true,
                AppState.allFilter,
                ""
            )
        findViewById<SearchableSpinner>(R.id.spinner_from_acc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    if (position != 0) {
                        accountNumber = AccountRegistry.tempAccountList[position].accountNo
                        accountTypeCode =
                            AccountRegistry.tempAccountList[position].accountTypeCode
                        accountId = AccountRegistry.tempAccountList[position].accId
                        accountType = AccountRegistry.tempAccountList[position].accountType
                        accountName = AccountRegistry.tempAccountList[position].accName

                        // On the card path, fetchCardBalance is called while accountNumber still
                        // holds accountNo. Only then does cardNumber take accountNo and
                        // accountNumber become cardAndAccountNumber, so the OTP request and
                        // summary use the replaced value.
                        if (accountType == "account_number") {
                            fetchAccountBalance()
                        } else {

                            fetchCardBalance()
                            cardNumber =
                                AccountRegistry.tempAccountList[position].accountNo
                            accountNumber =
                                AccountRegistry.tempAccountList[position].cardAndAccountNumber
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    /**
     * Fetches the balance of the selected account and updates the UI with the retrieved balance.
     */
    private fun fetchAccountBalance() {
        AppHelper.fetchAccountBalance(
            this,
            "topup",
            accountId,
            accountType,
            accountNumber,
            object : BalanceCallback {
                override fun onBalanceReceived(
                    accountBalance: String?,
                    cardBalance: String?,
                ) {
                    // A null balance stores "", so submit reports insufficient balance, and the
                    // balance view shows N/A.
                    if (accountBalance != null) {
                        balance = accountBalance
                        findViewById<TextView>(R.id.txv_balance_usd_bdt).text =
                            AppState.currencyPrefix + AppHelper.formatAmount(accountBalance)
                    } else {
                        balance = ""
                        Toast.makeText(applicationContext, "Balance not found", Toast.LENGTH_LONG)
                            .show()
                        findViewById<TextView>(R.id.txv_balance_usd_bdt).text = "N/A"
                    }
                }

                // The only place txnCharges is set. A newer account selection replaces it when its
                // callback arrives.
                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    txnCharges = charges
                }
            }
        )
    }

    /**
     * Works like fetchAccountBalance but goes through AppHelper.fetchCardBalance. The stored and
     * shown balance still comes from the accountBalance argument.
     */
    private fun fetchCardBalance() {
        AppHelper.fetchCardBalance(
            this,
            "topup",
            accountId,
            accountType,
            accountNumber,
            object : BalanceCallback {
                override fun onBalanceReceived(
                    accountBalance: String?,
                    cardBalance: String?,
                ) {
                    if (accountBalance != null) {
                        balance = accountBalance
                        findViewById<TextView>(R.id.txv_balance_usd_bdt).text =
                            AppState.currencyPrefix + AppHelper.formatAmount(accountBalance)
                    } else {
                        balance = ""
                        Toast.makeText(applicationContext, "Balance not found", Toast.LENGTH_LONG)
                            .show()
                        findViewById<TextView>(R.id.txv_balance_usd_bdt).text = "N/A"
                    }
                }

                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    txnCharges = charges
                }
            }
        )
    }

    /**
     * The layout must be set before initialize, since everything uses findViewById.
     * updateOtpMessage runs last to show the default sms mask, which needs
     * UserSession.generalInfoList to be non-empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_up)
        initialize()
        initializeClickListener()
        setTitle()
        setupAccountSpinner()
        updateOtpMessage()
    }

    /**
     * Called by the confirmation dialog. Starts the server chain only when remainingBalance is
     * zero or more; a negative value stops here. remainingBalance must be numeric, which the
     * buildSummary callback in prepareRechargeSummary provides.
     */
    override fun onResult(callBackForConfirmOrSuccess: String) {
        if (remainingBalance.toDouble() >= 0.0) {
            fetchTopUpInfo()
        }
    }

    /**
     * Searches contacts by display name with a LIKE pattern. The search text goes in as a
     * selection argument wrapped in %, so "an" matches any name containing "an", and an empty text
     * gives "%%", which matches every non-null name. Results are sorted by name ascending, and
     * showContactResults hands the cursor to ContactCursorAdapter.
     */
    fun queryContacts(searchText: String, context: Context): Cursor {
        val contentResolver: ContentResolver = context.contentResolver
        val projection =
            arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME
            )
        val selection = "${ContactsContract.Contacts.DISPLAY_NAME} LIKE ?"
        val selectionArgs =
            arrayOf(
                "%$searchText%"
            )
        val sortOrder = "${ContactsContract.Contacts.DISPLAY_NAME} ASC "
        return contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )!!
    }

    /**
     * Handles the numbers of one chosen contact. If there are several, a dialog of radio buttons
     * lets the user choose; if there is one, it is used directly. The list must not be empty,
     * because that branch reads contactList[0]. Both paths dismiss contactDialog.
     */
    private fun handleContactList(contactList: ArrayList<String>) {
        // Removes every non-digit. Example: "+880 1234-567890" becomes "8801234567890", and the
        // "88" branch then turns it into "01234567890".
        val regex = Regex("[^0-9]")
        var contactNumber = ""
        if (contactList.size > 1) {
            val numberChooser = Dialog(this@TopUpActivity)
            numberChooser.requestWindowFeature(Window.FEATURE_NO_TITLE)
            numberChooser.setContentView(R.layout.multi_contact_alert)
            numberChooser.window!!.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
            // Sizes the chooser to 70% of screen width and 25% of screen height: on a 1080 by 2400
            // screen that is 756 by 600 pixels.
            val width = (resources.displayMetrics.widthPixels * 0.70).toInt()
            val height = (resources.displayMetrics.heightPixels * 0.25).toInt()
            numberChooser.window!!.setLayout(width, height)
            for (i in 0..(contactList.size - 1)) {
                val radioButton = RadioButton(this)
                radioButton.id = View.generateViewId()

                radioButton.text = contactList[i]
                // Each button cleans its own label in the same way as the single-number path, then
                // closes both the search dialog and this chooser. A number that is too short only
                // sets an error and leaves the field's text as it was.
                radioButton.setOnClickListener { v ->
                    contactNumber = radioButton.text.toString()
                    contactNumber = regex.replace(contactNumber, "")
                    contactDialog.dismiss()
                    if (contactNumber.length >= 11) {
                        if (contactNumber.startsWith("88")) {
                            contactNumber = contactNumber.substring(2)
                        } else if (contactNumber.startsWith("+88")) {
                            contactNumber = contactNumber.substring(3)
                        }
                        findViewById<EditText>(R.id.recipent_no_et).setText(contactNumber)
                    } else {
                        findViewById<EditText>(R.id.recipent_no_et).error =
                            "Number should 11 digit"
                    }
                    numberChooser.dismiss()
                }
                numberChooser.findViewById<RadioGroup>(R.id.contact_radio).addView(radioButton)
            }
            numberChooser.show()
        } else {
            contactNumber = contactList[0]
            contactNumber = regex.replace(contactNumber, "")
            contactDialog.dismiss()
            if (contactNumber.length >= 11) {
                if (contactNumber.startsWith("88")) {
                    contactNumber = contactNumber.substring(2)
                } else if (contactNumber.startsWith("+88")) {
                    contactNumber = contactNumber.substring(3)
                }
                findViewById<EditText>(R.id.recipent_no_et).setText(contactNumber)
            } else {
                findViewById<EditText>(R.id.recipent_no_et).error =
                    "Number should 11 digit"
            }
        }
    }

    /**
     * contactListView must be initialized before this is called.
     */
    fun showContactResults(cursor: Cursor) {
        // Each call builds a new adapter over the given cursor. Its row callback passes the
        // contact's numbers to handleContactList.
        val contactCursorAdapter = ContactCursorAdapter(this@TopUpActivity, cursor) { handleContactList(it) }
        contactListView.adapter = contactCursorAdapter
    }

    /**
     * Re-queries on every text change as well as on submit, so each keystroke runs a new contact
     * query and replaces the list adapter.
     */
    private val searchQueryListener =
        object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                val cursor = queryContacts(query, this@TopUpActivity)
                showContactResults(cursor)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                val cursor = queryContacts(newText, this@TopUpActivity)
                showContactResults(cursor)
                return true
            }
        }
}
