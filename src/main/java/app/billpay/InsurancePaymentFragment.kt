/*
 * Runs a bill-payment screen in which the user picks a source account or card, a premium option, a
 * customer ID, an amount, remarks and an OTP channel, then confirms and moves on to OTP entry.
 * Choosing an account starts a balance fetch, which fills balance and txnCharges. Submitting
 * validates the form and posts the bill details; the payment_id that comes back leads to a summary
 * built with TransferSummary and a confirmation dialog. That dialog calls onResult on this
 * fragment, which requests an OTP and opens the OTP activity with the collected fields. State
 * passes between these steps only through the mutable fields, so the steps must run in this order.
 */
package app.billpay

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.account.AppHelper
import app.account.DialogHelper
import app.network.ApiResponse
import app.network.data
import app.listener.BalanceCallback
import app.common.AppConfig
import app.core.AccountRegistry
import app.core.AccountTypes as AppState
import app.core.ReceiptDialogs
import app.core.UserSession
import app.core.TransferSummary
import app.http.EncryptedRequest
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import app.res.ResourceIds
import status.ResourceStatus
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView
import com.google.gson.Gson
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import app.viewmodel.InvestmentViewModelFactory
import fundtransfer.FundTransferViewModelClass
import org.json.JSONObject

/**
 * Implements ReceiptDialogs.OtpCallback because loadPaymentDetails passes this fragment to the
 * confirmation dialog, which reports back through onResult.
 */
class InsurancePaymentFragment : Fragment(), ReceiptDialogs.OtpCallback {

    lateinit var rootView: View
    lateinit var internetDetector: NetworkHelper
    private var beneficiaryAccounts = ArrayList<BeneficiaryAccountInfo>()
    /**
     * Rebuilt on every loadPaymentDetails call, shown in the confirmation dialog, then forwarded
     * unchanged to the OTP activity as "confirmArray".
     */
    val detailPairs = ArrayList<LabelValuePair>()
    /**
     * Set only by onChargeInfoReceived in the two balance fetches; being lateinit, it must be set
     * before loadPaymentDetails reads it or that read throws.
     */
    private lateinit var txnCharges: ChargeFeeModel
    /**
     * These account fields are copied from AccountRegistry.tempAccountList when a source entry is
     * selected in the account spinner.
     */
    var accountTypeCode = ""
    var accId = ""
    var accountType = ""
    var accName = ""
    var accountNo = ""
    /**
     * Filled only when the selected entry's accountType is not "account_number", that is, for
     * cards.
     */
    var cardNo = ""
    /**
     * Raw balance string from the balance callbacks; onSubmitClicked parses it leniently and the
     * summary lambda parses it strictly.
     */
    var balance = ""
    var transferAmount = ""
    var customerId = ""
    /**
     * Starts as "sms" to match the message updateOtpMessage shows on creation; it is sent as
     * otp_channel and passed on to the OTP activity.
     */
    var otpChannel = "sms"
    /**
     * Taken from the DATA object of the bill-info response and forwarded to the OTP activity so
     * that verification refers to the same payment.
     */
    var paymentId = ""
    private lateinit var transferType: String
    /**
     * Result of the summary lambda in loadPaymentDetails; onResult compares it with zero to decide
     * whether to request an OTP.
     */
    var availableBalance = ""

    val dialogHelper: DialogHelper = DialogHelper()

    private lateinit var fundTransferViewModel: FundTransferViewModelClass
    /**
     * Set by the premium spinner listener and sent as payment_detail; it must hold a value before
     * submitBillPayment runs.
     */
    lateinit var premiumOptionValue: String
    /**
     * Maps each option label shown in the premium spinner to the value sent to the server.
     */
    lateinit var premiumOptionsMap: HashMap<String, String>

    /**
     * The radio buttons sit inside the otp_part container, and each handler unchecks the other one
     * by hand so only one channel stays checked.
     */
    private fun setupOtpRadios() {
        val otpPart = rootView.findViewById<View>(ResourceIds.otp_part)
        otpPart.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_email)
            .setOnClickListener { view: View -> onEmailOtpSelected(view) }
        otpPart.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_sms)
            .setOnClickListener { view: View -> onSmsOtpSelected(view) }
    }

    /**
     * Switches to e-mail delivery and refreshes the masked destination text to match.
     */
    private fun onEmailOtpSelected(view: View) {
        otpChannel = "email"
        val otpPart = rootView.findViewById<View>(ResourceIds.otp_part)

        val btnOtpSms = otpPart.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_sms)
        btnOtpSms.isChecked = false

        updateOtpMessage()
    }


    /**
     * Mirrors onEmailOtpSelected for SMS delivery.
     */
    private fun onSmsOtpSelected(view: View) {
        otpChannel = "sms"

        val otpPart = rootView.findViewById<View>(ResourceIds.otp_part)

        val btnOtpEmail = otpPart.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_email)
        btnOtpEmail.isChecked = false

        updateOtpMessage()
    }


    /**
     * Posts the bill details to get a payment_id; the customer ID field is sent as bill_no. A
     * successful response goes on to loadPaymentDetails.
     */
    private fun submitBillPayment() {
        val params: MutableList<Pair<String, String>> = ArrayList<Pair<String, String>>(20)

        params.add(Pair("from_account", accId))
        params.add(Pair("bill_no", rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_customer_id).text.toString()))
        params.add(Pair("payment_detail", premiumOptionValue))
        params.add(Pair("amount", rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).text.toString()))
        params.add(Pair("remarks", rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_remarks).text.toString()))

        val url = AppConfig.endpoints.baseUrl + "utility_bill/metlife_info"

        // onStart passes false to toggleProcessingDialog, while onComplete and onError pass true.
        EncryptedRequest(requireContext(), url, params, object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
            }

            override fun onResponse(response: String?) {
                Log.e("response", "response: ${response!!}")

                // The payment_id is read from the nested DATA object, not from the top level.
                val jsonObject = JSONObject(response)
                val dataObject = jsonObject.getJSONObject("DATA")

                paymentId = dataObject.getString("payment_id")

                // loadPaymentDetails calls requireContext, which throws once the fragment is
                // detached, so it runs only while the fragment is still added.
                if (isAdded) loadPaymentDetails()
            }

            override fun onError(res: String?, error: String?) {
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                dialogHelper.showAlertDialog(context, "Attention!", res!!, false)
            }
        })
    }


    /**
     * Runs only after the user confirms the summary (through onResult) and asks the server to send
     * an OTP over the chosen channel for the selected source.
     */
    private fun requestOtp() {
        val params: MutableList<Pair<String, String>> = ArrayList<Pair<String, String>>(20)
        params.add(Pair("otpType", "pay_bill"))
        params.add(Pair("req_type_code", "01"))
        params.add(Pair("otp_channel", otpChannel))
        params.add(Pair("account_type", accountType))
        params.add(Pair("account_number", accountNo))
        params.add(Pair("acc_id", accId))

        val url = AppConfig.endpoints.baseUrl + "skyotp/generate"

        EncryptedRequest(
            requireContext(),
            url,
            params,
            object : EncryptedRequest.ServiceCallback {
                override fun onStart() {
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
                }

                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                }

                // Unlike the bill-info response, otp_id is read from the top level of this
                // response.
                override fun onResponse(response: String?) {
                    if (!isAdded) return
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), true)

                    val jsonObject = JSONObject(response)
                    val otp_id = jsonObject.getString("otp_id")

                    val intent = Intent(requireContext(), FundTransferOtpActivity::class.java)
                    // The same label/value pairs that were shown for confirmation, so the OTP
                    // screen can show them again.
                    intent.putParcelableArrayListExtra("confirmArray", detailPairs)
                    intent.putExtra("extra_intent", false)
                    intent.putExtra("otpChannel", otpChannel)
                    intent.putExtra("otp_id", otp_id)
                    intent.putExtra("otpType", "desco")
                    intent.putExtra("amount", transferAmount)
                    intent.putExtra("accNo", accountNo)
                    intent.putExtra("naration", rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_remarks).text.toString())
                    intent.putExtra("account_type", accountType)
                    // The customer ID captured in onSubmitClicked is passed as the destination
                    // account.
                    intent.putExtra("to_account", customerId)
                    intent.putExtra("payment_id", paymentId)
                    intent.putExtra("from_account", accId)
                    intent.putExtra("trn_type", "des")
                    intent.putExtra("transfer_type", transferType)
                    startActivity(intent)
                }

                override fun onError(res: String?, error: String?) {
                    dialogHelper.showAlertDialog(context, "Attention!", res!!, false)
                }
            })
    }

    /**
     * Clearing first keeps repeated submissions from adding the same rows twice.
     */
    private fun loadPaymentDetails() {
        detailPairs.clear()

        // Accounts show their own name and number; cards show the name from the first session
        // account entry and the card number saved during selection.
        if (accountType == "account_number") {
            detailPairs.add(LabelValuePair(Localizer.localize("Account Name", requireContext()), accName))
            detailPairs.add(LabelValuePair(Localizer.localize("Source Account", requireContext()), accountNo))
        } else {
            detailPairs.add(LabelValuePair(Localizer.localize("Cardholder's Name", requireContext()), (UserSession.accountInfoList[0] as UserAccountInfo).accName))
            detailPairs.add(LabelValuePair(Localizer.localize("Source Card", requireContext()), cardNo))
        }

        detailPairs.add(LabelValuePair(Localizer.localize("Customer ID", requireContext()), rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_customer_id).text.toString()))

        val txnAmount = transferAmount.toDouble()

        // The first lambda subtracts the value it receives from the balance; for example balance
        // "5000" and a value of "1010" give availableBalance "3990.0". The second lambda appends
        // the summary rows after the customer ID row.
        TransferSummary.buildSummary(
            balance,
            txnAmount,
            txnCharges,
            { availableBalance = (balance.toDouble() - it.toDouble()).toString() },
            { detailPairs.addAll(it) }
        )

        // The confirmation dialog calls back into onResult on this fragment.
        ReceiptDialogs.showConfirmationDialog(requireContext(), detailPairs, AppState.ownAccountLabel, this)
    }

    /**
     * Position 0 of the adapter is treated as "nothing chosen", both here and in validateInputs.
     * tempAccountList is read at the same position as the adapter row, so the two must line up.
     */
    private fun setupAccountSpinner(view: View?) {
        view!!.findViewById<SearchableSpinner>(ResourceIds.spinner_from_acc).adapter =
            AccountRegistry.buildAccountSpinner(requireActivity(), true, AppState.accountNumberType, "")

        view.findViewById<SearchableSpinner>(ResourceIds.spinner_from_acc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View, pos: Int, id: Long) {
                    if (pos != 0) {
                        accountNo = AccountRegistry.tempAccountList[pos].accountNo
                        accountTypeCode = AccountRegistry.tempAccountList[pos].accountTypeCode
                        accId = AccountRegistry.tempAccountList[pos].accId
                        accountType = AccountRegistry.tempAccountList[pos].accountType
                        accName = AccountRegistry.tempAccountList[pos].accName

                        // Accounts and cards use different balance calls. Both calls deliver
                        // charge info into txnCharges as well as the balance.
                        if (accountType == "account_number") {
                            fetchBalance()
                        } else {
                            // fetchCardBalance receives accountNo as it is at call time, which is
                            // the entry's accountNo. The two lines below then store that value as
                            // cardNo and replace accountNo with cardAndAccountNumber for later
                            // requests.
                            fetchCardBalance()

                            cardNo = AccountRegistry.tempAccountList[pos].accountNo
                            accountNo = AccountRegistry.tempAccountList[pos].cardAndAccountNumber
                        }
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }
            }
    }

    // Shows the masked phone number or e-mail address the OTP goes to
    private fun updateOtpMessage() {
        var displayVal = ""

        if (otpChannel == "sms") {
            // The "+88" prefix is removed, the first three characters are kept, and everything
            // from index 9 on is kept; for example "01234567890" becomes "012******890". A number
            // shorter than nine characters makes substring throw.
            val phone = UserSession.generalInfoList[0].userMobileNo.replace("+88", "")
            displayVal = "${phone.substring(0, 3)}******${phone.substring(9, phone.length)}"
        } else {
            // Keeps the first four and the last character of the part before "@" and then appends
            // the domain; for example local part "abcdefg" gives "abcd******g" followed by "@" and
            // the domain.
            val tempEmail = UserSession.generalInfoList[0].userEmail.split("@")
            val pre = tempEmail[0].take(4)
            val post = tempEmail[0].takeLast(1)
            displayVal = "$pre******$post@${tempEmail[1]}"
        }

        rootView.findViewById<NoushadCustomTextView>(ResourceIds.otp_selection_message).text = "${Localizer.localize("OTP will be sent to", requireContext())} $displayVal"
    }

    /**
     * Serializes response.data back to JSON with Gson, reads its "options" object and parses that
     * into a HashMap. The keys fill the premium spinner and the values become premiumOptionValue.
     */
    private fun handlePremiumOptions(response: ApiResponse<Any>) {
        val jsonData = Gson().toJson(response.data)
        val jsonObj = JSONObject(jsonData)

        val array = Gson().fromJson(
            jsonObj.getJSONObject("options").toString(),
            java.util.HashMap::class.java
        )

        premiumOptionsMap = array as HashMap<String, String>

        // The keys are copied once so the spinner positions and keyList indexes refer to the same
        // order; HashMap iteration order is not insertion order.
        val keyList = ArrayList(premiumOptionsMap.keys)
        val optionAdapter =
            ArrayAdapter(requireContext(), R.layout.custom_spinner, keyList)
        optionAdapter.setDropDownViewResource(R.layout.custom_spinner)

        rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_premium)
            .adapter = optionAdapter

        rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_premium)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View,
                pos: Int,
                id: Long
            ) {
                premiumOptionValue = premiumOptionsMap[keyList[pos]].toString()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }
    }

    /**
     * The submit button sits inside otp_part. This NetworkHelper replaces any one created earlier
     * by initViewModel.
     */
    private fun setupSubmitButton(view: View) {
        internetDetector = NetworkHelper(requireContext())

        val otpPart = view.findViewById<View>(ResourceIds.otp_part)

        otpPart.findViewById<NoushadCustomAppCompactButton>(ResourceIds.btn_submit).setOnClickListener {
            onSubmitClicked(it)
        }
    }

    /**
     * transferAmount and customerId must be captured before validateInputs runs, because
     * validateInputs parses transferAmount.
     */
    private fun onSubmitClicked(view: View) {
        if (!internetDetector.isNetworkAvailable()) {
            dialogHelper.showNoInternetDialog(requireContext())
        } else {
            transferAmount =
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).text.toString()
            customerId =
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_customer_id).text.toString()

            if (validateInputs() && (otpChannel.isNotEmpty())) {
                // A balance that is empty or does not parse counts as 0.0. For example, when no
                // balance has arrived yet, the user sees the balance toast and no request is sent.
                if ((balance.toDoubleOrNull() ?: 0.0) > 0) {
                    submitBillPayment()
                } else {
                    Toast.makeText(context, "Please check your balance", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    /**
     * Casts the host to FundTransferMenuActivity, so this fragment must be hosted by that
     * activity.
     */
    private fun openFundTransferMenu(title: String) {
        (requireActivity() as FundTransferMenuActivity).setTitle(title)
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Only the account spinner failure
     * shows a toast; the others set an error on their field.
     */
    private fun validateInputs(): Boolean {
        if (rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_from_acc).selectedItemPosition == 0) {
            Toast.makeText(requireContext(), "Mandatory fields are required", Toast.LENGTH_SHORT)
                .show()
            return false
        }

        if (rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_customer_id).text.toString().isEmpty()) {
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_customer_id).error = "Field cannot be left blank."
            return false
        }

        if (rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).text.toString().isEmpty()) {
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).error = "Field cannot be left blank."
            return false
        }

        // Input such as "0", "-5" or "abc" gives a value of 0.0 or less and is rejected.
        if ((transferAmount.toDoubleOrNull() ?: 0.0) <= 0) {
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).error = "Amount should be greater than zero."
            return false
        }

        if (rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_remarks).text.toString().length < 1) {
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_remarks).error = "Narration is required!"
            return false
        }

        return true
    }

    /**
     * Premium options are loaded only for one transfer type. For any other type the premium
     * spinner gets no adapter and premiumOptionValue is never set.
     */
    private fun handleTransferType() {
        if (transferType == "metlife") {
            initViewModel()
        }
    }

    /**
     * Shows the fetched balance with the currency prefix. If no balance comes back it shows a
     * toast and "N/A" in the balance field.
     */
    private fun fetchBalance() {
        AppHelper.common.fetchAccountBalance(
            requireContext(),
            null,
            accId,
            accountType,
            accountNo,
            object : BalanceCallback {
                override fun onBalanceReceived(
                    balanceAmount: String?,
                    error: String?
                ) {
                    if (balanceAmount != null) {
                        balance = balanceAmount
                        rootView.findViewById<TextView>(ResourceIds.txv_balance_usd_bdt).text =
                            "${AppState.currencyPrefix}${
                                AppHelper.common.formatAmount(
                                    balance
                                )
                            }"
                    } else {
                        Toast.makeText(
                            requireContext(),
                            "Balance not found",
                            Toast.LENGTH_LONG
                        ).show()
                        rootView.findViewById<TextView>(ResourceIds.txv_balance_usd_bdt).text =
                            "N/A"
                    }
                }

                // Saves the charges that loadPaymentDetails later passes to TransferSummary.
                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    txnCharges = charges
                }
            })
    }

    /**
     * Card version of fetchBalance, with the same display logic and charge handling.
     */
    private fun fetchCardBalance() {
        AppHelper.common.fetchCardBalance(
            requireContext(),
            null,
            accId,
            accountType,
            accountNo,
            object : BalanceCallback {
                override fun onBalanceReceived(
                    balanceAmount: String?,
                    error: String?
                ) {
                    if (balanceAmount != null) {
                        balance = balanceAmount
                        rootView.findViewById<TextView>(ResourceIds.txv_balance_usd_bdt).text =
                            "${AppState.currencyPrefix}${
                                AppHelper.common.formatAmount(
                                    balance
                                )
                            }"
                    } else {
                        Toast.makeText(
                            requireContext(),
                            "Balance not found",
                            Toast.LENGTH_LONG
                        ).show()
                        rootView.findViewById<TextView>(ResourceIds.txv_balance_usd_bdt).text =
                            "N/A"
                    }
                }

                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    txnCharges = charges
                }
            })
    }

    private fun readArguments() {
        arguments?.let {
            // If no arguments bundle is present, transferType stays uninitialized and
            // handleTransferType throws when it reads it.
            transferType = it.getString("transfer_type", "")
        }
    }

    /**
     * Loads the premium options through a view model scoped to this fragment, but observes it with
     * the activity as the lifecycle owner. LOADING passes false to toggleProcessingDialog, while
     * SUCCESS and ERROR pass true.
     */
    private fun initViewModel() {
        internetDetector = NetworkHelper(requireContext())

        if (!internetDetector.isNetworkAvailable()) {
            dialogHelper.showNoInternetDialog(requireContext())
        } else {
            val apiService = ApiServiceProvider().create(requireContext(), ApiService::class.java)

            val factory = InvestmentViewModelFactory(apiService, null)

            fundTransferViewModel =
                ViewModelProvider(this, factory).get(FundTransferViewModelClass::class.java)

            fundTransferViewModel.getMetlifePremiums().observe(requireActivity(), Observer {
                when (it.status) {
                    ResourceStatus.SUCCESS -> {
                        ReceiptDialogs.toggleProcessingDialog(requireContext(), true)

                        // A SUCCESS result without data leaves the premium spinner unfilled.
                        it.data?.let { resp -> handlePremiumOptions(resp) }
                    }
                    ResourceStatus.ERROR -> {
                        ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
                        dialogHelper.showInfoDialog(
                            requireContext(),
                            "Attention!",
                            getString(R.string.errorMessage),
                            "Done",
                            false
                        )
                    }
                    ResourceStatus.LOADING -> {
                        ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
                    }
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_insurance_payment, container, false)

        // readArguments must come before handleTransferType, which reads transferType.
        // updateOtpMessage runs last to show the default SMS destination.
        readArguments()
        openFundTransferMenu(AppState.ownAccountLabel)
        handleTransferType()
        setupOtpRadios()
        setupSubmitButton(rootView)
        setupAccountSpinner(rootView)
        updateOtpMessage()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The callback string is not used. Only availableBalance decides the outcome: for example, a
     * balance of 500 against a value of 600 gives -100.0 and shows the low-balance toast instead
     * of requesting an OTP.
     */
    override fun onResult(callBackForConfirmOrSuccess: String) {
        if (availableBalance.toDouble() >= 0) {
            requestOtp()
        } else {
            Toast.makeText(requireContext(), "Your Current Balance is Low", Toast.LENGTH_LONG).show()
        }
    }
}
