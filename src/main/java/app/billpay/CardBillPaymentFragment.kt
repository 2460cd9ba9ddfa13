/*
 * Runs a screen that pays a card bill from the user's own account or card. The user picks a source
 * account and a saved beneficiary, and enters an amount in BDT or USD plus a remark; a live BDT
 * equivalent is shown as they type. Picking a source starts a balance-and-charge fetch, whose
 * callbacks fill balance and txnCharges. Submitting validates the inputs, builds confirmList
 * through TransferSummary and opens a confirmation dialog. That dialog calls back into onResult,
 * which requests an OTP and opens FundTransferOtpActivity with the collected fields. Because state
 * passes between asynchronous callbacks through these fields, a source account must be selected,
 * and its callbacks must have run, before confirmation can work.
 */
package app.billpay

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RadioButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.account.AppHelper
import app.account.DialogHelper
import app.listener.BalanceCallback
import callback.SpinnerPositionCallback
import app.common.AppConfig
import app.core.AccountRegistry
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import app.core.TransferSummary
import app.http.EncryptedRequest
import app.ui.adapter.BeneficiaryListAdapter
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.BeneficiaryHomeActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import kotlinx.android.synthetic.main.fragment_pbl_card_bill_payment.*
import kotlinx.android.synthetic.main.fragment_pbl_card_bill_payment.view.*
import org.json.JSONObject

/**
 * Implements ReceiptDialogs.OtpCallback so the confirmation dialog opened in showConfirmation can
 * report back through onResult.
 */
class CardBillPaymentFragment : Fragment(), ReceiptDialogs.OtpCallback {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    lateinit var rootView: View
    /**
     * Assigned in onCreateView and used only to store the "comeFrom" marker before the beneficiary
     * screen is opened.
     */
    lateinit var preferenceClass: PreferenceStore

    /**
     * Read from the "transfer_type" argument and forwarded unchanged as an extra to the OTP
     * screen.
     */
    var transferType: String = ""
    /**
     * Starts as "sms" and is switched by the two OTP radio buttons. It is sent in the OTP request
     * and selects which contact updateOtpMessage masks.
     */
    var otpChannel: String = "sms"

    /**
     * accId, accountType, accountName and accountNumber are copied from the selected
     * UserAccountInfo in the source spinner. For a card source, accountNumber is then replaced
     * with cardAndAccountNumber.
     */
    var accId: String = ""
    var accountType: String = ""
    var accountName: String = ""
    var sourceCardNumber: String = ""
    var accountNumber: String = ""
    /**
     * The beneficiary fields are filled from beneficiaryList when a non-placeholder entry is
     * chosen in the beneficiary spinner.
     */
    var beneficiaryAccountNo: String = ""
    var beneficiaryRegisterId: String = ""
    var billerTypeCode: String = ""
    /**
     * Written by the first callback of TransferSummary.buildSummary as balance minus the value it
     * passes, and read in onResult. For example, balance "5000" and a value of 5200 give "-200.0",
     * so no OTP is requested.
     */
    var availableBalance: String = ""
    /**
     * Raw balance string from the latest balance callback. It stays "" until one arrives, and
     * onSubmitClick refuses to continue unless it parses above zero.
     */
    var balance: String = ""
    /**
     * Captured from the amount field at submit time, then validated and used both in the summary
     * and in the OTP payload.
     */
    var amount: String = ""
    /**
     * Sent as "trn_type" when loading beneficiaries, as "bill_type_code" in the transfer data, and
     * as the "trn_type" extra to the OTP screen.
     */
    var billTypeCode: String = "10"

    /**
     * Updated through the SpinnerPositionCallback given to the beneficiary adapter, and reapplied
     * whenever the spinner is rebuilt.
     */
    var selectedBeneficiaryPosition = 0
    var currency: String = "BDT"
    /**
     * Stays 0.0 until an exchange-rate response is parsed, so a USD amount converts to 0.0 BDT
     * before that.
     */
    var usdRate: Double = 0.0

    var alertHelper: DialogHelper = DialogHelper()
    /**
     * Index 0 always holds the "Select" placeholder added in loadBeneficiaries, so spinner
     * positions index straight into this list.
     */
    var beneficiaryList = ArrayList<BeneficiaryAccountInfo>()
    var beneficiaryName: String = ""
    /**
     * Cleared and rebuilt on each showConfirmation. The same list is shown in the dialog and
     * passed as a parcelable extra to the OTP screen.
     */
    var confirmList = ArrayList<LabelValuePair>()

    /**
     * Assigned only in onChargeInfoReceived of a balance fetch; showConfirmation reads it, so a
     * source account must have been selected first.
     */
    private lateinit var txnCharges: ChargeFeeModel
    var accountTypeCode: String = ""

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_pbl_card_bill_payment, container, false)
        preferenceClass = PreferenceStore(context)

        // Runs first so that transferType and the toolbar title are set before any listeners can
        // fire.
        readTransferTypeArg()

        setupAmountFields()
        setupSubmitButton(rootView)
        setupFromAccountSpinner(rootView)

        bindOtpChannelRadios(rootView)
        loadBeneficiaries(rootView)
        setupAddBeneficiary()

        // Sets the message for the default "sms" channel right away. It reads the first
        // UserSession.generalInfoList entry, so the session must already be loaded.
        updateOtpMessage()

        return rootView
    }

    /**
     * Only when an arguments bundle exists does this store transfer_type (default "") and set the
     * toolbar title to AppState.ownAccountLabel; with no arguments, neither happens.
     */
    private fun readTransferTypeArg() {
        arguments?.let { args ->
            transferType = args.getString("transfer_type", "")
            navigateBackToMenu(AppState.ownAccountLabel)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // -------------------------------------------------------------------------
    // UI Setup
    // -------------------------------------------------------------------------

    private fun setupFromAccountSpinner(view: View) {
        // The adapter comes from AccountRegistry. The listener below reads
        // AccountRegistry.tempAccountList by the same position, so the two must describe the same
        // list.
        view.spinner_from_acc.adapter = AccountRegistry.buildAccountSpinner(
            requireActivity(), true, AppState.accountNumberType, ""
        )
        view.spinner_from_acc.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(
                parent: AdapterView<*>?, view: View, position: Int, id: Long
            ) {
                // Position 0 is the spinner's placeholder. The adapter position is used directly
                // as an index into AccountRegistry.tempAccountList, which lines up with the
                // adapter, including index 0.
                if (position != 0) {
                    val accounts: ArrayList<*> = AccountRegistry.tempAccountList
                    accountNumber = (accounts[position] as UserAccountInfo).accountNo
                    accountTypeCode = (accounts[position] as UserAccountInfo).accountTypeCode
                    accId = (accounts[position] as UserAccountInfo).accId
                    accountType = (accounts[position] as UserAccountInfo).accountType
                    accountName = (accounts[position] as UserAccountInfo).accName

                    // Plain accounts use fetchAccountBalance. Other sources use the card fetch,
                    // which receives the card's accountNo because the argument is evaluated before
                    // accountNumber is overwritten on the next lines; sourceCardNumber keeps that
                    // accountNo for the confirmation rows.
                    if (accountType == "account_number") {
                        fetchChargesAndBalance()
                    } else {
                        refreshChargesAndBalance()
                        sourceCardNumber = (accounts[position] as UserAccountInfo).accountNo
                        accountNumber = (accounts[position] as UserAccountInfo).cardAndAccountNumber
                    }
                }
            }

        }
    }

    private fun setupAmountFields() {
        // Sets the starting label before any amount is entered; the watcher and
        // updateAmountDisplay rewrite it later.
        rootView.txtv_amount_show.text = "${Localizer.localize("Amount in BDT", requireContext())} : "

        // The radio buttons with ids language_switch_bn and language_switch_en serve as the BDT
        // and USD choices.
        rootView.currency_change.findViewById<RadioButton>(R.id.language_switch_bn).text =
            Localizer.localize("BDT", requireContext())
        rootView.currency_change.findViewById<RadioButton>(R.id.language_switch_en).text =
            Localizer.localize("USD", requireContext())

        rootView.currency_change.findViewById<RadioButton>(R.id.language_switch_bn)
            .setOnClickListener { onBdtSelected(it) }
        rootView.currency_change.findViewById<RadioButton>(R.id.language_switch_en)
            .setOnClickListener { onUsdSelected(it) }

        rootView.edt_amount.addTextChangedListener(amountWatcher)
    }

    /**
     * Switching to BDT needs no rate, so the label is redrawn at once from the current field text.
     */
    private fun onBdtSelected(view: View) {
        currency = "BDT"
        updateAmountDisplay(edt_amount.text.toString())
    }

    /**
     * The label is not redrawn here; the exchange-rate response calls updateAmountDisplay once
     * usdRate has been stored.
     */
    private fun onUsdSelected(view: View) {
        currency = "USD"
        fetchExchangeRate()
    }

    private fun setupAddBeneficiary() {
        rootView.add_beneficiary_btn.setOnClickListener { onAddBeneficiaryClick(it) }
    }

    /**
     * Stores "comeFrom" in preferences and passes the same "pbl_card_bill_payment" value as the
     * beneficiary_type extra.
     */
    private fun onAddBeneficiaryClick(view: View) {
        preferenceClass.putString("comeFrom", "pbl_card_bill_payment")
        startActivity(
            Intent(rootView.context, BeneficiaryHomeActivity::class.java).putExtra(
                "beneficiary_type", "pbl_card_bill_payment"
            )
        )
    }

    /**
     * Only sets the toolbar title. The cast requires the host activity to be a
     * FundTransferMenuActivity, otherwise it throws ClassCastException.
     */
    private fun navigateBackToMenu(title: String) {
        (requireActivity() as FundTransferMenuActivity).setToolbarTitle(title)
    }

    // -------------------------------------------------------------------------
    // Beneficiary Spinner
    // -------------------------------------------------------------------------

    private fun populateBeneficiarySpinner() {
        // Called after the beneficiary response has been added to beneficiaryList, so the adapter
        // sees the placeholder followed by every parsed entry.
        rootView.spinner_beneficiary.adapter = AccountRegistry.buildBeneficiarySpinner(
            requireActivity(), beneficiaryList, object : SpinnerPositionCallback {
                override fun onPositionSelected(position: Int) {
                    selectedBeneficiaryPosition = position
                }
            })

        // Restores a selection made before the spinner was rebuilt; position 0, the placeholder,
        // is the spinner's own default.
        if (selectedBeneficiaryPosition!=0) {
            rootView.spinner_beneficiary.setSelection(selectedBeneficiaryPosition)
        }


        rootView.spinner_beneficiary.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(
                parent: AdapterView<*>?, view: View, position: Int, id: Long
            ) {
                // Position 0 is the "Select" placeholder and leaves the previous beneficiary
                // fields untouched.
                if (position > 0) {
                    rootView.edt_beneficiary_name.setText(beneficiaryList[position].rcvr_name)
                    beneficiaryAccountNo = beneficiaryList[position].accountNo
                    beneficiaryRegisterId = beneficiaryList[position].accountRegisterId
                    billerTypeCode = beneficiaryList[position].billerTypeCode
                    // beneName, not the displayed rcvr_name, is what later goes out as
                    // card_holder_name.
                    beneficiaryName = beneficiaryList[position].beneName
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Submit Flow
    // -------------------------------------------------------------------------

    private fun setupSubmitButton(view: View) {
        view.btn_submit.setOnClickListener { onSubmitClick(view, it) }
    }

    private fun onSubmitClick(rootView: View, view: View) {
        // Read before validation because validateInputs parses this field rather than the edit
        // text for the positive-amount check.
        amount = rootView.edt_amount.text.toString()
        if (validateInputs() && otpChannel.isNotEmpty()) {
            // balance stays "" until a balance callback stores a value; an unparsed balance counts
            // as zero here.
            if ((balance.toDoubleOrNull() ?: 0.0) > 0.0) {
                showConfirmation(rootView)
            } else {
                Toast.makeText(context, "Please check your balance", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Stops at the first failure. Spinner problems show a toast, field problems set an error on
     * the field. An amount of "0" or "abc" parses to 0.0 or fails to parse, and both are rejected
     * as not greater than zero.
     */
    private fun validateInputs(): Boolean {
        if (rootView.spinner_from_acc.selectedItemPosition == 0) {
            Toast.makeText(
                requireContext(), "Mandatory fields are required", Toast.LENGTH_SHORT
            ).show()
            return false
        }
        if (rootView.spinner_beneficiary.selectedItemPosition == 0) {
            Toast.makeText(
                requireContext(), "Mandatory fields are required", Toast.LENGTH_SHORT
            ).show()
            return false
        }
        if (rootView.edt_amount.text.toString().isEmpty()) {
            rootView.edt_amount.error = "Field cannot be left blank."
            return false
        }
        if ((amount.toDoubleOrNull() ?: 0.0) <= 0.0) {
            rootView.edt_amount.error = "Amount should be greater than zero."
            return false
        }
        // The remark cannot be empty because it is sent as the narration in the transfer data.
        if (rootView.edt_remarks.text.toString().length < 1) {
            rootView.edt_remarks.error = "Narration is required!"
            return false
        }
        return true
    }

    /**
     * Runs only after validation and a positive balance. Rows are added in order: source rows,
     * beneficiary rows, then whatever rows TransferSummary supplies.
     */
    private fun showConfirmation(view: View) {
        confirmList.clear()
        // The card branch takes the cardholder name from the first entry of
        // UserSession.accountInfoList rather than from the selected account.
        if (accountType != Localizer.localize("account_number", requireContext())) {
            confirmList.add(
                LabelValuePair(
                    Localizer.localize(
                        "Cardholder's Name",
                        requireContext()
                    ),
                    UserSession.accountInfoList[0].accName
                )
            )
            confirmList.add(
                LabelValuePair(
                    Localizer.localize(
                        "Source Card", requireContext()
                    ), sourceCardNumber
                )
            )
        } else {
            confirmList.add(
                LabelValuePair(
                    Localizer.localize(
                        "Account Name", requireContext()
                    ), accountName
                )
            )
            confirmList.add(
                LabelValuePair(
                    Localizer.localize("Source Account", requireContext()),
                    accountNumber
                )
            )
        }

        confirmList.add(
            LabelValuePair(
                Localizer.localize("Beneficiary Name", requireContext()),
                view.edt_beneficiary_name.text.toString()
            )
        )
        // Only the beneficiary card number is masked; the source number is shown as stored.
        confirmList.add(
            LabelValuePair(
                Localizer.localize("Beneficiary Card", requireContext()),
                AppHelper.common.maskAccount(beneficiaryAccountNo)
            )
        )

        // Converts to BDT for the summary. For example, 10 USD at a rate of 110.0 gives 1100.0,
        // while a BDT amount is used as entered.
        val amountBdt = if (currency == "USD") amount.toDouble() * usdRate else amount.toDouble()

        TransferSummary.buildSummary(
            balance, amountBdt, txnCharges,
            { availableBalance = (balance.toDouble() - it.toDouble()).toString() },
            { confirmList.addAll(it) }
        )

        // Passes this fragment as the callback, so the user's response to the dialog arrives in
        // onResult.
        ReceiptDialogs.showConfirmationDialog(
            requireContext(), confirmList, AppState.ownAccountLabel, this
        )
    }

    // -------------------------------------------------------------------------
    // Network
    // -------------------------------------------------------------------------

    private fun loadBeneficiaries(view: View) {
        // Requests the beneficiaries saved for billTypeCode, sending it as "trn_type".
        val url = AppConfig.endpoints.baseUrl + "beneficiary/get_beneficiary_account"
        val params = ArrayList<Pair<String, String>>().apply {
            add(Pair("trn_type", billTypeCode))
        }

        // Starts with a fresh list holding only the placeholder, so a repeat load never duplicates
        // entries and index 0 stays reserved.
        beneficiaryList = ArrayList()
        beneficiaryList.add(
            BeneficiaryAccountInfo(
                "", "Select", "", ""
            )
        )

        // The callback object also implements BeneficiaryListAdapter.OnItemClickListener, with an
        // empty onItemClick.
        EncryptedRequest(
            requireActivity(), url, params, object : EncryptedRequest.ServiceCallback,
                BeneficiaryListAdapter.OnItemClickListener {
                override fun onStart() {
                    // The processing dialog is toggled with false when the request starts and with
                    // true when it completes or fails.
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
                }

                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                }

                override fun onResponse(response: String?) {
                    Log.e("response", "response received")
                    try {
                        Log.e("response", "response received")
                        // A missing "beneficiaries" array or missing required keys throws
                        // JSONException. That is caught and logged, the spinner is not rebuilt,
                        // and any entries added before the failure stay in the list.
                        val beneficiaries = JSONObject(response).getJSONArray("beneficiaries")
                        for (i in 0 until beneficiaries.length()) {
                            val obj = beneficiaries.getJSONObject(i)
                            val accountNo = obj.getString("accountNumber")
                            val name = obj.getString("name")
                            val registerId = obj.getString("accountRegisterId")
                            // Only rcvrName is optional and falls back to optString's default;
                            // accountNumber, name and accountRegisterId are required.
                            val receiverName = obj.optString("rcvrName")
                            beneficiaryList.add(
                                BeneficiaryAccountInfo(registerId, accountNo, name, receiverName)
                            )
                        }
                        populateBeneficiarySpinner()
                    } catch (ex: Exception) {
                        Log.e("exception", "" + ex.message)
                    }
                }

                override fun onError(errorMessage: String?, errorType: String?) {
                    // Clears the list, placeholder included, and shows the server's message.
                    // errorMessage must be non-null or the !! throws.
                    if (beneficiaryList.isNotEmpty()) beneficiaryList.clear()
                    ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                    alertHelper.showAlertDialog(
                        activity, "Attention!", errorMessage!!, false
                    )
                }

                override fun onItemClick(beneficiary: BeneficiaryAccountInfo, position: Int) {}

            }
        )
    }

    /**
     * Builds the OTP request. The transfer payload is serialised as a JSON string under "data",
     * and "url" names the transfer endpoint to which that payload belongs.
     */
    private fun requestOtp() {
        val params = ArrayList<Pair<String, String>>(20).apply {
            add(Pair("req_type_code", "01"))
            add(Pair("otp_channel", otpChannel))
            add(Pair("otpType", "pay_bill"))
            add(Pair("otp_channel", otpChannel))
            add(Pair("account_type", accountType))
            add(Pair("account_number", accountNumber))
            add(Pair("acc_id", accId))

            // Every value comes from fields filled by the spinners and the submit step, so this
            // must run after showConfirmation.
            val obj = JSONObject().apply {
                put("amount", amount)
                put("narration", rootView.edt_remarks.text.toString())
                put("currency", currency)
                put("from_account", accId)
                put("to_card", beneficiaryAccountNo)
                put("bill_type_code", billTypeCode)
                put("biller_register_id", beneficiaryAccountNo)
                put("account_type", accountType)
                put("card_holder_name", beneficiaryName)
            }

            add(Pair("data", obj.toString()))
            add(Pair("url", "api_cards/account_to_card_transfer"))
        }

        val url = AppConfig.endpoints.baseUrl + "skyotp/generate"
        EncryptedRequest(
            requireContext(), url, params, object : EncryptedRequest.ServiceCallback {
                override fun onStart() {
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
                }

                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                }

                override fun onResponse(response: String?) {
                    // The response can arrive after the fragment is detached, when requireContext
                    // would throw, so it is ignored in that case.
                    if (!isAdded) return
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
                    // A response without "otp_id" throws JSONException here, and that exception is
                    // not caught in this method.
                    val otpId = JSONObject(response).getString("otp_id")
                    // The extras repeat the transfer payload, plus otp_id and confirmList, so the
                    // OTP screen can show and complete the transfer.
                    startActivity(
                        Intent(requireContext(), FundTransferOtpActivity::class.java).apply {
                            putParcelableArrayListExtra("confirmArray", confirmList)
                            putExtra("extra_intent", false)
                            putExtra("otpChannel", otpChannel)
                            putExtra("otp_id", otpId)
                            putExtra("otpType", "pay_bill")
                            putExtra("amount", amount)
                            putExtra("accNo", accountNumber)
                            putExtra("naration", rootView.edt_remarks.text.toString())
                            putExtra("account_type", accountType)
                            putExtra("currency", currency)
                            putExtra("to_account", beneficiaryAccountNo)
                            putExtra("from_account", accId)
                            putExtra("trn_type", billTypeCode)
                            putExtra("card_holder_name", beneficiaryName)
                            putExtra("transfer_type", transferType)
                        })
                }

                override fun onError(errorMessage: String?, errorType: String?) {
                    alertHelper.showAlertDialog(
                        context, "Attention!", errorMessage!!, false
                    )
                }

            }
        )
    }

    /**
     * Balance fetch for card sources. Both callbacks write to fields that onSubmitClick and
     * showConfirmation read later.
     */
    private fun refreshChargesAndBalance() {
        AppHelper.common.fetchCardBalance(requireContext(),
            null,
            accId,
            accountType,
            accountNumber,
            object : BalanceCallback {
                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    txnCharges = charges
                }

                override fun onBalanceReceived(balanceStr: String?, accountTypeStr: String?) {

                    // Guards the synthetic view lookup and requireContext, which would fail once
                    // the fragment is detached.
                    if (!isAdded) return
                    if (balanceStr != null) {
                        balance = balanceStr
                        // The balance is shown with AppState.currencyPrefix and formatAmount; the
                        // raw string is kept in balance for arithmetic.
                        txv_balance_usd_bdt.text =
                            AppState.currencyPrefix + AppHelper.common.formatAmount(balanceStr)
                    } else {
                        // When no balance is returned, balance keeps its previous value and the
                        // display shows "N/A".
                        Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG)
                            .show()
                        txv_balance_usd_bdt.text = "N/A"
                    }
                }
            })
    }

    /**
     * Balance fetch for plain accounts. It uses the same callback contract as
     * refreshChargesAndBalance, but writes through rootView instead of the synthetic fragment
     * lookup.
     */
    private fun fetchChargesAndBalance() {
        AppHelper.common.fetchAccountBalance(requireContext(),
            null,
            accId,
            accountType,
            accountNumber,
            object : BalanceCallback {
                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    txnCharges = charges
                }

                override fun onBalanceReceived(balanceStr: String?, accountTypeStr: String?) {

                    if (balanceStr != null) {
                        balance = balanceStr
                        rootView.txv_balance_usd_bdt.text =
                            AppState.currencyPrefix + AppHelper.common.formatAmount(balanceStr)
                    } else {
                        Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
                        rootView.txv_balance_usd_bdt.text = "N/A"
                    }
                }

            })
    }

    /**
     * Sends the selected currency, which is "USD" whenever onUsdSelected calls this.
     */
    private fun fetchExchangeRate() {
        val params = ArrayList<Pair<String, String>>(20)
        params.add(Pair("currency", currency))

        EncryptedRequest(requireContext(),
            AppConfig.endpoints.baseUrl + "info_pull/get_exchange_rate",
            params,
            object : EncryptedRequest.ServiceCallback {
                override fun onStart() {
                    ReceiptDialogs.toggleLoadingDialog(requireContext(), false)
                }

                override fun onComplete() {
                    ReceiptDialogs.toggleLoadingDialog(rootView.context, true)
                }

                override fun onResponse(response: String?) {
                    Log.e("response", "response: $response")
                    try {
                        // Expects the rate as a numeric string at DATA.rate. A parse failure is
                        // logged and leaves usdRate unchanged.
                        usdRate = JSONObject(response!!).getJSONObject("DATA").getString("rate")
                            .toDouble()
                        // Redraws the label with the new rate so the BDT equivalent matches the
                        // field's current text.
                        updateAmountDisplay(edt_amount.text.toString())
                    } catch (ex: Exception) {
                        Log.e("json_exception", " " + ex.message)
                    }
                }

                override fun onError(errorMessage: String?, errorType: String?) {
                    // Uses a new DialogHelper instead of alertHelper, and errorMessage must be
                    // non-null for the !! to pass.
                    DialogHelper().showAlertDialog(
                        context, "Attention!", errorMessage!!, false
                    )
                }
            })
    }

    // -------------------------------------------------------------------------
    // OTP Channel
    // -------------------------------------------------------------------------

    private fun bindOtpChannelRadios(view: View) {
        view.btn_otp_email.setOnClickListener { onOtpEmailClick(it) }
        view.btn_otp_sms.setOnClickListener { onOtpSmsClick(it) }
    }

    private fun onOtpEmailClick(view: View) {
        otpChannel = "email"
        updateOtpMessage()
    }

    private fun onOtpSmsClick(view: View) {
        otpChannel = "sms"
        updateOtpMessage()
    }

    /**
     * Reads the first UserSession.generalInfoList entry and shows a masked mobile number or email,
     * depending on otpChannel.
     */
    private fun updateOtpMessage() {
        val maskedContact: String

        if (otpChannel == "sms") {
            // Removes "+88" and keeps the first three characters and everything from index 9 on.
            // An 11-character number shows 3 leading and 2 trailing characters around six stars;
            // fewer than 9 characters makes substring throw.
            val mobile =
                UserSession.generalInfoList[0].userMobileNo.replace(
                    "+88", "", ignoreCase = false
                )
            maskedContact = mobile.substring(0, 3) + "******" + mobile.substring(
                9, mobile.length
            )
            rootView.otp_selection_message.text =
                "${Localizer.localize("OTP will be sent to", requireContext())} $maskedContact"
        } else {
            val emailParts =
                UserSession.generalInfoList[0].userEmail.split("@")
            // Keeps the first four characters and the last character of the part before "@", so a
            // local part "abcdefg" shows as "abcd******g". The address must contain "@", or the [1]
            // index throws.
            maskedContact = emailParts[0].take(4) + "******" + emailParts[0].takeLast(1) + "@" + emailParts[1]
            rootView.otp_selection_message.text =
                "${Localizer.localize("OTP will be sent to", requireContext())} $maskedContact"
        }
    }

    // -------------------------------------------------------------------------
    // Amount Watcher
    // -------------------------------------------------------------------------

    private val amountWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, n1: Int, n2: Int, n3: Int) {}
        // A lone "." is skipped because it cannot be parsed. For all other text the label is reset
        // and then rewritten by updateAmountDisplay.
        override fun onTextChanged(s: CharSequence, n1: Int, n2: Int, n3: Int) {
            if (s.toString() != ".") {
                txtv_amount_show.text =
                    Localizer.localize("Amount in BDT", requireContext()) + " : "
                updateAmountDisplay(s.toString())
            }
        }
    }

    /**
     * Empty text leaves the label unchanged. In USD mode, 10 with a rate of 110.5 shows 1105.0,
     * and text that cannot be parsed is only logged.
     */
    fun updateAmountDisplay(amountStr: String) {
        try {
            if (amountStr.isNotEmpty()) {
                if (currency == "USD") {
                    txtv_amount_show.text =
                        "${Localizer.localize("Amount in BDT", requireContext())} : ${usdRate * amountStr.toDouble()}"
                } else {
                    txtv_amount_show.text =
                        "${Localizer.localize("Amount in BDT", requireContext())} : $amountStr"
                }
            }
        } catch (ex: Exception) {
            Log.d("error_usd_convert", "setAmount: ${ex.message}")
        }
    }

    // -------------------------------------------------------------------------
    // OtpCallback (interface implementation)
    // -------------------------------------------------------------------------

    override fun onResult(callBackForConfirmOrSuccess: String) {
        // availableBalance was set by buildSummary's first callback during showConfirmation; the
        // OTP is requested only when it is not negative. The argument is not read.
        if (availableBalance.toDouble() >= 0.0) {
            requestOtp()
        } else {
            Toast.makeText(requireContext(), "Your Current Balance is Low", Toast.LENGTH_LONG)
                .show()
        }
    }
}
