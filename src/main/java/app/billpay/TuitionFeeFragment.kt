/*
 * Runs a tuition fee payment in one of three variants, chosen by the "transfer_type" argument: a
 * slip-number variant, a semester variant where the user types student details, year and amount,
 * and a student-ID variant with a payment-type spinner. Picking a source account fills the account
 * fields and starts a balance fetch, which stores both the balance and the transaction charges. On
 * submit the typed values are read and validated, and the balance must be above zero. The info
 * endpoint is then called; it returns a payment ID and, for two variants, server values.
 * loadConfirmData builds confirmList and shows a confirmation dialog with this fragment as its
 * callback, and onResult checks the balance after charges before asking for an OTP and starting
 * the OTP activity with everything gathered. A balance fetch has to finish before submit, because
 * both balance and txnCharges come only from it.
 */
package app.billpay

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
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
import app.http.EncryptedRequest
import app.net.NetworkHelper
import app.res.ResourceIds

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

import java.util.Calendar

/**
 * TuitionFeeFragment
 *
 * Pay tuition fees — supports three sub-types:
 *   • brac_payment       (slip number)
 *   • prime_asia_payment (semester, student ID, student name, year and amount)
 *   • buet_payment       (student ID and payment type)
 *
 * The transferType is read from the fragment arguments.
 * Which extra fields are shown/hidden is driven by transferType.
 */
class TuitionFeeFragment : Fragment(), ReceiptDialogs.OtpCallback {

    // ── Views and helpers ──────────────────────────────────────────────────
    lateinit var rootView: View
    /**
     * Created in readArguments and checked at the start of every submit click, so readArguments
     * must run before any click.
     */
    lateinit var internetDetector: NetworkHelper
    /**
     * Set only by onChargeInfoReceived in the two balance fetches. loadConfirmData reads it, so
     * reaching confirmation before any balance fetch has delivered charges throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var txnCharges: ChargeFeeModel

    // ── Data ───────────────────────────────────────────────────────────────
    private val beneficiaries = ArrayList<BeneficiaryAccountInfo>()
    /**
     * Rows for the confirmation dialog: source rows, then variant rows, then summary rows. The
     * same list is passed as a parcelable extra to the OTP activity, so its contents at OTP time
     * are whatever loadConfirmData last built.
     */
    var confirmList = ArrayList<LabelValuePair>()

    // ── Source account state ───────────────────────────────────────────────
    var sourceCard  = ""
    var accountTypeCode = ""
    /**
     * ID of the selected source account. It is sent as "from_account" to the info endpoint, as
     * "acc_id" and "from_account" for the OTP, and passed to both balance fetches.
     */
    var accId       = ""
    /**
     * Holds the plain account number for bank accounts. For cards it is replaced after selection
     * by cardAndAccountNumber, while the original number moves to sourceCard.
     */
    var accountNo   = ""
    /**
     * The value "account_number" selects the bank-account path for balance fetching and for the
     * confirmation rows; any other value is treated as a card.
     */
    var accountType = ""
    var accName     = ""
    /**
     * Raw balance string from the last successful balance callback; empty until then.
     * validateAndPay and loadConfirmData parse it as a number.
     */
    var balance     = ""
    /**
     * Set from the amount field on every submit click. For the slip and student-ID variants,
     * loadConfirmData overwrites it with the server's amountToBePaid; the semester variant keeps
     * the typed text. The final value goes to the OTP activity as "amount".
     */
    var amount      = ""   // user-entered or fetched
    /**
     * Captured on submit from the student ID field and later passed to the OTP activity as
     * "to_account".
     */
    var studentIdInput = ""

    // ── OTP and payment state ──────────────────────────────────────────────
    var otpChannel  = "sms"
    /**
     * Taken from DATA.payment_id in the info response and forwarded to the OTP activity.
     */
    var paymentId   = ""
    /**
     * Filled only for the slip variant, from the info response, and shown as the Student ID
     * confirmation row.
     */
    var studentId   = ""

    // ── Beneficiary / fetch metadata ───────────────────────────────────────
    var studentName    = ""
    /**
     * Server-supplied amount for the slip and student-ID variants; it replaces amount before the
     * summary is built.
     */
    var amountToBePaid = ""
    var paymentType    = ""   // "df" shows the amount field
    /**
     * Set by the year spinner listener to the chosen entry's text, which can be the "Select Year"
     * placeholder at position 0. Validation rejects that position while the year row is visible.
     */
    var year           = ""

    /**
     * Set inside loadConfirmData as balance minus the value handed to the first buildSummary
     * callback, then tested in onResult. It stays empty until a confirmation has been built.
     */
    var balanceAfterCharges = ""

    /**
     * Read from the arguments in readArguments. Every branch in configureFields, the submit click,
     * fetchPaymentInfo and loadConfirmData switches on this value.
     */
    private lateinit var transferType: String

    /**
     * Shared dialog helper for the no-internet message and for the error alerts from both
     * requests.
     */
    val alertDialog = DialogHelper()

    private var primeAsiaExtra = ""
    private var extraField     = ""
    private var extraNote      = ""

    // ─────────────────────────────────────────────────────────────────────
    //  Lifecycle
    // ─────────────────────────────────────────────────────────────────────

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The order matters here: readArguments sets transferType and internetDetector, and
        // configureFields reads transferType and fills the account spinner adapter. The listeners
        // are attached after that. updateOtpMessage shows the default SMS target at the end.
        rootView = inflater.inflate(R.layout.fragment_tuition_fee, container, false)
        // This call must come before configureFields, because configureFields switches on
        // transferType, which is lateinit.
        readArguments()
        configureFields()
        setupSubmitButton(rootView)
        setupAccountSpinner(rootView)
        setupOtpRadios()
        updateOtpMessage()
        return rootView
    }

    override fun onDestroyView() { super.onDestroyView() }

    // ─────────────────────────────────────────────────────────────────────
    //  Init helpers
    // ─────────────────────────────────────────────────────────────────────

    private fun readArguments() {
        // With no arguments bundle at all, transferType is never assigned and configureFields
        // throws. A bundle that lacks the key gives an empty string, which falls to the else
        // branch of configureFields.
        arguments?.let {
            transferType = it.getString("transfer_type", "")
            openMenu(AppState.ownAccountLabel)
        }
        internetDetector = NetworkHelper(requireContext())
    }

    /**
     * Casts the host activity, so this fragment can only be shown inside FundTransferMenuActivity;
     * any other host throws ClassCastException.
     */
    private fun openMenu(title: String?) {
        (requireActivity() as FundTransferMenuActivity).setToolbarTitle(title)
    }

    // ── Fields visibility per transfer type ────────────────────────────────

    private fun configureFields() {
        // Each branch shows or hides inputs in the shared layout for one variant. Only a
        // recognised type goes on to set the account spinner adapter below; any other value
        // returns first.
        when (transferType) {
            "brac_payment" -> {
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_year_lbl).visibility = View.GONE
                rootView.findViewById<LinearLayout>(ResourceIds.spinner_year_layout).visibility = View.GONE
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).hint = Localizer.localize("As Per Slip Number", requireContext())
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).visibility = View.GONE
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_transfer_amount_lbl).visibility = View.GONE
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.text_rules).text = Localizer.localize("brac_hints", requireContext())
            }

            "prime_asia_payment" -> {
                // The semester variant reuses the slip field for the semester, so fetchPaymentInfo
                // later sends that field's text as "semester". The input type below is switched to
                // plain text for this reason.
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_slip_lbl).text = Localizer.localize("Semester", requireContext())
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_slip_number).hint = Localizer.localize("Enter Semester", requireContext())
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_student_id_lbl).visibility = View.VISIBLE
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_id).visibility = View.VISIBLE
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_student_name_lbl).visibility = View.VISIBLE
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_name).visibility = View.VISIBLE
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_student_name_lbl).visibility = View.VISIBLE
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_name).visibility = View.VISIBLE
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_year_lbl).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(ResourceIds.spinner_year_layout).visibility = View.VISIBLE
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_slip_number).inputType = InputType.TYPE_CLASS_TEXT
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.text_rules).text = Localizer.localize("prime_asia_hints", requireContext())
                // The year spinner is only set up for this variant. Its visible layout is what
                // makes validatePrimeAsiaFields demand a year.
                setupYearSpinner()
                rootView.findViewById<LinearLayout>(ResourceIds.extara_value_prime_university).visibility = View.VISIBLE
            }

            "buet_payment" -> {
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_student_id_lbl).visibility = View.VISIBLE
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_id).visibility = View.VISIBLE
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_slip_lbl).visibility = View.GONE
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_slip_number).visibility = View.GONE
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_transfer_amount_lbl).visibility = View.GONE
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).visibility = View.GONE
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_payment_type_lbl).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(ResourceIds.paymet_type_spinner_layout).visibility = View.VISIBLE
                rootView.findViewById<ConstraintLayout>(ResourceIds.txv_min_amnt_lbl).visibility = View.GONE
                // Fills the payment-type spinner. Its listener then decides whether the amount
                // field, hidden just above, is shown again.
                setupPaymentTypeSpinner()
            }

            else -> return
        }
        // The position chosen in this adapter is later used as an index into
        // AccountRegistry.tempAccountList, and position 0 is treated as "nothing chosen" both in
        // the listener and in every validator.
        rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_from_acc).adapter =
            AccountRegistry.buildAccountSpinner(requireActivity(), true, AppState.accountNumberType, "")
    }

    // ── Year spinner (prime_asia_payment) ──────────────────────────────────

    private fun setupYearSpinner() {
        // The spinner holds a placeholder followed by seven years, from next year back to five
        // years ago. For current year Y the list is: placeholder, Y+1, Y, Y-1, Y-2, Y-3, Y-4, Y-5.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val items = arrayOf(
            "Select Year",
            (currentYear + 1).toString(), currentYear.toString(),
            (currentYear - 1).toString(), (currentYear - 2).toString(),
            (currentYear - 3).toString(), (currentYear - 4).toString(),
            (currentYear - 5).toString(),
        )
        rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_year).adapter =
            ArrayAdapter(requireContext(), R.layout.custom_spinner, items)

        rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_year)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                // This stores the display text itself, so year is sent to the server exactly as
                // shown in the list.
                year = items[pos]
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
    }

    // ── Account spinner ────────────────────────────────────────────────────

    private fun setupAccountSpinner(root: View) {
        root.findViewById<SearchableSpinner>(ResourceIds.spinner_from_acc)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                // Position 0 is the placeholder, so the account fields keep their previous values
                // and no balance fetch starts.
                if (pos == 0) return
                // This assumes tempAccountList lines up position for position with the adapter
                // built in configureFields; the cast throws if the entry is not a UserAccountInfo.
                val acc = AccountRegistry.tempAccountList[pos] as UserAccountInfo
                accountNo            = acc.accountNo
                accountTypeCode      = acc.accountTypeCode
                accId                = acc.accId
                accountType          = acc.accountType
                accName              = acc.accName
                // The call order in the card branch matters: fetchBalanceCard runs while accountNo
                // still holds acc.accountNo, and only afterwards is accountNo replaced by
                // cardAndAccountNumber. sourceCard keeps the plain card number for the
                // confirmation rows.
                if (accountType == "account_number") {
                    fetchBalanceAccount()
                } else {
                    fetchBalanceCard()
                    sourceCard = acc.accountNo
                    accountNo  = acc.cardAndAccountNumber
                }
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
    }

    // ── OTP radios ─────────────────────────────────────────────────────────

    private fun setupOtpRadios() {
        // Each button unchecks the other one by hand and sets otpChannel, which is the value sent
        // as "otp_channel" in sendOtpRequest. Both buttons then refresh the masked destination
        // text.
        rootView.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_email).setOnClickListener {
            otpChannel = "email"
            rootView.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_sms).isChecked = false
            updateOtpMessage()
        }
        rootView.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_sms).setOnClickListener {
            otpChannel = "sms"
            rootView.findViewById<NoushadCustomAppCompactRadioButton>(ResourceIds.btn_otp_email).isChecked = false
            updateOtpMessage()
        }
    }

    /**
     * Builds a masked preview of where the OTP will go, using the first entry of
     * UserSession.generalInfoList, which must exist.
     */
    private fun updateOtpMessage() {
        val text = if (otpChannel == "sms") {
            // After "+88" is removed, the first three and the last characters from index 9 onward
            // are kept. For example, +8801712345678 becomes 01712345678, which is shown as
            // 017******678. A number shorter than 9 characters makes substring throw.
            val raw = (UserSession.generalInfoList[0] as UserGeneralInfo).userMobileNo.replace("+88", "")
            "${raw.substring(0, 3)}******${raw.substring(9, raw.length)}"
        } else {
            // Keeps the first four and the last character of the part before "@", then the domain.
            // The address must contain "@", or parts[1] throws.
            val parts = (UserSession.generalInfoList[0] as UserGeneralInfo).userEmail.split("@")
            "${parts[0].take(4)}******${parts[0].takeLast(1)}@${parts[1]}"
        }
        rootView.findViewById<NoushadCustomTextView>(ResourceIds.otp_selection_message).text =
            "${Localizer.localize("OTP will be sent to", requireContext())} $text"
    }

    // ── Payment type spinner (buet_payment) ────────────────────────────────

    private fun setupPaymentTypeSpinner() {
        // Display names come from the values of AppState.accountPairs, so a spinner position maps
        // straight back to the same entry's title in the listener.
        val names = AppState.accountPairs.map { it.value }
        val adapter = ArrayAdapter(requireContext(), R.layout.custom_spinner, names)
        adapter.setDropDownViewResource(R.layout.custom_spinner)
        rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_payment_type).adapter = adapter
        rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_payment_type)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                // Title "df", in any letter case, shows the amount row. Any other title hides it,
                // and validateBuetFields then skips the amount check. The title must not be null
                // because of the !! operator.
                paymentType = AppState.accountPairs[pos].title!!
                val vis = if (paymentType.equals("df", ignoreCase = true)) View.VISIBLE else View.GONE
                rootView.findViewById<NoushadCustomTextView>(ResourceIds.txtv_transfer_amount_lbl).visibility = vis
                rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).visibility = vis
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Submit
    // ─────────────────────────────────────────────────────────────────────

    private fun setupSubmitButton(root: View) {
        root.findViewById<NoushadCustomAppCompactButton>(ResourceIds.btn_submit).setOnClickListener {
            // Without a network, the click only shows a dialog; nothing is read or validated.
            if (!internetDetector.isNetworkAvailable()) {
                this.run { alertDialog.showNoInternetDialog(requireContext()) }
                return@setOnClickListener
            }
            // Both inputs are read before validation because validatePrimeAsiaFields checks the
            // numeric value of amount, not the field text.
            amount = root.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).text.toString()
            studentIdInput = root.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_id).text.toString()

            val valid =
                if (transferType == "brac_payment" && validateSlipFields()) true
                else if (validatePrimeAsiaFields()) true
                else if (transferType == "buet_payment") validateBuetFields()
                else return@setOnClickListener

            // A passing variant check still has to pass the balance check in validateAndPay before
            // any request is sent.
            if (valid) validateAndPay()
        }
    }

    /**
     * Used for the slip variant. It requires a chosen source account and a non-empty slip number,
     * and it reports the first failure only, as a toast or as a field error.
     */
    private fun validateSlipFields(): Boolean {
        if (rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_from_acc).selectedItemPosition == 0) {
            Toast.makeText(requireContext(), "Mandatory fields are required", Toast.LENGTH_SHORT).show()
            return false
        }
        if (rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_slip_number).text.toString().isEmpty()) {
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_slip_number).error =
                Localizer.localize("Field cannot be left blank.", requireContext())
            return false
        }
        return true
    }

    /**
     * Used for the student-ID variant. It requires an account and a student ID; an amount is
     * required only while the amount field is visible, which means payment type "df".
     */
    private fun validateBuetFields(): Boolean {
        if (rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_from_acc).selectedItemPosition == 0) {
            Toast.makeText(requireContext(), "Mandatory fields are required", Toast.LENGTH_SHORT).show()
            return false
        }
        if (rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_id).text.toString().isEmpty()) {
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_id).error =
                Localizer.localize("Field cannot be left blank.", requireContext())
            return false
        }
        // Visibility is the condition here, so a "df" amount is required, while other payment
        // types let the server supply the amount.
        if (rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).visibility == View.VISIBLE &&
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).text!!.isEmpty()
        ) {
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).error =
                Localizer.localize("Field cannot be left blank.", requireContext())
            return false
        }
        return true
    }

    /**
     * Runs the checks in order: account, year while its row is visible, semester text, student ID,
     * amount text, then an amount above zero. The first failure stops the rest and shows one
     * message.
     */
    private fun validatePrimeAsiaFields(): Boolean {
        if (rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_from_acc).selectedItemPosition == 0) {
            Toast.makeText(requireContext(), "Mandatory fields are required", Toast.LENGTH_SHORT).show()
            return false
        }
        // The year check depends on visibility because only configureFields for the semester
        // variant shows the year row.
        if (rootView.findViewById<LinearLayout>(ResourceIds.spinner_year_layout).visibility == View.VISIBLE &&
            rootView.findViewById<SearchableSpinner>(ResourceIds.spinner_year).selectedItemPosition == 0
        ) {
            Toast.makeText(requireContext(), "Mandatory fields are required", Toast.LENGTH_SHORT).show()
            return false
        }
        if (rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_slip_number).text.toString().isEmpty()) {
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_slip_number).error =
                Localizer.localize("Field cannot be left blank.", requireContext())
            return false
        }
        if (rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_id).text.toString().isEmpty()) {
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_id).error =
                Localizer.localize("Field cannot be left blank.", requireContext())
            return false
        }
        if (rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).text.toString().isEmpty()) {
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).error =
                Localizer.localize("Field cannot be left blank.", requireContext())
            return false
        }
        // Blank text is caught just above. Text that is not a number, such as ".", counts as zero
        // here and sets the same error.
        if ((amount.toDoubleOrNull() ?: 0.0) <= 0.0) {
            rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).error =
                Localizer.localize("Amount should be greater than zero.", requireContext())
            return false
        }
        return true
    }

    // ─────────────────────────────────────────────────────────────────────
    //  API calls
    // ─────────────────────────────────────────────────────────────────────

    private fun validateAndPay() {
        // balance holds a number once a balance fetch has completed. A balance of zero or below,
        // or none yet, stops the flow with a message.
        if ((balance.toDoubleOrNull() ?: 0.0) > 0) fetchPaymentInfo()
        else Toast.makeText(context, Localizer.localize("Please check your balance", requireContext()), Toast.LENGTH_LONG).show()
    }

    /**
     * Sends the variant's lookup to its own endpoint. The response supplies the payment ID and,
     * for two variants, the student name and amount due; confirmation then continues in
     * loadConfirmData.
     */
    private fun fetchPaymentInfo() {
        val params = ArrayList<Pair<String, String>>(20)
        // "from_account" is added first for every variant. An unrecognised transferType leaves url
        // empty.
        params.add(Pair("from_account", accId))
        val url: String
        when (transferType) {
            "brac_payment" -> {
                val slip = rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_slip_number).text.toString()
                params.add(Pair("slip_number", slip))
                url = AppConfig.ApiBaseUrl.baseUrl + "utility_bill/brac_info"
            }
            "prime_asia_payment" -> {
                params.add(Pair("semester", rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_slip_number).text.toString()))
                params.add(Pair("student_id", rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_id).text.toString()))
                params.add(Pair("student_name", rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_name).text.toString()))
                // The semester variant sends the typed amount to the server, and loadConfirmData
                // later keeps that same typed value.
                params.add(Pair("amount", rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).text.toString()))
                params.add(Pair("year", year))
                url = AppConfig.ApiBaseUrl.baseUrl + "utility_bill/primeasia_info"
            }
            "buet_payment" -> {
                params.add(Pair("from_account", accId))
                params.add(Pair("payment_type", paymentType))
                if (paymentType.equals("df", ignoreCase = true))
                    params.add(Pair("amount", rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_transfer_amount).text.toString()))
                params.add(Pair("student_id", rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_id).text.toString()))
                url = AppConfig.ApiBaseUrl.baseUrl + "utility_bill/buet_info"
            }
            else -> url = ""
        }

        // The processing dialog is toggled with false when the request starts, and with true on
        // completion or on error.
        EncryptedRequest(requireContext(), url, params, object : EncryptedRequest.ServiceCallback {
            override fun onStart() { ReceiptDialogs.toggleProcessingDialog(requireContext(), false) }
            override fun onComplete() { ReceiptDialogs.toggleProcessingDialog(rootView.context, true) }
            override fun onResponse(response: String?) {
                Log.e("response", "response: ${response!!}")
                // All variants read payment_id from the DATA object. A missing key or a non-JSON
                // body throws JSONException inside this callback.
                val data = JSONObject(response).getJSONObject("DATA")
                paymentId = data.getString("payment_id")
                // The semester variant reads nothing beyond payment_id, since its student details
                // and amount come from the form.
                when (transferType) {
                    "brac_payment" -> {
                        val bi = data.getJSONObject("brac_info").getJSONObject("data")
                        studentId     = bi.getString("studentId")
                        studentName   = bi.getString("studentName")
                        amountToBePaid = bi.getString("amountTobePaid")
                    }
                    "buet_payment" -> {
                        val bu = data.getJSONObject("brac_info").getJSONObject("data")
                        studentName   = bu.getString("studentName")
                        amountToBePaid = bu.getString("amount")
                    }
                }
                // The response can arrive after the fragment has left its activity.
                // loadConfirmData calls requireContext, which throws when detached, so it runs
                // only while the fragment is added.
                if (isAdded) loadConfirmData()
            }
            // Hides the processing dialog and shows the server message. The message must not be
            // null because of the !! operator.
            override fun onError(message: String?, code: String?) {
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                alertDialog.showAlertDialog(context, "Attention!", message!!, false)
            }
        })
    }

    /**
     * Asks the server to generate a pay_bill OTP on the chosen channel for the source account. On
     * success it starts the OTP activity with the confirmation rows and the payment data gathered
     * earlier.
     */
    private fun sendOtpRequest() {
        val params = ArrayList<Pair<String, String>>(20)
        params.add(Pair("otpType", "pay_bill"))
        params.add(Pair("req_type_code", "01"))
        params.add(Pair("otp_channel", otpChannel))
        params.add(Pair("account_type", accountType))
        // For cards this is cardAndAccountNumber, because the account listener replaced accountNo
        // after selection.
        params.add(Pair("account_number", accountNo))
        params.add(Pair("acc_id", accId))
        EncryptedRequest(requireContext(), AppConfig.ApiBaseUrl.baseUrl + "skyotp/generate", params,
            object : EncryptedRequest.ServiceCallback {
                override fun onStart() { ReceiptDialogs.toggleProcessingDialog(requireContext(), false) }
                override fun onComplete() { ReceiptDialogs.toggleProcessingDialog(rootView.context, true) }
                override fun onResponse(response: String?) {
                    // Leaves quietly when the fragment is detached, because the code below needs
                    // requireContext and startActivity.
                    if (!isAdded) return
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
                    // Unlike the info response, otp_id is read from the top level of the JSON, not
                    // from a DATA object.
                    val otpId = JSONObject(response).getString("otp_id")
                    val intent = Intent(requireContext(), FundTransferOtpActivity::class.java)
                    // The same rows the user saw in the confirmation dialog are passed on to the
                    // OTP screen.
                    intent.putParcelableArrayListExtra("confirmArray", confirmList)
                    intent.putExtra("extra_intent", false)
                    intent.putExtra("otpChannel", otpChannel)
                    intent.putExtra("otp_id", otpId)
                    intent.putExtra("otpType", "ea_fund_transfer")
                    intent.putExtra("amount", amount)
                    intent.putExtra("accNo", accountNo)
                    intent.putExtra("account_type", "account")
                    intent.putExtra("to_account", studentIdInput)
                    intent.putExtra("account_type", accountType)
                    intent.putExtra("payment_id", paymentId)
                    intent.putExtra("from_account", accId)
                    intent.putExtra("trn_type", "des")
                    intent.putExtra("transfer_type", transferType)
                    // The OTP activity receives amount as a string. For the slip and student-ID
                    // variants this is the server amount set in loadConfirmData.
                    startActivity(intent)
                }
                override fun onError(message: String?, code: String?) {
                    alertDialog.showAlertDialog(context, "Attention!", message!!, false)
                }
            })
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Data loaders
    // ─────────────────────────────────────────────────────────────────────

    private fun loadConfirmData() {
        // Cleared first so that repeated submits never stack rows from earlier attempts.
        confirmList.clear()
        // Source rows come first: name and account number for bank accounts, or cardholder name
        // and sourceCard for cards.
        if (accountType == "account_number") {
            confirmList.add(LabelValuePair(Localizer.localize("Account Name", requireContext()), accName))
            confirmList.add(LabelValuePair(Localizer.localize("Source Account", requireContext()), accountNo))
        } else {
            // For cards the name comes from the first entry of UserSession.accountInfoList, not
            // from the selected account.
            confirmList.add(LabelValuePair(Localizer.localize("Cardholder's Name", requireContext()), (UserSession.accountInfoList[0] as UserAccountInfo).accName))
            confirmList.add(LabelValuePair(Localizer.localize("Source Card", requireContext()), sourceCard))
        }
        when (transferType) {
            "brac_payment" -> {
                // The server amount replaces whatever was typed, because the amount field is
                // hidden for this variant.
                amount = amountToBePaid
                confirmList.add(LabelValuePair(Localizer.localize("Student Name", requireContext()), studentName))
                confirmList.add(LabelValuePair(Localizer.localize("Student ID", requireContext()), studentId))
                confirmList.add(LabelValuePair(Localizer.localize("Slip Number", requireContext()), rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_slip_number).text.toString()))
            }
            "prime_asia_payment" -> {
                amount.toDouble()  // keeps the typed amount, only checks that it parses
                confirmList.add(LabelValuePair(Localizer.localize("Student Name", requireContext()), rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_name).text.toString()))
                confirmList.add(LabelValuePair(Localizer.localize("Student ID", requireContext()), rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_id).text.toString()))
            }
            "buet_payment" -> {
                amount = amountToBePaid
                confirmList.add(LabelValuePair(Localizer.localize("Student Name", requireContext()), studentName))
                confirmList.add(LabelValuePair(Localizer.localize("Student ID", requireContext()), rootView.findViewById<NoushadCustomEditText>(ResourceIds.edt_student_id).text.toString()))
            }
        }
        TransferSummary.buildSummary(balance, amount.toDouble(), txnCharges,
            { balanceAfterCharges = (balance.toDouble() - it.toDouble()).toString() },
            { confirmList.addAll(it) })

        // Passes this fragment as the callback, so the dialog's result arrives in onResult.
        ReceiptDialogs.showConfirmationDialog(requireContext(), confirmList, AppState.ownAccountLabel, this)
    }

    /**
     * Fetches the bank-account balance. The callback stores the balance and the charges that the
     * submit flow later depends on.
     */
    private fun fetchBalanceAccount() {
        AppHelper.common.fetchAccountBalance(requireContext(), null, accId, accountType, accountNo,
            object : BalanceCallback {
                override fun onBalanceReceived(balance: String?, currency: String?) {
                    // The parameter shadows the field, which is why the assignment is qualified
                    // with this@TuitionFeeFragment. When the balance is null the field keeps its
                    // earlier value and the label shows "N/A".
                    if (balance != null) {
                        this@TuitionFeeFragment.balance = balance
                        rootView.findViewById<NoushadCustomTextView>(ResourceIds.txv_balance_usd_bdt).text =
                            AppState.currencyPrefix + AppHelper.common.formatAmount(balance)
                    } else {
                        Toast.makeText(requireContext(), Localizer.localize("Balance not found", requireContext()), Toast.LENGTH_LONG).show()
                        rootView.findViewById<NoushadCustomTextView>(ResourceIds.txv_balance_usd_bdt).text = "N/A"
                    }
                }
                // This is the only place besides the card fetch where txnCharges is assigned.
                override fun onChargeInfoReceived(charges: ChargeFeeModel) { txnCharges = charges }
            })
    }

    /**
     * Same handling as fetchBalanceAccount, but it asks the card balance helper. It gets the
     * accountNo that was current when the account listener called it.
     */
    private fun fetchBalanceCard() {
        AppHelper.common.fetchCardBalance(requireContext(), null, accId, accountType, accountNo,
            object : BalanceCallback {
                override fun onBalanceReceived(balance: String?, currency: String?) {
                    if (balance != null) {
                        this@TuitionFeeFragment.balance = balance
                        rootView.findViewById<NoushadCustomTextView>(ResourceIds.txv_balance_usd_bdt).text =
                            AppState.currencyPrefix + AppHelper.common.formatAmount(balance)
                    } else {
                        Toast.makeText(requireContext(), Localizer.localize("Balance not found", requireContext()), Toast.LENGTH_LONG).show()
                        rootView.findViewById<NoushadCustomTextView>(ResourceIds.txv_balance_usd_bdt).text = "N/A"
                    }
                }
                override fun onChargeInfoReceived(charges: ChargeFeeModel) { txnCharges = charges }
            })
    }

    // ─────────────────────────────────────────────────────────────────────
    //  OTP callback
    // ─────────────────────────────────────────────────────────────────────

    override fun onResult(callBackForConfirmOrSuccess: String) {
        // Continues to the OTP request only when the balance left after the summary's deduction is
        // zero or more. For example, balance 500 and a value of 520 give -20.0, and the
        // low-balance toast is shown instead. The argument passed in is not used.
        if (balanceAfterCharges.toDouble() >= 0) {
            sendOtpRequest()
        } else {
            Toast.makeText(requireContext(), Localizer.localize("Your Current Balance is Low", requireContext()), Toast.LENGTH_LONG).show()
        }
    }
}
