/*
 * Runs a VAT payment screen: choosing a source account starts a balance and charge lookup, and the
 * user then enters an amount and a BIN number and submits. Submitting posts the VAT details to
 * utility_bill/vat_info, stores the returned payment_id, and builds a confirmation list whose
 * charge rows and remaining balance come from TransferSummary. When the confirmation dialog calls
 * back through onResult and the remaining balance is not negative, an OTP is generated on the
 * chosen channel and FundTransferOtpActivity is started with the collected values. The private
 * fields carry state between these steps, so the balance callbacks must arrive before
 * confirmation.
 */
package app.billpay

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast
import androidx.fragment.app.Fragment
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import app.account.AppHelper
import app.account.DialogHelper
import app.listener.BalanceCallback
import app.common.AppConfig
import app.core.AccountRegistry
import app.core.AccountTypes as AppState
import app.core.ReceiptDialogs
import app.core.UserSession
import app.core.TransferSummary
import app.http.EncryptedRequest
import app.net.NetworkHelper
import kotlinx.android.synthetic.main.fragment_vat_tax.view.*
import org.json.JSONObject

/**
 * Implements ReceiptDialogs.OtpCallback so the confirmation dialog can return control through
 * onResult.
 */
class VatTaxFragment : Fragment(), ReceiptDialogs.OtpCallback {
    /**
     * Set only for entries whose accountType is not "account_number", from that entry's accountNo.
     */
    private var accountNo = ""
    private var accountTypeCode = ""
    private var accId = ""

    private var accountType = ""
    private var accountName = ""
    /**
     * For "account_number" entries this is the entry's accountNo; otherwise it ends up as
     * cardAndAccountNumber. It is shown in the confirmation and sent with the OTP request.
     */
    private var accountNumber = ""
    /**
     * Raw balance string from a balance callback; showConfirmDialog refuses to continue unless it
     * parses as a number.
     */
    private var balance = ""
    /**
     * Captured in validateInputs before any check runs, so it can hold text that later fails
     * validation.
     */
    private var paymentAmount = ""

    private var toAccount = ""
    /**
     * Starts as "sms" and is switched by the radio handlers; it picks the masked contact shown and
     * is sent as otp_channel.
     */
    private var otpChannel = "sms"
    /**
     * Filled from the vat_info response and forwarded to the OTP activity as payment_id.
     */
    private var paymentId = ""

    private var placeholderText = ""
    /**
     * Written by showConfirmDialog and read by onResult; it stays "" until a confirmation has been
     * built.
     */
    private var remainingBalance = ""

    private lateinit var internetDetector: NetworkHelper
    private var alertDialog = DialogHelper()
    /**
     * Rebuilt on each confirmation and handed to the OTP activity as confirmArray.
     */
    private var transferDetails = ArrayList<LabelValuePair>()

    /**
     * Set only when a balance callback delivers charge info; showConfirmDialog checks
     * isInitialized before using it.
     */
    private lateinit var txnCharges: ChargeFeeModel
    private var beneficiaryAccounts = ArrayList<BeneficiaryAccountInfo>()
    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_vat_tax, container, false)
        // Must be created here because the submit handler reads it on the first click.
        internetDetector = NetworkHelper(requireContext())

        // rootView is assigned first because the helpers below read the field, not the parameter.
        setupAccountSpinner(rootView)
        setupSubmitButton(rootView)
        setupOtpRadioButtons()
        updateOtpMessage()
        setupMenuTitle()
        return rootView
    }

    override fun onResult(callBackForConfirmOrSuccess: String) {

        // The callback argument is ignored; only the sign matters, e.g. "-0.5" shows the
        // low-balance toast and "0.0" still requests an OTP.
        if ((remainingBalance.toDouble()) >= 0) {
            requestOtp()
        } else {
            Toast.makeText(requireContext(), "Your Current Balance is Low", Toast.LENGTH_LONG).show()
        }
    }

    private fun showConfirmDialog() {
        // Both the balance and the charges come from asynchronous callbacks, so confirming before
        // they arrive stops here.
        if (balance.toDoubleOrNull() == null || !::txnCharges.isInitialized) {
            Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
            return
        }
        // Clearing first keeps rows from an earlier submission out of the list.
        transferDetails.clear()
        transferDetails.add(LabelValuePair(Localizer.localize("Account Name", requireContext()), accountName))
        transferDetails.add(LabelValuePair(Localizer.localize("Source Account", requireContext()), accountNumber))

        // Use the TransferSummary helper to calculate charges and balances
        TransferSummary.buildSummary(
            balance,
            paymentAmount.toDouble(),
            txnCharges,
            { remainingBalance = (balance.toDouble() - it.toDouble()).toString() },
            { transferDetails.addAll(it) }
        )

        // By now buildSummary has set remainingBalance to balance minus the value passed to its
        // first lambda, e.g. "1000" minus "250.5" gives "749.5", and added its rows after the two
        // account rows.
        ReceiptDialogs.showConfirmationDialog(requireContext(), transferDetails, AppState.ownAccountLabel, this)
    }

    private fun setupAccountSpinner(view: View) {
        // Position 0 of this adapter is treated as "nothing chosen" here and in validateInputs.
        view.spinner_from_acc.adapter = AccountRegistry.buildAccountSpinner(requireActivity(), true, AppState.accountNumberType, "")

        view.spinner_from_acc.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Every field is copied from AccountRegistry.tempAccountList at the same index as
                // the spinner, so that list must match the adapter order.
                if (position != 0) {
                    accountNumber = AccountRegistry.tempAccountList[position].accountNo
                    accountTypeCode = AccountRegistry.tempAccountList[position].accountTypeCode
                    accId = AccountRegistry.tempAccountList[position].accId
                    accountType = AccountRegistry.tempAccountList[position].accountType
                    accountName = AccountRegistry.tempAccountList[position].accName
                    // Picks the account-balance or card-balance endpoint by the entry's
                    // accountType.
                    if (getAccountType() == "account_number") {
                        onAccountNumberSelected(this@VatTaxFragment)
                    } else {
                        // fetchBalanceAlt reads accountNumber now, so the card lookup receives the
                        // entry's accountNo; only after it is called is accountNumber replaced by
                        // cardAndAccountNumber.
                        onAccountSelectedAlt(this@VatTaxFragment)
                        accountNo = AccountRegistry.tempAccountList[position].accountNo
                        accountNumber = AccountRegistry.tempAccountList[position].cardAndAccountNumber
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun setupSubmitButton(view: View) {
        view.btn_submit.setOnClickListener { onSubmitClick(this, it) }
    }

    private fun setupOtpRadioButtons() {
        // These behave as a pair: each handler unchecks the other button by hand.
        rootView.btn_otp_email.setOnClickListener { onOtpEmailClick(this, it) }
        rootView.btn_otp_sms.setOnClickListener { onOtpSmsClick(this, it) }
    }

    /**
     * Masks the contact of the first UserGeneralInfo in UserSession, chosen by otpChannel.
     */
    private fun updateOtpMessage() {
        fun maskMobileNumber(): String {
            val raw = (UserSession.generalInfoList[0] as UserGeneralInfo).userMobileNo
            val cleaned = raw.replace("+88", "")
            // After "+88" is removed, the first three characters and everything from index 9 on
            // are kept, e.g. "01712345678" becomes "017******78".
            val startVal = cleaned.substring(0, 3)
            val endVal = cleaned.substring(9, cleaned.length)
            return "$startVal******$endVal"
        }

        fun maskEmailAddress(): String {
            val parts = (UserSession.generalInfoList[0] as UserGeneralInfo).userEmail.split("@")
            // Keeps the first four and the last character of the local part, e.g. "abcdefg"
            // becomes "abcd******g"; the domain is kept whole.
            val startVal = parts[0].take(4)
            val endVal = parts[0].takeLast(1)
            return "$startVal******$endVal@${parts[1]}"
        }

        val targetView = rootView.otp_selection_message
        val otpMessage: String?

        if (otpChannel == "sms") {
            otpMessage = "${Localizer.localize("OTP will be sent to", requireContext())} ${maskMobileNumber()}"
        } else {
            otpMessage = "${Localizer.localize("OTP will be sent to", requireContext())} ${maskEmailAddress()}"
        }

        targetView.text = otpMessage
    }

    /**
     * Requires the host activity to be a FundTransferMenuActivity, or the cast throws.
     */
    private fun setMenuTitle(title: String) {
        (requireActivity() as FundTransferMenuActivity).setToolbarTitle(title)
    }

    private fun setupMenuTitle() {
        setMenuTitle(AppState.ownAccountLabel)
    }

    private fun validateInputs(): Boolean {
        paymentAmount = rootView.edt_payment_amount.text.toString()

        // Checks run in a fixed order and stop at the first failure, so only one error shows at a
        // time.
        if (rootView.spinner_from_acc.selectedItemPosition == 0) {
            Toast.makeText(requireContext(), "Mandatory fields are required", Toast.LENGTH_SHORT).show()
            return false
        } else if (rootView.edt_payment_amount.text?.length == 0) {
            rootView.edt_payment_amount.error = "Field cannot be left blank."
            return false
        } else if (rootView.edt_vat_bin_number.text?.length == 0) {
            rootView.edt_vat_bin_number.error = "Field cannot be left blank."
            return false
        } else if ((paymentAmount.toDoubleOrNull() ?: 0.0) <= 0) {
            rootView.edt_payment_amount.error = "Amount should be greater than zero."
            return false
        }
        return true
    }

    /**
     * Both callbacks of the account-balance request write back into this fragment: charges into
     * txnCharges and the balance into balance and the label.
     */
    private fun fetchBalance() {
        AppHelper.common.fetchAccountBalance(
            context = requireContext(),
            accId = accId,
            type = accountType,
            accNo = accountNumber,
            callBackForBalance = object : BalanceCallback {
                override fun onChargeInfoReceived(charges: ChargeFeeModel) { setCharges(this@VatTaxFragment, charges) }

                // A null balance leaves the stored balance unchanged, so a value from an earlier
                // account can remain.
                override fun onBalanceReceived(balance: String?, error: String?) {
                    if (balance != null) {
                        setBalance(balance)
                        rootView.txv_balance_usd_bdt.text = "${AppState.currencyPrefix}${AppHelper.common.formatAmount(balance)}"
                    } else {
                        Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG)
                            .show()
                        rootView.txv_balance_usd_bdt.text = "N/A"
                    }
                }
            }
        )
    }

    /**
     * Same as fetchBalance but through the card-balance endpoint.
     */
    private fun fetchBalanceAlt() {
        AppHelper.common.fetchCardBalance(
            context = requireContext(),
            accId = accId,
            type = accountType,
            accNo = accountNumber,
            callBackForBalance = object : BalanceCallback {
                override fun onChargeInfoReceived(charges: ChargeFeeModel) { setCharges(this@VatTaxFragment, charges) }

                override fun onBalanceReceived(balance: String?, error: String?) {
                    if (balance != null) {
                        setBalance(balance)
                        rootView.txv_balance_usd_bdt.text = "${AppState.currencyPrefix}${AppHelper.common.formatAmount(balance)}"
                    } else {
                        Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
                        rootView.txv_balance_usd_bdt.text = "N/A"
                    }
                }
            }
        )
    }

    private fun requestOtp() {
        // Sends the account fields chosen in the spinner together with the current otpChannel.
        val params = ArrayList<Pair<String, String>>(20)
        params.add(Pair("otpType", "pay_bill"))
        params.add(Pair("req_type_code", "01"))
        params.add(Pair("otp_channel", otpChannel))

        params.add(Pair("account_type", accountType))
        params.add(Pair("account_number", accountNumber))
        params.add(Pair("acc_id", accId))

        EncryptedRequest(
            requireContext(),
            AppConfig.endpoints.baseUrl + "skyotp/generate",
            params,
            object : EncryptedRequest.ServiceCallback {
                // The processing dialog is toggled with false on start and with true on response
                // and completion.
                override fun onStart() { ReceiptDialogs.toggleProcessingDialog(requireContext(), false) }

                override fun onResponse(response: String?) {
                    // Guards the requireContext calls below, which throw once the fragment is
                    // detached.
                    if (!isAdded) return
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
                    // The response must be JSON with an otp_id string, or JSONObject throws here.
                    val jsonOtpId = JSONObject(response).getString("otp_id")
                    Intent(requireContext(), FundTransferOtpActivity::class.java).apply {
                        // Most extras are read through getters at this moment, so they reflect the
                        // fields as left by submission and confirmation.
                        putParcelableArrayListExtra("confirmArray", getTransferDetails())
                        putExtra("extra_intent", false)
                        putExtra("otpChannel", getOtpChannel())
                        putExtra("otp_id", jsonOtpId)
                        putExtra("otpType", "ea_fund_transfer")
                        putExtra("amount", getPaymentAmount())
                        putExtra("accNo", getAccountNumber())
                        putExtra("account_type", "account")
                        putExtra("to_account", getToAccount())
                        putExtra("account_type", getAccountType())
                        putExtra("payment_id", getPaymentId())
                        putExtra("from_account", getAccFromId())
                        putExtra("trn_type","des")
                        putExtra("transfer_type","vat")

                    
                        startActivity(this)
                    }
                }

                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                }

                override fun onError(errorMessage: String?, errorType: String?) {
                    // errorMessage is force-unwrapped, so a null message throws instead of showing
                    // the alert.
                    getAlertDialog().showAlertDialog(context, "Attention!", errorMessage!!, false)
                }
            }
        )
    }

    /**
     * Posts the BIN and amount as typed; the payment_id it returns is what links the later OTP
     * step to this payment.
     */
    private fun submitVatInfo() {
        val params = ArrayList<Pair<String, String>>(20)
        params.add(Pair("from_account", accId))
        params.add(Pair("bin_number", rootView.edt_vat_bin_number.text.toString()))
        // Fixed values sent unchanged with every request.
        params.add(Pair("vat_comm", "111330010"))
        params.add(Pair("economic_code", "1113300100311"))
        params.add(Pair("amount", rootView.edt_payment_amount.text.toString()))

        EncryptedRequest(
            requireContext(),
            AppConfig.endpoints.baseUrl + "utility_bill/vat_info",
            params,
            object : EncryptedRequest.ServiceCallback {
                override fun onStart() { ReceiptDialogs.toggleProcessingDialog(requireContext(), false) }

                override fun onResponse(response: String?) {
                    Log.e("response", "response: " + response!!)
                    // Expects a DATA object holding payment_id; other shapes throw from the JSON
                    // calls.
                    val data = JSONObject(response).getJSONObject("DATA")
                    setPaymentId(data.getString("payment_id"))
                    Log.e("response", "response: " + getPaymentId())
                    // Confirmation opens only after payment_id is stored and only while the
                    // fragment is attached.
                    if (isAdded) showConfirmation(this@VatTaxFragment)
                }

                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                }

                override fun onError(errorMessage: String?, errorType: String?) {
                    // Toggled again here as well as in onComplete.
                    ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                    getAlertDialog().showAlertDialog(context, "Attention!", errorMessage!!, false)
                }
            }
        )
    }

    /**
     * Helpers that take the fragment explicitly; being inside the class, they can reach its
     * private members and setters.
     */
    companion object {
        private fun onSubmitClick(fragment: VatTaxFragment, view: View) {
            // The network check comes before validation, so offline users see the no-internet
            // dialog even with empty fields.
            if (!fragment.getInternetDetector().isNetworkAvailable()) {
                fragment.getAlertDialog().showNoInternetDialog(fragment.requireContext())
            } else {
                if (fragment.validateInputs()) {
                    fragment.submitVatInfo()
                }
            }
        }

        private fun onAccountNumberSelected(fragment: VatTaxFragment) {
            fragment.fetchBalance()
        }

        private fun onAccountSelectedAlt(fragment: VatTaxFragment) {
            fragment.fetchBalanceAlt()
        }

        private fun showConfirmation(fragment: VatTaxFragment) {
            fragment.showConfirmDialog()
        }

        /**
         * The only place txnCharges is assigned, which is what makes the isInitialized check in
         * showConfirmDialog meaningful.
         */
        private fun setCharges(fragment: VatTaxFragment, charges: ChargeFeeModel) {
            fragment.txnCharges = charges
        }

        private fun onOtpEmailClick(fragment: VatTaxFragment, view: View){
            // Sets the channel before updateOtpMessage so the message masks the email rather than
            // the mobile number.
            fragment.otpChannel = "email"
            fragment.getRootView().btn_otp_sms.isChecked = false
            fragment.updateOtpMessage()
        }

        private fun onOtpSmsClick(fragment: VatTaxFragment, view: View){
            // Mirror of onOtpEmailClick for the SMS channel.
            fragment.otpChannel = "sms"
            fragment.getRootView().btn_otp_email.isChecked = false
            fragment.updateOtpMessage()
        }

    }

    /**
     * Replaces the view that every rootView lookup in this class reads.
     */
    fun setRootView(rootView: View) {
        this.rootView = rootView
    }

    fun getRootView(): View {
        return rootView
    }

    fun getBalance(): String {
        return balance
    }

    /**
     * Called from both balance callbacks with the raw string they receive.
     */
    fun setBalance(vardata: String) {
        balance = vardata
    }

    fun setRemainingBalance(vardata: String) {
        remainingBalance = vardata
    }

    /**
     * Called only from the vat_info response handler.
     */
    fun setPaymentId(vardata: String) {
        paymentId = vardata
    }

    fun getPaymentId(): String {
        return paymentId
    }

    fun setAccountNumber(accountNumber: String) {
        this.accountNumber = accountNumber
    }

    fun getAccountNumber(): String {
        return accountNumber
    }

    fun getAccFromId(): String {
        return accId
    }

    fun setAccId(accId: String) {
        this.accId = accId
    }

    fun setAccountType(accountType: String) {
        this.accountType = accountType
    }

    fun getAccountType(): String {
        return accountType
    }

    fun setAccountName(accountName: String) {
        this.accountName = accountName
    }

    fun setAccountTypeCode(accountTypeCode: String) {
        this.accountTypeCode = accountTypeCode
    }

    fun setAccountNo(accountNo: String) {
        this.accountNo = accountNo
    }

    /**
     * Shared by the companion helpers and the error callbacks.
     */
    fun getAlertDialog(): DialogHelper {
        return alertDialog
    }

    fun setInternetDetector(vardata: NetworkHelper) {
        internetDetector = vardata
    }

    /**
     * Returns the same list that showConfirmDialog clears and refills, not a copy.
     */
    fun getTransferDetails(): ArrayList<LabelValuePair> {
        return transferDetails
    }

    fun getPaymentAmount(): String {
        return paymentAmount
    }

    fun getToAccount(): String {
        return toAccount
    }

    fun getOtpChannel(): String {
        return otpChannel
    }

    /**
     * Read by onSubmitClick; it is set in onCreateView, so calling this earlier throws.
     */
    fun getInternetDetector(): NetworkHelper {
        return internetDetector
    }

}
