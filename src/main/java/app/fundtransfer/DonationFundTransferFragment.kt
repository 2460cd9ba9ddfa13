/*
 * Lets the user send a donation from one of their own accounts or cards to an organization picked
 * from a server-supplied list, over one of four channels. onCreateView inflates the layout, starts
 * the organization fetch, wires the channel radio buttons, submit button and OTP-channel buttons,
 * and fills the source-account spinner. Picking an organization shows its details and only the
 * channels it allows; picking a source account fetches that account's balance and charges. Submit
 * validates the form and opens a confirmation dialog, whose callback onResult requests an OTP and
 * then opens the OTP screen with every transfer detail as an extra. Listeners write shared mutable
 * fields that the request builders read later, so the selections must be made before submission.
 */
package app.fundtransfer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.http.EncryptedRequest
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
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
import app.core.AccountRegistry
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import app.core.TransferSummary
import app.listener.BalanceCallback
import app.account.AppHelper
import app.account.DialogHelper
import org.json.JSONException
import org.json.JSONObject
import app.common.AppConfig
import bd.com.primebank.pib.altitudemobile.model.DonationInfo

// Fragment for donation fund transfers (BEFTN, NPSB, RTGS, Inter Bank).
class DonationFundTransferFragment : Fragment(), ReceiptDialogs.OtpCallback {
    /**
     * Layout inflated in onCreateView; most helpers find widgets through it, so none of them may
     * run before that assignment.
     */
    lateinit var rootViews: View
    /**
     * Written only by the balance callbacks' onChargeInfoReceived and read in showConfirmation, so
     * charge info must have arrived before confirmation, since reading an unassigned lateinit
     * throws.
     */
    private lateinit var txnCharges: ChargeFeeModel
    lateinit var accountHelper: PreferenceStore
    /**
     * Filled from the fragment arguments by readTransferType; read only when requestOtp finds
     * transferMode empty.
     */
    private lateinit var transferType: String
    private var beneficiaries = ArrayList<BeneficiaryAccountInfo>()
    /**
     * Filled by loadDonationList in response order; entry i corresponds to organization spinner
     * position i + 1 because position 0 is the prompt.
     */
    val donationList = ArrayList<DonationInfo>()
    /**
     * Rows of the confirmation dialog; cleared and rebuilt on each showConfirmation and later
     * passed to the OTP screen as "confirmArray".
     */
    var labelValues = ArrayList<LabelValuePair>()
    /**
     * Holds "sms" or "email"; bindOtpChannelClicks switches it, requestOtp sends it, and
     * updateOtpMessage picks the masking style from it.
     */
    var otpChannel = "sms" // "sms|email"
    private var sourceName: String = ""
    /**
     * This field and the four below describe the chosen source account and are written by the
     * from-account spinner listener; position 0 of that spinner writes nothing, so they stay empty
     * until a real account is picked.
     */
    var accId = ""
    var accountType = ""
    var accountName = ""
    var accountNumber = ""
    var accountTypeCode = ""
    var cardNumber = ""
    /**
     * One of "beftn", "rtgs", "npsb", "inner_bank", or empty before any channel is checked;
     * buildTransferParams picks the endpoint from it.
     */
    var transferMode = ""
    /**
     * Same as transferMode except NPSB, where it is "ibft"; passed to the balance fetches.
     */
    var transferChannel = ""
    /**
     * This and donationId are copied from the organization picked in the organization spinner.
     */
    var toAccount = ""
    var donationId = ""
    private var bankLabel: String = ""
    private var branchLabel: String = ""
    /**
     * Set in showConfirmation to balance minus the value TransferSummary reports, kept as text;
     * onResult parses it. Example: balance "2000" and reported value 1505 give "495.0".
     */
    var currentBalance: String = ""
    /**
     * Raw balance text from the latest balance callback; the submit button requires it to parse to
     * a value above zero.
     */
    var balance = ""
    /**
     * Copied from the amount field on each submit tap, before validation.
     */
    var amount = ""
    /**
     * "08" for BEFTN and RTGS, "09" for NPSB, "07" for inter bank, set with the mode by the
     * channel listeners.
     */
    var transferTypeCode = ""
    val dialog = DialogHelper()

    /**
     * Recipient fields sent with BEFTN and RTGS requests; name, routing number, district and bank
     * come from the organization, while branch name, city and address are not written anywhere in
     * this class and keep their initial empty value.
     */
    private var recipientName = ""
    private var recipientRoutingNo = ""
    private var recipientBranchName = ""
    private var recipientDistrictName = ""
    private var recipientBankName = ""
    private var recipientCity: String? = ""
    private var recipientAddress = ""

    /**
     * Read-only alias of accId, sent as the from_account extra to the OTP screen.
     */
    val sourceAccountNo: String
        get() = accId

     /**
      * Posts an empty body to the donation-list endpoint and turns each element of the response's
      * "DATA" array into a DonationInfo appended to donationList. Every field is read with
      * getString, so an element that lacks a key throws JSONException, which ends the loop while
      * keeping the entries already added.
      */
     private  fun loadDonationList(view: View) {
        val postVal = ArrayList<Pair<String, String>>()
        val api_url = AppConfig.baseUrl + "info_pull/get_donation_list"
        val callback: EncryptedRequest.ServiceCallback = object : EncryptedRequest.ServiceCallback {
            // Returns without touching the loader if the fragment has no context, i.e. it is no
            // longer attached; the loader calls pass false when the request starts and true when
            // it completes or fails.
            override fun onStart() {
                ReceiptDialogs.togglePageLoader(context ?: return, false)
            }

            override fun onComplete() {
                ReceiptDialogs.togglePageLoader(view.context, true)
            }

            override fun onError(
                errorMessage: String?,
                cause: String?
            ) {
                ReceiptDialogs.togglePageLoader(view.context, true)
               dialog.showAlertDialog(context,"Attention!",errorMessage!!,false)
            }

            override fun onResponse(response: String?) {
                // The response can arrive after the fragment is detached, where requireContext
                // would throw, so the callback stops here.
                if (!isAdded) return
                ReceiptDialogs.togglePageLoader(requireContext(), true)
                Log.e("response", "response: $response")

                try {
                    val object1 = JSONObject(response)
                    val dataArray = object1.getJSONArray("DATA")

                    // Entries are added in array order, keeping the index mapping used by the
                    // organization spinner.
                    for (i in 0 until dataArray.length() ) {
                        val dataObject = dataArray.getJSONObject(i)
                        val donationId =dataObject.getString("donationId")
                        val name =dataObject.getString("name")
                        val glAccNo =dataObject.getString("glAccNo")
                        val bankName =dataObject.getString("bankName")
                        val toAccount =dataObject.getString("toAccount")
                        val interbank =dataObject.getString("interbank")
                        val beftn =dataObject.getString("beftn")
                        val rtgs =dataObject.getString("rtgs")
                        val npsb =dataObject.getString("npsb")
                        val logo =dataObject.getString("logo")
                        val category =dataObject.getString("category")
                        val routingNo =dataObject.getString("routingNo")
                        val districtName =dataObject.getString("districtName")
                        val branchCode =dataObject.getString("branchCode")
                        val npsbBankCode =dataObject.getString("npsbBankCode")
                        val npsbBinNo =dataObject.getString("npsbBinNo")
                        val isActive =dataObject.getString("isActive")

                        val donationInfo = DonationInfo(
                            donationId,
                            name,
                            glAccNo,
                            bankName,
                            toAccount,
                            interbank,
                            beftn,
                            rtgs,
                            npsb,
                            logo,
                            category,
                            routingNo,
                            districtName,
                            branchCode,
                            npsbBankCode,
                            npsbBinNo,
                            isActive
                        )
                        donationList.add(donationInfo)
                        setupOrganizationSpinner(view,donationList)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // Constructing the request is all that happens here; the outcome reaches the callback
        // above.
        EncryptedRequest(requireContext(), api_url, postVal, callback)
    }

    /**
     * Shows a localized prompt at position 0 followed by each organization's localized name, so
     * spinner position p maps to donationList[p - 1].
     */
    private fun setupOrganizationSpinner(view: View?, donationList: java.util.ArrayList<DonationInfo>) {
        val donationNameList: MutableList<String> = ArrayList()
        donationNameList.add(Localizer.localize("Select Organization"))

        for (i in donationList.indices) {
            donationNameList.add(Localizer.localize(donationList[i].name,requireContext()))
        }

        val accountDataAdapter = ArrayAdapter(
            requireContext(),
            R.layout.custom_spinner,
            donationNameList
        )
        view!!.findViewById<SearchableSpinner>(R.id.spinner_orginization).adapter = accountDataAdapter
        view.findViewById<SearchableSpinner>(R.id.spinner_orginization).onItemSelectedListener =
            object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    posMain: Int,
                    id: Long
                ) {
                    // A real organization shows the details and channel layouts and copies its
                    // recipient data; for example, position 3 reads donationList[2].
                    if (posMain != 0) {
                        val pos = posMain - 1
                        requireView().findViewById<LinearLayout>(R.id.orginizationDetailsLayout).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.layout_trn_channel).visibility = View.VISIBLE
                        requireView().findViewById<NoushadCustomTextView>(R.id.txt_transfer_acc_no).text = donationList[pos].toAccount
                        requireView().findViewById<NoushadCustomTextView>(R.id.txt_transfer_bank_no).text =donationList[pos].bankName

                        // May check a channel button, whose listener sets the mode and rebuilds
                        // the source-account spinner before the recipient fields below are copied.
                        updateChannelCheckboxes(donationList[pos])
                        toAccount =    donationList[pos].toAccount
                        donationId =  donationList[pos].donationId
                        recipientName = donationList[pos].name
                        recipientRoutingNo = donationList[pos].routingNo
                        recipientDistrictName = donationList[pos].districtName
                        recipientBankName = donationList[pos].bankName

                    }else{
                        // Choosing the prompt hides the details and clears the displayed text, but
                        // the recipient fields copied earlier keep their values; validateForm
                        // refuses position 0 anyway.
                        requireView().findViewById<LinearLayout>(R.id.orginizationDetailsLayout).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.layout_trn_channel).visibility = View.GONE
                        requireView().findViewById<NoushadCustomTextView>(R.id.txt_transfer_acc_no).text =""
                        requireView().findViewById<NoushadCustomTextView>(R.id.txt_transfer_bank_no).text = ""
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    /**
     * Builds the transfer part of the OTP request: a "url" pair naming the endpoint path for
     * transferMode and a "data" pair holding a JSON object. The common keys are written first, and
     * channel branches add or overwrite keys; JSONObject.put replaces an existing key. When
     * transferMode matches no branch, only the "data" pair is returned.
     */
    private fun buildTransferParams(): ArrayList<Pair<String, String>> {
        val nvps = ArrayList<Pair<String, String>>(20)
        val transferInfoJson = JSONObject()
        transferInfoJson.put("to_account", toAccount)
        transferInfoJson.put("from_account", accId)
        transferInfoJson.put("trn_type", transferTypeCode)
        transferInfoJson.put("amount", amount)
        transferInfoJson.put(
            "narration",
            requireView().findViewById<NoushadCustomEditText>(R.id.edt_transfer_info).text.toString()
        )
        // BEFTN sends the account type under both "account_type" and "type" plus all recipient
        // fields.
        if (transferMode == "beftn") {
            transferInfoJson.put("account_type", accountType)
            transferInfoJson.put("type", accountType)
            transferInfoJson.put("rcvr_name", recipientName)
            transferInfoJson.put("rcvr_rt_no", recipientRoutingNo)
            transferInfoJson.put("rcvr_brn_name", recipientBranchName)
            transferInfoJson.put("rcvr_dist_name", recipientDistrictName)
            transferInfoJson.put("rcvr_bank_name", recipientBankName)
            transferInfoJson.put("accountRegisterId", "donation")
            nvps.add(Pair("url", "fund_transfer/beftn"))
        } else if (transferMode == "rtgs") {
            // RTGS also sends the recipient address, which stays empty in this class.
            nvps.add(Pair("url", "fund_transfer/rtgs_fund_transfer"))
            transferInfoJson.put("rcvr_name", recipientName)
            transferInfoJson.put("rcvr_rt_no", recipientRoutingNo)
            transferInfoJson.put("rcvr_brn_name", recipientBranchName)
            transferInfoJson.put("rcvr_dist_name", recipientDistrictName)
            transferInfoJson.put("rcvr_bank_name", recipientBankName)
            transferInfoJson.put("accountRegisterId", "donation")
            transferInfoJson.put("rcvr_address", recipientAddress)
            transferInfoJson.put("type", accountType)
        } else if (transferMode == "npsb") {
            // Replaces the "09" code written above with "ibft" and adds the destination as
            // "account_number".
            transferInfoJson.put("trn_type", "ibft")
            transferInfoJson.put("account_number", toAccount)
            transferInfoJson.put("from_account", accId)
            transferInfoJson.put("account_type", accountType)
            transferInfoJson.put("accountRegisterId", "donation")
            nvps.add(Pair("url", "fund_transfer/ibft_transfer"))
        } else if (transferMode == "inner_bank") {
            nvps.add(Pair("url", "fund_transfer/inter_bank_transfer"))
            // Replaces trn_type with "07", which is already the code for this mode.
            transferInfoJson.put("trn_type", "07")
            transferInfoJson.put("account_number", toAccount)
            transferInfoJson.put("from_account", accId)
            transferInfoJson.put("account_type", accountType)
            transferInfoJson.put("accountRegisterId", "donation")
        }
        // Added last, so it follows any "url" pair in the list.
        nvps.add(Pair("data", transferInfoJson.toString()))
        return nvps
    }

    /**
     * Shows only the channel buttons whose organization flag equals "1", hides the rest, checks
     * the first shown one, then derives the mode, channel and type code from whichever button is
     * checked and rebuilds the source-account spinner.
     */
    private fun updateChannelCheckboxes(donation: DonationInfo) {
        val checkboxes = listOf(
            rootViews.findViewById<RadioButton>(R.id.cbox_inter_bank)  to donation.interbank,
            rootViews.findViewById<RadioButton>(R.id.cbox_npsb)        to donation.npsb,
            rootViews.findViewById<RadioButton>(R.id.cbox_beftn)       to donation.beftn,
            rootViews.findViewById<RadioButton>(R.id.cbox_RTGS)        to donation.rtgs
        )

        // takeIf both sets visibility and filters, so the result keeps the enabled buttons in list
        // order: inter bank, NPSB, BEFTN, RTGS.
        val enabledCheckboxes = checkboxes.mapNotNull { (checkbox, isEnabled) ->
            checkbox.takeIf {
                val newVisibility = if (isEnabled == "1") {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                checkbox.visibility = newVisibility
                isEnabled == "1"
            }
        }
        Log.e("enabledCheckboxes: ", enabledCheckboxes.size.toString())

        // Checking fires that button's change listener, which unchecks the others and sets the
        // mode. Example: only beftn and rtgs flags are "1", so BEFTN is checked and RTGS is
        // unchecked. If no flag is "1", nothing is checked here and the chain below keeps the
        // earlier button.
        if (enabledCheckboxes.isNotEmpty()) {
            enabledCheckboxes[0].isChecked = true
        }

        // Re-derives the mode from the checked state in the order RTGS, BEFTN, NPSB, inter bank;
        // the values match what the listeners in bindTransferTypeListeners set.
        if (  rootViews.findViewById<RadioButton>(R.id.cbox_RTGS).isChecked) {
            transferMode = "rtgs"
            transferChannel =  "rtgs"
            transferTypeCode = "08"


        } else if (  rootViews.findViewById<RadioButton>(R.id.cbox_beftn).isChecked) {
            transferMode = "beftn"
            transferChannel = "beftn"
            transferTypeCode = "08"


        } else if (  rootViews.findViewById<RadioButton>(R.id.cbox_npsb).isChecked) {
            transferMode = "npsb"
            transferChannel =  "ibft"
            transferTypeCode = "09"


        } else if (  rootViews.findViewById<RadioButton>(R.id.cbox_inter_bank).isChecked) {
            transferMode = "inner_bank"
            transferChannel =  "inner_bank"
            transferTypeCode = "07"
        }

        setupFromAccountSpinner(rootViews)


        Log.e("isRtgsBeftnNpsb: ", transferMode)
    }

        /**
         * Each OTP-channel button unchecks the other one itself, records the channel and refreshes
         * the masked destination text.
         */
        private fun bindOtpChannelClicks(view: View) {
        view.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email)
            .setOnClickListener {
                otpChannel = "email"
                view.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms).isChecked =
                    false
                updateOtpMessage()
            }

        view.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms)
            .setOnClickListener {
                otpChannel = "sms"
                view.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email).isChecked =
                    false
                updateOtpMessage()
            }
    }

    /**
     * Sends an OTP request whose body combines the OTP fields with the "url" and "data" pairs from
     * buildTransferParams, so the channel, source account and organization must already be chosen.
     * A response carrying otp_id opens FundTransferOtpActivity with the confirmation rows and all
     * transfer details as extras.
     */
    private fun requestOtp() {

        Log.e("postForOTP: ", transferMode.toString())

        val reqBody = ArrayList<Pair<String, String>>(20)
        reqBody.add(
            Pair(
                "otpType",
                "ob_fund_transfer"
            )
        ) // specify otp request type
        reqBody.add(Pair("req_type_code", "01"))
        reqBody.add(Pair("otp_channel", otpChannel))
        reqBody.add(Pair("account_type", accountType))
        reqBody.add(Pair("account_number", accountNumber))
        reqBody.add(Pair("acc_id", accId))
        reqBody.addAll(buildTransferParams())
        val api_url = AppConfig.baseUrl + "skyotp/generate"
        val callback: EncryptedRequest.ServiceCallback = object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                // Returns early when the fragment is no longer attached; the processing dialog is
                // toggled with false at start and true on completion or response.
                ReceiptDialogs.toggleProcessingDialog(context ?: return, false)
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(rootViews.context, true)
            }

            override fun onError(
                errorMessage: String?,
                cause: String?
            ) {
                dialog.showAlertDialog(context,"Attention!",errorMessage!!,false)
            }

            override fun onResponse(response: String?) {
                // Same detachment guard as in loadDonationList.
                if (!isAdded) return
                ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
                val `object` = JSONObject(response)
                val otpId = `object`.getString("otp_id")
                val otp_type = "ea_fund_transfer"
                val myIntent = Intent(
                    requireContext(),
                    FundTransferOtpActivity::class.java
                )
                myIntent.putParcelableArrayListExtra("confirmArray", labelValues)
                myIntent.putExtra("extra_intent", false)
                myIntent.putExtra("otpChannel", otpChannel)
                myIntent.putExtra("otp_id", otpId)
                myIntent.putExtra("otpType", otp_type)

                myIntent.putExtra("amount", amount)
                myIntent.putExtra("accNo", accountNumber)
                myIntent.putExtra("naration",requireView().findViewById<NoushadCustomEditText>(R.id.edt_transfer_info).text.toString())
                myIntent.putExtra("account_type", accountType)
                myIntent.putExtra("to_account", toAccount)
                myIntent.putExtra("from_account", sourceAccountNo)
                myIntent.putExtra("trn_type", transferTypeCode)
                myIntent.putExtra("accountRegisterId", "donation")
                myIntent.putExtra("donationId", donationId)
                // Empty mode means no channel was ever checked; then the argument transfer type is
                // sent and the recipient extras are left out.
                if (transferMode == "") {
                    myIntent.putExtra("transfer_type", transferType)
                } else {
                    myIntent.putExtra("rcvr_name", recipientName)
                    myIntent.putExtra("rcvr_rt_no", recipientRoutingNo)
                    myIntent.putExtra("rcvr_brn_name", recipientBranchName)
                    myIntent.putExtra("rcvr_dist_name", recipientDistrictName)
                    myIntent.putExtra("rcvr_bank_name", recipientBankName)
                    myIntent.putExtra("rcvr_address", recipientAddress)
                    myIntent.putExtra("transfer_type", transferMode)
                }
                startActivity(myIntent)
            }
        }
        EncryptedRequest(requireContext(), api_url, reqBody, callback)
    }

    /**
     * Makes the four channel buttons behave as one exclusive group: checking one unchecks the
     * other three, whose listeners do nothing because of the isChecked guard. Each sets the type
     * code, mode and channel, rebuilds the source-account spinner for that mode and shows "N/A"
     * for the balance; only the displayed text is reset, and the balance field keeps its last
     * value.
     */
    private fun bindTransferTypeListeners() {
        rootViews.findViewById<RadioButton>(R.id.cbox_beftn).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rootViews.findViewById<RadioButton>(R.id.cbox_RTGS).isChecked = false
                rootViews.findViewById<RadioButton>(R.id.cbox_npsb).isChecked = false
                rootViews.findViewById<RadioButton>(R.id.cbox_inter_bank).isChecked = false
                transferTypeCode = "08"
                transferMode = "beftn"
                transferChannel = "beftn"
                setupFromAccountSpinner(rootViews)
                requireView().findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text = "N/A"
            }
        }

        rootViews.findViewById<RadioButton>(R.id.cbox_RTGS).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rootViews.findViewById<RadioButton>(R.id.cbox_beftn).isChecked = false
                rootViews.findViewById<RadioButton>(R.id.cbox_npsb).isChecked = false
                rootViews.findViewById<RadioButton>(R.id.cbox_inter_bank).isChecked = false
                transferTypeCode = "08"
                transferMode = "rtgs"
                transferChannel = "rtgs"
                setupFromAccountSpinner(rootViews)
                requireView().findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text = "N/A"
            }
        }

        rootViews.findViewById<RadioButton>(R.id.cbox_npsb).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rootViews.findViewById<RadioButton>(R.id.cbox_RTGS).isChecked = false
                rootViews.findViewById<RadioButton>(R.id.cbox_beftn).isChecked = false
                rootViews.findViewById<RadioButton>(R.id.cbox_inter_bank).isChecked = false
                transferTypeCode = "09"
                transferMode = "npsb"
                transferChannel = "ibft"
                setupFromAccountSpinner(rootViews)
                requireView().findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text = "N/A"
            }
        }

        rootViews.findViewById<RadioButton>(R.id.cbox_inter_bank).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rootViews.findViewById<RadioButton>(R.id.cbox_RTGS).isChecked = false
                rootViews.findViewById<RadioButton>(R.id.cbox_beftn).isChecked = false
                rootViews.findViewById<RadioButton>(R.id.cbox_npsb).isChecked = false
                transferTypeCode = "07"
                transferMode = "inner_bank"
                transferChannel = "inner_bank"
                setupFromAccountSpinner(rootViews)
                requireView().findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text = "N/A"
            }
        }
    }

    /**
     * Rebuilds the confirmation rows: name and source for an account, or the first session
     * account's name and the card number for a card, then the destination. TransferSummary appends
     * its rows and reports the value used for currentBalance, and the dialog, titled with the
     * selected organization, calls onResult on this fragment.
     */
    private fun showConfirmation(view: View) {
        labelValues.clear()
        if (accountType == "account_number") {
            labelValues.add(
                LabelValuePair(
                    Localizer.localize(
                        "Account Name",
                        requireContext()
                    ), accountName
                )
            )
            labelValues.add(
                LabelValuePair(
                    Localizer.localize(
                        "Source Account",
                        requireContext()
                    ), accountNumber
                )
            )
        } else {
            labelValues.add(
                LabelValuePair(
                    Localizer.localize(
                        "Cardholder's Name",
                        requireContext()
                    ), UserSession.accountInfoList[0].accName
                )
            )
            labelValues.add(
                LabelValuePair(
                    Localizer.localize("Source Card", requireContext()),
                    cardNumber
                )
            )
        }

        labelValues.add(
            LabelValuePair(
                Localizer.localize(
                    "Destination Account",
                    requireContext()
                ), toAccount
            )
        )
        // amount and balance parse here because validateForm and the submit button have already
        // checked both as numbers.
        TransferSummary.buildSummary(
            balance,
            amount.toDouble(),
            txnCharges,
            { currentBalance = (balance.toDouble() - it.toDouble()).toString() },
            { labelValues.addAll(it) }
        )

        // Based on result above, show the confirmation dialog
        ReceiptDialogs.showConfirmationDialog(requireContext(), labelValues, Localizer.localize(requireView().findViewById<SearchableSpinner>(R.id.spinner_orginization).selectedItem.toString(), requireContext()), this)
    }

    /**
     * For BEFTN, NPSB and inter bank the spinner lists the allFilter set; for RTGS or no mode yet
     * it lists the accountNumberType set. A chosen position indexes
     * AccountRegistry.accountNumberList directly, so that list must line up with the adapter, with
     * position 0 ignored as the prompt.
     */
    private fun setupFromAccountSpinner(view: View) {
        //Setup from account spinner

        if(transferMode == "beftn" || transferMode == "npsb" || transferMode == "inner_bank") {
            view.findViewById<SearchableSpinner>(R.id.spinner_from_acc).adapter =
                AccountRegistry.buildAccountSpinner(
                    requireActivity(),
                    true,
                    AppState.allFilter,
                    ""
                )
        }else{
        view.findViewById<SearchableSpinner>(R.id.spinner_from_acc).adapter =
            AccountRegistry.buildAccountSpinner(
                requireActivity(),
                true,
                AppState.accountNumberType,
                ""
            )
    }
        view.findViewById<SearchableSpinner>(R.id.spinner_from_acc)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                if (position != 0) {
                    accountNumber = AccountRegistry.accountNumberList[position].accountNo
                    accountTypeCode = AccountRegistry.accountNumberList[position].accountTypeCode
                    accId = AccountRegistry.accountNumberList[position].accId
                    accountType = AccountRegistry.accountNumberList[position].accountType
                    accountName = AccountRegistry.accountNumberList[position].accName
                    // Account types fetch the account balance; any other type is a card.
                    if (accountType == "account_number") {
                        loadAccountBalance()
                    } else {
                        // The card fetch runs while accountNumber still holds the entry's
                        // accountNo; only afterwards does accountNumber switch to
                        // cardAndAccountNumber for later requests.
                        loadCardBalance() //Fetch card balance
                        cardNumber = AccountRegistry.accountNumberList[position].accountNo
                        accountNumber = AccountRegistry.accountNumberList[position].cardAndAccountNumber
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // Do nothing...
            }
        }
    }

    private fun updateOtpMessage() {
        var temp = ""
        if (otpChannel == "sms") {
            // The first entry of UserSession.generalInfoList must exist before the view is
            // created.
            temp = UserSession.generalInfoList[0]
                .userMobileNo
                .replace("+88", "")
            temp = temp.substring(0, 3) + "******" + temp.substring(9, temp.length)
            rootViews.findViewById<NoushadCustomTextView>(R.id.otp_selection_message)
                .text = Localizer.localize("OTP will be sent to", requireContext()) + " " + temp
        } else {
            val tempSplit =
                UserSession.generalInfoList[0]
                    .userEmail
                    .split("@")
            temp = tempSplit[0].take(4) + "******" + tempSplit[0].takeLast(1) + "@" + tempSplit[1]
            rootViews.findViewById<NoushadCustomTextView>(R.id.otp_selection_message)
                .text = Localizer.localize("OTP will be sent to", requireContext()) + " " + temp
        }
    }

    /**
     * Stores the amount before validating; after the form passes, a balance that is empty or
     * unparsable counts as zero and shows a toast instead of the confirmation.
     */
    private fun bindSubmitButton(view: View) {
        view.findViewById<NoushadCustomAppCompactButton>(R.id.btn_submit)
            .setOnClickListener {
                amount = view.findViewById<NoushadCustomEditText>(R.id.edt_transfer_amount).text.toString()
                if (validateForm(view) && otpChannel.isNotEmpty()) {
                    if ((balance.toDoubleOrNull() ?: 0.0) > 0) {
                        showConfirmation(view)

                    } else {
                        Toast.makeText(context, "Please check your balance", Toast.LENGTH_LONG).show()
                    }
                }
            }
    }

    /**
     * Casts the host to FundTransferMenuActivity, so the fragment must be hosted there; the
     * parameter shadows the field and receives the localized "Donation" title, not the argument
     * value. It also hides the top-bar notification icon and localizes the channel and detail
     * labels.
     */
    private fun setupHeader(transferType: String) {
        val mainActivity = requireActivity() as FundTransferMenuActivity
        mainActivity.setTitle(transferType)

        val topBar = mainActivity.findViewById<View>(R.id.top_bar)
        val notificationIcon = topBar.findViewById<ImageView>(R.id.imv_notification)
        notificationIcon.visibility = View.GONE
        rootViews.findViewById<RadioButton>(R.id.cbox_beftn).text = Localizer.localize("BEFTN",requireContext())
        rootViews.findViewById<RadioButton>(R.id.cbox_npsb).text = Localizer.localize("NPSB",requireContext())
        rootViews.findViewById<RadioButton>(R.id.cbox_RTGS).text = Localizer.localize("RTGS",requireContext())
        rootViews.findViewById<RadioButton>(R.id.cbox_inter_bank).text = Localizer.localize("INTER BANK",requireContext())

        rootViews.findViewById<NoushadCustomTextView>(R.id.txt_acc_number_lbl).text = Localizer.localize("Account Number") + ":"
        rootViews.findViewById<NoushadCustomTextView>(R.id.txt_bank_name_lbl).text = Localizer.localize("Bank Name") + ":"
    }

    /**
     * Checks in order and stops at the first failure: source account and organization must be past
     * the prompt, the amount must be non-blank and above zero, and the narration must be
     * non-empty; "abc" or "0" as the amount is refused.
     */
    private fun validateForm(view: View): Boolean {
        val fromAcc = view.findViewById<SearchableSpinner>(R.id.spinner_from_acc)
        val toInstitute = view.findViewById<SearchableSpinner>(R.id.spinner_orginization)
        val amount = view.findViewById<NoushadCustomEditText>(R.id.edt_transfer_amount)
        val transferInfo = view.findViewById<NoushadCustomEditText>(R.id.edt_transfer_info)


        if (fromAcc.selectedItemPosition == 0) {
            Toast.makeText(requireContext(), "Mandatory fields are required", Toast.LENGTH_SHORT).show()
            return false
        }

        if (toInstitute.selectedItemPosition == 0) {
            Toast.makeText(requireContext(), "Mandatory fields are required", Toast.LENGTH_SHORT).show()
            return false
        }

        if ( amount.text.toString().isEmpty()) {
            amount.error = Localizer.localize("Field cannot be left blank.",requireContext())
            return false
        }

        // Amount text that does not parse as a number counts as zero and is refused here.
        if ((amount.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
            amount.error = Localizer.localize("Amount should be greater than zero.",requireContext())
            return false
        }
        if (transferInfo.text.toString().length < 1) {
            view.findViewById<NoushadCustomEditText>(R.id.edt_transfer_info).error = Localizer.localize("Narration is required!",requireContext())
            return false
        }


        return true
    }

    /**
     * Requests balance and charges for the chosen account on the current channel; charges go to
     * txnCharges, a non-null balance is stored and shown with the currency prefix, and a null one
     * shows a toast and "N/A" while keeping the previous balance.
     */
    private fun loadAccountBalance() {
        AppHelper.fetchAccountBalance(requireContext(), transferChannel,accId, accountType, accountNumber, object : BalanceCallback {
            override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                txnCharges = charges
            }

            override fun onBalanceReceived(balanceOnly: String?, balanceCurrency: String?) {
                if(balanceOnly != null) {
                    // Skips the display when the fragment's view is already gone, but the balance
                    // is stored first.
                    balance = balanceOnly
                    (this@DonationFundTransferFragment.view ?: return).findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text = AppState.currencyPrefix + AppHelper.formatAmount(balanceOnly)
                } else {
                    Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
                    requireView().findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text ="N/A"
                }
            }
        })
    }

    /**
     * A missing "transfer_type" argument yields an empty string.
     */
    private fun readTransferType() {
        if (arguments != null) {
            val temp = arguments!!.getString("transfer_type", "")
            transferType = temp
        }
    }

    /**
     * Card counterpart of loadAccountBalance, with the same handling of charges, balance and null.
     */
    private fun loadCardBalance() {
        AppHelper.fetchCardBalance(requireContext(), transferChannel, accId, accountType, accountNumber, object : BalanceCallback {
            override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                txnCharges = charges
            }

            override fun onBalanceReceived(balanceOnly: String?, balanceCurrency: String?) {
                if(balanceOnly != null) {
                    balance = balanceOnly
                    (this@DonationFundTransferFragment.view ?: return).findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text = AppState.currencyPrefix + AppHelper.formatAmount(balanceOnly)
                } else {
                    Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
                    requireView().findViewById<NoushadCustomTextView>(R.id.txv_balance_usd_bdt).text = "N/A"
                }
            }
        })
    }

    /**
     * rootViews is assigned first because every helper below reads it. The organization list loads
     * asynchronously, so that spinner fills later; the source-account spinner starts with the
     * accountNumberType set because no mode is chosen yet, and the OTP message needs the session's
     * first general-info entry.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootViews = inflater.inflate(R.layout.fragment_chief_advisor_relief_fund_transfer, container, false)

        accountHelper = PreferenceStore(context)
        readTransferType()

        loadDonationList(rootViews)
        bindTransferTypeListeners()
        setupHeader(Localizer.localize("Donation"))
        bindSubmitButton(rootViews)
        setupFromAccountSpinner(rootViews)
        bindOtpChannelClicks(rootViews)
        // setup 'otp will be sent to...'
        updateOtpMessage()
        return rootViews
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The confirmation dialog calls this and its argument is not read; currentBalance was set by
     * showConfirmation before the dialog opened. A negative value such as "-10.0" shows a toast
     * instead of requesting an OTP.
     */
    override fun onResult(callBackForConfirmOrSuccess: String) {
        if (currentBalance.toDouble() >= 0.0) {
            requestOtp()
        } else {
            Toast.makeText(requireContext(),"Your Current Balance is Low",Toast.LENGTH_LONG).show()
        }
    }
}
