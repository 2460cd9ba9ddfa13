/*
 * Collects a source card, a beneficiary mobile number, an amount and a narration, then asks for an
 * OTP for a cash-by-code transfer. Choosing a card starts a balance and charge fetch whose
 * callbacks fill balance and txnCharges. Submitting validates the form, requires a positive
 * balance and shows a confirmation dialog built with TransferSummary. The dialog's answer arrives
 * in onResult, which requests the OTP only when remainingBalance is not negative. The OTP reply
 * opens FundTransferOtpActivity with the card, amount, phone and confirmation rows as extras.
 */
package app.fundtransfer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.account.AppHelper
import app.account.DialogHelper
import app.common.AppConfig
import app.core.AccountRegistry
import app.core.AccountTypes as AppState
import app.core.ReceiptDialogs
import app.core.TransferSummary
import app.core.UserSession
import app.http.EncryptedRequest
import app.listener.BalanceCallback
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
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
 * Cash by Code: sends an amount from one of the user's cards to a mobile number; the OTP screen
 * posts fund_transfer/cash_by_code_transfer and shows the secret cash code it returns.
 */
class CashByCodeFragment : Fragment(), ReceiptDialogs.OtpCallback {

    /**
     * Assigned in onCreateView before updateOtpMessage first runs; that method finds its text view
     * through this field.
     */
    lateinit var rootViews: View
    /**
     * Set only by the card's charge callback. showConfirmation reads it, so if no charges have
     * arrived yet, Kotlin throws UninitializedPropertyAccessException there.
     */
    private lateinit var txnCharges: ChargeFeeModel
    /**
     * Holds "sms" or "email", switched by the OTP radios; it is sent as otp_channel and passed on
     * to the OTP screen.
     */
    var otpChannel = "sms"
    /**
     * Cleared and refilled on every confirmation, then handed to the OTP screen as confirmArray.
     */
    val confirmList = ArrayList<LabelValuePair>()
    var cardType = ""
    var cardNumber = ""
    var accId = ""
    /**
     * Taka balance text from the last balance callback, or "" when none came back.
     */
    var balance = ""
    var remainingBalance = ""
    /**
     * Read from the amount field on each submit, before validation runs.
     */
    var amount = ""
    val alertHelper = DialogHelper()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootViews = inflater.inflate(R.layout.fragment_cash_by_code, container, false)
        val host = requireActivity() as FundTransferMenuActivity
        host.setTitle(AppState.ownAccountLabel)
        host.findViewById<ImageView>(R.id.imv_notification).visibility = View.GONE
        setupCardSpinner(rootViews)
        setupOtpRadios(rootViews) { otpChannel = it; updateOtpMessage() }
        updateOtpMessage()
        rootViews.findViewById<NoushadCustomAppCompactButton>(R.id.btn_submit).setOnClickListener {
            amount = rootViews.findViewById<NoushadCustomEditText>(R.id.edt_transfer_amount).text.toString().trim()
            if (validateForm(rootViews)) {
                // A missing or unreadable balance, such as "" after an empty reply, counts as 0.0
                // and only shows the balance toast.
                if ((balance.toDoubleOrNull() ?: 0.0) > 0) showConfirmation(rootViews)
                else Toast.makeText(context, Localizer.localize("Please check your balance", requireContext()), Toast.LENGTH_LONG).show()
            }
        }
        return rootViews
    }

    override fun onResult(result: String) {
        // Example: a balance of 5000 and a summary total of 5020 give -20.0, so the low-balance
        // toast shows and no OTP is requested.
        if (remainingBalance.toDouble() >= 0.0) requestOtp()
        else Toast.makeText(requireContext(), Localizer.localize("Your Current Balance is Low", requireContext()), Toast.LENGTH_LONG).show()
    }

    private fun setupCardSpinner(f: View) {
        val spinner = f.findViewById<SearchableSpinner>(R.id.spinner_from_acc)
        spinner.adapter = AccountRegistry.buildAccountSpinner(requireActivity(), true, AppState.companion.getANY_CARD(), "")
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Position 0 is the spinner's leading entry; choosing it returns early and keeps
                // the previous card's values.
                if (pos == 0) return
                // The spinner position indexes AccountRegistry.tempAccountList directly, so that
                // list has to match the adapter just built.
                val card = AccountRegistry.tempAccountList[pos]
                // The registry keeps a card's number in cardAndAccountNumber (accountNo holds the
                // holder's name).
                cardNumber = card.cardAndAccountNumber
                cardType = card.accountType
                accId = card.accId
                // The request runs asynchronously; until its callbacks arrive, balance and
                // txnCharges still hold the previous card's values, or nothing.
                AppHelper.fetchCardBalance(requireContext(), "cash_by_code", accId, cardType, cardNumber, object : BalanceCallback {
                    override fun onChargeInfoReceived(fee: ChargeFeeModel) { txnCharges = fee }
                    override fun onBalanceReceived(taka: String?, usd: String?) {
                        balance = taka ?: ""
                        // If the reply arrives after the view is gone, only balance is updated.
                        val v = this@CashByCodeFragment.view ?: return
                        v.findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text =
                            if (taka.isNullOrEmpty()) "N/A" else AppState.currencyPrefix + AppHelper.formatAmount(taka)
                    }
                })
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun updateOtpMessage() {
        rootViews.findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text = otpSentToMessage(requireContext(), otpChannel)
    }

    private fun validateForm(f: View): Boolean {
        // Position 0 and -1 (nothing selected) both fail this check.
        if (f.findViewById<SearchableSpinner>(R.id.spinner_from_acc).selectedItemPosition <= 0) {
            Toast.makeText(requireContext(), Localizer.localize("Mandatory fields are required", requireContext()), Toast.LENGTH_SHORT).show()
            return false
        }
        val phone = f.findViewById<NoushadCustomEditText>(R.id.edt_beneficiary_mbl)
        // Only the length is checked: exactly 11 characters after trimming, such as 01712345678.
        if (phone.text.toString().trim().length != 11) {
            phone.error = Localizer.localize("Enter valid number", requireContext())
            return false
        }
        return amountAndNarrationValid(f, amount)
    }

    private fun showConfirmation(f: View) {
        confirmList.clear()
        confirmList.add(LabelValuePair(Localizer.localize("Cardholder's Name", requireContext()), UserSession.generalInfoList[0].userName))
        confirmList.add(LabelValuePair(Localizer.localize("Source Card", requireContext()), AppHelper.maskAccount(cardNumber)))
        confirmList.add(LabelValuePair(Localizer.localize("Beneficiary Mobile", requireContext()),
            f.findViewById<NoushadCustomEditText>(R.id.edt_beneficiary_mbl).text.toString().trim()))
        // The first lambda receives the total that is subtracted from the balance; for example, a
        // balance of 5000 and a total of 1010 give remainingBalance "3990.0". The second lambda
        // appends the summary rows after the three fixed ones.
        TransferSummary.buildSummary(balance, amount.toDouble(), txnCharges,
            { remainingBalance = (balance.toDouble() - it.toDouble()).toString() },
            { confirmList.addAll(it) })
        // Passing this makes onResult the dialog's callback.
        ReceiptDialogs.showConfirmationDialog(requireContext(), confirmList, AppState.ownAccountLabel, this)
    }

    private fun requestOtp() {
        val phone = requireView().findViewById<NoushadCustomEditText>(R.id.edt_beneficiary_mbl).text.toString().trim()
        val narration = requireView().findViewById<NoushadCustomEditText>(R.id.edt_transfer_info).text.toString()
        // 20 is only the list's starting capacity.
        val nv = ArrayList<Pair<String, String>>(20)
        nv.add(Pair("otpType", "ea_fund_transfer"))
        nv.add(Pair("otp_channel", otpChannel))
        nv.add(Pair("card_type", cardType))
        // The card type is sent as both card_type and account_type, and account_number carries the
        // card number.
        nv.add(Pair("account_type", cardType))
        nv.add(Pair("account_number", cardNumber))
        nv.add(Pair("acc_id", accId))
        // The transfer details travel as one JSON string under the data key.
        val data = JSONObject()
        data.put("card_type", cardType)
        data.put("amount", amount)
        data.put("beneficiary_phone", phone)
        nv.add(Pair("data", data.toString()))
        EncryptedRequest(requireContext(), AppConfig.endpoints.getBaseUrl() + "skyotp/generate", nv, object : EncryptedRequest.ServiceCallback {
            override fun onStart() = ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
            // toggleProcessingDialog gets false when the request starts and true when it ends.
            override fun onComplete() = ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
            override fun onError(message: String?, title: String?) {
                alertHelper.showAlertDialog(context, "Attention!", message ?: "", false)
            }
            override fun onResponse(data: String?) {
                val i = Intent(requireContext(), FundTransferOtpActivity::class.java)
                i.putParcelableArrayListExtra("confirmArray", confirmList)
                i.putExtra("extra_intent", false)
                i.putExtra("otpChannel", otpChannel)
                // The reply must be a JSON object with an otp_id string; otherwise the JSONObject
                // call throws here.
                i.putExtra("otp_id", JSONObject(data).getString("otp_id"))
                i.putExtra("otpType", "ea_fund_transfer")
                // transfer_type here is the cash-by-code label, not a channel code like the one
                // the other transfer screen sends.
                i.putExtra("transfer_type", AppState.cashByCodeLabel)
                i.putExtra("accId", accId)
                i.putExtra("accNo", cardNumber)
                i.putExtra("card_type", cardType)
                // accNo and cardNo both carry the card number.
                i.putExtra("cardNo", cardNumber)
                i.putExtra("amount", amount)
                i.putExtra("naration", narration)
                i.putExtra("beneficiary_phone", phone)
                startActivity(i)
            }
        })
    }
}
