/*
 * Builds and submits a form that adds a beneficiary, with the form's shape chosen by the
 * "beneficiary_type" fragment argument. onCreateView reads that type first. It then starts a
 * bank-list load for the two types that need a bank, restyles the fields, and wires the toggle
 * buttons, the submit button and the account-number focus listener. Spinner listeners and the
 * account lookup write shared fields (selectedBankName, selectedBranchName, selectedDistrictName,
 * routingNumber, the name field). validateInputs checks some of them and submitBeneficiary reads
 * them. For "other_bank", picking a bank in the first spinner starts a second load that fills the
 * branch spinner, so bank, then branch, then submit is the order the flow needs.
 */
package app.beneficiary

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.account.DialogHelper
import app.account.AppHelper
import app.common.AppConfig
import app.core.AccountTypes as AppState
import app.core.ReceiptDialogs
import dialog.MessageDialog
import app.http.EncryptedRequest
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.OtherBankInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import org.json.JSONException
import org.json.JSONObject

class BeneficiaryAddFragment : Fragment() {

    /**
     * Trimmed text of the picked bank-spinner item. It is sent as "bank_name" in the branch lookup
     * and as "rcvr_bank_name" on submit. It stays null until a bank is picked.
     */
    var selectedBankName: String? = null
    /**
     * Set only by readBeneficiaryTypeArg. If the fragment has no arguments bundle, it is never
     * set, and the first read throws UninitializedPropertyAccessException.
     */
    private lateinit var beneficiaryType: String
    private lateinit var rootView: View
    /**
     * ISSUCCESS value of the latest bank-list response. The lists are rebuilt only when it is "Y".
     */
    var successFlag: String? = null
    /**
     * Array behind the bank spinner's adapter. It is replaced each time a bank list is shown.
     */
    lateinit var banksNameList: Array<String>
    /**
     * Array behind the branch spinner's adapter, holding "branch - district" labels.
     */
    lateinit var branchNameList: Array<String>
    /**
     * Written by the bank spinner listeners: "Already Selected" for a real pick, or the first list
     * entry for the placeholder.
     */
    var errorMessage: String? = null
    var selectedDistrictName: String? = null
    var selectedBranchName: String? = null

    val alertHelper = DialogHelper()
    /**
     * Set by configureFieldsForType ("07", "08" or "10"). Only the "inner_bank" branch of
     * submitBeneficiary sends it; the other types put a literal trn_type.
     */
    private var transactionType = ""
    /**
     * Switched between "account" and "Prepaid Card" by the two radio buttons. Only the
     * "inner_bank" submission sends it as ibft_type.
     */
    private var ibftType = "account"

    /**
     * Shared result list of loadBankList: banks or cards behind a "Select Bank" entry at index 0,
     * or branches with no placeholder. Because spinner adapters are built from it in the same
     * order, a spinner position p maps straight to otherBankList[p].
     */
    val otherBankList = ArrayList<OtherBankInfo>()
    var bankNameList = ArrayList<String>()
    var branchNameDisplayList = ArrayList<String>()
    private val pendingBankInfoList = ArrayList<OtherBankInfo>()
    private val districtBankInfoList = ArrayList<OtherBankInfo>()
    val pendingNameList = ArrayList<String>()
    val branchInfoList = ArrayList<OtherBankInfo>()
    val filteredBankInfoList = ArrayList<OtherBankInfo>()

    /**
     * JSON keys read from each entry of the bank-list response's DATA array.
     */
    private val distNameKey = "distName"
    private val brnNameKey = "brnName"
    private val bankNameKey = "bankName"
    private val routingNumberKey = "routingNumber"

    /**
     * Routing number of the picked card bank or branch. It is sent as rcvr_rt_no, and for
     * "other_bank" also as rcvr_address. It stays empty until a pick is made.
     */
    var routingNumber = ""

    /**
     * Runs in one of three modes, chosen by the when below. The card-bill type always asks for the
     * credit-card bank list. beftnOnly=true asks for the bank list. Otherwise it asks for the
     * branches of selectedBankName. Example: onCreateView calls it with true for "other_bank", and
     * the bank spinner fills. Picking the bank at position 3 calls it again with false, and the
     * branch spinner fills.
     */
    private fun loadBankList(view: View, beftnOnly: Boolean) {

        val params = ArrayList<Pair<String, String>>(20)

        // The card-bill type is checked first, so for that type the beftnOnly flag is ignored.
        val apiUrl = when {
            beneficiaryType == "other_card_bill_payment" -> "${AppConfig.ApiBaseUrl.bankListBaseUrl()}api_cards/get_credit_card_bank_list"
            beftnOnly -> "${AppConfig.ApiBaseUrl.bankListBaseUrl()}beneficiary/get_beftn_banks"
            else -> {
                // Only the branch lookup sends a parameter; the two bank lists are requested with
                // an empty list.
                params.add(Pair("bank_name", selectedBankName.toString()))
                "${AppConfig.ApiBaseUrl.bankListBaseUrl()}beneficiary/get_other_bank_branch"
            }
        }

        EncryptedRequest(requireActivity(), apiUrl, params,
            object : EncryptedRequest.ServiceCallback {

                // The elvis return skips the toggle when the fragment has no context.
                override fun onStart() {
                    ReceiptDialogs.toggleProcessingDialog(context ?: return, false)
                }

                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(view.context, true)
                }

                // errorMessage!! throws if the request layer passes a null message.
                override fun onError(errorMessage: String?, responseCode: String?) {
                    ReceiptDialogs.toggleProcessingDialog(view.context, true)
                    alertHelper.showAlertDialog(
                        this@BeneficiaryAddFragment.activity,
                        "Attention!",
                        errorMessage!!,
                        false
                    )
                }

                override fun onResponse(response: String?) {
                    // The response can arrive after the fragment is detached. Without this guard,
                    // requireContext below would throw IllegalStateException.
                    if (!isAdded) return
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), true)

                    Log.e("other_bank_info", response!!)

                    try {
                        val json = JSONObject(response)
                        // getString throws JSONException when ISSUCCESS is missing; the catch
                        // below shows the alert.
                        successFlag = json.getString("ISSUCCESS")

                        // On any flag other than "Y", the lists keep their earlier contents, and
                        // the spinner setup below still runs with them.
                        if (successFlag == "Y") {

                            otherBankList.clear()
                            branchNameDisplayList.clear()
                            pendingNameList.clear()
                            branchInfoList.clear()

                            // Bank lists get a "Select Bank" entry at index 0, and branch lists do
                            // not. So bank-spinner position 0 means nothing was picked, while
                            // branch position 0 is a real branch.
                            if (beftnOnly || beneficiaryType == "other_card_bill_payment") {
                                otherBankList.add(OtherBankInfo("Select Bank", ""))
                            }

                            filteredBankInfoList.clear()

                            val dataArray = json.getJSONArray("DATA")
                            for (i in 0 until dataArray.length()) {
                                val data = dataArray.getJSONObject(i)

                                when {
                                    // Card-bill entries keep both the name and the routing number,
                                    // which the card spinner listener later copies into
                                    // routingNumber.
                                    beneficiaryType == "other_card_bill_payment" -> {
                                        otherBankList.add(
                                            OtherBankInfo(
                                                data.getString("bankName"),
                                                data.getString("routingNumber")
                                            )
                                        )
                                    }

                                    // Bank entries keep only the name, because the routing number
                                    // comes later from the branch pick.
                                    beftnOnly -> {
                                        otherBankList.add(
                                            OtherBankInfo(data.getString(bankNameKey))
                                        )
                                    }

                                    else -> {
                                        // All seven keys are read with getString, including the
                                        // three values that are thrown away. A branch entry that
                                        // lacks any of them throws JSONException and aborts the
                                        // whole list.
                                        val distName = data.getString(distNameKey)
                                        val branchName = data.getString(brnNameKey)
                                        data.getString(bankNameKey)
                                        val branchRoutingNumber = data.getString(routingNumberKey)
                                        // The flag passed below is false only when this value is
                                        // the text "null", which is also what getString returns
                                        // for a JSON null.
                                        val rrId = data.getString("rrId")
                                        data.getString("bankCode")
                                        data.getString("branchCode")
                                        // The bank name stored on each branch is selectedBankName,
                                        // not the entry's own bankName value.
                                        otherBankList.add(
                                            OtherBankInfo(
                                                distName,
                                                branchName,
                                                selectedBankName,
                                                branchRoutingNumber,
                                                rrId != "null",
                                                rrId
                                            )
                                        )
                                    }
                                }
                            }
                        }

                        when {
                            // Chooses the spinner setup that matches the mode picked at the top of
                            // loadBankList.
                            beneficiaryType == "other_card_bill_payment" -> setupBankSpinner(view, otherBankList)
                            beftnOnly -> setupBankSpinnerSimple(view, otherBankList)
                            else -> setupBranchSpinner(view, otherBankList)
                        }

                    } catch (e: JSONException) {
                        // After a parse failure, entries already added before the bad one stay in
                        // otherBankList.
                        e.printStackTrace()
                        alertHelper.showAlertDialog(
                            this@BeneficiaryAddFragment.activity,
                            "Attention!",
                            Localizer.localize("Unable to load bank list", requireContext()).toString(),
                            false
                        )
                    }
                }
            })
    }


    /**
     * Fills the bank spinner for card-bill payments. Items are bank names in response order,
     * duplicates kept, with "Select Bank" first. Example: for [Select Bank, A/r1, B/r2], picking
     * position 2 sets routingNumber to r2, writes r2 into the receiver-address field and locks
     * that field. Position 0 leaves routingNumber unchanged.
     */
    private fun setupBankSpinner(view: View, bankInfoList: ArrayList<OtherBankInfo>) {

        bankNameList = ArrayList(bankInfoList.map { it.bankName })

        val allOtherBankList = bankNameList.distinct().toMutableList()
        Log.e("allOtherBankList: ", allOtherBankList.toString())
        Log.e("allOtherBankList  : ", "" + allOtherBankList.size)
        try {
            allOtherBankList.sortedWith(BankNameComparator())
            // The adapter gets a copy of the full name list in response order, including any
            // repeated names.
            val finalBankList = ArrayList(bankNameList)
            Log.e("allOtherBankList  : ", "" + finalBankList.size)
            val bankNameList = finalBankList.toTypedArray()
            // This local array shadows the bankNameList property, so the next lines and the
            // adapter use the array.
            banksNameList = bankNameList

            val bankSpinnerAdapter = ArrayAdapter(requireContext(), R.layout.custom_spinner, bankNameList)

            view.findViewById<SearchableSpinner>(R.id.spinner_bank_name).apply {
                adapter = bankSpinnerAdapter
                setPopupBackgroundResource(R.color.blue_btn_bg_color)
            }

            view.findViewById<SearchableSpinner>(R.id.spinner_bank_name)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view1: View, position: Int, id: Long) {
                    if (position != 0) {
                        errorMessage = "Already Selected"
                        // This relies on the adapter order matching otherBankList, as described on
                        // that field.
                        routingNumber = otherBankList[position].routingNumber
                        Log.e("routingNumber", routingNumber)
                        // The receiver-address field is hidden for this type by
                        // configureFieldsForType, but it still receives the routing number and is
                        // disabled.
                        view.findViewById<NoushadCustomEditText>(R.id.edt_receiver_address).setText(routingNumber)
                        view.findViewById<NoushadCustomEditText>(R.id.edt_receiver_address).isEnabled = false
                        view.findViewById<NoushadCustomEditText>(R.id.edt_receiver_address).isLongClickable = false
                    } else {
                        // The qualified name reaches the ArrayList property, not the shadowing
                        // local array.
                        errorMessage = this@BeneficiaryAddFragment.bankNameList[0]
                    }
                    // Runs for every position, so choosing the placeholder sets selectedBankName
                    // to "Select Bank". validateInputs therefore checks the spinner's selectedItem
                    // instead.
                    selectedBankName = bankSpinnerAdapter.getItem(position)!!.trim()
                    Log.e("Set Bank Name:", selectedBankName!!)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        } catch (e: Exception) {
            Log.e("exception", e.toString())
        }
    }

    /**
     * Fills the bank spinner for "other_bank" without routing numbers. Picking a real bank stores
     * its name and starts the branch lookup.
     */
    private fun setupBankSpinnerSimple(view: View, bankInfoList: ArrayList<OtherBankInfo>) {
        bankNameList = ArrayList(bankInfoList.map { it.bankName })
        val allOtherBankList = bankNameList.distinct().toMutableList()
        Log.e("allOtherBankList: ", allOtherBankList.toString())
        Log.e("allOtherBankList  : ", "" + allOtherBankList.size)
        try {
            allOtherBankList.sortedWith(BankNameComparatorB())
            val finalBankList = ArrayList(bankNameList)
            Log.e("allOtherBankList  : ", "" + finalBankList.size)
            val bankNameList = finalBankList.toTypedArray()
            banksNameList = bankNameList

            val bankSpinnerAdapter = ArrayAdapter(requireContext(), R.layout.custom_spinner, bankNameList)

            view.findViewById<SearchableSpinner>(R.id.spinner_bank_name).apply {
                adapter = bankSpinnerAdapter
            }

            view.findViewById<SearchableSpinner>(R.id.spinner_bank_name)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view1: View, position: Int, id: Long) {
                    if (position != 0) {
                        errorMessage = "Already Selected"
                        // Only real picks update selectedBankName, so going back to the
                        // placeholder leaves the earlier bank name in place.
                        selectedBankName = bankSpinnerAdapter.getItem(position)!!.trim()
                        Log.e("Set Bank Name:", selectedBankName!!)
                        // After this call otherBankList holds branches, not banks. This listener
                        // reads only its own adapter, so that change does not affect it.
                        loadBankList(view, false)
                    } else {
                        errorMessage = this@BeneficiaryAddFragment.bankNameList[0]
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        } catch (e: Exception) {
            Log.e("exception", e.toString())
        }
    }

    /**
     * Labels each branch as "branchName - districtName", for example "Main - North". There is no
     * placeholder entry.
     */
    private fun setupBranchSpinner(view: View, bankInfoList: ArrayList<OtherBankInfo>) {
        branchNameDisplayList = ArrayList(bankInfoList.map { "${it.branchName} - ${it.districtName}" })
        try {
            val finalBranchList = ArrayList(branchNameDisplayList)
            Log.e("allOtherBankList  : ", "" + finalBranchList.size)
            branchNameList = finalBranchList.toTypedArray()

            val branchSpinnerAdapter = ArrayAdapter(requireContext(), R.layout.custom_spinner, branchNameList)
            view.findViewById<SearchableSpinner>(R.id.spinner_branch_name).apply {
                adapter = branchSpinnerAdapter
            }

            view.findViewById<SearchableSpinner>(R.id.spinner_branch_name)
                .onItemSelectedListener = BranchSelectListener(bankInfoList, this@BeneficiaryAddFragment)
        } catch (e: Exception) {
            Log.e("exception", e.toString())
        }
    }
    /**
     * A nested, not inner, class, so it reaches the fragment only through the reference passed in.
     * It copies branch, district and routing number of the picked position into the fragment.
     */
    class BranchSelectListener(
        private val list: ArrayList<OtherBankInfo>,
        private val fragment: BeneficiaryAddFragment
    ) : AdapterView.OnItemSelectedListener{
        override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            val branch = list[position].branchName
            // The values come from getString in loadBankList, so the non-null assertions hold for
            // lists built there.
            Log.e("Set branch in Spinner:", branch!!)
            val dist = list[position].districtName
            Log.e("Set distr in Spinner:", dist!!)
            fragment.selectedBranchName = list[position].branchName
            // The routing number comes from the branch pick, because bank entries for "other_bank"
            // carry none.
            fragment.routingNumber = list[position].routingNumber
            fragment.selectedDistrictName = list[position].districtName
            Log.e("routingNumber", fragment.routingNumber)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }


    }
    /**
     * The listener runs on every focus change of the account-number field, both gaining and losing
     * focus. It acts only for "inner_bank" and "pbl_card_bill_payment". Example: with 13 or more
     * characters, the card toggle off, and the account-name or beneficiary-name field focused, it
     * runs the lookup. With 12 characters nothing happens.
     */
    private fun bindAccountFocus(view: View) {
        view.findViewById<NoushadCustomEditText>(R.id.edt_acc_number)
            .setOnFocusChangeListener { _, _ ->
                if (beneficiaryType == "inner_bank" || beneficiaryType == "pbl_card_bill_payment") {
                    val len = view.findViewById<NoushadCustomEditText>(R.id.edt_acc_number)
                        .text.toString().length
                    if (len >= 13) {
                        // Makes the account-name field focusable so the hasFocus check just below
                        // can be true for it.
                        requireView().findViewById<NoushadCustomEditText>(R.id.edt_acc_name)
                            .isFocusable = true
                        if (!requireView().findViewById<RadioButton>(R.id.toggle_card)
                                .isChecked &&
                            (requireView().findViewById<NoushadCustomEditText>(R.id.edt_acc_name)
                                .hasFocus() ||
                                    requireView().findViewById<NoushadCustomEditText>(R.id.edt_beneficiary_name)
                                        .hasFocus())
                        ) {
                            fetchAccountDetails(view)
                        }
                    }
                }
            }
    }


    private fun bindSubmitButton(view: View) {
        view.findViewById<NoushadCustomAppCompactButton>(R.id.btn_submit)
            .setOnClickListener {
                // Nothing is sent unless every validateInputs check passes.
                if (validateInputs(view)) {
                    submitBeneficiary()
                }
            }
    }

    /**
     * Sends four common parameters, with fixed zeros for req_type_code and beneficiary_id, plus
     * fields chosen by beneficiaryType. A type matched by no branch sends only the common four.
     */
    private fun submitBeneficiary() {
        val root = requireView()
        val params = ArrayList<Pair<String, String>>(20).apply {

            add(Pair("req_type_code", "0"))
            add(Pair("beneficiary_id", "0"))

            add(Pair("account_no",
                root.findViewById<NoushadCustomEditText>(R.id.edt_acc_number).text.toString()))
            add(Pair("name",
                root.findViewById<NoushadCustomEditText>(R.id.edt_beneficiary_name).text.toString()))

            when (beneficiaryType) {

                "inner_bank" -> {
                    // account_name and rcvr_name are both taken from the same account-name field.
                    add(Pair("account_name",
                        root.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).text.toString()))
                    add(Pair("trn_type", transactionType))
                    add(Pair("rcvr_name",
                        root.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).text.toString()))
                    add(Pair("ibft_type", ibftType))
                    add(Pair("mobile_no",
                        root.findViewById<NoushadCustomEditText>(R.id.edt_mobile_no).text.toString()))
                }

                "bkash" -> add(Pair("trn_type", "11"))
                "nagad" -> add(Pair("trn_type", "15"))

                "other_bank" -> {
                    // Bank, district and branch come from the spinner listeners, and the routing
                    // number from the branch pick.
                    add(Pair("trn_type", "08"))
                    add(Pair("rcvr_name",
                        root.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).text.toString()))
                    add(Pair("rcvr_rt_no", routingNumber))
                    // These three must be set before submitting, because the non-null assertions
                    // throw if no bank, district or branch has been picked. Validation checks the
                    // bank spinner and the branch.
                    add(Pair("rcvr_bank_name", selectedBankName!!))
                    add(Pair("rcvr_dist_name", selectedDistrictName!!))
                    add(Pair("rcvr_brn_name", selectedBranchName!!))
                    // The routing number is sent a second time, as the receiver address.
                    add(Pair("rcvr_address", routingNumber))
                    add(Pair("ibft_type", "account"))
                }

                "other_card_bill_payment" -> {
                    // The routing number here comes from the card bank spinner, not from a branch.
                    add(Pair("trn_type", "08"))
                    add(Pair("rcvr_name",
                        root.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).text.toString()))
                    add(Pair("rcvr_rt_no", routingNumber))
                    add(Pair("rcvr_bank_name", selectedBankName!!))
                    add(Pair("ibft_type", "card"))
                }

                "pbl_card_bill_payment" -> {
                    // No bank or routing number is sent, because this type hides the bank and
                    // branch spinners.
                    add(Pair("rcvr_name",
                        root.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).text.toString()))
                    add(Pair("trn_type", "10"))
                    add(Pair("ibft_type", "card"))
                }
            }
        }

        // Same callback pattern as the bank-list request: the processing dialog is toggled with
        // false on start and with true when the call ends.
        EncryptedRequest(
            requireActivity(),
            "${AppConfig.ApiBaseUrl.accountBaseUrl()}beneficiary/add_beneficiary_account",
            params,
            object : EncryptedRequest.ServiceCallback {

                override fun onStart() {
                    ReceiptDialogs.toggleProcessingDialog(context ?: return, false)
                }

                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(root.context, true)
                }

                override fun onError(errorMessage: String?, responseCode: String?) {
                    ReceiptDialogs.toggleProcessingDialog(root.context, true)
                    // errorMessage!! throws if the request layer passes a null message.
                    alertHelper.showAlertDialog(activity, "Attention!", errorMessage!!, false)
                }

                override fun onResponse(response: String?) {
                    // The response can arrive after the fragment is detached; requireContext below
                    // would then throw.
                    if (!isAdded) return
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
                    // The response body is only logged; any response that reaches this callback
                    // leads to the success dialog.
                    Log.e("response", "response: $response")

                    try {
                        val otp = MessageDialog(context, MessageDialog.SUCCESS_TYPE)
                        otp.setTitle(Localizer.localize("Attention", requireContext()))
                        otp.setCancelable(false)
                        otp.setMessage(
                            Localizer.localize(
                                "<p>Beneficiary Added Successfully</p>",
                                requireContext()
                            )
                        )

                        // OK pops the back stack, which leaves this form, and then closes the
                        // dialog.
                        otp.setPositiveButton(
                            Localizer.localize("Ok", requireContext())
                        ) { dialog ->
                            activity!!.supportFragmentManager.popBackStack()
                            dialog.closeDialog()
                        }.show()

                        // This runs after show(). Any exception here is caught and logged, and the
                        // dialog already shown stays open.
                        otp.findViewById<Button>(otp.getButton(DialogInterface.BUTTON_POSITIVE).id)
                            .apply {
                                val lp = layoutParams
                                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
                                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT
                                layoutParams = lp
                            }

                    } catch (e: Exception) {
                        Log.e("exception", e.message.toString())
                    }
                }
            }
        )
    }

    // ---------- fragment Text ----------
    private fun setHeadingText(view: View, text: String) {
        // Fills the heading with the text passed by onCreateView.
        view.findViewById<NoushadCustomTextView>(R.id.txv_fund_transfer_heading).text = text

    }

    // ---------- fragment button  -----------
    private fun bindToggleListeners(view: View) {
        // Switches the form to account mode. The account-number limit becomes 20 characters,
        // replacing any limit set by configureFieldsForType, the name field is shown and the
        // mobile field is hidden.
        view.findViewById<RadioButton>(R.id.toggle_account).setOnClickListener {
            ibftType = "account"
            requireView().findViewById<NoushadCustomTextView>(R.id.txtv_acc_number_lbl)
                .setText(Localizer.localize("Account Number", requireContext()))
            requireView().findViewById<NoushadCustomEditText>(R.id.edt_acc_number).hint =
                Localizer.localize("Enter Account Number", requireContext())
            requireView().findViewById<NoushadCustomEditText>(R.id.edt_acc_number).filters =
                arrayOf(InputFilter.LengthFilter(20))
            view.findViewById<NoushadCustomTextView>(R.id.txtv_acc_name_labl)
                .setText(Localizer.localize("Account Name", requireContext()))
            view.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).hint =
                Localizer.localize("Enter Account Name", requireContext())
            view.findViewById<NoushadCustomTextView>(R.id.txtv_acc_name_labl)
                .setVisibility(View.VISIBLE)
            view.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).setVisibility(View.VISIBLE)
            view.findViewById<NoushadCustomTextView>(R.id.txtv_mobile_no_labl)
                .setVisibility(View.GONE)
            view.findViewById<NoushadCustomEditText>(R.id.edt_mobile_no).setVisibility(View.GONE)
        }
        // Switches the form to card mode. The limit becomes 24 characters, the name field is
        // hidden and the mobile field is shown. validateInputs then requires beneficiary name and
        // mobile only.
        view.findViewById<RadioButton>(R.id.toggle_card).setOnClickListener {
            ibftType = "Prepaid Card"
            requireView().findViewById<NoushadCustomTextView>(R.id.txtv_acc_number_lbl)
                .setText(Localizer.localize("Card Number", requireContext()))
            requireView().findViewById<NoushadCustomEditText>(R.id.edt_acc_number).hint =
                Localizer.localize("Enter Card Number", requireContext())
            requireView().findViewById<NoushadCustomEditText>(R.id.edt_acc_number).filters =
                arrayOf(InputFilter.LengthFilter(24))
            view.findViewById<NoushadCustomTextView>(R.id.txtv_acc_name_labl)
                .setText(Localizer.localize("Card Holder's Name", requireContext()))
            view.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).hint =
                Localizer.localize("Enter Card Holder's Name", requireContext())
            view.findViewById<NoushadCustomTextView>(R.id.txtv_acc_name_labl)
                .setVisibility(View.GONE)
            view.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).setVisibility(View.GONE)
            view.findViewById<NoushadCustomTextView>(R.id.txtv_mobile_no_labl)
                .setVisibility(View.VISIBLE)
            view.findViewById<NoushadCustomEditText>(R.id.edt_mobile_no).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Returns false at the first failing check, marking that field with an error or showing a
     * toast. Account mode checks, in order: account number, beneficiary name, bank spinner (not
     * "pbl_card_bill_payment"), branch ("other_bank") and account name. Example: "other_bank" with
     * a bank picked but no branch yet shows the branch toast and returns false.
     */
    private fun validateInputs(view: View): Boolean {
        if (!requireView().findViewById<RadioButton>(R.id.toggle_card).isChecked) {
            if (AppHelper.isBlank(view.findViewById<NoushadCustomEditText>(
                    R.id.edt_acc_number
                ).text.toString())
            ) {
                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_number).setError(
                    Localizer.localize(
                        "Field cannot be left blank",
                        this.requireContext()
                    ).toString()
                )
                return false
            } else if (AppHelper.isBlank(view.findViewById<NoushadCustomEditText>(
                    R.id.edt_beneficiary_name
                ).text.toString())
            ) {
                view.findViewById<NoushadCustomEditText>(R.id.edt_beneficiary_name).setError(
                    Localizer.localize(
                        "Field cannot be left blank",
                        this.requireContext()
                    ).toString()
                )
                return false
            } else if (beneficiaryType != "bkash" && beneficiaryType != "nagad" && beneficiaryType != "inner_bank") {
                if (beneficiaryType != "pbl_card_bill_payment" && (view.findViewById<SearchableSpinner>(
                        R.id.spinner_bank_name
                    ) as SearchableSpinner).selectedItem.equals("Select Bank")
                ) {
                    Toast.makeText(
                        this.requireContext(),
                        Localizer.localize("You have to select a bank", this.requireContext()),
                        Toast.LENGTH_LONG
                    ).show()
                    return false
                }
                // selectedBranchName stays null until BranchSelectListener runs for some branch.
                if (beneficiaryType == "other_bank" && selectedBranchName == null) {
                    Toast.makeText(
                        this.requireContext(),
                        Localizer.localize("You have to select a branch", this.requireContext()),
                        Toast.LENGTH_LONG
                    ).show()
                    return false
                }
            }

            // Account name is required for every type except the two whose name field
            // configureFieldsForType hides.
            if ((beneficiaryType != "bkash" && beneficiaryType != "nagad")
                && AppHelper.isBlank(view.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).text.toString())
            ) {
                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).setError(
                    Localizer.localize(
                        "Field cannot be left blank",
                        this.requireContext()
                    ).toString()
                )
                return false
            }
        } else {
            // Card mode does not check the account-number field.
            if (AppHelper.isBlank(view.findViewById<NoushadCustomEditText>(
                    R.id.edt_beneficiary_name
                ).text.toString())
            ) {
                view.findViewById<NoushadCustomEditText>(R.id.edt_beneficiary_name).setError(
                    Localizer.localize(
                        "Field cannot be left blank",
                        this.requireContext()
                    ).toString()
                )
                return false
            } else if (AppHelper.isBlank(view.findViewById<NoushadCustomEditText>(
                    R.id.edt_mobile_no
                ).text.toString())
            ) {
                view.findViewById<NoushadCustomEditText>(R.id.edt_mobile_no).setError(
                    Localizer.localize(
                        "Field cannot be left blank", this.requireContext()
                    ).toString()
                )
                return false
            }
        }
        return true
    }

    // ---------- fragment Styles ----------
    private fun configureFieldsForType(view: View) {

        // Sets labels, hints, visible sections, the account-number length limit and
        // transactionType for each type. A type not listed here keeps the layout as inflated.
        when (beneficiaryType) {

            // ---------- Inner Bank ----------
            "inner_bank" -> {
                view.findViewById<NoushadCustomTextView>(R.id.txtv_bank_name_lbl).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.spinner_bank_name_layout).visibility = View.GONE
                view.findViewById<NoushadCustomTextView>(R.id.txtv_branch_name_lbl).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.spinner_branch_name_layout).visibility = View.GONE
                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_number).hint =
                    Localizer.localize("Enter Account Number", requireContext())
                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_number).filters =
                    arrayOf(InputFilter.LengthFilter(14))
                // "inner_bank" hides both spinners and caps the number at 14 characters.
                transactionType = "07"
            }

            "bkash", "nagad" -> {
                // The chosen label is also reused to build the hint, for example "Enter Nagad
                // Number".
                val labelText = if (beneficiaryType == "bkash") "bkash Number" else "Nagad Number"

                view.findViewById<NoushadCustomTextView>(R.id.txtv_acc_number_lbl).text =
                    Localizer.localize(labelText, requireContext())

                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_number).hint =
                    Localizer.localize("Enter $labelText", requireContext())

                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_number).filters =
                    arrayOf(InputFilter.LengthFilter(11))

                view.findViewById<NoushadCustomTextView>(R.id.txtv_bank_name_lbl).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.spinner_bank_name_layout).visibility = View.GONE
                view.findViewById<NoushadCustomTextView>(R.id.txtv_branch_name_lbl).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.spinner_branch_name_layout).visibility = View.GONE
                // The name field is hidden for these two types, which is why validateInputs skips
                // the name check for them.
                view.findViewById<NoushadCustomTextView>(R.id.txtv_acc_name_labl).visibility = View.GONE
                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).visibility = View.GONE
            }

            // ---------- Other Credit Card Bill Payment ----------
            "other_card_bill_payment" -> {
                // The card-bill type keeps the bank spinner and hides only the branch spinner,
                // with a 19-character limit.
                view.findViewById<NoushadCustomTextView>(R.id.txtv_acc_number_lbl).text =
                    Localizer.localize("Card Number", requireContext())

                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_number).hint =
                    Localizer.localize("Enter Card Number", requireContext())

                view.findViewById<NoushadCustomTextView>(R.id.txtv_acc_name_labl).text =
                    Localizer.localize("Cardholder's Name", requireContext())

                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).hint =
                    Localizer.localize("Enter Cardholder's Name", requireContext())

                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_number).filters =
                    arrayOf(InputFilter.LengthFilter(19))

                view.findViewById<NoushadCustomTextView>(R.id.txtv_branch_name_lbl).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.spinner_branch_name_layout).visibility = View.GONE

                // The receiver-address field is hidden, yet setupBankSpinner still writes the
                // routing number into it.
                view.findViewById<NoushadCustomEditText>(R.id.edt_receiver_address).visibility = View.GONE
                view.findViewById<NoushadCustomTextView>(R.id.txtv_receiver_address).visibility = View.GONE

                view.findViewById<NoushadCustomEditText>(R.id.edt_receiver_address).hint =
                    Localizer.localize("Routing Number", requireContext())
                view.findViewById<NoushadCustomTextView>(R.id.txtv_receiver_address).text =
                    Localizer.localize("Routing Number", requireContext())

                transactionType = "08"
            }

            // ---------- PBL Card Bill Payment ----------
            "pbl_card_bill_payment" -> {
                view.findViewById<NoushadCustomTextView>(R.id.txtv_acc_number_lbl).text =
                    Localizer.localize("Card Number", requireContext())

                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_number).hint =
                    Localizer.localize("Enter Card Number", requireContext())

                view.findViewById<NoushadCustomTextView>(R.id.txtv_acc_name_labl).text =
                    Localizer.localize("Cardholder's Name", requireContext())

                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).hint =
                    Localizer.localize("Enter Cardholder's Name", requireContext())

                view.findViewById<NoushadCustomEditText>(R.id.edt_acc_number).filters =
                    arrayOf(InputFilter.LengthFilter(19))

                view.findViewById<NoushadCustomTextView>(R.id.txtv_branch_name_lbl).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.spinner_branch_name_layout).visibility = View.GONE
                // This type hides the bank spinner too, which is why validateInputs skips the bank
                // check for it.
                view.findViewById<NoushadCustomTextView>(R.id.txtv_bank_name_lbl).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.spinner_bank_name_layout).visibility = View.GONE

                transactionType = "10"
            }
        }
    }


    // ---------- fragment Account Details By Acc.no ----------

    private fun fetchAccountDetails(accountView: View) {

        // Looks up the holder name for the typed number and puts it into the account-name field.
        // The name field is locked only after a successful parse.
        val url = AppConfig.ApiBaseUrl.accountBaseUrl() + "info_pull/get_account_details"
        val params = ArrayList<Pair<String, String>>(20)

        // The lookup type must match the response shape read in onResponse: card for
        // "pbl_card_bill_payment", account otherwise.
        if (beneficiaryType == "pbl_card_bill_payment") {
            params.add(Pair("type", "card"))
        } else {
            params.add(Pair("type", "account"))
        }

        params.add(
            Pair(
                "acc_number",
                accountView.findViewById<NoushadCustomEditText>(
                    R.id.edt_acc_number
                ).text.toString()
            )
        )

        EncryptedRequest(
            requireActivity(),
            url,
            params,
            object : EncryptedRequest.ServiceCallback {

                override fun onStart() {
                    ReceiptDialogs.toggleProcessingDialog(context ?: return, false)
                }

                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(accountView.context, true)
                }

                // The dialog is toggled before the isAdded check, so it is reset even when the
                // fragment is gone.
                override fun onError(errorMessage: String?, responseCode: String?) {
                    ReceiptDialogs.toggleProcessingDialog(accountView.context, true)
                    if (!isAdded) return

                    val otp = MessageDialog(requireContext(), MessageDialog.WARNING_TYPE)
                    otp.setTitle(Localizer.localize("Attention!", requireContext()))
                    // The server message is wrapped in paragraph markup without changes.
                    otp.setMessage("<p>$errorMessage</p>")

                    // Confirming restarts DashboardActivity. CLEAR_TOP removes any activities
                    // above an existing instance in the task.
                    otp.setConfirmClickListener {
                        otp.dismiss()
                        startActivity(
                            Intent(context, DashboardActivity::class.java)
                                .addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                )
                        )
                    }

                    otp.setCancelable(false)
                    otp.show()
                }

                override fun onResponse(response: String?) {

                    // The response shapes differ: card lookups read DATA.data[0].name, and account
                    // lookups read DATA.accountInfo.accName. A missing key throws JSONException,
                    // which is caught below.
                    try {
                        val data = JSONObject(response).getJSONObject("DATA")
                        var accountName = ""

                        if (beneficiaryType == "pbl_card_bill_payment") {

                            val items = data.getJSONArray("data")
                            // An empty "data" array makes get(0) throw JSONException, which is
                            // caught below.
                            accountName = (items.get(0) as JSONObject).getString("name")

                        } else {

                            val acInfo = data.getJSONObject("accountInfo")
                            accountName = acInfo.getString("accName")
                        }

                        accountView.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).setText(
                           accountName
                        )

                        // Once filled, the name field can no longer be edited or focused.
                        accountView.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).isEnabled = false
                        accountView.findViewById<NoushadCustomEditText>(R.id.edt_acc_name).isFocusable = false
                    } catch (e: JSONException) {
                        // On a parse failure the name field stays empty and editable.
                        e.printStackTrace()
                    }
                }
            }
        )
    }


    /**
     * A missing key gives "". With "", configureFieldsForType changes nothing, no bank list loads,
     * and submission sends only the common parameters.
     */
    private fun readBeneficiaryTypeArg() {
        arguments?.let {
            beneficiaryType = it.getString("beneficiary_type", "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false, so the view is not yet added to container.
        rootView = inflater.inflate(R.layout.fragment_fundtransfer_beneficiary_add, container, false)

        // This must run before anything below, since each later step reads the lateinit
        // beneficiaryType.
        readBeneficiaryTypeArg()

        if (beneficiaryType == "other_bank" || beneficiaryType == "other_card_bill_payment") {
            // Only these two types use a bank spinner. The load starts before the fields are
            // configured, and its callbacks look up views in rootView.
            loadBankList(rootView, true)
        }

        configureFieldsForType(rootView)
        setHeadingText(rootView, AppState.ownAccountLabel)
        bindToggleListeners(rootView)
        bindSubmitButton(rootView)
        bindAccountFocus(rootView)

        // Because the inflated view has no parent yet, rootView returns the same view.
        return rootView.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Natural string order, with compareValues putting null before any string.
     */
    class BankNameComparator : Comparator<String> {
        override fun compare(lhs: String?, rhs: String?): Int {
            return compareValues(lhs, rhs)
        }
    }

    /**
     * Orders strings exactly as BankNameComparator does.
     */
    class BankNameComparatorB : Comparator<String> {
        override fun compare(lhs: String?, rhs: String?): Int {
            return compareValues(lhs, rhs)
        }
    }
}
