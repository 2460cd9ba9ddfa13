/*
 * Runs a utility-bill payment screen: the user picks a source account or card, enters the bill
 * number, exchange code, a month and remarks, and chooses SMS or e-mail for the OTP. Picking a
 * source fetches its balance and charge data into fragment fields. Submitting posts the bill
 * details, stores the returned payment id and amounts, and shows a confirmation dialog built from
 * those fields. Confirming calls back into onResult, which requests an OTP and hands everything to
 * the OTP activity. Each step reads state written by an earlier one, so the order is select,
 * submit, confirm, OTP.
 */
package app.billpay

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.account.AppHelper
import app.account.DialogHelper
import app.listener.BalanceCallback
import app.common.AppConfig
import app.core.AccountRegistry
import app.core.AccountTypes as AppState
import app.core.ReceiptDialogs
import app.core.UserSession
import app.core.TransferSummary
import app.datepicker.DatePickerBuilder
import app.http.EncryptedRequest
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import org.json.JSONObject

/**
 * The fragment is also the confirmation dialog's callback, so the dialog's confirm action comes
 * back through onResult.
 */
class BtclBillPayFragment : Fragment(), ReceiptDialogs.OtpCallback {

    private val beneficiaries = ArrayList<BeneficiaryAccountInfo>()
    /**
     * Rebuilt on each confirmation. The same list is shown in the dialog and then passed to the
     * OTP activity as a parcelable extra.
     */
    val confirmFields = ArrayList<LabelValuePair>()
    lateinit var rootView: View
    val alertHelper = DialogHelper()

    var accountTypeCode = ""
    var accountId = ""
    var otpId = ""
    var otpValue = ""
    var paymentId = ""
    var vatAmount = ""
    var billAmount = ""
    var accountType = ""
    var accountName = ""
    var accountNumber = ""
    var cardNumber = ""
    var toAccount = ""
    var remainingBalance = ""
    var availableBalance = ""
    var totalBillAmount = ""
    private var bankName = ""
    /**
     * Holds "sms" or "email". The radio buttons switch it, and it picks both the masked target
     * text and the channel sent with the OTP request.
     */
    var otpChannel = "sms"
    /**
     * Holds the picked month in "yyyyMM" form, while the text field shows the "MMM yyyy" form.
     */
    var lastPayDate = ""

    /**
     * Set only when the fragment has arguments. requestOtp reads it, so the fragment must be
     * created with an arguments bundle or that read throws.
     */
    private lateinit var transferType: String
    private var remarks = ""

    /**
     * Filled by the charge callback after a source is picked. buildConfirmFields passes it to the
     * summary, so a source must be selected and its charge data received first.
     */
    private lateinit var txnCharges: ChargeFeeModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_btcl_bill_pay, container, false)
        // The title is set here, before the views are wired. updateOtpMessage runs last because it
        // writes into rootView, which must already be inflated.
        readTransferType()
        setupOtpChannelButtons(rootView)
        setupListeners(rootView)
        setupSourceSpinner(rootView)
        updateOtpMessage()
        return rootView.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    private fun setupSourceSpinner(rootView: View) {
        rootView.findViewById<SearchableSpinner>(R.id.spinner_from_acc).adapter =
            AccountRegistry.buildAccountSpinner(
                requireActivity(),
                true,
                AppState.accountNumberType,
                ""
            )

        rootView.findViewById<SearchableSpinner>(R.id.spinner_from_acc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                    // Position 0 is skipped as the placeholder row. Other positions index
                    // AccountRegistry.tempAccountList directly, so that list must line up with the
                    // adapter's rows.
                    if (position != 0) {
                        accountNumber = (AccountRegistry.tempAccountList[position] as UserAccountInfo).accountNo
                        accountTypeCode = (AccountRegistry.tempAccountList[position] as UserAccountInfo).accountTypeCode
                        accountId = (AccountRegistry.tempAccountList[position] as UserAccountInfo).accId
                        accountType = (AccountRegistry.tempAccountList[position] as UserAccountInfo).accountType
                        accountName = (AccountRegistry.tempAccountList[position] as UserAccountInfo).accName

                        // The card fetch runs before the two reassignments below, so it receives
                        // the plain accountNo. Afterwards cardNumber keeps that number and
                        // accountNumber becomes the combined card-and-account value used by the
                        // confirmation and OTP requests.
                        if (accountType == "account_number") loadAccountCharges() else {
                            loadCardCharges()
                            cardNumber = (AccountRegistry.tempAccountList[position] as UserAccountInfo).accountNo
                            accountNumber = (AccountRegistry.tempAccountList[position] as UserAccountInfo).cardAndAccountNumber
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    // Shows the masked phone number or e-mail address the OTP will be sent to
    private fun updateOtpMessage() {
        // Example: "+8801712345678" loses "+88" to become "01712345678". The first three
        // characters "017" and everything from index 9 ("78") give "017******78".
        if (otpChannel == "sms") {
            var phoneNumber = (UserSession.generalInfoList[0] as UserGeneralInfo).userMobileNo
            phoneNumber = phoneNumber.replace("+88", "")
            val x = phoneNumber.substring(0, 3)
            val y = phoneNumber.substring(9, phoneNumber.length)

            rootView.findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text =
                Localizer.localize("OTP will be sent to", requireContext()) + " " + (x + "******" + y)
        } else {
            // Example: a local part "abcdefg" keeps its first four characters and its last one,
            // giving "abcd******g", and then the original domain is appended after "@".
            var email = (UserSession.generalInfoList[0] as UserGeneralInfo).userEmail
            val temp = email.split("@")
            email = temp[0]
            val x = email.take(4)
            val y = email.takeLast(1)
            rootView.findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text =
                Localizer.localize("OTP will be sent to", requireContext()) + " " + (x + "******" + y + "@" + temp[1])
        }
    }

    private fun buildConfirmFields() {
        confirmFields.clear()
        // Account sources show the selected account's name. Card sources take the holder name from
        // the session's first account entry and show the stored card number.
        if (accountType == "account_number") {
            confirmFields.add(LabelValuePair(Localizer.localize("Account Name", requireContext()), accountName))
            confirmFields.add(LabelValuePair(Localizer.localize("Source Account", requireContext()), accountNumber))
        } else {
            confirmFields.add(LabelValuePair(Localizer.localize("Cardholder's Name", requireContext()), (UserSession.accountInfoList[0] as UserAccountInfo).accName))
            confirmFields.add(LabelValuePair(Localizer.localize("Source Card", requireContext()), cardNumber))
        }

        confirmFields.add(LabelValuePair(Localizer.localize("BTCL Account", requireContext()), rootView.findViewById<NoushadCustomEditText>(R.id.edt_btcl_acc_number).text.toString()))
        confirmFields.add(LabelValuePair(Localizer.localize("Last Payment Date", requireContext()), lastPayDate))
        confirmFields.add(LabelValuePair(Localizer.localize("Biller Status", requireContext()), "unpaid"))
        confirmFields.add(LabelValuePair(Localizer.localize("Exchange Code", requireContext()), rootView.findViewById<NoushadCustomEditText>(R.id.edt_exchange_code).text.toString()))

        // All amounts come from the submit response, or from the balance fetch for the available
        // balance. They are strings, prefixed with the currency label and formatted by AppHelper.
        confirmFields.add(LabelValuePair(Localizer.localize("Available Balance", requireContext()), AppState.currencyPrefix + AppHelper.formatAmount(availableBalance)))
        confirmFields.add(LabelValuePair(Localizer.localize("Bill Amount", requireContext()), AppState.currencyPrefix + AppHelper.formatAmount(billAmount)))
        confirmFields.add(LabelValuePair(Localizer.localize("Vat Amount", requireContext()), AppState.currencyPrefix + AppHelper.formatAmount(vatAmount)))
        confirmFields.add(LabelValuePair(Localizer.localize("Total Bill Amount", requireContext()), AppState.currencyPrefix + AppHelper.formatAmount(totalBillAmount)))

        // The first callback stores available balance minus the value it receives. Example:
        // available "5000" and a value of "1200" give remainingBalance "3800.0". The second
        // callback appends the charge rows after the bill totals.
        TransferSummary.buildSummary(
            availableBalance,
            totalBillAmount.toDouble(),
            txnCharges,
            { remaining ->
                remainingBalance = (availableBalance.toDouble() - remaining.toDouble()).toString()
            },
            { chargeItems ->
                confirmFields.addAll(chargeItems)
            }
        )

        // Passing this fragment means the dialog's confirm action arrives in onResult.
        ReceiptDialogs.showConfirmationDialog(
            requireContext(),
            confirmFields,
            AppState.ownAccountLabel.toString(),
            this
        )
    }

    override fun onResult(callBackForConfirmOrSuccess: String) {
        // An OTP is requested only when the remaining balance computed in buildConfirmFields is
        // zero or more. Otherwise the confirmation ends with nothing further shown.
        if (remainingBalance.toDouble() >= 0) requestOtp()
    }

    private fun showDatePicker() {
        // The first format is stored in lastPayDate for the request. The second is shown in the
        // field, which validateForm checks for emptiness.
        DatePickerBuilder(requireContext())
            .setType(DatePickerBuilder.DatePickerType.MONTH_YEAR)
            .setFormats("yyyyMM", "MMM yyyy") { selectedDate, displayDate ->
                rootView.findViewById<NoushadCustomEditText>(R.id.edt_last_pay_date).setText(displayDate)
                lastPayDate = selectedDate
            }
            .show()
    }

    private fun setupListeners(rootView: View) {
        rootView.findViewById<NoushadCustomEditText>(R.id.edt_last_pay_date).setOnClickListener {
            showDatePicker()
        }

        rootView.findViewById<NoushadCustomAppCompactButton>(R.id.btn_submit).setOnClickListener {
            if (validateForm(rootView)) {
                if (otpChannel.isNotEmpty() && validateForm(rootView) && otpChannel.isNotEmpty()) {
                    // An empty or non-numeric balance, such as before any fetch or after a failed
                    // one, counts as 0.0. That shows the toast instead of sending the request.
                    if ((availableBalance.toDoubleOrNull() ?: 0.0) > 0) submitBillPayment() else Toast.makeText(context, "Please check your balance", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Casts the host activity, so this fragment must be hosted by FundTransferMenuActivity.
     */
    private fun goToTransferMenu(screenTitle: String) {
        (requireActivity() as FundTransferMenuActivity).setToolbarTitle(screenTitle)
    }

    /**
     * Checks run in order and stop at the first failure. A spinner failure shows a toast, and
     * field failures set an error on that field. The exchange code is not checked.
     */
    private fun validateForm(rootView: View): Boolean {
        if (rootView.findViewById<SearchableSpinner>(R.id.spinner_from_acc).selectedItemPosition == 0) {
            Toast.makeText(requireContext(), "Kindly Select your transfer Account !!", Toast.LENGTH_SHORT).show()
            return false
        }

        if (rootView.findViewById<NoushadCustomEditText>(R.id.edt_btcl_acc_number).text.toString().isEmpty()) {
            rootView.findViewById<NoushadCustomEditText>(R.id.edt_btcl_acc_number).error = "Fil-Up the BTCL A/C Number."
            return false
        }

        if (rootView.findViewById<NoushadCustomEditText>(R.id.edt_last_pay_date).text.toString().isEmpty()) {
            rootView.findViewById<NoushadCustomEditText>(R.id.edt_last_pay_date).error = "Fil-Up the Last Pay Date."
            return false
        }

        if (rootView.findViewById<NoushadCustomEditText>(R.id.edt_remarks).text.toString().isEmpty()) {
            rootView.findViewById<NoushadCustomEditText>(R.id.edt_remarks).error = "Fil-Up the Remark."
            return false
        }

        return true
    }

    /**
     * The fetch receives the account values current at call time. The isAdded guard stops a late
     * reply from touching views or calling requireContext after the fragment has left its
     * activity.
     */
    private fun loadAccountCharges() {
        AppHelper.fetchAccountBalance(
            requireContext(),
            accId = accountId,
            type = accountType,
            accNo = accountNumber,
            callBackForBalance = object : BalanceCallback {
                override fun onBalanceReceived(balance: String?, netAmount: String?) {
                    if (!isAdded) return
                    if (balance != null) {
                        availableBalance = balance
                        rootView.findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text = AppState.currencyPrefix + AppHelper.formatAmount(balance)
                    } else {
                        Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
                        rootView.findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text = "N/A"
                    }
                }

                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    txnCharges = charges
                }
            }
        )
    }

    /**
     * Same callback handling as loadAccountCharges, but through the card balance endpoint.
     */
    private fun loadCardCharges() {
        AppHelper.fetchCardBalance(
            requireContext(),
            accId = accountId,
            type = accountType,
            accNo = accountNumber,
            callBackForBalance = object : BalanceCallback {
                override fun onBalanceReceived(balance: String?, netAmount: String?) {
                    if (!isAdded) return
                    if (balance != null) {
                        availableBalance = balance
                        rootView.findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text = AppState.currencyPrefix + AppHelper.formatAmount(balance)
                    } else {
                        Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
                        rootView.findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text = "N/A"
                    }
                }

                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    txnCharges = charges
                }
            }
        )
    }

    private fun readTransferType() {
        // Without arguments nothing here runs: transferType stays unset and the toolbar title is
        // not changed.
        arguments?.let {
            transferType = it.getString("transfer_type", "")
            goToTransferMenu(AppState.ownAccountLabel)
        }
    }

    private fun setupOtpChannelButtons(rootView: View) {
        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email).setOnClickListener {
            otpChannel = "email"
            updateOtpMessage()
        }
        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms).setOnClickListener {
            otpChannel = "sms"
            updateOtpMessage()
        }
    }

    /**
     * Sends the entered bill details to the bill-info endpoint. The bill-number field is sent both
     * as "bill_no" and "phone_number", and the status and account type are fixed values.
     */
    private fun submitBillPayment() {
        val pairs = ArrayList<Pair<String, String>>(20)
        pairs.add(Pair("from_account", accountId))
        pairs.add(Pair("bill_no", rootView.findViewById<NoushadCustomEditText>(R.id.edt_btcl_acc_number).text.toString()))
        pairs.add(Pair("exchange_code", rootView.findViewById<NoushadCustomEditText>(R.id.edt_exchange_code).text.toString()))
        pairs.add(Pair("phone_number", rootView.findViewById<NoushadCustomEditText>(R.id.edt_btcl_acc_number).text.toString()))
        pairs.add(Pair("last_payment_date", lastPayDate))
        pairs.add(Pair("remarks", rootView.findViewById<NoushadCustomEditText>(R.id.edt_remarks).text.toString()))
        pairs.add(Pair("btcl_bill_status", "unpaid"))
        pairs.add(Pair("account_type", "account_number"))

        val url = AppConfig.ApiBaseUrl.baseUrl + "utility_bill/" + "btcl_info"

        EncryptedRequest(requireContext(), url, pairs, object : EncryptedRequest.ServiceCallback {
            @SuppressLint("SetTextI18n")
            override fun onError(errMessage: String?, nevErrMessage: String?) {
                // The processing dialog is toggled with true on error and on completion, and with
                // false in onStart. The same pairing is used by requestOtp.
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                alertHelper.showAlertDialog(context, "Attention!", errMessage!!, false)
            }

            @SuppressLint("SetTextI18n")
            override fun onResponse(response: String?) {
                Log.e("response", "response: ${response!!}")
                // Expects DATA.payment_id plus DATA.btcl_info holding vat, btclBillAmount and
                // totalBill. A missing key throws from the JSONObject getters before any field
                // after it is set.
                val data = JSONObject(response)
                val mDataObj = data.getJSONObject("DATA")
                paymentId = mDataObj.getString("payment_id")
                val dataObj = mDataObj.getJSONObject("btcl_info")
                vatAmount = dataObj.getString("vat")
                billAmount = dataObj.getString("btclBillAmount")
                totalBillAmount = dataObj.getString("totalBill")
                // The confirmation is built only while the fragment is still attached, since it
                // needs requireContext and the inflated views.
                if (isAdded) buildConfirmFields()
            }

            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
            }
        })
    }

    /**
     * Asks the OTP endpoint for a "pay_bill" OTP on the chosen channel for the selected source.
     * accountNumber here is the value set by the spinner, which for cards is the combined number.
     */
    private fun requestOtp() {
        val pairs = ArrayList<Pair<String, String>>(20)
        pairs.add(Pair("otpType", "pay_bill"))
        pairs.add(Pair("otp_channel", otpChannel))
        pairs.add(Pair("account_type", accountType))
        pairs.add(Pair("account_number", accountNumber))
        pairs.add(Pair("acc_id", accountId))
        Log.e("number", accountNumber)

        val url = AppConfig.ApiBaseUrl.baseUrl + "skyotp/generate"

        EncryptedRequest(requireContext(), url, pairs, object : EncryptedRequest.ServiceCallback {
            @SuppressLint("SetTextI18n")
            override fun onError(errMessage: String?, nevErrMessage: String?) {
                DialogHelper().showAlertDialog(context, "Attention!", errMessage!!, false)
            }

            @SuppressLint("SetTextI18n")
            override fun onResponse(response: String?) {
                // Returns before touching the dialog or starting the activity if the fragment has
                // been detached while the request was running.
                if (!isAdded) return
                ReceiptDialogs.toggleProcessingDialog(requireContext(), true)

                val data = JSONObject(response)
                // otp_id is forwarded to the OTP activity. otp_value is stored in the field but
                // not put in the intent.
                otpId = data.getString("otp_id")
                otpValue = data.getString("otp_value")

                // The OTP activity gets the confirmation rows, the amount from the submit
                // response, the payment id, the source identifiers, the remarks as "naration", and
                // a fixed "btcl" transaction type for completing the payment.
                val intent = Intent(context, FundTransferOtpActivity::class.java)
                intent.putParcelableArrayListExtra("confirmArray", confirmFields)
                intent.putExtra("extra_intent", false)
                intent.putExtra("otpChannel", otpChannel)
                intent.putExtra("otp_id", otpId)
                intent.putExtra("otpType", "ea_fund_transfer")
                intent.putExtra("amount", totalBillAmount)
                intent.putExtra("accNo", accountNumber)
                intent.putExtra("naration", rootView.findViewById<NoushadCustomEditText>(R.id.edt_remarks).text.toString())
                intent.putExtra("account_type", accountType)
                intent.putExtra("to_account", toAccount)
                intent.putExtra("payment_id", paymentId)
                intent.putExtra("from_account", accountId)
                intent.putExtra("trn_type", "btcl")
                intent.putExtra("transfer_type", transferType)
                startActivity(intent)
            }

            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
            }
        })
    }
}
