/*
 * Drives a utility bill payment screen for two kinds of biller, chosen by the "transfer_type"
 * argument: "dpdc" takes one path and any other value takes the other. Picking a source account or
 * card fills the account fields and starts a balance lookup, which also supplies the transaction
 * charges. Submitting validates the form and fetches the bill, whose amounts build a confirmation
 * list and dialog. Confirming calls onResult, which requests an OTP and opens the OTP screen; when
 * that screen returns a result, submitDescoPayment posts the OTP with the payment id. Each step
 * reads fields that the steps before it wrote.
 */
package app.billpay

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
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
import app.core.ReceiptDialogs
import app.core.UserSession
import app.core.TransferSummary
import app.http.EncryptedRequest
import app.http.EncryptedRequest.ServiceCallback

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.model.bills_pay.DescoPojo
import bd.com.primebank.pib.altitudemobile.model.bills_pay.LocationSpinnerModel
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

import com.google.gson.Gson
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import dialog.MessageDialog

import org.json.JSONObject

import java.text.DateFormatSymbols
import java.util.Calendar

class DescoDpdcBillsPayFragment : Fragment(), ReceiptDialogs.OtpCallback {

    /**
     * Assigned first in onCreateView. The spinner listeners, balance callbacks and request
     * callbacks all look views up through it, long after onCreateView has returned.
     */
    lateinit var rootView: View
    /**
     * Set only by the charge callbacks of fetchAccountBalance or fetchCardBalance.
     * populateConfirmationItems reads it, so a balance lookup must have answered before any bill
     * is confirmed.
     */
    private lateinit var txnCharges: ChargeFeeModel

    private lateinit var descoInfo: DescoPojo
    private lateinit var url: String
    /**
     * Read from the "transfer_type" argument. configureBillerFields and fetchBillInfo branch on
     * "dpdc", while populateConfirmationItems branches on "desco".
     */
    private lateinit var transferType: String
    private lateinit var selectedFromAcc: String

    /**
     * otpId and otpValue first come from the OTP generate response. onActivityResult replaces
     * otpValue with the OTP screen's result before submitDescoPayment sends both.
     */
    private lateinit var otpId: String
    private lateinit var otpValue: String
    private val beneficiaryAccounts = ArrayList<BeneficiaryAccountInfo>()

    /**
     * Office locations behind the location spinner. The spinner position indexes straight into
     * this list, so the adapter and the list must keep the same order.
     */
    val locations = ArrayList<LocationSpinnerModel>()
    private var placeholderText = ""

    /**
     * Rows of the confirmation dialog. They are rebuilt on every bill lookup and also passed to
     * the OTP screen as the "confirmArray" extra.
     */
    val labelValuePairs = ArrayList<LabelValuePair>()
    private val gson = Gson()

    /**
     * submitDescoPayment sends account_type "card" when this equals "credit_card", and "account"
     * for any other value, including the empty default.
     */
    private var paymentType: String = ""

    /**
     * Holds "sms" or "email", switched by the radio buttons. It decides which contact
     * updateOtpMessage masks and is sent as otp_channel.
     */
    var otpChannel = "sms"
    private var otpChannelSelected = true
    /**
     * Bill or customer number, captured when submit passes validation and later handed to the OTP
     * screen as to_account.
     */
    var billerAccountNo: String = ""
    /**
     * Balance string from the latest lookup that returned a value. A lookup that returns null
     * leaves it unchanged.
     */
    var availableBalance: String = ""
    var sourceCard: String = ""
    var accountNumber: String = ""
    var accountTypeCode: String = ""
    var accId: String = ""
    var accountType: String = ""
    var paymentId: String = ""
    var billAmount: String = ""
    var reservedText5: String = ""
    var vatAmount: String = ""
    /**
     * Written by the buildSummary callback in populateConfirmationItems. onResult parses it and
     * requests an OTP only when it is zero or more.
     */
    var remainingBalance: String = ""
    var totalBillAmount: String = ""
    var reservedText1: String = ""
    var reservedText2: String = ""
    var reservedText3: String = ""
    var reservedText4: String = ""
    var lpcAmount: String = ""
    var accountName: String = ""
    /**
     * Month and year held by the DPDC spinners. fetchBillInfo itself sends "N/A" for both.
     */
    var billMonth: String = ""
    var billYear: String = ""
    var locationCode: String = ""
    var locationName: String = ""
    val alertHelper = DialogHelper()

    /* -------------------- Lifecycle -------------------- */

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Order matters here. rootView must be assigned before the setup calls, because the
        // spinner setups and updateOtpMessage reach views through rootView rather than through the
        // passed root. transferType must also be read before configureBillerFields branches on it.
        rootView = inflater.inflate(R.layout.fragment_desco_dpdc_bills_pay, container, false)
        readTransferTypeArg()
        configureBillerFields(rootView)
        setupSubmitButton(rootView)
        // The empty string asks buildAccountSpinner to preselect no account.
        setupAccountSpinner(rootView, "")
        setupOtpChannelButtons(rootView)
        updateOtpMessage()
        return rootView
    }

    /* -------------------- UI Setup -------------------- */

    private fun readTransferTypeArg() {
        // With no arguments transferType stays uninitialised, and configureBillerFields would then
        // fail when it reads it, so the host must pass "transfer_type".
        arguments?.let {
            transferType = it.getString("transfer_type", "")
            navigateToMenu(AppState.ownAccountLabel)
        }
    }


    private fun setupOtpChannelButtons(root: View) {
        // The two buttons uncheck each other by hand so that only one stays checked. Each click
        // also rewrites the masked contact text.
        root.findViewById<View>(R.id.otp_part)
            .findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms)
            .setOnClickListener { view ->
                requireView().findViewById<View>(R.id.otp_part)
                    .findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email).isChecked =
                    false
                otpChannelSelected = true
                otpChannel = "sms"
                updateOtpMessage()

            }

        root.findViewById<View>(R.id.otp_part)
            .findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email)
            .setOnClickListener { view ->
                requireView().findViewById<View>(R.id.otp_part)
                    .findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms).isChecked =
                    false
                otpChannelSelected = true
                otpChannel = "email"
                updateOtpMessage()
            }
    }

    private fun setupSubmitButton(root: View) {
        root.findViewById<NoushadCustomAppCompactButton>(R.id.btn_submit).setOnClickListener {
            if (validateInput()) {
                // The number is captured only after validation passes. It is the same text that
                // fetchBillInfo sends as bill_no.
                billerAccountNo = root.findViewById<EditText>(R.id.edt_biller_acc_number).text.toString()
                fetchBillInfo()
            }
        }
    }

    /* -------------------- API Calls -------------------- */

    private fun fetchBillInfo() {
        // Every request sends the source account id, the bill number and the remarks. The DPDC
        // branch adds the same number again as dpdc_account, plus fixed "N/A" values for bill
        // number, location, year and month.
        val params = ArrayList<Pair<String, String>?>(20)
        params.add(Pair("from_account", accId))
        params.add(Pair("bill_no", requireView().findViewById<EditText>(R.id.edt_biller_acc_number).text.toString()))
        params.add(Pair("remarks",  requireView().findViewById<NoushadCustomEditText>(R.id.edt_remarks).text.toString()))
        if (transferType == "dpdc") {
            params.add(Pair("dpdc_account", rootView.findViewById<EditText>(R.id.edt_biller_acc_number).text.toString()))
            params.add(Pair("bill_number", "N/A"))
            params.add(Pair("bill_location", "N/A"))
            params.add(Pair("billing_year", "N/A"))
            params.add(Pair("billing_month", "N/A"))
            url = AppConfig.baseUrl+"utility_bill/dpdc_info"
        } else {
            url = AppConfig.baseUrl+"utility_bill/desco_info"
        }
        // The processing dialog is toggled with false when the request starts and with true when
        // it completes or fails. generateOtp uses the same pairing.
        EncryptedRequest(requireContext(), url, params, object : ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(requireContext(),false)
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(rootView.context,true)
            }

            override fun onError(message: String?, errorCode: String?) {
                ReceiptDialogs.toggleProcessingDialog(rootView.context,true)
                alertHelper.showAlertDialog(this@DescoDpdcBillsPayFragment.context, "Attention!", message!!, false)
            }

            override fun onResponse(response: String?) {
                // response is asserted non-null here. The try block below also wraps
                // populateConfirmationItems, so a missing JSON key or an amount that will not
                // parse ends in the same "Attention!" alert.
                Log.e("response", "response: " + response!!);
                try {
                    val jsonData = JSONObject(response)
                    val data = jsonData.getJSONObject("DATA")
                    // DATA.payment_id links the later OTP screen and payment request to this bill
                    // lookup.
                    paymentId = data.getString("payment_id")
                    // The two responses use different keys. The DPDC total comes from "total" and
                    // the other from "debitAmount", and only the non-DPDC branch reads "lpc".
                    if (transferType == "dpdc") {
                        val dpdc_info = data.getJSONObject("dpdc_info")
                        vatAmount = dpdc_info.getString("vat")
                        billAmount = dpdc_info.getString("dpdcAmount")
                        totalBillAmount = dpdc_info.getString("total")
                    }else{
                        val desco_info = data.getJSONObject("desco_info")
                        vatAmount = desco_info.getString("vat")
                        billAmount = desco_info.getString("descoAmount")
                        totalBillAmount = desco_info.getString("debitAmount")
                        lpcAmount = desco_info.getString("lpc")
                    }
                    populateConfirmationItems()
                } catch (e: java.lang.Exception) {
                    alertHelper.showAlertDialog(this@DescoDpdcBillsPayFragment.context, "Attention!", e.message.toString(), false)
                }
            }
        })
    }

    private fun generateOtp() {
        // otpType is always "desco", whichever biller is chosen. The channel and the source
        // account details come from fields set by the radio buttons and the account spinner.
        val params = ArrayList<Pair<String, String>?>(20)
        params.add(Pair("otpType", "desco"))
        params.add(Pair("otp_channel", otpChannel))
        params.add(Pair("account_type", accountType))
        params.add(Pair("account_number", accountNumber))
        params.add(Pair("acc_id", accId))
        Log.e("number", accountNumber)
        val url = AppConfig.baseUrl+"skyotp/generate"
        EncryptedRequest(requireContext(), url, params, object : ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(requireContext(),false)
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(rootView.context,true)
            }

            override fun onError(message: String?, errorCode: String?) {
                DialogHelper().showAlertDialog(
                    context,
                    "Attention!",
                    message!!,
                    false
                )
            }

            override fun onResponse(response: String?) {
                // The response can arrive after the fragment is detached, when requireContext and
                // startActivity would throw, so it is dropped in that case.
                if (!isAdded) return
                ReceiptDialogs.toggleProcessingDialog(requireContext(),true)
                val jsonObject = JSONObject(response)
                otpId = jsonObject.getString("otp_id")
                otpValue = jsonObject.getString("otp_value")
                // The OTP screen gets the confirmation rows, amount, source and target numbers and
                // payment id as extras. The payment is submitted only after onActivityResult
                // receives an "otpResult" back.
                val intent = Intent(context, FundTransferOtpActivity::class.java)
                intent.putParcelableArrayListExtra("confirmArray", labelValuePairs)
                intent.putExtra("extra_intent", false)
                intent.putExtra("otpChannel", otpChannel)
                intent.putExtra("otp_id", otpId)
                intent.putExtra("otpType", "ea_fund_transfer")
                intent.putExtra("amount", totalBillAmount)
                intent.putExtra("accNo", accountNumber)
                intent.putExtra("naration", rootView.findViewById<NoushadCustomEditText>(R.id.edt_remarks).text.toString())
                intent.putExtra("account_type", accountType)
                intent.putExtra("to_account", billerAccountNo)
                intent.putExtra("payment_id", paymentId)
                intent.putExtra("from_account", accId)
                intent.putExtra("trn_type", "des")
                intent.putExtra("transfer_type",transferType)
                startActivity(intent)
            }
        })
    }

    /* -------------------- UI Helpers -------------------- */

    private fun configureBillerFields(root: View) {
        // For "dpdc" the office code, year and month controls are hidden, but their spinners and
        // the location list are still set up so their fields hold defaults. The other branch hides
        // the same containers without setting up any spinner.
        if (transferType == "dpdc") {
            root.findViewById<EditText>(R.id.edt_biller_acc_number).hint =
                Localizer.localize("Enter the DPDC Customer Number", requireContext())
            root.findViewById<NoushadCustomTextView>(R.id.txtv_office_code_lbl).visibility =
                View.GONE
            root.findViewById<EditText>(R.id.edt_office_code).visibility = View.GONE
            root.findViewById<LinearLayout>(R.id.spinner_office_code_lbl).visibility =
               View.GONE
            root.findViewById<NoushadCustomTextView>(R.id.txtv_biller_acc_number_lbl).text =
                Localizer.localize("DPDC Customer Number", requireContext())
            root.findViewById<NoushadCustomTextView>(R.id.text_rule).text =
                Localizer.localize("dpdc_hints", requireContext())
            root.findViewById<NoushadCustomTextView>(R.id.txtv_bill_year_lbl).visibility =
                View.GONE
            root.findViewById<LinearLayout>(R.id.spinner_bill_year_lbl).visibility =
                View.GONE
            root.findViewById<NoushadCustomTextView>(R.id.txtv_bill_month_lbl).visibility =
                View.GONE
            root.findViewById<LinearLayout>(R.id.spinner_bill_month_lbl).visibility =
                View.GONE
            setupBillMonthSpinner()
            setupBillYearSpinner()
            populateLocations()
        } else {
            root.findViewById<EditText>(R.id.edt_biller_acc_number).hint =
                Localizer.localize("Enter the DESCO Bill Number", requireContext())
            root.findViewById<NoushadCustomTextView>(R.id.text_rule).text =
                Localizer.localize("desco_hints", requireContext())
            root.findViewById<NoushadCustomTextView>(R.id.txtv_bill_year_lbl).visibility =
                View.GONE
            root.findViewById<LinearLayout>(R.id.spinner_bill_year_lbl).visibility =
                View.GONE
            root.findViewById<NoushadCustomTextView>(R.id.txtv_office_code_lbl).visibility =
                View.GONE
            root.findViewById<LinearLayout>(R.id.spinner_office_code_lbl).visibility =
                View.GONE
            root.findViewById<NoushadCustomTextView>(R.id.txtv_bill_month_lbl).visibility =
                View.GONE
            root.findViewById<LinearLayout>(R.id.spinner_bill_month_lbl).visibility =
                View.GONE
        }
    }

    private fun updateOtpMessage() {
        // Masks the first user's mobile number. "+88" is removed, then the characters from index 3
        // up to index 8 are replaced, so 01234567890 shows as 012******90. At least 9 characters
        // must remain after the prefix is removed.
        if (otpChannel == "sms") {
            var mobileNo =
                (UserSession.generalInfoList[0] as UserGeneralInfo).userMobileNo.replace("+88","")
            mobileNo =
                mobileNo.substring(0, 3) + "******" + mobileNo.substring(9, mobileNo.length)
            rootView.findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text =
                Localizer.localize("OTP will be sent to", requireContext()) + ' ' + mobileNo
        } else {
            // Keeps the first four and the last character of the part before "@", so a local part
            // "abcdefg" shows as "abcd******g" before the "@" and domain. The address must contain
            // "@" for emailParts[1] to exist.
            var emailParts =
                (UserSession.generalInfoList[0] as UserGeneralInfo).userEmail.split("@")
            val maskedEmail =
                emailParts[0].take(4) + "******" + emailParts[0].takeLast(1) + "@" + emailParts[1]
            rootView.findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text =
                Localizer.localize("OTP will be sent to", requireContext()) + ' ' + maskedEmail
        }
    }

    private fun validateInput(): Boolean {
        // Position 0 of the account spinner is the placeholder row and counts as no selection. The
        // checks run in order and stop at the first failure, which marks the field with an error
        // or shows a toast.
        if (rootView.findViewById<SearchableSpinner>(R.id.spinner_from_acc).selectedItemPosition == 0) {
            Toast.makeText(context, Localizer.localize("Select source account", requireContext()), Toast.LENGTH_SHORT)
                .show()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.edt_biller_acc_number).text.length == 0) {
            requireView().findViewById<EditText>(R.id.edt_biller_acc_number).error = Localizer.localize("Enter the value", requireContext())
            return false
        }
        if (requireView().findViewById<NoushadCustomEditText>(R.id.edt_remarks).text.length == 0) {
            requireView().findViewById<NoushadCustomEditText>(R.id.edt_remarks).error = Localizer.localize("Enter the value", requireContext())
            return false
        }
        if (!otpChannelSelected) {
            Toast.makeText(context, Localizer.localize("Select the otp Channel", requireContext()), Toast.LENGTH_SHORT).show()
            return false
        }
        if((rootView.findViewById<LinearLayout>(R.id.spinner_bill_year_lbl).visibility == View.VISIBLE) && rootView.findViewById<SearchableSpinner>(R.id.spinner_bill_year_list).selectedItemPosition == 0){
            Toast.makeText(context, Localizer.localize("Select the otp Channel", requireContext()), Toast.LENGTH_SHORT).show()
            return false
        }


        return true
    }

    private fun setupBillYearSpinner(){
        // Get current year dynamically
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        // "Select Year" followed by the current year and the five years before it
        val spinnerItems = arrayOfNulls<String>(7)
        spinnerItems[0] = "Select Year"
        spinnerItems[1] = currentYear.toString()
        for (i in 2 until 7) {
            // i runs from 2 to 6, so i=2 gives currentYear-1 and i=6 gives currentYear-5, filling
            // positions 2 to 6.
            spinnerItems[i] = (currentYear - (i - 1)).toString()
        }
        // billYear starts as the placeholder text and keeps it until a row is picked; picking row
        // 0 stores the placeholder again.
        billYear = spinnerItems[0]!!
        // Create and set adapter
        val adapter = ArrayAdapter(requireContext(), R.layout.custom_spinner, spinnerItems)
        rootView.findViewById<SearchableSpinner>(R.id.spinner_bill_year_list).setAdapter(adapter)

        // Handle selection
        rootView.findViewById<SearchableSpinner>(R.id.spinner_bill_year_list).setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // The adapter and spinnerItems share positions, so the picked row's text becomes
                // billYear.
                billYear = spinnerItems[position]!!
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // No action needed
            }
        })
    }

    private fun populateLocations(){
        // The list is cleared first so a repeated call does not append everything twice.
        // setupLocationSpinner must run after the list is complete, because its adapter copies the
        // names when it is created.
        locations.clear()
        locations.add(LocationSpinnerModel("A1","Kamalapur -A1"))
        locations.add(LocationSpinnerModel("A2","Khilgaon -A2"))
        locations.add(LocationSpinnerModel("A3","Lalbag -A3"))
        locations.add(LocationSpinnerModel("A4","Kazla -A4"))
        locations.add(LocationSpinnerModel("A5","Postogola -A5"))
        locations.add(LocationSpinnerModel("A6","Banglabazar -A6"))
        locations.add(LocationSpinnerModel("A7","N.Gonj (West) -A7"))
        locations.add(LocationSpinnerModel("A8","Siddirgonj -A8"))
        locations.add(LocationSpinnerModel("A9","Bashabo -A9"))
        locations.add(LocationSpinnerModel("B1","Narinda -B1"))
        locations.add(LocationSpinnerModel("B2","Maniknagar -B2"))
        locations.add(LocationSpinnerModel("B3","Jurain -B3"))
        locations.add(LocationSpinnerModel("B4","Shyampur -B4"))
        locations.add(LocationSpinnerModel("B5","Swamibag -B5"))
        locations.add(LocationSpinnerModel("B6","Bangshal -B6"))
        locations.add(LocationSpinnerModel("B7","N.Gonj (East) -B7"))
        locations.add(LocationSpinnerModel("B8","Fateullah -B8"))
        locations.add(LocationSpinnerModel("B9","Mugdapara -B9"))
        locations.add(LocationSpinnerModel("C1","Tejgaon -C1"))
        locations.add(LocationSpinnerModel("C2","Satmasjid -C2"))
        locations.add(LocationSpinnerModel("C3","Paribag -C3"))
        locations.add(LocationSpinnerModel("C6","Kakrail -C6"))
        locations.add(LocationSpinnerModel("D1","Moghbazar -D1"))
        locations.add(LocationSpinnerModel("D2","Dhanmondi -D2"))
        locations.add(LocationSpinnerModel("D3","Segunbagicha -D3"))
        locations.add(LocationSpinnerModel("D4","Shyamoli -D4"))
        locations.add(LocationSpinnerModel("D5","Shere b.nagar -D5"))
        locations.add(LocationSpinnerModel("D5","Shere b.nagar -D5"))
        locations.add(LocationSpinnerModel("D6","Rajarbag -D6"))
        locations.add(LocationSpinnerModel("D8","Jigatola -D8"))
        locations.add(LocationSpinnerModel("E1","Demra -E1"))
        locations.add(LocationSpinnerModel("F1","Kamrangirchar -F1"))
        locations.add(LocationSpinnerModel("E2","Matuail -E2"))
        locations.add(LocationSpinnerModel("E3","Sytalakhya -E3"))
        locations.add(LocationSpinnerModel("G1","Adabor -G1"))
        locations.add(LocationSpinnerModel("F2","Banasree -F2"))

        setupLocationSpinner()
    }

    /**
     * Only sets the host toolbar title to name. The cast fails unless the host is a
     * FundTransferMenuActivity.
     */
    private fun navigateToMenu(name: String) {
        (requireActivity() as FundTransferMenuActivity).setToolbarTitle(name)
    }

    /**
     * Final step, called from onActivityResult. It sends the payment id from the bill lookup,
     * otpId from generateOtp and the OTP value returned by the OTP screen.
     */
    private fun submitDescoPayment() {
        val params = ArrayList<Pair<String, String>?>(20)
        params.add(Pair("payment_id", paymentId))
        params.add(Pair("otpId", otpId))
        params.add(
            if (paymentType == "credit_card")
                Pair("account_type", "card")
            else
                Pair("account_type", "account")
        )
        params.add(Pair("fromAccNo", accId))
        params.add(Pair("otpValue", otpValue))
        val url = AppConfig.baseUrl+"utility_bill/desco_payment"
        EncryptedRequest(requireContext(), url, params, object : ServiceCallback {
            // No processing dialog is shown for this request, so onStart and onComplete do
            // nothing.
            override fun onStart() {
            }

            override fun onComplete() {
            }

            override fun onError(message: String?, errorCode: String?) {
                DialogHelper().showAlertDialog(
                    context,
                    "Attention!",
                    message!!,
                    false
                )
            }

            override fun onResponse(response: String?) {
                // optString yields an empty string when "REFERENCE" is absent, so the success text
                // still shows, only without a reference.
                val jsonObj = JSONObject(response!!)
                val message = "Desco Bills Pay Success. Your reference number is " + jsonObj.optString(
                    "REFERENCE"
                )
                val dialog = MessageDialog(context, MessageDialog.SUCCESS_TYPE)
                dialog.setTitleText(Localizer.localize("Success", requireContext()))
                dialog.setContentText("<p>$message</p>")
                // Confirming dismisses the dialog and pops the host's back stack. Because the
                // dialog is not cancelable, this is the only way to leave it.
                dialog.setConfirmClickListener {
                    dialog.dismiss()
                    activity!!.supportFragmentManager.popBackStack()
                }

                dialog.setCancelable(false)
                dialog.show()

                val positiveButton = dialog.findViewById<Button>(dialog.getButton(DialogInterface.BUTTON_POSITIVE).id)
                val parameter = positiveButton.layoutParams
                parameter.height = LinearLayout.LayoutParams.WRAP_CONTENT
                parameter.width = LinearLayout.LayoutParams.WRAP_CONTENT
                positiveButton.layoutParams = parameter
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Request codes 1 and 2 are handled the same way: the returned "otpResult" replaces
        // otpValue and the payment is submitted. Any other code, or any result other than
        // RESULT_OK, is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            otpValue = intent!!.getStringExtra("otpResult")!!
            submitDescoPayment()
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            otpValue = intent!!.getStringExtra("otpResult")!!
            submitDescoPayment()
        }
    }

    private fun populateConfirmationItems(){
        // The list is rebuilt from scratch so a second lookup does not append to the earlier rows.
        // Row order is payer, biller, bill amount, VAT, optional lpc, total, then the rows added
        // by buildSummary.
        labelValuePairs.clear()
        // accountType "account_number" marks a bank account. Any other type is treated as a card,
        // whose holder name is taken from the first entry of UserSession.accountInfoList.
        if (accountType == "account_number") {
            labelValuePairs.add(
                LabelValuePair(
                   Localizer.localize("Account Name", requireContext()),
                    accountName
                )
            )
            labelValuePairs.add(
                LabelValuePair(
                    Localizer.localize("Source Account", requireContext()),
                    accountNumber
                )
            )
        }else{
            labelValuePairs.add(
                LabelValuePair(
                    Localizer.localize("Cardholder's Name", requireContext()),
                    (UserSession.accountInfoList[0] as UserAccountInfo).accName
                )
            )
            labelValuePairs.add(
                LabelValuePair(
                    Localizer.localize("Source Card", requireContext()),
                    sourceCard
                )
            )
        }
        if (transferType == "desco") {
            labelValuePairs.add(
                LabelValuePair(
                    Localizer.localize("Biller Number", requireContext()),
                    requireView().findViewById<EditText>(R.id.edt_biller_acc_number).text.toString()
                )
            )
        }else{
            // DPDC rows use the chosen source account's name as the DPDC account name.
            labelValuePairs.add(
                LabelValuePair(
                    Localizer.localize("DPDC A/C Name", requireContext()),
                    accountName
                )
            )
            labelValuePairs.add(
                LabelValuePair(
                    Localizer.localize("DPDC Account", requireContext()),
                    rootView.findViewById<EditText>(R.id.edt_biller_acc_number).text.toString()
                )
            )
        }
        labelValuePairs.add(
            LabelValuePair(
                Localizer.localize("Bill Amount", requireContext()),
                AppState.currencyPrefix + AppHelper.formatAmount(billAmount)
            )
        )
        labelValuePairs.add(
            LabelValuePair(
                Localizer.localize("Vat Amount", requireContext()),
                AppState.currencyPrefix + AppHelper.formatAmount(vatAmount)
            )
        )
        // Only the non-DPDC response fills lpcAmount, so this row appears only after such a
        // lookup.
        if (lpcAmount.isNotEmpty()) {
            labelValuePairs.add(
                LabelValuePair(
                    Localizer.localize("lpc Amount", requireContext()),
                    AppState.currencyPrefix + AppHelper.formatAmount(lpcAmount)
                )
            )
        }
        labelValuePairs.add(
            LabelValuePair(
                Localizer.localize("Total Bill Amount", requireContext()),
                AppState.currencyPrefix + AppHelper.formatAmount(totalBillAmount)
            )
        )
        // buildSummary gets the balance, the total as a Double and the charges, and answers
        // through two callbacks. The value passed to the first is subtracted from
        // availableBalance: balance "1000" with 1200 gives remainingBalance "-200.0", which stops
        // onResult from requesting an OTP. The second callback appends its rows. totalBillAmount
        // and availableBalance must both parse as numbers here.
        TransferSummary.buildSummary(
            availableBalance,
            totalBillAmount.toDouble(),
            txnCharges,
            { remaining -> remainingBalance = (availableBalance.toDouble() - remaining.toDouble()).toString() },
            { items -> labelValuePairs.addAll(items) }
        )
        // The fragment passes itself as the OtpCallback, so confirming the dialog comes back
        // through onResult.
        ReceiptDialogs.showConfirmationDialog(
            requireContext(),
            labelValuePairs,
            AppState.ownAccountLabel,
            this
        )

    }

    private fun setupAccountSpinner(root: View, selected: String) {
        // The adapter comes from AccountRegistry, and the listener below indexes
        // AccountRegistry.getTempAccountList() with the same position. Both must therefore
        // describe the same rows, with the placeholder at 0.
        root.findViewById<SearchableSpinner>(R.id.spinner_from_acc)
            .setAdapter(
                AccountRegistry.buildAccountSpinner(
                    requireActivity(), true,
                    AppState.accountNumberType, selected
                )
            )
        root.findViewById<SearchableSpinner>(R.id.spinner_from_acc).setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View,
                    position: Int, id: Long
                ) {
                    // Row 0 is the placeholder and leaves every account field unchanged.
                    if (position!=0) {
                        accountNumber = (AccountRegistry.getTempAccountList()[position] as UserAccountInfo).accountNo
                        accountTypeCode = (AccountRegistry.getTempAccountList()[position] as UserAccountInfo).accountTypeCode
                        accId = (AccountRegistry.getTempAccountList()[position] as UserAccountInfo).accId
                        accountType = (AccountRegistry.getTempAccountList()[position] as UserAccountInfo).accountType
                        accountName = (AccountRegistry.getTempAccountList()[position] as UserAccountInfo).accName
                        // Bank accounts trigger the account balance lookup, and every other type
                        // triggers the card lookup.
                        if (accountType == "account_number") {
                            fetchAccountBalance()
                        } else {
                            // fetchCardBalance reads accountNumber when it is called, so it
                            // receives accountNo. Only afterwards is accountNumber switched to
                            // cardAndAccountNumber, which generateOtp later sends.
                            fetchCardBalance()
                            sourceCard = (AccountRegistry.getTempAccountList()[position] as UserAccountInfo).accountNo
                            accountNumber = (AccountRegistry.getTempAccountList()[position] as UserAccountInfo).cardAndAccountNumber
                        }

                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })
    }

    override fun onResult(callBackForConfirmOrSuccess: String) {
        // The callback argument is ignored. An OTP is requested only when the balance left after
        // the bill is zero or more, and remainingBalance must already hold a number from
        // buildSummary.
        if (remainingBalance.toDouble()>= 0) {
            generateOtp()
        }
    }

    private fun fetchAccountBalance() {
        // The answer arrives through the callback, and populateConfirmationItems needs both the
        // charges and the balance, so the lookup must finish before a bill is confirmed.
        AppHelper.fetchAccountBalance(requireContext(),null, accId, accountType, accountNumber, object :
            BalanceCallback {
            override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                txnCharges = charges
            }

            override fun onBalanceReceived(value: String?, currency: String?) {
                // On a null value, availableBalance keeps whatever it held before and the balance
                // text shows "N/A".
                if (value != null) {
                    availableBalance = value
                    rootView.findViewById<TextView>(R.id.txv_balance_usd_bdt).text =
                        AppState.currencyPrefix + AppHelper.formatAmount(value)
                } else {
                    Toast.makeText(requireContext(), Localizer.localize("Balance not found", requireContext()), Toast.LENGTH_LONG)
                        .show()
                    rootView.findViewById<TextView>(R.id.txv_balance_usd_bdt).text = "N/A"
                }
            }
        })
    }

    private fun fetchCardBalance() {
        // Handled the same way as fetchAccountBalance but through the card balance call.
        // accountNumber here is still the card's accountNo, as set in the spinner listener.
        AppHelper.fetchCardBalance(requireContext(),null, accId, accountType, accountNumber, object :
            BalanceCallback {
            override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                txnCharges = charges
            }

            override fun onBalanceReceived(value: String?, currency: String?) {
                if (value != null) {
                    availableBalance = value
                    rootView.findViewById<TextView>(R.id.txv_balance_usd_bdt).text =
                        AppState.currencyPrefix + AppHelper.formatAmount(value)
                } else {
                    Toast.makeText(requireContext(), Localizer.localize("Balance not found", requireContext()), Toast.LENGTH_LONG)
                        .show()
                    rootView.findViewById<TextView>(R.id.txv_balance_usd_bdt).text = "N/A"
                }
            }
        })
    }

    private fun setupBillMonthSpinner(){
        // DateFormatSymbols().months gives month names in the default locale, with January at
        // position 0, so the "01" default matches the first row.
        var findYearAndMonth = DateFormatSymbols().months
        billMonth = "01"
        // Create and set adapter
        val adapter = ArrayAdapter(requireContext(), R.layout.custom_spinner, findYearAndMonth)
        rootView.findViewById<SearchableSpinner>(R.id.spinner_bill_month_list).setAdapter(adapter)

        // Handle selection
        rootView.findViewById<SearchableSpinner>(R.id.spinner_bill_month_list).setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            // Position 0 gives "01", 8 gives "09", 9 gives "10" and 10 gives "11". Every later
            // position, including the empty thirteenth entry of the months array, gives "12".
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Spinner positions are zero-based; store the month as two digits
                billMonth = if(position<9){"0"+(position+1).toString()}else if(position == 9) "10" else if(position == 10) "11" else "12"
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // No action needed
            }
        })
    }

    private fun setupLocationSpinner(){
        // The adapter shows only the names. locations.map builds a separate list, so later changes
        // to locations do not reach the adapter.
        val billLocationAdapter: ArrayAdapter<*> = ArrayAdapter(
            requireContext(),
            R.layout.custom_spinner,
            locations.map { it -> it.locationName }
        )
        billLocationAdapter.setDropDownViewResource(R.layout.custom_spinner)
        rootView.findViewById<SearchableSpinner>(R.id.spinner_office_code).setAdapter(
            billLocationAdapter
        )
        rootView.findViewById<SearchableSpinner>(R.id.spinner_office_code)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // No action needed
            }
            // position indexes locations directly, because the adapter holds the names in the same
            // order with no placeholder row. Both values are asserted non-null.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                locationCode = locations[position].locationCode!!
                locationName = locations[position].locationName!!
            }
        }
    }

}
