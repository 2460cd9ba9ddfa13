/*
 * Collects a one-time password for an investment operation and then either returns it to the
 * calling screen or submits the operation itself. readIntentExtras loads the request parameters
 * from the launching Intent, and onCreate then builds the view models, wires the buttons and
 * starts a 180-second countdown. On submit, a caller that asked for a result gets the OTP, otpId
 * and paymentId back through setResult. Otherwise submitTransaction posts to one of three investor
 * endpoints, chosen by transferType, and shows a success dialog. Some success paths call
 * syncAccounts, which rewrites the cached user and account data before the dashboard opens, and
 * resends restart the countdown at most twice per screen.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.investment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer

import app.account.AppHelper
import app.account.DialogHelper
import app.ui.adapter.BeneficiaryListAdapter
import app.common.AppConfig
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import app.crypto.BlowfishCipher
import app.crypto.DiffieHellmanKeyExchange
import dialog.MessageDialog
import app.http.EncryptedRequest
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import model.NameValuePair
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory

import app.viewmodel.InvestmentViewModelFactory
import fundtransfer.FundTransferViewModelClass

import kotlinx.android.synthetic.main.activity_investment_otp.*

import org.json.JSONObject

/**
 * Implements ReceiptDialogs.OtpCallback so that the deposit and withdraw receipts shown by
 * showSuccessDialog can call back into onResult once the user dismisses them.
 */
class InvestmentOtpActivity : BaseCompactActivity(), ReceiptDialogs.OtpCallback {

    /**
     * Created in readIntentExtras. onResume and onUserInteraction call checkSession on it, so
     * onCreate must run readIntentExtras before either of them can fire.
     */
    private lateinit var alertHelper: DialogHelper
    private lateinit var preferenceStore: PreferenceStore
    /**
     * Created in readIntentExtras and dereferenced with !! in onResendClicked, so it has to be set
     * before the resend link can be tapped.
     */
    private var networkChecker: NetworkHelper? = null
    /**
     * Assigned anew by each startOtpCountdown call. onSubmitClicked and resendOtp cancel it, and
     * onDestroy checks isInitialized before cancelling.
     */
    private lateinit var otpTimer: CountDownTimer
    private lateinit var otpViewModel: LoginDataRepository
    private lateinit var investmentViewModel: FundTransferViewModelClass
    private lateinit var deviceId: String
    /**
     * Counts resend attempts on this screen. onResendClicked stops sending once it reaches 2, and
     * restarting the countdown does not reset it.
     */
    private var resendCount: Int = 0
    /**
     * Taken from the "extra_intent" extra, which defaults to true. When it is true, submit hands
     * the OTP back to the caller and makes no server call of its own.
     */
    private var returnsResult: Boolean = false
    /**
     * Replaced by the "confirmArray" extra when that extra is present, and passed as the row list
     * to the deposit and withdraw success receipts. Outside code can read it but only this class
     * can assign it.
     */
    var confirmList = arrayListOf<LabelValuePair>()
        private set
    /**
     * Read when the activity is constructed, so UserSession.generalInfoList must already hold at
     * least one entry by then, or construction throws.
     */
    private var userGeneralInfo: UserGeneralInfo = UserSession.generalInfoList[0]

    private val blowfishCipher = BlowfishCipher()
    private val keyExchange = DiffieHellmanKeyExchange()
    /**
     * 180,000 ms is three minutes. With the 1,000 ms tick interval, the displayed seconds start
     * near 180 and drop by one on each tick.
     */
    private val otpTimeoutMillis = 180_000L

    /**
     * These empty defaults are replaced in readIntentExtras with either the extra's value or the
     * text "null".
     */
    private var otpId = ""
    private var otpChannel = ""
    private var otpType = ""
    private var paymentId = ""
    private var amount = ""
    private var narration = ""
    private var accountType = ""
    private var accountNumber = ""
    private var toAccount = ""
    /**
     * Filled from the "accNo" extra. resendOtp sends this field under the account_number key,
     * whereas accountNumber comes from the extra that is itself named "account_number".
     */
    private var accountNo = ""

    private var fromAccount = ""
    private var transferType = ""
    private var trnType = ""
    private var investorCode = ""
    private var ftType = ""
    private var reservedString1 = ""
    private var reservedString2 = ""
    private var reservedString3 = ""
    private var reservedString4 = ""
    private var reservedString5 = ""
    private var accountRegisterId = ""
    private var reservedString6 = ""

    //create investor account
    private var firstName = ""
    /**
     * The personal fields from firstName through dateOfBirth are read only when transferType is
     * "open_account". In every other flow they stay empty strings and are never sent.
     */
    private var lastName = ""
    private var fatherName = ""
    private var motherName = ""
    private var nationalId = ""
    private var mailingAddress = ""
    private var permanentAddress = ""
    private var mobile = ""
    private var email = ""
    private var sex = ""
    private var state = ""
    private var city = ""
    private var zipCode = ""
    private var occupation = ""
    private var shortName = ""
    private var country = ""
    private var routingNo = ""
    private var bankAccountNo = ""
    private var dateOfBirth = ""
    //nominee data
    private var nomineeName = ""
    private var nomineeFirstName = ""
    private var nomineeLastName = ""
    private var nomineeFatherName = ""
    private var nomineeMotherName = ""
    private var nomineeMobile = ""
    private var nomineeNationalId = ""
    private var nomineeMailingAddress = ""
    private var relation = ""
    /**
     * Like the other nominee fields, this is filled only for open_account and is sent to the
     * server as the raw string, with no parsing.
     */
    private var sharePercent = ""


    /**
     * Asks the server for a new OTP. The otpType is always sent as "ea_fund_transfer" with
     * req_type_code "01", whatever this screen's own otpType field holds. On success it shows a
     * toast and replaces the running countdown with a fresh 180-second one.
     */
    private fun resendOtp() {
        val reqBody = ArrayList<NameValuePair<String, String>>(20)
        reqBody.add(NameValuePair("otpType", "ea_fund_transfer"))
        reqBody.add(NameValuePair("req_type_code", "01"))
        reqBody.add(NameValuePair("otp_channel", otpChannel))
        reqBody.add(NameValuePair("account_type", accountType))
        reqBody.add(NameValuePair("account_number", accountNo))
        reqBody.add(NameValuePair("otpId", otpId))

        // The resend endpoint is fixed. Only the base URL in AppConfig varies.
        val resendUrl = AppConfig.baseUrl + "skyotp/resend_otp"
        EncryptedRequest(this, resendUrl, reqBody, object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                // onStart passes false to toggleProcessingDialog, while onComplete and onResponse
                // pass true, so the two calls bracket the request.
                ReceiptDialogs.toggleProcessingDialog(this@InvestmentOtpActivity, false)
            }

            override fun onError(msg: String?, code: String?) {
                alertHelper.showAlertDialog(this@InvestmentOtpActivity, "Attention!", msg!!, false)
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(this@InvestmentOtpActivity, true)
            }

            override fun onResponse(response: String?) {
                ReceiptDialogs.toggleProcessingDialog(this@InvestmentOtpActivity, true)
                // Parsing only requires that the body is a JSON object. A body that is not one
                // throws here, before the toast appears and before the countdown restarts.
                val json = JSONObject(response)
                Toast.makeText(
                    this@InvestmentOtpActivity,
                    Localizer.translate("OTP has been sent to your registered mobile/email address", this@InvestmentOtpActivity),
                    Toast.LENGTH_LONG
                ).show()
                // The old timer must be cancelled first. Otherwise it would keep writing to
                // txv_otp_timer, and its onFinish would mark the OTP expired in the middle of the
                // new countdown.
                otpTimer.cancel()
                startOtpCountdown()
            }
        })
    }

    /**
     * Posts the first cached general-info entry's cfId to info_pull/sync_account. The response
     * then overwrites the preference values, UserSession's general info and, when the response
     * lists any accounts, the account list. A success dialog follows and leads to
     * DashboardActivity. Any missing key or mistyped value throws into the catch block, which
     * shows a generic error; preferences written before the throw keep their new values.
     */
    private fun syncAccounts() {
        var generalInfoList = UserSession.generalInfoList
        var reqBody = ArrayList<NameValuePair<String, String>>(20)
            reqBody.add(NameValuePair("cf_id", (generalInfoList.get(0) as UserGeneralInfo).cfId))
            val url = AppConfig.baseUrl + "info_pull/sync_account"

            // The callback object also implements BeneficiaryListAdapter.OnItemClickListener, and
            // its onItemClick at the end has an empty body.
            EncryptedRequest(this, url, reqBody,  object : EncryptedRequest.ServiceCallback,
                BeneficiaryListAdapter.OnItemClickListener {
                override fun onStart() {
                    ReceiptDialogs.togglePageLoader(this@InvestmentOtpActivity, false)
                }
                override fun onError(msg: String?, code: String?) {
                    alertHelper.showInfoDialog(this@InvestmentOtpActivity, getString(R.string.errorHeader), msg!!,
                        "Done", false)
                }
                override fun onComplete() {
                    ReceiptDialogs.togglePageLoader(this@InvestmentOtpActivity, true)
                }
                override fun onResponse(response: String?) {
                    Log.e("response", "sync_account response received")
                    try {
                        // From here, every getString, getInt, getJSONObject or cast on a missing
                        // or mistyped key throws, and the catch below turns the throw into the
                        // error dialog.
                        val json = JSONObject(response!!)
                        val msgHeader = json["displayMessage"] as String
                        val generalInfoJson = json.getJSONObject("generalInfo")
                        val skyIdGen = generalInfoJson.getString("skyId")
                        preferenceStore.putString("sky_id", skyIdGen)
                        val eblSkyId = generalInfoJson["eblSkyId"] as String
                        val cfId = generalInfoJson.getString("cfId")
                        // Each of the four ids follows the same pattern: the value is stored
                        // first, then an empty result is rewritten as "null". For example, cfId ""
                        // ends up stored as "null", while "5521" stays unchanged.
                        // submitTransaction relies on the "null" form when it decides whether to
                        // send cf_id.
                        preferenceStore.putString("cfId", cfId)
                        if (!(preferenceStore.getString("cfId") == "null" || preferenceStore.getString(
                                "cfId"
                            ) == "")
                        ) {

                        } else {
                            preferenceStore.putString("cfId", "null")
                        }
                        val clientId = generalInfoJson.getString("clientId")
                        preferenceStore.putString("clientId", clientId)
                        if (!(preferenceStore.getString("clientId") == "null" || preferenceStore.getString(
                                "clientId"
                            ) == "")
                        ) {
                        } else {
                            preferenceStore.putString("clientId", "null")
                        }
                        val prepaidId = generalInfoJson.getString("prepaidId")
                        preferenceStore.putString("prepaidId", prepaidId)
                        if (!(preferenceStore.getString("prepaidId") == "null" || preferenceStore.getString(
                                "prepaidId"
                            ) == "")
                        ) {
                        } else {
                            preferenceStore.putString("prepaidId", "null")
                        }
                        val debitId = generalInfoJson.getString("debitId")
                        preferenceStore.putString("debitId", debitId)
                        if (!(preferenceStore.getString("debitId") == "null" || preferenceStore.getString(
                                "debitId"
                            ) == "")
                        ) {
                        } else {
                            preferenceStore.putString("debitId", "null")
                        }
                        // These `as String` casts throw a ClassCastException when the server sends
                        // a number or a JSON null. getString, by contrast, converts such values to
                        // text.
                        val userName = generalInfoJson["userName"] as String
                        val userEmail = generalInfoJson["userEmail"] as String
                        val mobNo1 = generalInfoJson["userMobNo1"] as String
                        val mobNo2 = generalInfoJson["userMobNo2"] as String
                        val changeTms = generalInfoJson["passwordChangeTms"] as String
                        val isReset = generalInfoJson["isReset"] as String
                        val userAddress = generalInfoJson.getString("billingAddress")

                        // Only 0 counts as non-Islamic, and any other integer sets the flag. The
                        // flag is stored as text and also pushed to MainActivity.
                        if (generalInfoJson.getInt("isIslamic") == 0) {
                            preferenceStore.putString("isIslamic", "false")
                            MainActivity.updateIslamicFlag(false)
                        } else {
                            preferenceStore.putString("isIslamic", "true")
                            MainActivity.updateIslamicFlag(true)
                        }
                        val generalInfo = UserGeneralInfo(
                            skyIdGen,
                            eblSkyId,
                            cfId,
                            clientId,
                            userName,
                            userEmail,
                            mobNo1,
                            mobNo2,
                            changeTms,
                            isReset,
                            userAddress,
                            ""
                        )
                        // Replaces the session's general info with the freshly parsed values,
                        // before the account array is examined.
                        UserSession.setGeneralInfo(generalInfo)
                        //Account Information Set
                        val accountJsonArray = json.optJSONArray(AppState.accountInfoKey)
                        val accountList = ArrayList<UserAccountInfo>()

                        // An empty array leaves UserSession.accountInfoList as it was; the list
                        // is only replaced when at least one account is returned.
                        if (accountJsonArray.length() > 0) {
                            val count = accountJsonArray.length()
                            for (i in 0 until count) {
                                var accountInfoJson = accountJsonArray.getJSONObject(i)
                                val accNo = accountInfoJson.getString(AppState.accNoKey)
                                val accTypeCode = accountInfoJson.getString(AppState.accTypeCodeKey)
                                val accType = accountInfoJson.getString("type")
                                val accName = accountInfoJson.getString(AppState.accNameKey)
                                val brCode = accountInfoJson.getString(AppState.branchCodeKey)
                                val brName = accountInfoJson.getString(AppState.branchNameKey)
                                val currencyCode = accountInfoJson.getString(AppState.accCurrencyKey)
                                val accID = accountInfoJson.getString("accId")
                                val credit = accountInfoJson.getString("credit")
                                val debit = accountInfoJson.getString("debit")
                                val accTyNumeric = accountInfoJson.getString("accType")
                                val cardBrand = accountInfoJson.getString("cardBrand")
                                val accTypeName = accountInfoJson.getString("accTypeName")
                                val invNo = accountInfoJson.getString("investorAccountNo")
                                val isIslamic = accountInfoJson.getInt("isIslamic")
                                // Only cardNo, chequeRequisition and isVirtualCard are optional,
                                // with defaults of "", "0" and 0. Every other account key is
                                // required, so one account missing a key aborts the whole sync.
                                val cardNo = if (accountInfoJson.has("cardNo")) {
                                    accountInfoJson.getString("cardNo")
                                } else {
                                    ""
                                }

                                val chequeRequisition = if (accountInfoJson.has("chequeRequisition")) {
                                    accountInfoJson.getString("chequeRequisition")
                                } else {
                                    "0"
                                }

                                // Each account gets its own new, empty mini-statement list. The
                                // sync response does not fill it.
                                var ministatementList = ArrayList<String>()
                                val isVirtual = if (accountInfoJson.has("isVirtualCard")) {
                                    accountInfoJson.getInt("isVirtualCard")
                                } else {
                                    0
                                }

                                accountList.add(
                                    UserAccountInfo(
                                        skyIdGen, //skyId
                                        accNo, //accNo
                                        accTypeCode, //accTypeCode
                                        accType, //accType
                                        accName, //accName
                                        currencyCode, //currencyCode
                                        brCode, //brCode
                                        brName, //brName
                                        accID, //accID
                                        credit, //credit
                                        debit, //debit
                                        "", //currencySymbol
                                        accTyNumeric, //accTyNumeric
                                        cardBrand,
                                        accTypeName,
                                        ministatementList,
                                        isIslamic,
                                        isVirtual,
                                        chequeRequisition,
                                        cardNo,
                                        invNo
                                    )
                                )
                            }
                            UserSession.setAccountInfoList(accountList)
                        }

                        // The dialog shows the server's displayMessage, and its "Done" action
                        // opens DashboardActivity.
                        alertHelper.showDialogThenOpen(
                            this@InvestmentOtpActivity, "Success", msgHeader, "Done", true,
                            DashboardActivity::class.java
                        )
                    } catch (ex: java.lang.Exception) {
                        Log.e("json_exception", " " + ex.message)
                        alertHelper.showInfoDialog(this@InvestmentOtpActivity, getString(R.string.errorHeader),
                            Localizer.translate("Something went wrong. Please try again.", this@InvestmentOtpActivity),
                            "Done", false)
                    }
                }

                override fun onItemClick(beneficiary: BeneficiaryAccountInfo, index: Int) {}
            })
    }

    /**
     * Builds and starts a new timer on every call and stores it in otpTimer, so a caller must
     * cancel the previous timer first. When the timer finishes, it shows the resend link and
     * replaces the countdown text with a red expiry message.
     */
    private fun startOtpCountdown() {
        otpTimer = object : CountDownTimer(otpTimeoutMillis, 1000) {
            override fun onFinish() {
                txv_resend_otp.visibility = View.VISIBLE
                txv_otp_timer.setTextColor(Color.parseColor("#ff0000"))
                txv_otp_timer.text =
                    Html.fromHtml(Localizer.translate("OTP has been expired", this@InvestmentOtpActivity))
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates the remaining time. For example, 95,400 ms remaining
                // shows as 95, and that number is wrapped in a red font tag after the translated
                // prefix.
                val seconds = (millisUntilFinished / 1000)
                txv_otp_timer.text =
                    HtmlCompat.fromHtml(Localizer.translate("This code will expire in", this@InvestmentOtpActivity) + " <font color=#F50505>" + seconds + "</font> s",
                        HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

        }.start()
    }

    /**
     * Each click is routed through a method reference, so every handler receives the clicked View.
     */
    private fun setClickListeners() {
        img_back.setOnClickListener(this::onBackClicked)
        btn_otp_submit.setOnClickListener(this::onSubmitClicked)
        txv_resend_otp.setOnClickListener(this::onResendClicked)
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    /**
     * An empty OTP only shows a message, and the countdown keeps running. A non-empty OTP stops
     * the countdown before the result is returned or the request is sent, so a failed submit
     * leaves no countdown on screen.
     */
    private fun onSubmitClicked(v: View) {
        if (otp.text.toString().isNotEmpty()) {
            otpTimer.cancel()
            // In result mode, the caller receives the entered OTP along with the otpId and
            // paymentId it supplied, and this screen closes with RESULT_OK.
            if (returnsResult) {
                val result = Intent()
                result.putExtra("otpResult", otp.text.toString())
                result.putExtra("otpId", otpId)
                result.putExtra("paymentId", paymentId)
                setResult(RESULT_OK, result)
                finish()
            } else {
                submitTransaction()
            }
        } else {
            AppHelper.common.showMessage(this, Localizer.translate("Fil up the OTP!!", this))
        }
    }

    /**
     * Checks connectivity first and shows a toast when the network is down. The counter goes up
     * before the request is sent, so a resend that fails still uses up one of the two attempts,
     * and further taps do nothing without any message.
     */
    private fun onResendClicked(v: View) {
        if (networkChecker!!.isNetworkAvailable) {
            // at most two resends per screen
            if (resendCount < 2) {
                resendCount++
                resendOtp()
            }
        } else {
            Toast.makeText(applicationContext, Localizer.translate("Please check your internet connection", this), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Besides reading the Intent, this creates the helpers that the rest of the class depends on.
     * It must run before any click handler, onResume or onUserInteraction.
     */
    private fun readIntentExtras() {
        deviceId = AppHelper.common.getDeviceId(this)
        alertHelper = DialogHelper()
        preferenceStore = PreferenceStore(this)
        networkChecker = NetworkHelper(this)

        if (intent.hasExtra("confirmArray")) {
            // The !! throws when the "confirmArray" key exists but its value is not a parcelable
            // list.
            val confirmList1 = intent.getParcelableArrayListExtra<LabelValuePair>("confirmArray")
            confirmList = confirmList1!!
        }
        returnsResult = intent.getBooleanExtra("extra_intent", true)
        // A missing extra becomes the four-letter text "null" here. The open_account
        // fields below use ?: "" and become empty instead, so
        // checks on these fields must test for "null", not for empty.
        otpChannel = intent.getStringExtra("otpChannel") ?: "null"
        otpId = intent.getStringExtra("otp_id") ?: "null"
        otpType = intent.getStringExtra("otpType") ?: "null"
        paymentId = intent.getStringExtra("payment_id") ?: "null"
        amount = intent.getStringExtra("amount") ?: "null"

        accountType = intent.getStringExtra("account_type") ?: "null"
        narration = intent.getStringExtra("naration") ?: "null"
        accountNumber = intent.getStringExtra("account_number") ?: "null"
        transferType = intent.getStringExtra("transfer_type") ?: "null"
        toAccount = intent.getStringExtra("to_account") ?: "null"
        fromAccount = intent.getStringExtra("from_account") ?: "null"
        accountNo = intent.getStringExtra("accNo") ?: "null"
        trnType = intent.getStringExtra("trn_type") ?: "null"
        investorCode = intent.getStringExtra("investor_code") ?: "null"
        ftType = intent.getStringExtra("ftType") ?: "null"

        // Only the exact string "open_account" loads the personal and nominee fields.
        if (transferType.equals("open_account")){
            this.firstName = intent.getStringExtra("firstName") ?: ""
            this.lastName = intent.getStringExtra("lastName") ?: ""
            this.fatherName = intent.getStringExtra("fatherName") ?: ""
            this.motherName = intent.getStringExtra("motherName") ?: ""
            this.nationalId = intent.getStringExtra("nationalID") ?: ""
            this.mailingAddress = intent.getStringExtra("mailingAddress") ?: ""
            this.permanentAddress = intent.getStringExtra("permanentAddress") ?: ""
            this.mobile = intent.getStringExtra("mobile") ?: ""
            this.email = intent.getStringExtra("email") ?: ""
            this.sex = intent.getStringExtra("sex") ?: ""
            this.state = intent.getStringExtra("state") ?: ""
            this.city = intent.getStringExtra("city") ?: ""
            this.zipCode = intent.getStringExtra("zipCode") ?: ""
            this.occupation = intent.getStringExtra("occupation") ?: ""
            this.shortName = intent.getStringExtra("shortName") ?: ""
            this.country = intent.getStringExtra("country") ?: ""
            this.routingNo = intent.getStringExtra("routingNo") ?: ""
            this.bankAccountNo = intent.getStringExtra("bankAccountNo") ?: ""
            this.dateOfBirth = intent.getStringExtra("dateOfBirth") ?: ""
            //nominee data
            this.nomineeName = intent.getStringExtra("nomineeName") ?: ""
            this.nomineeFirstName = intent.getStringExtra("nomineeFirstName") ?: ""
            this.nomineeLastName = intent.getStringExtra("nomineeLastName") ?: ""
            this.nomineeFatherName = intent.getStringExtra("nomineeFatherName") ?: ""
            this.nomineeMotherName = intent.getStringExtra("nomineeMotherName") ?: ""
            this.nomineeMobile = intent.getStringExtra("nomineeMobile") ?: ""
            this.nomineeNationalId = intent.getStringExtra("nomineeNationalID") ?: ""
            this.nomineeMailingAddress = intent.getStringExtra("nomineeMailingAddress") ?: ""
            this.relation = intent.getStringExtra("relation") ?: ""
            this.sharePercent = intent.getStringExtra("sharePercent") ?: ""
        }

        // ViewModelProvider returns the LoginDataRepository scoped to this activity, built through
        // OtpViewModelFactory with an ApiService from ApiServiceProvider.
        otpViewModel = ViewModelProvider(
            this,
            OtpViewModelFactory(
                this,
                ApiServiceProvider().createService(this, ApiService::class.java),
                null)
        ).get(LoginDataRepository::class.java)
    }

    /**
     * Gets the activity-scoped FundTransferViewModelClass through InvestmentViewModelFactory,
     * which also uses a fresh ApiService from ApiServiceProvider.
     */
    private fun initViewModel() {
        investmentViewModel = ViewModelProvider(
            this,
            InvestmentViewModelFactory(
                ApiServiceProvider().createService(this, ApiService::class.java),
                null
            )
        ).get(FundTransferViewModelClass::class.java)
    }


    /**
     * The order matters here: the layout must be set before the synthetic views are used,
     * readIntentExtras must create the helpers before the listeners and session checks use them,
     * and the countdown starts last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_investment_otp)
        NetworkHelper.helper.attachTouchHideKeyboard(findViewById(R.id.rootView))
        preferenceStore = PreferenceStore(this)

        readIntentExtras()
        initViewModel()
        setClickListeners()
        startOtpCountdown()
    }

    override fun onResume() {
        super.onResume()
        // The session is checked each time the screen resumes and again on every touch or key
        // event in onUserInteraction.
        alertHelper.checkSession(this)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        alertHelper.checkSession(this)
    }

    override fun onDestroy() {
        // The guard covers the case where onCreate failed before startOtpCountdown assigned the
        // timer. Cancelling also stops ticks from reaching views that are being destroyed.
        if (::otpTimer.isInitialized) otpTimer.cancel()
        super.onDestroy()
    }

    /**
     * ReceiptDialogs calls this after the deposit or withdraw receipt. A transferType equal to
     * AppState.virtualCardLabel runs syncAccounts, and any other value goes straight to the
     * dashboard.
     */
    override fun onResult(callBackForConfirmOrSuccess: String) {
        if (transferType == AppState.virtualCardLabel) {
            syncAccounts()
        } else {
            var intentDashboard =
                Intent(this, DashboardActivity::class.java)
            // NEW_TASK together with CLEAR_TASK leaves DashboardActivity as the only activity in
            // its task, so Back cannot return to this screen or to the screens before it.
            intentDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intentDashboard)
        }
    }

    /**
     * Builds the shared fields first and then the fields for the current transferType. It picks
     * the endpoint and sends the request, with success and error handling in the callback.
     */
    private fun submitTransaction() {
        val url: String
        val reqBody = ArrayList<NameValuePair<String, String>>()
        reqBody.clear()
        val cfId = preferenceStore.getString("cfId").toString()
        // A cfId stored as "null" (which includes the case where syncAccounts wrote "null" over an
        // empty value) or as "0" is left out of the request entirely.
        if (cfId != "null" && cfId != "0") {
            reqBody.add(NameValuePair("cf_id", cfId))
        }
        reqBody.add(NameValuePair("amount", amount))
        reqBody.add(NameValuePair("narration", narration))
        reqBody.add(NameValuePair("otp_id", otpId))
        reqBody.add(NameValuePair("trn_type", trnType))
        // Each of the three flows has its own endpoint. Any other transferType, including the
        // "null" default set when the extra is missing, leaves url as an empty string.
        when (transferType) {
            "add_account" -> {
                url = AppConfig.baseUrl + "investor/add_investor_account"
                reqBody.add(NameValuePair("otp", otp.text.toString()))
                reqBody.add(NameValuePair("from_account", fromAccount))
                // acc_id carries the same value as from_account.
                reqBody.add(NameValuePair("acc_id", fromAccount))
                reqBody.add(NameValuePair("investor_code", investorCode))
                reqBody.add(NameValuePair("to_account", toAccount))
                reqBody.add(NameValuePair("accountRegisterId", accountRegisterId))
            }
            "deposit_amount", "withdraw_amount" -> {
                // Deposit and withdraw share this endpoint and differ only in the field values the
                // previous screen supplied, such as ft_type.
                url = AppConfig.baseUrl + "investor/fund_transfer"
                reqBody.add(NameValuePair("otp", otp.text.toString()))
                reqBody.add(NameValuePair("otp_id", otpId))
                reqBody.add(NameValuePair("from_account", fromAccount))
                reqBody.add(NameValuePair("acc_id", fromAccount))
                reqBody.add(NameValuePair("investor_code", investorCode))
                reqBody.add(NameValuePair("to_account", toAccount))
                reqBody.add(NameValuePair("amount", amount))
                reqBody.add(NameValuePair("ft_type", ftType))
            }
            "open_account" -> {
                url = AppConfig.baseUrl + "investor/create_investor_account"
                reqBody.add(NameValuePair("otp", otp.text.toString()))
                reqBody.add(NameValuePair("otp_id", otpId))
                reqBody.add(NameValuePair("from_account", fromAccount))
                reqBody.add(NameValuePair("acc_id", fromAccount))
                reqBody.add(NameValuePair("investor_code", investorCode))
                reqBody.add(NameValuePair("to_account", toAccount))
                reqBody.add(NameValuePair("amount", amount))
                reqBody.add(NameValuePair("ft_type", ftType))
                reqBody.add(NameValuePair("firstName", firstName))
                reqBody.add(NameValuePair("lastName", lastName))
                reqBody.add(NameValuePair("fatherName", fatherName))
                reqBody.add(NameValuePair("motherName", motherName))
                reqBody.add(NameValuePair("nationalID", nationalId))
                reqBody.add(NameValuePair("mailingAddress", mailingAddress))
                reqBody.add(NameValuePair("permanentAddress", permanentAddress))
                reqBody.add(NameValuePair("mobile", mobile))
                reqBody.add(NameValuePair("email", email))
                reqBody.add(NameValuePair("sex", sex))
                reqBody.add(NameValuePair("state", state))
                reqBody.add(NameValuePair("city", city))
                reqBody.add(NameValuePair("zipCode", zipCode))
                reqBody.add(NameValuePair("occupation", occupation))
                reqBody.add(NameValuePair("shortName", shortName))
                reqBody.add(NameValuePair("country", country))
                reqBody.add(NameValuePair("routingNo", routingNo))
                reqBody.add(NameValuePair("bankAccountNo", bankAccountNo))
                reqBody.add(NameValuePair("dateOfBirth", dateOfBirth))
                // signature and profilePhoto are taken from AppState's selectedCardType and
                // selectedCardNo at the moment of submission, not from the Intent.
                reqBody.add(NameValuePair("signature", AppState.selectedCardType))
                reqBody.add(NameValuePair("profilePhoto", AppState.selectedCardNo))
                reqBody.add(NameValuePair("nomineeName", nomineeName))
                reqBody.add(NameValuePair("nomineeFirstName", nomineeFirstName))
                reqBody.add(NameValuePair("nomineeLastName", nomineeLastName))
                reqBody.add(NameValuePair("nomineeFatherName", nomineeFatherName))
                reqBody.add(NameValuePair("nomineeMotherName", nomineeMotherName))
                reqBody.add(NameValuePair("nomineeMobile", nomineeMobile))
                reqBody.add(NameValuePair("nomineeNationalID", nomineeNationalId))
                reqBody.add(NameValuePair("nomineeMailingAddress", nomineeMailingAddress))
                reqBody.add(NameValuePair("relation", relation))
                reqBody.add(NameValuePair("sharePercent", sharePercent))
            }
            else -> url = ""
        }
        EncryptedRequest(this, url, reqBody, object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(this@InvestmentOtpActivity, false)
            }

            // Hides the processing dialog and shows a warning with the server message wrapped in a
            // paragraph. Confirming the warning closes the dialog and finishes this activity, so
            // the user has to request a new OTP on the previous screen.
            override fun onError(msg: String?, code: String?) {
                ReceiptDialogs.toggleProcessingDialog(this@InvestmentOtpActivity, true)

                val dialog = MessageDialog(this@InvestmentOtpActivity, MessageDialog.WARNING_TYPE)
                dialog.setTitleText(Localizer.translate("Attention!", this@InvestmentOtpActivity))
                dialog.setContentText("<p>$msg </p>")
                dialog.setConfirmText(Localizer.translate("Ok", this@InvestmentOtpActivity))
                dialog.setCancelable(false)
                dialog.setConfirmClickListener { dialog1 ->
                    dialog1.dismiss()
                    dialog1.closeDialog()
                    finish()
                }
                dialog.show()
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(this@InvestmentOtpActivity, true)
            }

            override fun onResponse(response: String?) {
                // getJSONObject throws when the response has no DATA object, and that happens
                // before any success dialog appears.
                val json = JSONObject(response!!)
                Log.e("jsonResponse", "transaction response received")
                val data = json.getJSONObject("DATA")
                // After the add-account message, its callback runs syncAccounts, which refreshes
                // the cached accounts before the dashboard opens.
                if (transferType == "add_account") {
                    ReceiptDialogs.showSuccessMessage(
                        this@InvestmentOtpActivity,
                        "Add an investment account",
                        "Your Investment Account \nAdded successfully ",
                        object : ReceiptDialogs.OtpCallback {
                            override fun onResult(callBackForConfirmOrSuccess: String) {
                                syncAccounts()
                            }
                        },
                        "investment_account_add",
                        ""
                    )
                }
                // Withdraw and deposit show the same receipt built from confirmList. Passing this
                // activity as the callback routes its dismissal to onResult.
                if (transferType == "withdraw_amount") {
                    ReceiptDialogs.showSuccessDialog(
                        this@InvestmentOtpActivity,
                        confirmList,
                        AppState.ownAccountLabel.toString(),
                        this@InvestmentOtpActivity,
                        "transfer"
                    )

                }
                if (transferType == "deposit_amount") {
                    ReceiptDialogs.showSuccessDialog(
                        this@InvestmentOtpActivity,
                        confirmList,
                        AppState.ownAccountLabel.toString(),
                        this@InvestmentOtpActivity,
                        "transfer"
                    )
                }
                // The callback for this message opens InvestmentDashboardActivity without any task
                // flags and without finishing this activity.
                if (transferType == "open_account") {
                    val msg =
                        Localizer.translate("Your trading account request has been successfully submitted. You will receive an acknowledgement via email shortly.")
                    ReceiptDialogs.showSuccessMessage(
                        this@InvestmentOtpActivity,
                        Localizer.translate("Open a trading account"),
                        msg,
                        object : ReceiptDialogs.OtpCallback {
                            override fun onResult(callBackForConfirmOrSuccess: String) {
                                startActivity(Intent(this@InvestmentOtpActivity, InvestmentDashboardActivity::class.java))
                            }
                        },
                        "investment_account_add",
                        ""
                    )
                }
            }
        })
    }
}
