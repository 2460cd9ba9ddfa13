/*
 * Runs a transfer screen for the bkash or nagad type named in the transfer_type argument. On
 * creation it sets trnType, loads beneficiaries from the server and fills the source account
 * spinner. Picking a source account fetches its balance and charge info, and picking a beneficiary
 * fills the destination number. Submit validates the form, builds confirmation rows plus a summary
 * and opens a confirmation dialog whose onResult callback requests an OTP with the whole transfer
 * packed inside. The returned otp_id and the transfer details then go to FundTransferOtpActivity.
 * The form state sits in the fragment's fields: the callbacks fill them and later steps read them.
 */
package app.fundtransfer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.account.AppHelper
import app.account.DialogHelper
import app.listener.BalanceCallback
import app.common.AppConfig
import app.core.AccountRegistry
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import app.core.TransferSummary
import app.http.EncryptedRequest
import app.res.ResourceIds
import app.ui.adapter.BeneficiaryListAdapter
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.ui.activity.BeneficiaryHomeActivity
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
 * Acts as the OtpCallback for the confirmation dialog opened in showConfirmation, so the dialog's
 * result comes back through onResult.
 */
class MobileBankingTransferFragment : Fragment(), ReceiptDialogs.OtpCallback {

    // ========== PROPERTIES ==========
    lateinit var rootViews: View

    /**
     * Index 0 always holds the "Select" placeholder added in fetchBeneficiaries, so list indices
     * match beneficiary spinner positions one for one.
     */
    var beneficiaries = ArrayList<BeneficiaryAccountInfo>()
        private set

    /**
     * Rows shown in the confirmation dialog, and later sent whole to the OTP activity as the
     * "confirmArray" extra.
     */
    val confirmList = ArrayList<LabelValuePair>()
    /**
     * Only "sms" or "email" are assigned, by the radio listeners; updateOtpMessage picks the
     * masked hint from this value.
     */
    var otpChannel = "sms"
        private set

    /**
     * Set only by the balance callbacks; validateForm checks isInitialized before showConfirmation
     * reads it.
     */
    private lateinit var txnCharges: ChargeFeeModel
    lateinit var storePreferenceClass: PreferenceStore

    // ========== FORM FIELDS ==========
    var accountTypeCode = ""
    var accountType = ""
    var accountName = ""
    var accountNumber = ""
    var accountId = ""
    var toAccount = ""
    var rcvrName = ""
    var remainingBalance = ""
    /**
     * Display balance string from the balance callback; empty means no usable balance and blocks
     * validateForm.
     */
    var balance = ""
    /**
     * Trimmed amount text, captured on each submit click before validation runs.
     */
    var amount = ""
        private set
    /**
     * "11" for bkash and "15" for nagad; stays empty for any other transfer type.
     */
    var trnType = ""
        private set
    private lateinit var transferType: String

    val alertHelper = DialogHelper()

    // ========== LIFECYCLE ==========
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootViews = inflater.inflate(R.layout.fragment_fund_mobile_banking_transfer, container, false)
        // Used by setupAddBeneficiary to store the "comeFrom" value.
        storePreferenceClass = PreferenceStore(context)

        // Must run before fetchBeneficiaries, because the beneficiary request sends trnType, which
        // is set here.
        initTransferType(rootViews)
        fetchBeneficiaries(rootViews)
        setupOtpRadios(rootViews)
        setupSubmitButton(rootViews)
        setupFromAccountSpinner(rootViews)
        // Shows the default "sms" hint at start; it relies on rootViews, assigned above.
        updateOtpMessage()
        setupAddBeneficiary(rootViews)

        return rootViews
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResult(callBackForConfirmOrSuccess: String) {
        // remainingBalance is set during showConfirmation by the summary callback; the transfer
        // proceeds only when balance minus that callback's value is zero or more.
        if (remainingBalance.toDouble() >= 0.0) submitFundTransfer()
        else Toast.makeText(
            requireContext(),
            Localizer.localize("Your Current Balance is Low", requireContext()),
            Toast.LENGTH_LONG
        ).show()
    }

    // ========== INITIALISATION ==========

    private fun initTransferType(f: View) {
        // transferType is lateinit and set only here, so the arguments must carry transfer_type
        // before the checks below read it.
        val bundle = arguments
        if (bundle != null) {
            transferType = bundle.getString("transfer_type", "")
            setMenuTitle(AppState.ownAccountLabel)
        }

        if (transferType == "bkash") {
            trnType = "11"
            f.findViewById<NoushadCustomTextView>(ResourceIds.mobileBankingHintText)
                .setText(Localizer.localize("bkash_hints", requireContext()))
        } else if (transferType == "nagad") {
            trnType = "15"
            f.findViewById<NoushadCustomTextView>(ResourceIds.mobileBankingHintText)
                .setText(Localizer.localize("nagad_hints", requireContext()))
        }
    }

    // ========== DATA FETCHING ==========

    private fun fetchBeneficiaries(b: View) {
        // 20 is only the starting capacity; the request sends the single trn_type pair.
        val nv = ArrayList<Pair<String, String>>(20)
        nv.add(Pair("trn_type", trnType))
        val url = AppConfig.endpoints.baseUrl + "beneficiary/get_beneficiary_account"
        beneficiaries = ArrayList()
        // Placeholder row at index 0 keeps list positions aligned with the spinner, whose first
        // entry means nothing is selected.
        beneficiaries.add(BeneficiaryAccountInfo("", "Select", "", ""))

        EncryptedRequest(
            requireActivity(), url, nv,
            object : EncryptedRequest.ServiceCallback, BeneficiaryListAdapter.OnItemClickListener {
                override fun onError(message: String?, title: String?) {
                    // Clears the placeholder too, so the spinner is left unbuilt after an error.
                    if (beneficiaries.isNotEmpty()) beneficiaries.clear()
                    alertHelper.showAlertDialog(activity, "Attention!", message!!, false)
                }

                // onStart toggles the processing dialog with false and onComplete with true,
                // bracketing the request.
                override fun onComplete() = ReceiptDialogs.toggleProcessingDialog(b.context, true)

                override fun onResponse(data: String?) {
                    // The response can arrive after the fragment is detached; requireContext would
                    // then throw, so the response is dropped.
                    if (!isAdded) return
                    Log.e("response", "response received")
                    try {
                        val array = JSONObject(data).getJSONArray("beneficiaries")
                        // Each object needs accountRegisterId, accountNumber and name, or
                        // getString throws and the catch shows the load-failure alert. rcvrName is
                        // optional and optString yields an empty string when it is missing.
                        for (i in 0 until array.length()) {
                            val item = array.getJSONObject(i)
                            val regId = item.getString("accountRegisterId")
                            val accNo = item.getString("accountNumber")
                            val accName = item.getString("name")
                            val rcv = item.optString("rcvrName")
                            beneficiaries.add(BeneficiaryAccountInfo(regId, accNo, accName, rcv))
                        }
                        // The spinner is built only after every row is parsed, so a parse failure
                        // leaves it without an adapter.
                        setupBeneficiarySpinner(b)
                    } catch (e: Exception) {
                        Log.e("exception", e.message.toString())
                        alertHelper.showAlertDialog(activity, "Attention!", Localizer.localize("Beneficiary list could not be loaded.", requireContext()), false)
                    }
                }

                // Skips the dialog when the fragment no longer has a context.
                override fun onStart() { ReceiptDialogs.toggleProcessingDialog(context ?: return, false) }
                override fun onItemClick(beneficiary: BeneficiaryAccountInfo, position: Int) {}
            }
        )
    }

    /**
     * Runs each time a bank account is picked; the result replaces balance and the shown balance
     * text.
     */
    private fun fetchAccountBalance() {
        AppHelper.common.fetchAccountBalance(
            requireContext(), transferType, accountId, accountType, accountNumber,
            object : BalanceCallback {
                // txnCharges is lateinit. validateForm holds confirmation back until this
                // callback has fired.
                override fun onChargeInfoReceived(fee: ChargeFeeModel) { txnCharges = fee }
                override fun onBalanceReceived(display: String?, raw: String?) {
                    // A null display value clears balance, so validateForm rejects submission
                    // until a later fetch succeeds.
                    if (display != null) {
                        balance = display
                        (this@MobileBankingTransferFragment.view ?: return).findViewById<TextView>(ResourceIds.txv_balance_usd_bdt)
                            .setText("${AppState.currencyPrefix}${AppHelper.common.formatAmount(display)}")
                    } else {
                        balance = ""
                        Toast.makeText(requireContext(), Localizer.localize("Balance not found", requireContext()), Toast.LENGTH_LONG).show()
                        requireView().findViewById<TextView>(ResourceIds.txv_balance_usd_bdt).text = "N/A"
                    }
                }
            }
        )
    }

    /**
     * Same flow as fetchAccountBalance, but through the card balance call; chosen when accountType
     * is not "account_number".
     */
    private fun fetchCardBalance() {
        AppHelper.common.fetchCardBalance(
            requireContext(), transferType, accountId, accountType, accountNumber,
            object : BalanceCallback {
                override fun onChargeInfoReceived(fee: ChargeFeeModel) { txnCharges = fee }
                override fun onBalanceReceived(display: String?, raw: String?) {
                    if (display != null) {
                        balance = display
                        (this@MobileBankingTransferFragment.view ?: return).findViewById<TextView>(ResourceIds.txv_balance_usd_bdt)
                            .setText("${AppState.currencyPrefix}${AppHelper.common.formatAmount(display)}")
                    } else {
                        balance = ""
                        Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
                        requireView().findViewById<TextView>(ResourceIds.txv_balance_usd_bdt).text = "N/A"
                    }
                }
            }
        )
    }

    // ========== UI SETUP ==========

    private fun setupBeneficiarySpinner(f: View) {
        val adapter = AccountRegistry.buildBeneficiaryAdapter(requireActivity(), beneficiaries)
        f.findViewById<SearchableSpinner>(ResourceIds.spinner_beneficiary).adapter = adapter

        f.findViewById<SearchableSpinner>(ResourceIds.spinner_beneficiary).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, id: Long) {
                    // Position 0 is the placeholder, so selecting it leaves toAccount and rcvrName
                    // unchanged.
                    if (pos != 0) {
                        toAccount = beneficiaries[pos].accountNo
                        rcvrName = beneficiaries[pos].rcvr_name
                        // Copies the beneficiary number into the destination field and locks it,
                        // so the number sent matches the chosen beneficiary.
                        f.findViewById<NoushadCustomEditText>(ResourceIds.edt_acc_card_no).setText(toAccount)
                        f.findViewById<NoushadCustomEditText>(ResourceIds.edt_acc_card_no).also {
                            it.isEnabled = false; it.isFocusable = false
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    private fun setupFromAccountSpinner(f: View) {
        val adapter = AccountRegistry.buildAccountSpinner(
            requireActivity(), true, AppState.allFilter, ""
        )
        f.findViewById<SearchableSpinner>(ResourceIds.spinner_from_acc).adapter = adapter

        f.findViewById<SearchableSpinner>(ResourceIds.spinner_from_acc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, id: Long) {
                    if (pos != 0) {
                        // Reads the same position from AccountRegistry.tempAccountList, so that
                        // list must line up item for item with this spinner's adapter.
                        val list = AccountRegistry.tempAccountList
                        accountNumber = list[pos].getAccountNo()
                        accountTypeCode = list[pos].getAccountTypeCode()
                        accountId = list[pos].getAccId()
                        accountType = list[pos].getAccountType()
                        accountName = list[pos].getAccName()
                        // "account_number" selects the account balance fetch; any other type is
                        // treated as a card.
                        if (accountType == "account_number") {
                            fetchAccountBalance()
                        } else {
                            fetchCardBalance()
                            accountNumber = AccountRegistry.tempAccountList[pos].getAccountNo()
                            accountName = AccountRegistry.tempAccountList[pos].getAccName()
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    private fun setupOtpRadios(f: View) {
        // The two buttons are unchecked by hand, so exactly one channel appears selected and
        // otpChannel matches it.
        f.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_email).setOnClickListener {
            otpChannel = "email"
            f.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_sms).isChecked = false
            updateOtpMessage()
        }
        f.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_sms).setOnClickListener {
            otpChannel = "sms"
            f.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_email).isChecked = false
            updateOtpMessage()
        }
    }

    private fun setupSubmitButton(f: View) {
        f.findViewById<NoushadCustomAppCompactButton>(ResourceIds.btn_submit).setOnClickListener {
            amount = requireView().findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).text.toString().trim()
            // amount is read before validateForm, which checks both the field text and this parsed
            // value.
            if (validateForm(f) && otpChannel.isNotEmpty()) showConfirmation(f)
        }
    }

    private fun updateOtpMessage() {
        var text = Localizer.localize("OTP will be sent to", requireContext())
        val hint: String
        if (otpChannel == "sms") {
            // UserSession.generalInfoList must hold at least one entry.
            val mobile = UserSession.generalInfoList[0].userMobileNo.replace("+88", "")
            // Strips "+88", keeps the first three characters and everything from index 9; an
            // 11-character number such as 01234567890 becomes "012******890". A number shorter
            // than 9 characters after stripping would make substring throw.
            hint = "${mobile.substring(0, 3)}******${mobile.substring(9, mobile.length)}"
        } else {
            val emailParts = UserSession.generalInfoList[0].userEmail.split("@")
            // Keeps up to four leading characters and the last one of the local part: "abcdefg"
            // gives "abcd******g", followed by "@" and the domain part after the first "@".
            hint = "${emailParts[0].take(4)}******${emailParts[0].takeLast(1)}@${emailParts[1]}"
        }
        val tv = rootViews.findViewById<NoushadCustomTextView>(ResourceIds.otp_selection_message)
        text += " $hint"
        tv.text = text
    }

    private fun setupAddBeneficiary(f: View) {
        f.findViewById<LinearLayout>(ResourceIds.add_beneficiary).setOnClickListener {
            AppState.setHomeMenuId(R.id.beneficiary_menu)
            // Only bkash and nagad open the beneficiary screen; any other transfer type makes the
            // click do nothing after the menu id is set.
            when (transferType) {
                "bkash" -> {
                    storePreferenceClass.putString("comeFrom", "bkash")
                    startActivity(
                        Intent(f.context, BeneficiaryHomeActivity::class.java)
                            .putExtra("beneficiary_type", "bkash")
                    )
                }
                "nagad" -> {
                    storePreferenceClass.putString("comeFrom", "nagad")
                    startActivity(
                        Intent(f.context, BeneficiaryHomeActivity::class.java)
                            .putExtra("beneficiary_type", "nagad")
                    )
                }
            }
        }
    }

    // ========== CONFIRMATION (OTP) ==========

    private fun showConfirmation(f: View) {
        // Cleared first so repeated submits do not stack rows from earlier attempts.
        confirmList.clear()
        // Bank accounts show the account name, while cards show the session user's name from the
        // first generalInfoList entry.
        if (accountType == "account_number") {
            confirmList.add(LabelValuePair(Localizer.localize("Account Name", requireContext()), accountName))
            confirmList.add(LabelValuePair(Localizer.localize("Source Account", requireContext()), accountNumber))
        } else {
            confirmList.add(LabelValuePair(Localizer.localize("Cardholder's Name", requireContext()), UserSession.generalInfoList[0].userName))
            confirmList.add(LabelValuePair(Localizer.localize("Source Card", requireContext()), accountNumber))
        }

        val accLabel = when (transferType) {
            "bkash" -> "bKash"
            "nagad" -> "Nagad"
            else -> ""
        }
        // Builds localization keys such as "bKash Name" and "Nagad Account" from the label.
        confirmList.add(LabelValuePair(Localizer.localize("$accLabel Name", requireContext()), rcvrName))
        confirmList.add(LabelValuePair(Localizer.localize("$accLabel Account", requireContext()), f.findViewById<NoushadCustomEditText>(ResourceIds.edt_acc_card_no).text.toString().trim()))

        // The first callback sets remainingBalance to balance minus the value it receives; with
        // balance "1000" and 510 it gives "490.0", which onResult then checks.
        TransferSummary.buildSummary(
            balance, amount.toDouble(), txnCharges,
            {
                remainingBalance = (balance.toDouble() - it.toDouble()).toString()
            },
            { items -> confirmList.addAll(items) }
        )
        ReceiptDialogs.showConfirmationDialog(requireContext(), confirmList, AppState.ownAccountLabel.toString(), this)
    }

    // ========== FORM VALIDATION ==========

    private fun validateForm(f: View): Boolean {
        // Checked first: without a source account there is no balance or charge info to test.
        if (f.findViewById<SearchableSpinner>(ResourceIds.spinner_from_acc).selectedItemPosition == 0) {
            Toast.makeText(requireContext(), Localizer.localize("Mandatory fields are required", requireContext()), Toast.LENGTH_SHORT).show()
            return false
        }
        // Both are filled by the balance callbacks; a failed or pending fetch leaves one of them
        // missing.
        if (balance.isEmpty() || !::txnCharges.isInitialized) {
            Toast.makeText(requireContext(), Localizer.localize("Balance not found", requireContext()), Toast.LENGTH_SHORT).show()
            return false
        }
        // Covers both the placeholder at 0 and -1, which the spinner reports when nothing is
        // selected.
        if (f.findViewById<SearchableSpinner>(ResourceIds.spinner_beneficiary).selectedItemPosition <= 0) {
            Toast.makeText(requireContext(), Localizer.localize("Beneficiary fields are required", requireContext()), Toast.LENGTH_SHORT).show()
            return false
        }
        if (f.findViewById<NoushadCustomEditText>(ResourceIds.edt_acc_card_no).text.toString().isEmpty()) {
            f.findViewById<NoushadCustomEditText>(ResourceIds.edt_acc_card_no).error = "Field cannot be left blank."
            return false
        }
        if (f.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).text.toString().isEmpty()) {
            f.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).error = Localizer.localize("Field cannot be left blank.", requireContext())
            return false
        }
        // Non-numeric text such as "abc" becomes 0.0 and is rejected along with "0" and negative
        // values.
        if ((amount.toDoubleOrNull() ?: 0.0) <= 0.0) {
            f.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).error = Localizer.localize("Amount should be greater than zero.", requireContext())
            return false
        }
        if (requireView().findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_info).text.toString().length < 1) {
            requireView().findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_info).error = Localizer.localize("Narration is required!", requireContext())
            return false
        }
        return true
    }

    // ========== SUBMISSION ==========

    private fun submitFundTransfer() {
        // The OTP request carries the whole transfer: the target path goes in "url" and the
        // transfer fields go in "data" as a JSON string.
        val nv = ArrayList<Pair<String, String>>(20)
        nv.add(Pair("otpType", "ea_fund_transfer"))
        nv.add(Pair("otp_channel", otpChannel))
        nv.add(Pair("account_type", accountType))
        nv.add(Pair("account_number", accountNumber))
        nv.add(Pair("acc_id", accountId))

        val nestedValues = JSONObject()
        nestedValues.put("from_acc", accountId)
        nestedValues.put("to_acc", toAccount)
        nestedValues.put("amount", amount)
        nestedValues.put("narration", requireView().findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_info).text.toString())

        // Only nagad adds mobile_no, set to the destination number; bkash sends from_acc, to_acc,
        // amount and narration only.
        if (transferType == "nagad") {
            nestedValues.put("mobile_no", toAccount)
            nv.add(Pair("url", "fund_transfer/nagad_transfer"))
        } else if (transferType == "bkash") {
            nv.add(Pair("url", "fund_transfer/bkash_fund_transfer"))
        }

        nv.add(Pair("data", nestedValues.toString()))

        // This call only generates an OTP; it returns otp_id, and the transfer is finished from
        // the OTP activity.
        val otpUrl = AppConfig.endpoints.baseUrl + "skyotp/generate"
        EncryptedRequest(
            requireContext(), otpUrl, nv,
            object : EncryptedRequest.ServiceCallback {
                override fun onError(message: String?, title: String?) {
                    alertHelper.showAlertDialog(context, "Attention!", message!!, false)
                }
                override fun onComplete() = ReceiptDialogs.toggleProcessingDialog(rootViews.context, true)
                override fun onResponse(data: String?) {
                    if (!isAdded) return
                    // A response without otp_id makes getString throw here, and the OTP activity
                    // is not opened.
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
                    val otpId = JSONObject(data).getString("otp_id")
                    preferenceAndStartOtpActivity(otpId)
                }
                override fun onStart() { ReceiptDialogs.toggleProcessingDialog(context ?: return, false) }
            }
        )
    }

    private fun preferenceAndStartOtpActivity(otpId: String) {
        val i = Intent(requireContext(), FundTransferOtpActivity::class.java)
        i.putParcelableArrayListExtra("confirmArray", confirmList)
        i.putExtra("extra_intent", false)
        i.putExtra("otpChannel", otpChannel)
        i.putExtra("otp_id", otpId)
        i.putExtra("otpType", "ea_fund_transfer")
        i.putExtra("trn_type", trnType)
        i.putExtra("from_account", accountId)
        i.putExtra("to_account", toAccount)
        i.putExtra("amount", amount)
        // The later "account_type" put replaces this value, so the activity receives
        // accountTypeCode.
        i.putExtra("account_type", "account_number")
        i.putExtra("naration", requireView().findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_info).text.toString())
        i.putExtra("account_type", accountTypeCode)
        i.putExtra("transfer_type", transferType)
        startActivity(i)
    }

    // ========== HELPERS ==========

    private fun setMenuTitle(title: String) {
        // The host activity must be FundTransferMenuActivity, or this cast throws.
        val a = requireActivity() as FundTransferMenuActivity
        a.setTitle(title)
        a.findViewById<ImageView>(ResourceIds.imv_notification).visibility = View.GONE
    }
}
