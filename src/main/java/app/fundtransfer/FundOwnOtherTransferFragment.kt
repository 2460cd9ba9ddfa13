/*
 * Runs one transfer form whose behaviour depends on the transfer_type argument and on channel.
 * selectChannel sets channel either straight from the argument or from the BEFTN/RTGS/NPSB radios.
 * The source spinner fetches balance and charges and, for own_acc, rebuilds the destination
 * spinner; for other types, each channel change reloads the beneficiary list by trn_type.
 * Submitting validates, requires a positive balance and shows a confirmation. onResult then calls
 * requestOtp, which posts skyotp/generate with the source, the OTP channel and the url and data
 * from transferParams, and the reply opens FundTransferOtpActivity with the same values as extras.
 */
package app.fundtransfer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.account.AppHelper
import app.account.DialogHelper
import app.common.AppConfig
import app.core.AccountRegistry
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.TransferSummary
import app.core.UserSession
import app.http.EncryptedRequest
import app.listener.BalanceCallback
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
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
 * Transfers to an own account or card (own_acc), to a beneficiary of this bank (inner_bank), to
 * another bank by BEFTN, RTGS or NPSB (other_bank), and other banks' card bills
 * (other_card_bill_payment), chosen by the "transfer_type" argument. The OTP screen posts the
 * transfer; its transfer_type is the channel: own_acc, inner_bank, beftn, rtgs, npsb or
 * other_card_bill_payment.
 */
class FundOwnOtherTransferFragment : Fragment(), ReceiptDialogs.OtpCallback {

    /**
     * Set in onCreateView; updateOtpMessage, the beneficiary spinner and the own-destination
     * spinner all find views through it.
     */
    lateinit var rootViews: View
    /**
     * Used only to store comeFrom before the add-beneficiary screen opens.
     */
    lateinit var storePreferenceClass: PreferenceStore
    /**
     * Set only by the source's charge callback. showConfirmation reads it, so Kotlin throws
     * UninitializedPropertyAccessException there if no charges have arrived yet.
     */
    private lateinit var txnCharges: ChargeFeeModel
    /**
     * The argument: own_acc, inner_bank, other_bank, other_card_bill_payment, or "" when absent.
     * It decides which picker is hidden and which checks validateForm makes.
     */
    private var transferType = ""
    /** The OTP screen's transfer type: the argument, or beftn/rtgs/npsb for other_bank. */
    private var channel = ""
    /**
     * Beneficiary list code chosen in selectChannel; it goes to the beneficiary request, the
     * transfer data and the OTP screen.
     */
    private var trnType = ""
    /**
     * Holds "sms" or "email", as picked with the OTP radios.
     */
    var otpChannel = "sms"
    /**
     * Entry 0 is the "Select" placeholder, so list indexes match spinner positions.
     */
    var beneficiaries = ArrayList<BeneficiaryAccountInfo>()
    val confirmList = ArrayList<LabelValuePair>()
    /**
     * Null until a real entry is picked, and reset on every channel change.
     */
    var beneficiary: BeneficiaryAccountInfo? = null
    var accountType = ""
    var accountName = ""
    /**
     * Holds the account number for accounts and the card number for cards.
     */
    var accountNumber = ""
    /**
     * Sent as acc_id and as from_account.
     */
    var accountId = ""
    /**
     * Destination number, taken from the chosen beneficiary or, for own_acc, from the
     * own-destination spinner; "" when none is chosen.
     */
    var toAccount = ""
    var balance = ""
    /**
     * The balance minus the summary total, set during confirmation and checked in onResult.
     */
    var remainingBalance = ""
    var amount = ""
    val alertHelper = DialogHelper()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootViews = inflater.inflate(R.layout.fragment_fund_own_other_transfer, container, false)
        storePreferenceClass = PreferenceStore(context)
        // A missing argument gives "", which matches no known type; selectChannel then sets
        // trn_type 07 and fetches beneficiaries.
        transferType = arguments?.getString("transfer_type", "") ?: ""
        setMenuTitle(AppState.ownAccountLabel)
        // The source listener reads channel only when a source is picked, so a balance fetched
        // before a channel switch was asked for under the earlier module.
        setupFromAccountSpinner(rootViews)
        // For other_bank, checking the BEFTN button calls selectChannel itself. Every other type
        // is its own channel; for example, inner_bank gives trn_type 07.
        if (transferType == "other_bank") setupChannels(rootViews) else selectChannel(transferType)
        // own_acc hides the beneficiary picker; every other type hides the own-destination picker.
        val hidden = if (transferType == "own_acc") R.id.spinner_beneficiary_layout else R.id.spinner_own_layout
        rootViews.findViewById<LinearLayout>(hidden).visibility = View.GONE
        setupOtpRadios(rootViews) { otpChannel = it; updateOtpMessage() }
        updateOtpMessage()
        rootViews.findViewById<LinearLayout>(R.id.add_beneficiary).setOnClickListener { openAddBeneficiary() }
        rootViews.findViewById<NoushadCustomAppCompactButton>(R.id.btn_submit).setOnClickListener {
            amount = rootViews.findViewById<NoushadCustomEditText>(R.id.edt_transfer_amount).text.toString().trim()
            if (validateForm(rootViews)) {
                // As on the card screen, an empty or unreadable balance counts as 0.0 and stops at
                // the balance toast.
                if ((balance.toDoubleOrNull() ?: 0.0) > 0) showConfirmation(rootViews)
                else Toast.makeText(context, Localizer.localize("Please check your balance", requireContext()), Toast.LENGTH_LONG).show()
            }
        }
        return rootViews
    }

    override fun onResult(result: String) {
        // Example: a balance of 2000 and a total of 2015 leave -15.0, so only the low-balance
        // toast shows.
        if (remainingBalance.toDouble() >= 0.0) requestOtp()
        else Toast.makeText(requireContext(), Localizer.localize("Your Current Balance is Low", requireContext()), Toast.LENGTH_LONG).show()
    }

    private fun setMenuTitle(title: String) {
        val a = requireActivity() as FundTransferMenuActivity
        a.setTitle(title)
        a.findViewById<ImageView>(R.id.imv_notification).visibility = View.GONE
    }

    // ---------- channel and beneficiaries ----------

    private fun setupChannels(f: View) {
        f.findViewById<LinearLayout>(R.id.layout_trn_channel).visibility = View.VISIBLE
        // Each radio maps to the channel value that selectChannel receives.
        val buttons = mapOf(R.id.btn_beftn to "beftn", R.id.btn_rtgs to "rtgs", R.id.btn_npsb to "npsb")
        for ((id, value) in buttons) {
            // Only a newly checked button acts, so the uncheck that comes with a switch triggers
            // no second fetch.
            f.findViewById<RadioButton>(id).setOnCheckedChangeListener { _, isChecked -> if (isChecked) selectChannel(value) }
        }
        // Checking BEFTN after the listeners are set fires selectChannel("beftn") and loads its
        // beneficiaries right away.
        f.findViewById<RadioButton>(R.id.btn_beftn).isChecked = true
    }

    /**
     * Sets the channel's trn_type and loads its beneficiaries; own_acc lists the own accounts once
     * a source is chosen.
     */
    private fun selectChannel(value: String) {
        channel = value
        // Examples: rtgs and other_card_bill_payment give 08, npsb gives 09, own_acc gives 06, and
        // inner_bank or any other value gives 07.
        trnType = when (value) {
            "other_card_bill_payment", "beftn", "rtgs" -> "08"
            "npsb" -> "09"
            "own_acc" -> "06"
            else -> "07"
        }
        // Clearing the beneficiary keeps one chosen under the previous channel from being sent
        // with the new one.
        beneficiary = null
        // own_acc makes no beneficiary request; its destination list comes from the source spinner
        // instead.
        if (value != "own_acc") fetchBeneficiaries()
    }

    private fun fetchBeneficiaries() {
        val nv = ArrayList<Pair<String, String>>()
        nv.add(Pair("trn_type", trnType))
        // A new list for each fetch drops the previous channel's entries, and the placeholder
        // keeps index 0.
        beneficiaries = ArrayList()
        beneficiaries.add(BeneficiaryAccountInfo("", "Select", "", ""))
        val url = AppConfig.endpoints.getBaseUrl() + "beneficiary/get_beneficiary_account"
        EncryptedRequest(requireActivity(), url, nv, object : EncryptedRequest.ServiceCallback {
            override fun onStart() = ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
            override fun onComplete() = ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
            override fun onError(message: String?, title: String?) {
                alertHelper.showAlertDialog(activity, "Attention!", message ?: "", false)
            }
            override fun onResponse(data: String?) {
                try {
                    val array = JSONObject(data).getJSONArray("beneficiaries")
                    for (i in 0 until array.length()) {
                        val item = array.getJSONObject(i)
                        // Card beneficiaries belong to the card bill, account ones to the transfers.
                        val isCard = item.optString("ibftAccType") == "card"
                        // The list is split only for code 08: entries whose ibftAccType is card
                        // are kept just for other_card_bill_payment, and all others just for beftn
                        // and rtgs. For example, a card entry fetched for rtgs is skipped.
                        if (trnType == "08" && isCard != (channel == "other_card_bill_payment")) continue
                        // accountNumber, name and accountRegisterId are required; the receiver
                        // fields become empty strings when absent.
                        beneficiaries.add(BeneficiaryAccountInfo(
                            item.getString("accountNumber"), item.getString("name"), "", trnType,
                            item.getString("accountRegisterId"), item.optString("rcvrName"),
                            item.optString("rcvrRtNo"), item.optString("rcvrBrnName"),
                            item.optString("rcvrDistName"), item.optString("rcvrBankName")))
                    }
                    // The spinner is built only after the whole array has been parsed. If a
                    // required key is missing, the catch logs the exception and the spinner is
                    // left as it was.
                    setupBeneficiarySpinner(rootViews)
                } catch (e: Exception) {
                    Log.e("exception", e.message.toString())
                }
            }
        })
    }

    private fun setupBeneficiarySpinner(f: View) {
        val spinner = f.findViewById<SearchableSpinner>(R.id.spinner_beneficiary)
        spinner.adapter = AccountRegistry.buildBeneficiaryAdapter(requireActivity(), beneficiaries)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Position 0 clears the choice, and both text fields are emptied along with it.
                beneficiary = if (pos > 0) beneficiaries[pos] else null
                toAccount = beneficiary?.accountNo ?: ""
                f.findViewById<NoushadCustomEditText>(R.id.edt_to_acc).setText(toAccount)
                f.findViewById<NoushadCustomEditText>(R.id.edt_beneficiary_name).setText(beneficiary?.rcvr_name ?: "")
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /** The destination list leaves out the chosen source account. */
    private fun setupOwnToAccountSpinner(sourceAccountNo: String) {
        val spinner = rootViews.findViewById<SearchableSpinner>(R.id.spinner_own_to_acc)
        spinner.adapter = AccountRegistry.buildAccountSpinner(
            requireActivity(), false, AppState.companion.getACCOUNT_OR_PREPAID(), sourceAccountNo)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Positions index filteredAccountList; position 0, or one beyond the list, leaves
                // toAccount empty.
                val list = AccountRegistry.companion.filteredAccountList
                toAccount = if (pos > 0 && pos < list.size) list[pos].accountNo else ""
                rootViews.findViewById<NoushadCustomEditText>(R.id.edt_to_acc).setText(toAccount)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun openAddBeneficiary() {
        AppState.setHomeMenuId(R.id.beneficiary_menu)
        // beftn and rtgs both map to other_bank, which is one of the kinds BeneficiaryFragment
        // lists; npsb and other_card_bill_payment pass through unchanged.
        val type = if (channel == "beftn" || channel == "rtgs") "other_bank" else channel
        // The same type is stored under comeFrom and passed as beneficiary_type.
        storePreferenceClass.putString("comeFrom", type)
        startActivity(Intent(requireContext(), BeneficiaryHomeActivity::class.java).putExtra("beneficiary_type", type))
    }

    // ---------- source account ----------

    private fun setupFromAccountSpinner(f: View) {
        val spinner = f.findViewById<SearchableSpinner>(R.id.spinner_from_acc)
        spinner.adapter = AccountRegistry.buildAccountSpinner(requireActivity(), true, AppState.allFilter, "")
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Position 0 is the leading entry and changes nothing.
                if (pos == 0) return
                // The spinner position indexes AccountRegistry.tempAccountList directly.
                val account: UserAccountInfo = AccountRegistry.tempAccountList[pos]
                accountId = account.accId
                accountType = account.accountType
                // For cards the registry keeps the holder's name in accountNo and the number in
                // cardAndAccountNumber.
                accountNumber = if (accountType == "account_number") account.accountNo else account.cardAndAccountNumber
                accountName = account.accName
                val callback = object : BalanceCallback {
                    override fun onChargeInfoReceived(fee: ChargeFeeModel) { txnCharges = fee }
                    override fun onBalanceReceived(taka: String?, usd: String?) {
                        balance = taka ?: ""
                        requireView().findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text =
                            if (taka.isNullOrEmpty()) "N/A" else AppState.currencyPrefix + AppHelper.formatAmount(taka)
                    }
                }
                // NPSB balances are requested under the module name ibft; other channels use their
                // own name, such as beftn.
                val module = if (channel == "npsb") "ibft" else channel
                // account_number selects the account balance call; every other type goes through
                // the card call.
                if (accountType == "account_number") AppHelper.fetchAccountBalance(requireContext(), module, accountId, accountType, accountNumber, callback)
                else AppHelper.fetchCardBalance(requireContext(), module, accountId, accountType, accountNumber, callback)
                // Each new source rebuilds the destination list without that source, so the
                // destination is picked from a list that excludes it.
                if (transferType == "own_acc") setupOwnToAccountSpinner(accountNumber)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    // ---------- OTP channel ----------

    private fun updateOtpMessage() {
        rootViews.findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text = otpSentToMessage(requireContext(), otpChannel)
    }

    // ---------- validation, confirmation, OTP ----------

    private fun validateForm(f: View): Boolean {
        val mandatory = Localizer.localize("Mandatory fields are required", requireContext())
        // Position 0, or no selection at all, stops the submit here.
        if (f.findViewById<SearchableSpinner>(R.id.spinner_from_acc).selectedItemPosition <= 0) {
            Toast.makeText(requireContext(), mandatory, Toast.LENGTH_SHORT).show()
            return false
        }
        // own_acc needs a destination number; every other type needs a chosen beneficiary instead.
        if (transferType == "own_acc" && toAccount.isEmpty()) {
            Toast.makeText(requireContext(), mandatory, Toast.LENGTH_SHORT).show()
            return false
        }
        if (transferType != "own_acc" && beneficiary == null) {
            Toast.makeText(requireContext(), Localizer.localize("Beneficiary fields are required", requireContext()), Toast.LENGTH_SHORT).show()
            return false
        }
        // The shared amount and narration checks run last.
        return amountAndNarrationValid(f, amount)
    }

    private fun showConfirmation(f: View) {
        confirmList.clear()
        // Accounts show the account name and number; cards show the first session user's name and
        // the card number.
        if (accountType == "account_number") {
            confirmList.add(LabelValuePair(Localizer.localize("Account Name", requireContext()), accountName))
            confirmList.add(LabelValuePair(Localizer.localize("Source Account", requireContext()), accountNumber))
        } else {
            confirmList.add(LabelValuePair(Localizer.localize("Cardholder's Name", requireContext()), UserSession.generalInfoList[0].userName))
            confirmList.add(LabelValuePair(Localizer.localize("Source Card", requireContext()), accountNumber))
        }
        beneficiary?.let {
            confirmList.add(LabelValuePair(Localizer.localize("Beneficiary Name", requireContext()), it.rcvr_name))
            // The bank name row is added only when the beneficiary has one.
            if (it.rcvr_bank_name.isNotEmpty()) confirmList.add(LabelValuePair(Localizer.localize("Bank Name", requireContext()), it.rcvr_bank_name))
        }
        confirmList.add(LabelValuePair(Localizer.localize("Destination Account", requireContext()), toAccount))
        // Example: a balance of 3000 and a total of 500 give remainingBalance "2500.0"; the
        // summary rows follow the destination row.
        TransferSummary.buildSummary(balance, amount.toDouble(), txnCharges,
            { remainingBalance = (balance.toDouble() - it.toDouble()).toString() },
            { confirmList.addAll(it) })
        ReceiptDialogs.showConfirmationDialog(requireContext(), confirmList, AppState.ownAccountLabel, this)
    }

    /** The transfer's own request, sent with the OTP request as "url" and "data" (as the donation screen does). */
    private fun transferParams(narration: String): ArrayList<Pair<String, String>> {
        // from_account carries the account id, not the account number.
        val data = JSONObject()
        data.put("to_account", toAccount)
        data.put("from_account", accountId)
        data.put("trn_type", trnType)
        data.put("amount", amount)
        data.put("narration", narration)
        val b = beneficiary
        // own_acc, inner_bank and any other channel not listed go to inter_bank_transfer.
        val url = when (channel) {
            "npsb" -> "fund_transfer/ibft_transfer"
            "rtgs" -> "fund_transfer/rtgs_fund_transfer"
            "beftn", "other_card_bill_payment" -> "fund_transfer/beftn"
            else -> "fund_transfer/inter_bank_transfer"
        }
        // NPSB replaces trn_type 09 with "ibft" and also sends the destination as account_number.
        if (channel == "npsb") {
            data.put("trn_type", "ibft")
            data.put("account_number", toAccount)
            data.put("account_type", accountType)
        }
        if (b != null) data.put("accountRegisterId", b.accountRegisterId)
        // The receiver's details are sent only for beftn, rtgs and card bills, and only with a
        // beneficiary chosen.
        if (b != null && (channel == "beftn" || channel == "rtgs" || channel == "other_card_bill_payment")) {
            data.put("account_type", accountType)
            data.put("type", accountType)
            data.put("rcvr_name", b.rcvr_name)
            data.put("rcvr_rt_no", b.rcvr_rt_no)
            data.put("rcvr_brn_name", b.rcvr_brn_name)
            data.put("rcvr_dist_name", b.rcvr_dist_name)
            data.put("rcvr_bank_name", b.rcvr_bank_name)
            data.put("rcvr_address", b.rcvr_rt_no)
        }
        // Only two pairs come back, the endpoint path and the JSON string, and requestOtp sends
        // them with its own fields.
        return arrayListOf(Pair("url", url), Pair("data", data.toString()))
    }

    private fun requestOtp() {
        val narration = requireView().findViewById<NoushadCustomEditText>(R.id.edt_transfer_info).text.toString()
        val otherBank = channel == "beftn" || channel == "rtgs" || channel == "npsb" || channel == "other_card_bill_payment"
        // Every other-bank channel asks for an ob_fund_transfer OTP with req_type_code 01; own_acc
        // and inner_bank ask for ea_fund_transfer.
        val otpType = if (otherBank) "ob_fund_transfer" else "ea_fund_transfer"
        val nv = ArrayList<Pair<String, String>>(20)
        nv.add(Pair("otpType", otpType))
        if (otherBank) nv.add(Pair("req_type_code", "01"))
        nv.add(Pair("otp_channel", otpChannel))
        nv.add(Pair("account_type", accountType))
        nv.add(Pair("account_number", accountNumber))
        nv.add(Pair("acc_id", accountId))
        // The transfer's url and data ride along with the OTP request.
        nv.addAll(transferParams(narration))
        val url = AppConfig.endpoints.getBaseUrl() + "skyotp/generate"
        EncryptedRequest(requireContext(), url, nv, object : EncryptedRequest.ServiceCallback {
            override fun onStart() = ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
            override fun onComplete() = ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
            override fun onError(message: String?, title: String?) {
                alertHelper.showAlertDialog(context, "Attention!", message ?: "", false)
            }
            override fun onResponse(data: String?) {
                val i = Intent(requireContext(), FundTransferOtpActivity::class.java)
                i.putParcelableArrayListExtra("confirmArray", confirmList)
                i.putExtra("extra_intent", false)
                i.putExtra("otpChannel", otpChannel)
                // The reply must be a JSON object holding otp_id, or the JSONObject call throws
                // here.
                i.putExtra("otp_id", JSONObject(data).getString("otp_id"))
                i.putExtra("otpType", otpType)
                i.putExtra("trn_type", trnType)
                // The OTP screen receives the channel, such as npsb, rather than the argument
                // other_bank.
                i.putExtra("transfer_type", channel)
                // from_account is the account id again, while accNo is the account or card number.
                i.putExtra("from_account", accountId)
                i.putExtra("to_account", toAccount)
                i.putExtra("accNo", accountNumber)
                i.putExtra("amount", amount)
                i.putExtra("naration", narration)
                i.putExtra("account_type", accountType)
                // Beneficiary extras are added only when a beneficiary is chosen, so own_acc sends
                // none.
                beneficiary?.let {
                    i.putExtra("accountRegisterId", it.accountRegisterId)
                    i.putExtra("rcvr_name", it.rcvr_name)
                    i.putExtra("rcvr_rt_no", it.rcvr_rt_no)
                    i.putExtra("rcvr_brn_name", it.rcvr_brn_name)
                    i.putExtra("rcvr_dist_name", it.rcvr_dist_name)
                    i.putExtra("rcvr_bank_name", it.rcvr_bank_name)
                    i.putExtra("rcvr_address", it.rcvr_rt_no)
                }
                startActivity(i)
            }
        })
    }
}

/** The OTP part's sms/e-mail choice (here and in CashByCodeFragment): a pick unchecks the other and hands on its channel. */
internal fun setupOtpRadios(f: View, onPick: (String) -> Unit) {
    f.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email).setOnClickListener {
        // Unchecking the other button by hand leaves only one checked; onPick receives "email" or
        // "sms".
        f.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms).isChecked = false
        onPick("email")
    }
    f.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms).setOnClickListener {
        f.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email).isChecked = false
        onPick("sms")
    }
}

/** The amount and narration checks of the transfer form (here and in CashByCodeFragment); a failing field shows why. */
internal fun amountAndNarrationValid(f: View, amount: String): Boolean {
    val amountField = f.findViewById<NoushadCustomEditText>(R.id.edt_transfer_amount)
    // An empty amount fails first, with the blank-field error.
    if (amount.isEmpty()) {
        amountField.error = Localizer.localize("Field cannot be left blank.", f.context)
        return false
    }
    // Text that does not parse counts as 0.0, so "abc", "0" and "-5" all get the greater-than-zero
    // error.
    if ((amount.toDoubleOrNull() ?: 0.0) <= 0.0) {
        amountField.error = Localizer.localize("Amount should be greater than zero.", f.context)
        return false
    }
    val narration = f.findViewById<NoushadCustomEditText>(R.id.edt_transfer_info)
    // The narration is not trimmed, so a field holding only spaces passes.
    if (narration.text.toString().isEmpty()) {
        narration.error = Localizer.localize("Narration is required!", f.context)
        return false
    }
    // Only the first failing field gets an error, because the fields after it are not checked.
    return true
}

/** "OTP will be sent to" the user's masked mobile number or e-mail, by channel. */
internal fun otpSentToMessage(context: Context, otpChannel: String): String {
    // Uses the session's first general-info entry.
    val info = UserSession.generalInfoList[0]
    val hint = if (otpChannel == "sms") {
        // Example: +8801712345678 becomes 01712345678 and shows as 017******78. The two cuts need
        // at least nine characters after +88 is removed.
        val mobile = info.userMobileNo.replace("+88", "")
        "${mobile.substring(0, 3)}******${mobile.substring(9, mobile.length)}"
    } else {
        val parts = info.userEmail.split("@")
        "${parts[0].take(4)}******${parts[0].takeLast(1)}@${parts[1]}"
    }
    return Localizer.localize("OTP will be sent to", context) + " " + hint
}
