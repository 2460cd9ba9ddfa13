/*
 * Collects a one-time code on a three-minute countdown, then either hands the code back to the
 * calling screen or submits the operation named by the transfer_type extra. onCreate reads the
 * intent extras into fields, creates the helpers and view models, wires the back, submit and
 * resend controls, and starts the timer last. launchFundTransfer builds an endpoint and a
 * parameter list from transferType, sends them through EncryptedRequest, and turns the reply into
 * a reference code for a receipt built from labelValuePairs. When the receipt dialog calls
 * onResult, the screen opens the dashboard, first re-reading the account list for virtual cards.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

import com.chaos.view.PinView

import org.json.JSONObject

import dialog.MessageDialog

import model.NameValuePair

import app.http.EncryptedRequest
import app.ui.adapter.BeneficiaryListAdapter
import app.common.AppConfig
import app.crypto.BlowfishCipher
import app.crypto.DiffieHellmanKeyExchange
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import app.account.AppHelper
import app.account.DialogHelper
import fundtransfer.FundTransferViewModelClass as FundTransferViewModel
import app.viewmodel.InvestmentViewModelFactory

/**
 * Implements ReceiptDialogs.OtpCallback so that the receipt and success dialogs opened in
 * launchFundTransfer can call onResult with this activity as the target.
 */
class FundTransferOtpActivity : BaseCompactActivity(),
    ReceiptDialogs.OtpCallback {

    /**
     * Counts resend requests made from this screen. The resend click handler checks it against 2,
     * and nothing resets it while the activity lives.
     */
    private var resendCount = 0
    /**
     * Assigned only in initTimer. The submit click cancels it, and onDestroy checks isInitialized
     * before cancelling in case onCreate stopped before initTimer ran.
     */
    private lateinit var timer : CountDownTimer
    /**
     * These string fields start empty. initIntentData overwrites most of them with the extra's
     * text, or "null" when the extra is missing. A field that is still empty later was not
     * assigned for the current transfer type: the receiver fields, accountRegisterId and
     * donationId.
     */
    private var otpId = ""
    private var otpChannel = ""
    private var otpType = ""
    private var payId = ""
    /**
     * Filled from the "accNo" extra. It is read only by callForResendOTP, which sends it as
     * account_number.
     */
    private var payBillId = ""
    private var amount = ""
    private var narration = ""
    private var accTypeCode = ""
    private var accountNumber = ""
    /**
     * Stays empty unless the donationId extra is non-blank. launchFundTransfer appends it to every
     * request only in that case.
     */
    private var donationId = ""
    private var accNumber = ""
    private var fromAccount = ""
    private var transferType = ""
    private var trnType = ""
    /**
     * Chooses between returning the code to the caller (true) and submitting here (false).
     * initIntentData defaults it to true, so a caller must pass extra_intent = false for this
     * screen to call launchFundTransfer.
     */
    private var isCallForResult = false
    private var receiverName = ""
    private var receiverRoutingNo = ""
    private var receiverBranchName = ""
    private var receiverDistrictName = ""
    private var receiverBankName = ""
    private var accountRegisterId = ""
    private var receiverAddress = ""
    private val blowfishCipher : BlowfishCipher = BlowfishCipher()
    /**
     * Set to the device id in initIntentData.
     */
    private var udid: String? = null
    private lateinit var loginViewModel: LoginDataRepository
    /**
     * Confirmation rows passed in as the confirmArray extra. After a successful submit, the last
     * row is replaced by the reference before the receipt is shown.
     */
    var labelValuePairs: ArrayList<LabelValuePair> = ArrayList()
        private set
    private lateinit var otpViewModel: FundTransferViewModel
    private lateinit var alert: DialogHelper
    /**
     * Read from index 0 when the activity is constructed, so UserSession.generalInfoList must
     * already hold an entry, or the read throws before onCreate.
     */
    private var userGeneralInfo = UserSession.generalInfoList[0]
    private lateinit var storePreference: PreferenceStore
    private val keyExchange: DiffieHellmanKeyExchange = DiffieHellmanKeyExchange()
    /**
     * Nullable until initIntentData assigns it. The resend click handler dereferences it with !!,
     * which is sound because onCreate runs initIntentData before setClickListeners.
     */
    private var mNetworkUtils: NetworkHelper? = null


    /**
     * Asks the server to sync this customer's data, using the session's cf_id. From the reply it
     * writes the ids to preferences, replaces the session's general info and account list, and
     * shows a success dialog that leads to the dashboard. onResult calls it only after a virtual
     * card is created.
     */
    private fun syncAccountInfo() {

        // 20 is only the starting capacity. The list holds one entry.
        val params: ArrayList<NameValuePair<String, String>> = ArrayList(20)

        // The cf_id comes from the in-memory session, not from the "cfId" preference that
        // launchFundTransfer reads.
        params.add(NameValuePair("cf_id", UserSession.generalInfoList[0].cfId))
        val url = AppConfig.endpoints.getBaseUrl() + "info_pull/sync_account"

        // The callback object also implements the beneficiary list click interface, but
        // EncryptedRequest is given it only as a ServiceCallback.
        EncryptedRequest(this, url, params, object : EncryptedRequest.ServiceCallback,
            BeneficiaryListAdapter.OnItemClickListener {
            override fun onStart() {

                // Every request in this class passes false when it starts and true when it
                // completes.
                ReceiptDialogs.togglePageLoader(this@FundTransferOtpActivity, false)

            }

            override fun onComplete() {

                ReceiptDialogs.togglePageLoader(this@FundTransferOtpActivity, true)

            }

            override fun onResponse(response: String?) {

                // Only the length of the reply is logged, not its body.
                Log.e("response", "response length: ${response?.length}")

                // A missing key or wrong type ends the parse in the catch, which logs it. The
                // success dialog is then not shown and the user is taken to the dashboard.
                try {
                    // A null reply fails the !! and lands in the catch below, which opens the
                    // dashboard without a dialog.
                    val jsonObject1 = JSONObject(response!!)
                    // The "as String" casts fail with ClassCastException when a key holds a JSON
                    // null or a number, because org.json's get returns JSONObject.NULL or the
                    // boxed value. getString instead turns such values into text, so a JSON null
                    // becomes "null".
                    val mesg : String = jsonObject1.get("displayMessage") as String
                    val gerInfo = jsonObject1.getJSONObject("generalInfo")
                    val skyId: String = gerInfo.getString("skyId")
                    // The sky id is saved under "sky_id", while the other ids below are saved
                    // under the same spelling as their JSON keys.
                    storePreference.putString("sky_id", skyId)
                    val eblSkyID: String = gerInfo.get("eblSkyId") as String
                    val cfId: String = gerInfo.getString("cfId")
                    storePreference.putString("cfId", cfId)
                    // The value is written, read back and rewritten. An empty id, or one that came
                    // through as the text "null", is stored as "null". For example, cfId "" is
                    // stored as "", read as "", then overwritten with "null", which
                    // launchFundTransfer treats as "do not send cf_id".
                    if (storePreference.getString("cfId") == "null" || storePreference.getString(
                            "cfId"
                        ) == ""
                    ) {
                        storePreference.putString("cfId", "null")
                    }

                    // Same store, read back and normalise step as cfId, so an empty clientId is
                    // kept as "null".
                    val clientId: String = gerInfo.getString("clientId")
                    storePreference.putString("clientId", clientId)
                    if (storePreference.getString("clientId")
                            .equals("null") || storePreference.getString(
                            "clientId"
                        ) == ""
                    ) {
                        storePreference.putString("clientId", "null")
                    }

                    // Same normalisation for the prepaid id.
                    val prepaidId: String = gerInfo.getString("prepaidId")
                    storePreference.putString("prepaidId", prepaidId)
                    if (storePreference.getString("prepaidId")
                            .equals("null") || storePreference.getString(
                            "prepaidId"
                        ) == ""
                    ) {
                        storePreference.putString("prepaidId", "null")
                    }

                    // Same normalisation for the debit id.
                    val debitId: String = gerInfo.getString("debitId")
                    storePreference.putString("debitId", debitId)
                    if (storePreference.getString("debitId")
                            .equals("null") || storePreference.getString(
                            "debitId"
                        ) == ""
                    ) {
                        storePreference.putString("debitId", "null")
                    }

                    // These six values use casts, so each must be a JSON string in the reply. Any
                    // other type ends the parse in the catch.
                    val name: String = gerInfo.get("userName") as String
                    val email: String = gerInfo.get("userEmail") as String
                    val mob1: String = gerInfo.get("userMobNo1") as String
                    val mob2: String = gerInfo.get("userMobNo2") as String
                    val pChangeTimes: String = gerInfo.get("passwordChangeTms") as String
                    val isReset: String = gerInfo.get("isReset") as String
                    val billingAddres: String = gerInfo.getString("billingAddress")


                    // Any non-zero value counts as Islamic. The flag is saved as the text "true"
                    // or "false" and is also pushed to MainActivity.
                    if (gerInfo.getInt("isIslamic") == 0) {
                        storePreference.putString("isIslamic", "false")
                        MainActivity.setIslamic(false)
                    } else {
                        storePreference.putString("isIslamic", "true")
                        MainActivity.setIslamic(true)
                    }

                    // The values are passed in the order the UserGeneralInfo constructor expects,
                    // with an empty string in the last position.
                    val userGeneral = UserGeneralInfo(
                        skyId,
                        eblSkyID,
                        cfId,
                        clientId,
                        name,
                        email,
                        mob1,
                        mob2,
                        pChangeTimes,
                        isReset,
                        billingAddres,
                        ""
                    )

                    // General info is replaced before the accounts are parsed. If the account loop
                    // throws, the session keeps the new general info with the old account list.
                    UserSession.setGeneralInfo(userGeneral)


                    // optJSONArray gives null when the key is missing, and the !! below then
                    // throws into the catch, so a reply without accounts skips the success dialog.
                    val jArrayAccInfo = jsonObject1.optJSONArray(AppState.accountInfoKey)

                    val userAccountInfos = ArrayList<UserAccountInfo>()

                    // An empty array leaves the session's account list as it was, because
                    // setAccountInfoList runs only inside this block.
                    if (jArrayAccInfo!!.length() > 0) {

                        for (i in 0 until jArrayAccInfo.length()) {

                            val jsonObject = jArrayAccInfo.getJSONObject(i)

                            // These locals shadow the activity's accNumber and accTypeCode fields,
                            // so the fields used for the transfer are not changed by the sync.
                            val accNumber: String = jsonObject.getString(AppState.accNoKey)
                            val accTypeCode: String = jsonObject.getString(AppState.accTypeCodeKey)
                            val accType: String = jsonObject.getString("type")
                            val accTitle: String = jsonObject.getString(AppState.accNameKey)
                            val branchCode: String = jsonObject.getString(AppState.branchCodeKey)
                            val branchTitle: String =
                                jsonObject.getString(AppState.branchNameKey)
                            val currency: String = jsonObject.getString(AppState.accCurrencyKey)
                            val accId: String = jsonObject.getString("accId")
                            val credit: String = jsonObject.getString("credit")
                            val debit: String = jsonObject.getString("debit")
                            val accountType: String = jsonObject.getString("accType")
                            val cardBrand: String = jsonObject.getString("cardBrand")
                            val accTypeName: String = jsonObject.getString("accTypeName")
                            // Every key read here is required and throws when absent, except
                            // isVirtualCard, which defaults to 0.
                            val isIslmaic: Int = jsonObject.getInt("isIslamic")
                            val isVirtual: Int =
                                if (jsonObject.has("isVirtualCard")) jsonObject.getInt(
                                    "isVirtualCard"
                                ) else 0

                            // Each account carries the skyId from generalInfo, and one constructor
                            // slot is filled with an empty string.
                            userAccountInfos.add(
                                UserAccountInfo(
                                    skyId,
                                    accNumber,
                                    accTypeCode,
                                    accType,
                                    accTitle,
                                    currency,
                                    branchCode,
                                    branchTitle,
                                    accId,
                                    credit,
                                    debit,
                                    "",
                                    accountType,
                                    cardBrand,
                                    accTypeName,
                                    isIslmaic,
                                    isVirtual
                                )
                            )

                        }

                        // The list is replaced only after every entry has parsed. A failure on any
                        // entry leaves the previous list in the session.
                        UserSession.setAccountInfoList(userAccountInfos)

                    }

                    // Shows the server's displayMessage and opens DashboardActivity when the user
                    // confirms.
                    alert.showDialogThenOpen(
                        this@FundTransferOtpActivity,
                        "Success",
                        mesg,
                        "Done",
                        true,
                        DashboardActivity::class.java
                    )
                } catch (e: Exception) {
                    Log.e("json_exception", " " + e.message)
                    // NEW_TASK together with CLEAR_TASK starts the dashboard as the only screen in
                    // a fresh task, so Back cannot return to this code entry screen.
                    val dashboardIntent = Intent(this@FundTransferOtpActivity, DashboardActivity::class.java)
                    dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(dashboardIntent)
                }

            }

            override fun onError(errormsg: String?, message: String?) {

                // errormsg is dereferenced with !!, so a null error text throws here instead of
                // showing the dialog.
                alert.showInfoDialog(
                    this@FundTransferOtpActivity,
                    this@FundTransferOtpActivity.getString(R.string.errorHeader),
                    errormsg!!,
                    "Done",
                    false
                )


            }

            // Required by BeneficiaryListAdapter.OnItemClickListener and left empty, because no
            // list is shown.
            override fun onItemClick(beneficiaryAccountInfo: BeneficiaryAccountInfo, position: Int) {
            }

        })

    }


    /**
     * Counts down 3 × 60 × 1000 = 180000 ms, ticking once a second. It runs once per activity, and
     * callForResendOTP does not start it again.
     */
    private fun initTimer() {

        timer = object : CountDownTimer((60 * 1000 * 3).toLong(), 1000) {
            override fun onTick(l: Long) {
                // Integer division drops the milliseconds. For example, l = 179400 gives 179, so
                // the label shows whole seconds rounded down.
                var ticker = (l / 1000)

                // The localized prefix is joined with the seconds wrapped in a red font tag, then
                // parsed as HTML in legacy mode.
                findViewById<NoushadCustomTextView>(R.id.txv_otp_timer).text =
                    HtmlCompat.fromHtml(Localizer.localize("This code will expire in",this@FundTransferOtpActivity) + " <font color=#F50505>" + ticker + "</font> s", HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            // On expiry the resend link is made visible and the label is turned red and set to the
            // localized expiry text. The code field stays usable, and submit does not check
            // expiry.
            override fun onFinish() {

                findViewById<NoushadCustomTextView>(R.id.txv_resend_otp).visibility = View.VISIBLE
                findViewById<NoushadCustomTextView>(R.id.txv_otp_timer).setTextColor(
                    Color.parseColor("#ff0000"))
                findViewById<NoushadCustomTextView>(R.id.txv_otp_timer).text =
                    Html.fromHtml(Localizer.localize("OTP has been expired",this@FundTransferOtpActivity))
            }

        }
        timer.start()
    }


    private fun setClickListeners() {
        // Closes the screen without setting a result, so a caller waiting for a result gets
        // Android's default RESULT_CANCELED.
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }

        findViewById<NoushadCustomAppCompactButton>(R.id.btn_otp_submit)
            .setOnClickListener {
                // Cancelling also stops onFinish from running. After a submit with a filled code,
                // the expiry text and resend link are not shown by the timer.

                if (findViewById<PinView>(R.id.otp).text.toString().isNotEmpty()) {
                    timer.cancel()
                    // In result mode nothing is sent to the server here. The caller receives the
                    // typed code as otpResult, along with otpId and paymentId (the payment_id
                    // extra).
                    if (isCallForResult) {
                        val returnIntent = Intent()
                        returnIntent.putExtra(
                            "otpResult",
                            findViewById<PinView>(R.id.otp).text.toString()
                        )
                        returnIntent.putExtra("otpId", otpId)
                        returnIntent.putExtra("paymentId", payId)
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    } else {
                        // The timer is already cancelled, so a failed submit leaves no countdown
                        // or resend link on screen. onError closes the activity anyway.
                        launchFundTransfer()
                    }

                } else {
                    // Only emptiness is checked. A partly filled code is accepted and submitted.
                    AppHelper.common.showMessage(this,Localizer.localize("Fil up the OTP!!",this))
                }

            }

        findViewById<NoushadCustomTextView>(R.id.txv_resend_otp)
            .setOnClickListener {

                if (mNetworkUtils!!.isNetworkAvailable()) {

                    // At most two resends are made, and later taps do nothing.
                    if (resendCount < 2) {
                        // The count goes up before the request is sent, so a resend that fails
                        // still uses one of the two allowed tries.
                        resendCount++
                        callForResendOTP()
                    }

                } else {

                    // The toast is raised on the application context, while its text is localized
                    // with this activity.
                    Toast.makeText(
                        applicationContext, Localizer.localize("Please check your internet connection",this),
                        Toast.LENGTH_LONG
                    ).show()

                }
            }
    }

    /**
     * Reads every extra into fields and creates the helpers that later code uses: alert,
     * storePreference and mNetworkUtils. It must run before setClickListeners and before
     * onResume's alert.checkSession.
     */
    private fun initIntentData() {
        udid = AppHelper.common.getDeviceId(this)
        alert = DialogHelper()
        // Replaces the PreferenceStore that onCreate created just before this call.
        storePreference = PreferenceStore(this)
        mNetworkUtils = NetworkHelper(this)

        if (intent.hasExtra("confirmArray")) {

            // Without confirmArray the list stays empty, and the success handler then skips adding
            // the reference row.
            labelValuePairs =
                intent.getParcelableArrayListExtra<LabelValuePair>("confirmArray")!!

        }

        // Missing extra means result mode, so only callers that pass false get a submit from this
        // screen.
        isCallForResult = intent.getBooleanExtra("extra_intent", true)
        // stringExtra gives the text "null" for a missing key. Absent extras are therefore stored
        // and sent as "null", not as empty strings.
        otpChannel = intent.stringExtra("otpChannel")
        // otpId holds the otp_id extra. It is sent as the OTP id and returned to the caller as
        // otpId.
        otpId = intent.stringExtra("otp_id")
        otpType = intent.stringExtra("otpType")
        payId = intent.stringExtra("payment_id")
        amount = intent.stringExtra("amount")
        accTypeCode = intent.stringExtra("account_type")
        // The extra key is spelled "naration", while launchFundTransfer sends the value as
        // "narration".
        narration = intent.stringExtra("naration")
        accountNumber = intent.stringExtra("account_number")
        transferType = intent.stringExtra("transfer_type")
        accNumber = intent.stringExtra("to_account")
        fromAccount = intent.stringExtra("from_account")
        payBillId = intent.stringExtra("accNo")
        trnType = intent.stringExtra("trn_type")

        // Only inner_bank, the beftn, rtgs and other_card_bill_payment group, and npsb read
        // accountRegisterId. Other types keep it empty and, where they send it, send "".
        if (transferType == "inner_bank") {

            accountRegisterId = intent.stringExtra("accountRegisterId")

        }

        // Read with getStringExtra directly, so a missing donationId stays empty instead of
        // becoming "null".
        val donation = intent.getStringExtra("donationId")
        if (!(donation.isNullOrBlank()))
            donationId = donation


        // Receiver details are read only for these three types. Every other type keeps them empty.
        if (transferType == "beftn" || transferType == "rtgs" || transferType == "other_card_bill_payment") {

            receiverName = intent.stringExtra("rcvr_name")
            receiverRoutingNo = intent.stringExtra("rcvr_rt_no")
            receiverBranchName = intent.stringExtra("rcvr_brn_name")
            receiverDistrictName = intent.stringExtra("rcvr_dist_name")
            receiverBankName = intent.stringExtra("rcvr_bank_name")
            accountRegisterId = intent.stringExtra("accountRegisterId")
            receiverAddress = intent.stringExtra("rcvr_address")


        } else if (transferType == "npsb") {
            // For npsb, trn_type is forced to "ibft", replacing whatever the trn_type extra held.
            trnType = "ibft"
            accountRegisterId = intent.stringExtra("accountRegisterId")


        }

        // The login view model gets this activity, an ApiService created for this context, and
        // null as its third argument.
        loginViewModel = ViewModelProvider(
            this,
            OtpViewModelFactory(
                this,
                ApiServiceProvider().createService(this, ApiService::class.java),
                null
            )
        ).get(LoginDataRepository::class.java)
    }


    private fun initViewModel() {

        // The fund transfer view model is built through InvestmentViewModelFactory with an
        // ApiService and null.
        otpViewModel = ViewModelProvider(
            this,
            InvestmentViewModelFactory(
                ApiServiceProvider().createService(this, ApiService::class.java),
                null
            )
        )
            .get(FundTransferViewModel::class.java)
    }

    /**
     * Sends the final request. Each call starts with cf_id (when valid), amount, narration, otp_id
     * and trn_type, then adds the fields that transferType's branch needs and picks its endpoint.
     * A transfer type matched by no branch leaves url empty and sends only the common fields. The
     * reply feeds the receipt, or a warning dialog that closes the screen.
     */
    private fun launchFundTransfer() {

        var url = ""
        val params: ArrayList<NameValuePair<String, String>> = ArrayList()

        params.clear()

        // Reads the value that syncAccountInfo normalises, so a missing id shows up here as
        // "null".
        val cfId = storePreference.getString("cfId").toString()

        // cf_id is left out for "null" and for "0". Any other stored value, such as a numeric id,
        // is sent.
        if (cfId != "null" && cfId != "0") {

            params.add(NameValuePair("cf_id", cfId))

        }


        params.add(NameValuePair("amount", amount))
        params.add(NameValuePair("narration", narration))
        params.add(NameValuePair("otp_id", otpId))
        params.add(NameValuePair("trn_type", trnType))


        // Own-account and inner-bank transfers share one endpoint. own_acc sends accountRegisterId
        // as "", since initIntentData fills it only for inner_bank.
        if (transferType == "own_acc" || transferType == "inner_bank") {

            url = AppConfig.endpoints.getBaseUrl() + "fund_transfer/inter_bank_transfer"

            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("from_account", fromAccount))
            params.add(NameValuePair("to_account", accNumber))
            params.add(NameValuePair("accountRegisterId", accountRegisterId))


        } else if (transferType == "nagad") {

            // The to_account extra is sent twice, as to_acc and as mobile_no, and the code goes
            // under otp_code with otp_channel.
            url = AppConfig.endpoints.getBaseUrl() + "fund_transfer/nagad_transfer"

            params.add(NameValuePair("from_acc", fromAccount))
            params.add(NameValuePair("to_acc", accNumber))
            params.add(NameValuePair("mobile_no", accNumber))
            params.add(NameValuePair("otp_channel", otpChannel))
            params.add(NameValuePair("otp_code", findViewById<PinView>(R.id.otp).text.toString()))
        } else if (transferType == "bkash") {

            // Sends the destination as to_acc and the code as otp_code, without an otp_channel.
            url = AppConfig.endpoints.getBaseUrl() + "fund_transfer/bkash_fund_transfer"

            params.add(NameValuePair("from_acc", fromAccount))
            params.add(NameValuePair("to_acc", accNumber))
            params.add(NameValuePair("otp_code", findViewById<PinView>(R.id.otp).text.toString()))

        } else if (transferType == "beftn" || transferType == "other_card_bill_payment") {

            // other_card_bill_payment uses the beftn endpoint. accTypeCode is sent under both
            // account_type and type.
            url = AppConfig.endpoints.getBaseUrl() + "fund_transfer/beftn"

            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("from_account", fromAccount))
            params.add(NameValuePair("to_account", accNumber))
            params.add(NameValuePair("account_type", accTypeCode))
            params.add(NameValuePair("type", accTypeCode))
            params.add(NameValuePair("rcvr_name", receiverName))
            params.add(NameValuePair("rcvr_rt_no", receiverRoutingNo))
            params.add(NameValuePair("rcvr_brn_name", receiverBranchName))
            params.add(NameValuePair("rcvr_dist_name", receiverDistrictName))
            params.add(NameValuePair("rcvr_bank_name", receiverBankName))
            params.add(NameValuePair("accountRegisterId", accountRegisterId))


        } else if (transferType == "rtgs") {

            // Same receiver fields as beftn plus rcvr_address, which initIntentData reads only for
            // this group of types.
            url = AppConfig.endpoints.getBaseUrl() + "fund_transfer/rtgs_fund_transfer"

            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("from_account", fromAccount))
            params.add(NameValuePair("to_account", accNumber))
            params.add(NameValuePair("rcvr_name", receiverName))
            params.add(NameValuePair("rcvr_rt_no", receiverRoutingNo))
            params.add(NameValuePair("rcvr_brn_name", receiverBranchName))
            params.add(NameValuePair("rcvr_dist_name", receiverDistrictName))
            params.add(NameValuePair("rcvr_bank_name", receiverBankName))
            params.add(NameValuePair("accountRegisterId", accountRegisterId))
            params.add(NameValuePair("rcvr_address", receiverAddress))
            params.add(NameValuePair("type", accTypeCode))


        } else if (transferType == "npsb") {

            // account_number here carries the to_account value (accNumber), not the account_number
            // extra held in accountNumber.
            url = AppConfig.endpoints.getBaseUrl() + "fund_transfer/ibft_transfer"

            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("account_type", accTypeCode))
            params.add(NameValuePair("account_number", accNumber))
            params.add(NameValuePair("from_account", fromAccount))
            params.add(NameValuePair("accountRegisterId", accountRegisterId))

        } else if (transferType == "pbl_card_bill_payment") {

            // The destination value is sent as both to_card and biller_register_id. trnType goes
            // out as bill_type_code, and account_type is the fixed text "account".
            url = AppConfig.endpoints.getBaseUrl() + "api_cards/account_to_card_transfer"
            params.add(NameValuePair("otp_id", otpId))
            // Read straight from the intent, so a missing currency or card holder name is sent as
            // "null".
            val currency = intent.stringExtra("currency")
            params.add(NameValuePair("currency", currency))
            params.add(NameValuePair("from_account", fromAccount))
            params.add(NameValuePair("to_card", accNumber))
            params.add(NameValuePair("bill_type_code", trnType))
            params.add(NameValuePair("biller_register_id", accNumber))
            params.add(NameValuePair("account_type", "account"))
            val cardHolderName = intent.stringExtra("card_holder_name")
            params.add(NameValuePair("card_holder_name", cardHolderName))
            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))


        } else if (transferType == "ekpayDynamicPayment") {

            // The utility bill branches share one shape with camel-case names: otpId, fromAccNo,
            // account_type, payment_id and otpValue. The common otp_id added above is sent as
            // well.
            url = AppConfig.endpoints.getBaseUrl() + "utility_bill/ekpay_payment"
            params.add(NameValuePair("otpId", otpId))
            params.add(NameValuePair("fromAccNo", fromAccount))
            params.add(NameValuePair("account_type", accTypeCode))
            params.add(NameValuePair("payment_id", payId))
            params.add(NameValuePair("otpValue", findViewById<PinView>(R.id.otp).text.toString()))


        } else if (transferType == "desco") {

            // Same shape as the ekpay branch, only the endpoint differs.
            url = AppConfig.endpoints.getBaseUrl() + "utility_bill/desco_payment"
            params.add(NameValuePair("otpId", otpId))
            params.add(NameValuePair("fromAccNo", fromAccount))
            params.add(NameValuePair("account_type", accTypeCode))
            params.add(NameValuePair("payment_id", payId))
            params.add(NameValuePair("otpValue", findViewById<PinView>(R.id.otp).text.toString()))


        } else if (transferType == "dpdc") {

            // Same shape as the ekpay branch, only the endpoint differs.
            url = AppConfig.endpoints.getBaseUrl() + "utility_bill/dpdc_payment"
            params.add(NameValuePair("otpId", otpId))
            params.add(NameValuePair("fromAccNo", fromAccount))
            params.add(NameValuePair("account_type", accTypeCode))
            params.add(NameValuePair("payment_id", payId))
            params.add(NameValuePair("otpValue", findViewById<PinView>(R.id.otp).text.toString()))


        } else if (transferType == "btcl") {

            // Same fields as the other bill branches in a different order, plus otp_channel.
            url = AppConfig.endpoints.getBaseUrl() + "utility_bill/btcl_payment"
            params.add(NameValuePair("otpId", otpId))
            params.add(NameValuePair("otpValue", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("fromAccNo", fromAccount))
            params.add(NameValuePair("account_type", accTypeCode))
            params.add(NameValuePair("payment_id", payId))
            params.add(NameValuePair("otp_channel", otpChannel))


        } else if (transferType == "brac_payment") {

            // Same shape as the ekpay branch, only the endpoint differs.
            url = AppConfig.endpoints.getBaseUrl() + "utility_bill/brac_payment"
            params.add(NameValuePair("otpId", otpId))
            params.add(NameValuePair("fromAccNo", fromAccount))
            params.add(NameValuePair("account_type", accTypeCode))
            params.add(NameValuePair("payment_id", payId))
            params.add(NameValuePair("otpValue", findViewById<PinView>(R.id.otp).text.toString()))


        } else if (transferType == "prime_asia_payment") {

            // Same shape as the ekpay branch, only the endpoint differs.
            url = AppConfig.endpoints.getBaseUrl() + "utility_bill/primeasia_payment"
            params.add(NameValuePair("otpId", otpId))
            params.add(NameValuePair("fromAccNo", fromAccount))
            params.add(NameValuePair("account_type", accTypeCode))
            params.add(NameValuePair("payment_id", payId))
            params.add(NameValuePair("otpValue", findViewById<PinView>(R.id.otp).text.toString()))


        } else if (transferType == "buet_payment") {

            // Same shape as the ekpay branch, only the endpoint differs.
            url = AppConfig.endpoints.getBaseUrl() + "utility_bill/buet_payment"
            params.add(NameValuePair("otpId", otpId))
            params.add(NameValuePair("fromAccNo", fromAccount))
            params.add(NameValuePair("account_type", accTypeCode))
            params.add(NameValuePair("payment_id", payId))
            params.add(NameValuePair("otpValue", findViewById<PinView>(R.id.otp).text.toString()))


        } else if (transferType == "metlife") {

            // Same shape as the ekpay branch, only the endpoint differs.
            url = AppConfig.endpoints.getBaseUrl() + "utility_bill/metlife_payment"
            params.add(NameValuePair("otpId", otpId))
            params.add(NameValuePair("fromAccNo", fromAccount))
            params.add(NameValuePair("account_type", accTypeCode))
            params.add(NameValuePair("payment_id", payId))
            params.add(NameValuePair("otpValue", findViewById<PinView>(R.id.otp).text.toString()))


        } else if (transferType == "vat") {

            // Same shape as the ekpay branch, only the endpoint differs.
            url = AppConfig.endpoints.getBaseUrl() + "utility_bill/vat_payment"
            params.add(NameValuePair("otpId", otpId))
            params.add(NameValuePair("fromAccNo", fromAccount))
            params.add(NameValuePair("account_type", accTypeCode))
            params.add(NameValuePair("payment_id", payId))
            params.add(NameValuePair("otpValue", findViewById<PinView>(R.id.otp).text.toString()))

        } else if (transferType ==  "FDR Opening")  {

            // Deposit opening reads its product details from the intent at send time. Missing
            // extras become "null".
            url = AppConfig.endpoints.getBaseUrl() + "fund_transfer/create_fdr"
            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("from_account", fromAccount))
            val productCode = intent.stringExtra("product_code")
            params.add(NameValuePair("product_code", productCode))
            val term = intent.stringExtra("term")
            params.add(NameValuePair("term", term))
            val branchCode = intent.stringExtra("branch_code")
            params.add(NameValuePair("branch_code", branchCode))
            val productName = intent.stringExtra("product_name")
            params.add(NameValuePair("product_name", productName))

        } else if (transferType ==  "Scheme Opening")  {

            // Same fields as FDR opening plus the installment amount, renamed to
            // installment_amount.
            url = AppConfig.endpoints.getBaseUrl() + "fund_transfer/create_scheme"
            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("from_account", fromAccount))
            val productCode = intent.stringExtra("product_code")
            params.add(NameValuePair("product_code", productCode))
            val term = intent.stringExtra("term")
            params.add(NameValuePair("term", term))
            val branchCode = intent.stringExtra("branch_code")
            params.add(NameValuePair("branch_code", branchCode))
            val productName = intent.stringExtra("product_name")
            params.add(NameValuePair("product_name", productName))
            val installmentAmount = intent.stringExtra("installmentAmount")
            params.add(NameValuePair("installment_amount", installmentAmount))
        }
        else if (transferType ==  AppState.cardActivationLabel)  {

            // The card_number extra is sent as card_data and card_expiry as expiry, together with
            // the requested status.
            url = AppConfig.endpoints.getBaseUrl() + "api_cards/change_card_status"
            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("card_type", intent.stringExtra("card_type")))
            params.add(NameValuePair("accId", intent.stringExtra("accId")))
            params.add(NameValuePair("status", intent.stringExtra("status")))
            params.add(NameValuePair("card_data", intent.stringExtra("card_number")))
            params.add(NameValuePair("cvv", intent.stringExtra("cvv")))
            params.add(NameValuePair("expiry", intent.stringExtra("card_expiry")))

        }
        else if (transferType ==  AppState.setPinLabel)  {

            // Setting a PIN sends an empty existing_pin with change_type "new", plus card number,
            // CVV and expiry.
            url = AppConfig.endpoints.getBaseUrl() + "api_cards/change_card_pin"
            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("accId", intent.stringExtra("accId")))
            params.add(NameValuePair("card_type", intent.stringExtra("card_type")))
            params.add(NameValuePair("pin", intent.stringExtra("pin")))
            params.add(NameValuePair("existing_pin", ""))
            params.add(NameValuePair("change_type", "new"))
            params.add(NameValuePair("card_data", intent.stringExtra("card_number")))
            params.add(NameValuePair("cvv", intent.stringExtra("cvv")))
            params.add(NameValuePair("expiry", intent.stringExtra("card_expiry")))
        }
        else if (transferType ==  AppState.changePinLabel)  {

            // Changing a PIN sends the existingPin extra with change_type "change", and no CVV or
            // expiry.
            url = AppConfig.endpoints.getBaseUrl() + "api_cards/change_card_pin"
            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("accId", intent.stringExtra("accId")))
            params.add(NameValuePair("card_type", intent.stringExtra("card_type")))
            params.add(NameValuePair("pin", intent.stringExtra("pin")))
            params.add(NameValuePair("existing_pin", intent.stringExtra("existingPin")))
            params.add(NameValuePair("change_type", "change"))
            params.add(NameValuePair("card_data", intent.stringExtra("card_number")))
        }
        else if (transferType ==  AppState.forgetPinLabel)  {

            // Forgotten PIN uses the same endpoint and values as setting a PIN but without CVV and
            // expiry.
            url = AppConfig.endpoints.getBaseUrl() + "api_cards/change_card_pin"
            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("accId", intent.stringExtra("accId")))
            params.add(NameValuePair("card_type", intent.stringExtra("card_type")))
            params.add(NameValuePair("pin", intent.stringExtra("pin")))
            params.add(NameValuePair("existing_pin", ""))
            params.add(NameValuePair("change_type", "new"))
            params.add(NameValuePair("card_data", intent.stringExtra("card_number")))
        }
        else if (transferType ==  AppState.replaceCardLabel)  {

            url = AppConfig.endpoints.getBaseUrl() + "api_cards/replace_card_request"
            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("accId", intent.stringExtra("accId")))
            params.add(NameValuePair("card_type", intent.stringExtra("card_type")))
            // The replace reason travels under the key change_type.
            params.add(NameValuePair("change_type", intent.stringExtra("replace_reason")))
        }
        else if (transferType ==  AppState.cardBlockLabel)  {

            // Card blocking shares the activation endpoint but sends only accId, card_type and
            // status.
            url = AppConfig.endpoints.getBaseUrl() + "api_cards/change_card_status"
            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("accId", intent.stringExtra("accId")))
            params.add(NameValuePair("card_type", intent.stringExtra("card_type")))
            params.add(NameValuePair("status", intent.stringExtra("status")))
        }
        else if ((transferType ==  AppState.foreignTxnsLabel))  {

            // enable "1" turns foreign transactions on for the from_date to to_date window.
            // maxAmount and trnCount are sent empty.
            url = AppConfig.endpoints.getBaseUrl() + "api_cards/foreign_limit_change"
            params.add(NameValuePair("enable", "1"))
            params.add(NameValuePair("limitType", intent.stringExtra("limit_type")))
            params.add(NameValuePair("startDate", intent.stringExtra("from_date")))
            params.add(NameValuePair("endDate", intent.stringExtra("to_date")))
            params.add(NameValuePair("maxAmount", ""))
            params.add(NameValuePair("trnCount", ""))

            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("accId", intent.stringExtra("accId")))
            params.add(NameValuePair("card_type", intent.stringExtra("card_type")))
        }
        else if (transferType ==  AppState.foreignTxnsSecondaryLabel)  {

            // enable "0" turns them off, so the dates are sent empty.
            url = AppConfig.endpoints.getBaseUrl() + "api_cards/foreign_limit_change"
            params.add(NameValuePair("enable", "0"))
            params.add(NameValuePair("limitType", intent.stringExtra("limit_type")))
            params.add(NameValuePair("startDate", ""))
            params.add(NameValuePair("endDate", ""))
            params.add(NameValuePair("maxAmount", ""))
            params.add(NameValuePair("trnCount", ""))

            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("accId", intent.stringExtra("accId")))
            params.add(NameValuePair("card_type", intent.stringExtra("card_type")))
        }
        else if(transferType ==  AppState.virtualCardLabel)  {

            // The accId extra is sent as both accId and from_acc, and emboss_name as embossedName.
            // The amount here is read from the extra again, on top of the common amount field.
            url = AppConfig.endpoints.getBaseUrl() + "api_cards/create_virtual_card"
            params.add(NameValuePair("accId", intent.stringExtra("accId")))
            params.add(NameValuePair("amount", intent.stringExtra("amount")))
            params.add(NameValuePair("otp", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("from_acc", intent.stringExtra("accId")))
            params.add(NameValuePair("card_type", intent.stringExtra("card_type")))
            params.add(NameValuePair("embossedName", intent.stringExtra("emboss_name")))
        }
        else if(transferType ==  AppState.cashByCodeLabel)  {

            // Cash by code takes its source from the accId extra and sends the card number, the
            // beneficiary phone, and fixed or empty beneficiary details with type "other".
            url = AppConfig.endpoints.getBaseUrl() + "fund_transfer/cash_by_code_transfer"
            params.add(NameValuePair("amount", intent.stringExtra("amount")))
            params.add(NameValuePair("otp_code", findViewById<PinView>(R.id.otp).text.toString()))
            params.add(NameValuePair("from_acc", intent.stringExtra("accId")))
            params.add(NameValuePair("card_type", intent.stringExtra("card_type")))
            params.add(NameValuePair("card_number", intent.stringExtra("cardNo")))
            params.add(NameValuePair("narration", narration))
            params.add(NameValuePair("beneficiary_type", "other"))
            params.add(NameValuePair("beneficiary_name", ""))
            params.add(NameValuePair("beneficiary_phone", intent.stringExtra("beneficiary_phone")))
            params.add(NameValuePair("beneficiary_email", ""))
            params.add(NameValuePair("beneficiary_identity", ""))

        }



        // Added last for every branch, and only when a non-blank donationId extra was given.
        if (!donationId.isNullOrBlank())
            params.add(NameValuePair("donationId", donationId))

        EncryptedRequest(this, url, params, object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(this@FundTransferOtpActivity, false)
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(this@FundTransferOtpActivity, true)

            }

            override fun onResponse(response: String?) {

                // The reply is parsed with no try block here.
                val jsonObject = JSONObject(response!!)

                var referenceCode = ""
                val jsonObject1: JSONObject


                // For card_bill_pay the payload sits under BILLPAY_RESPONSE and its payment_id is
                // the default reference. Every other type reads the DATA object.
                if (transferType == "card_bill_pay") {
                    jsonObject1 = jsonObject.getJSONObject("BILLPAY_RESPONSE")
                    referenceCode = jsonObject1.getString("payment_id")
                } else {
                    jsonObject1 = jsonObject.getJSONObject("DATA")
                }

                // The reference comes from the first match in this order: trnReference,
                // transactionId for npsb, data.respOtp for cash by code, RequestId, requestId. If
                // none matches, referenceCode keeps the payment_id read above or stays empty.
                if (jsonObject1.has("trnReference")) {
                    referenceCode = jsonObject1.getString("trnReference")
                } else if (transferType == "npsb") {
                    referenceCode = jsonObject1.getString("transactionId")
                } else if (transferType == AppState.cashByCodeLabel) {
                    val jsonObjectInner = jsonObject1.getJSONObject("data")
                    referenceCode = jsonObjectInner.getString("respOtp")
                } else if (jsonObject1.has("RequestId")) {
                    referenceCode = jsonObject1.getString("RequestId")
                } else if (jsonObject1.has("requestId")) {
                    referenceCode = jsonObject1.getString("requestId")
                }

                // For virtual cards the reference is always replaced by the new card number,
                // whatever the chain above picked.
                if (transferType == AppState.virtualCardLabel) {
                    referenceCode = jsonObject1.getString("cardNumber")
                }

                // For enabling foreign transactions, a non-empty MSG is shown as a warning that
                // closes the screen. The early return skips the receipt and onResult, so no
                // dashboard navigation follows.
                if (transferType == AppState.foreignTxnsLabel) {
                    val msg = jsonObject.getString("MSG")
                    if (msg.isNotEmpty())
                    {
                        // The processing dialog is hidden here before the warning appears.
                        // onComplete hides it again.
                        ReceiptDialogs.toggleProcessingDialog(this@FundTransferOtpActivity, true)
                        val info = MessageDialog(this@FundTransferOtpActivity, MessageDialog.WARNING_TYPE)
                        info.setTitleText(Localizer.localize("Attention!",this@FundTransferOtpActivity))
                        info.setContentText(msg)
                        info.setConfirmText(Localizer.localize("Ok",this@FundTransferOtpActivity))
                        info.setCancelable(false)
                        info.setConfirmClickListener {
                            info.dismiss()
                            info.closeDialog()
                            this@FundTransferOtpActivity.finish()
                        }
                        info.show()
                        return
                    }
                }


                // The caller's last row is dropped and a reference row is appended, so the count
                // stays the same. For example, five rows in gives five rows out, with the fifth
                // holding the reference code.
                if (labelValuePairs.size != 0) {
                    labelValuePairs.removeAt(labelValuePairs.size - 1)

                    // Cash-by-code receipts label the value as the secret cash code, because for
                    // that type referenceCode holds respOtp from the nested data object.
                    if (transferType == AppState.cashByCodeLabel) labelValuePairs.add(
                        LabelValuePair(Localizer.localize("Secret Cash Code",this@FundTransferOtpActivity), referenceCode)
                    ) else labelValuePairs.add(
                        LabelValuePair(
                            Localizer.localize("Transfer Reference",this@FundTransferOtpActivity),
                            referenceCode
                        )
                    )
                }


                // The choice here uses AppState.ownAccountLabel, not transferType. When that label
                // names a deposit or scheme opening, the short success message is shown in
                // "product" mode.
                if (AppState.ownAccountLabel != "Scheme Opening" && AppState.ownAccountLabel != "FDR Opening") {


                    // Card service types get a short message carrying only the reference, in
                    // "card_services" mode. Foreign enabling reaches here only when MSG was empty.
                    if (transferType == AppState.cardActivationLabel ||
                        transferType == AppState.setPinLabel ||
                        transferType == AppState.changePinLabel ||
                        transferType == AppState.replaceCardLabel ||
                        transferType == AppState.cardBlockLabel ||
                        transferType == AppState.foreignTxnsLabel ||
                        transferType == AppState.foreignTxnsSecondaryLabel ||
                        transferType == AppState.virtualCardLabel
                    ) {
                        ReceiptDialogs.showSuccessMessage(
                            this@FundTransferOtpActivity,
                            referenceCode,
                            AppState.ownAccountLabel.toString(),
                            this@FundTransferOtpActivity,
                            "card_services", intent.stringExtra("product_name")
                        )
                    } else {
                        // All other types get the full receipt built from labelValuePairs in
                        // "transfer" mode. The dialog later calls onResult on this activity.
                        ReceiptDialogs.showSuccessDialog(
                            this@FundTransferOtpActivity,
                            labelValuePairs,
                            AppState.ownAccountLabel.toString(),
                            this@FundTransferOtpActivity,
                            "transfer"
                        )
                    }
                } else {
                    ReceiptDialogs.showSuccessMessage(
                        this@FundTransferOtpActivity,
                        referenceCode,
                        AppState.ownAccountLabel.toString(),
                        this@FundTransferOtpActivity,
                        "product",
                        intent.stringExtra("product_name")
                    )
                }

            }

            override fun onError(errormsg: String?, message: String?) {

                // The processing dialog is hidden first. The error text is wrapped in a paragraph
                // tag, and confirming closes the screen, so the user cannot retry the code here.
                ReceiptDialogs.toggleProcessingDialog(this@FundTransferOtpActivity, true)
                val info = MessageDialog(
                    this@FundTransferOtpActivity,
                    MessageDialog.WARNING_TYPE
                )
                info.setTitleText(Localizer.localize("Attention!",this@FundTransferOtpActivity))
                info.setContentText("<p>$errormsg </p>")
                info.setConfirmText(Localizer.localize("Ok",this@FundTransferOtpActivity))
                info.setCancelable(false)
                info.setConfirmClickListener {

                    info.dismiss()
                    info.closeDialog()
                    this@FundTransferOtpActivity.finish()

                }
                info.show()

            }

        })

    }


    /**
     * Asks the server for a fresh code for the same otpId. Only the resend click handler calls it,
     * at most twice.
     */
    private fun callForResendOTP() {

        val dataList = ArrayList<NameValuePair<String, String>>(20)

        // beftn, rtgs and npsb ask for "ob_fund_transfer" and every other type asks for
        // "ea_fund_transfer". For example, transfer type "desco" resends as "ea_fund_transfer".
        dataList.add(
            if (transferType == "beftn" || transferType == "rtgs" || transferType == "npsb")
                NameValuePair("otpType", "ob_fund_transfer") else NameValuePair(
                "otpType",
                "ea_fund_transfer"
            )
        )
        dataList.add(NameValuePair("req_type_code", "01"))
        dataList.add(NameValuePair("otp_channel", otpChannel))
        dataList.add(
            NameValuePair(
                "account_type",
                accTypeCode
            )
        )
        // account_number comes from the accNo extra (payBillId), not from the to_account or
        // account_number extras.
        dataList.add(NameValuePair("account_number", payBillId))
        dataList.add(NameValuePair("otpId", otpId))

        val url = AppConfig.endpoints.getBaseUrl() + "skyotp/resend_otp"

        EncryptedRequest(this, url, dataList, object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(this@FundTransferOtpActivity, false)
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(this@FundTransferOtpActivity, true)
            }

            override fun onResponse(response: String?) {

                // Hides the processing dialog, which onComplete also does.
                ReceiptDialogs.toggleProcessingDialog(this@FundTransferOtpActivity, true)

                // The reply is parsed but not read. A body that is not a JSON object throws here,
                // before the toast.
                JSONObject(response)

                Toast.makeText(
                    this@FundTransferOtpActivity,
                    Localizer.localize("OTP has been sent to your registered mobile/email address",this@FundTransferOtpActivity),
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onError(errormsg: String?, message: String?) {

                // errormsg is dereferenced with !!, so a null error text throws instead of showing
                // the alert.
                alert.showAlertDialog(
                    this@FundTransferOtpActivity, "Attention!",
                    errormsg!!,
                    false
                )
            }

        })

    }

    /**
     * Order matters. initIntentData creates alert and mNetworkUtils, which the listeners and
     * lifecycle callbacks need, and the countdown starts only after the controls are wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_transfer_otp)

        val parent = findViewById<View>(R.id.rootView)
        // Touching the root view hides the soft keyboard.
        NetworkHelper.KeyboardUtils.attachTouchHideKeyboard(parent)

        storePreference = PreferenceStore(this)

        initIntentData()
        initViewModel()
        setClickListeners()
        initTimer()
    }


    override fun onResume() {

        super.onResume()
        // The session is checked on every resume and on every user interaction below. Both rely on
        // alert created in initIntentData.
        alert.checkSession(this)

    }

    override fun onUserInteraction() {

        super.onUserInteraction()
        alert.checkSession(this)

    }

    override fun onDestroy() {
        // The guard avoids touching an uninitialised lateinit timer if onCreate stopped before
        // initTimer.
        if (::timer.isInitialized) {
            timer.cancel()
        }
        super.onDestroy()
    }

    /**
     * The callback's string argument is not used. The choice rests only on transferType.
     */
    override fun onResult(callBackForConfirmOrSuccess: String) {
        // A new virtual card needs the account list refreshed before going back to the dashboard
        if (transferType == AppState.virtualCardLabel) {
            syncAccountInfo()
        } else {
            val dashboardIntent = Intent(this, DashboardActivity::class.java)
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(dashboardIntent)
        }
    }

    /** The extra as text, "null" when it is missing (as Kotlin's toString of a null String? gives). */
    private fun Intent.stringExtra(key: String): String = getStringExtra(key) ?: "null"

}
