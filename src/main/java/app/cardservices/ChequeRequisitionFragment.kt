/*
 * Runs one of four cheque services, chosen by the "service_type" argument: new_cheque,
 * stop_cheque, positive_pay or cheque_activation. onCreateView reads that argument, shows or hides
 * form fields for the chosen type, fills the spinners with their prompts and binds the buttons.
 * Picking a source account fetches its balance, and for new_cheque that callback then loads book
 * and leaf options plus disallowed branch codes, while a ViewModel separately delivers the branch
 * list; both results rebuild the spinners. Fields such as branchCode, chequeDate and the copied
 * account details are shared state that the validators and submitRequest read later. Submitting
 * validates, asks for confirmation and posts an encrypted request; on success the receipt dialog
 * calls onResult, which closes the host activity.
 */
package app.cardservices

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.RequisitionItem
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.webview.GeneralCamViewActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

import app.common.AppConfig
import app.account.AppHelper
import app.account.DialogHelper
import app.core.AccountTypes as AppState
import app.core.AccountRegistry as CommonSpinner
import app.core.ReceiptDialogs
import app.core.UserSession
import app.http.EncryptedRequest
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import app.res.ResourceIds.*
import app.ui.adapter.RequisitionAdapter

import clicklisteners.OnItemClickListener

import com.google.gson.Gson
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import app.viewmodel.InvestmentViewModelFactory
import fundtransfer.FundTransferViewModelClass

import status.ResourceStatus

import app.listener.BalanceCallback
import app.listener.DateSelectListener

import dialog.MessageDialog

import app.network.ApiResponse

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the OTP callback so that the success dialog opened in submitRequest can report back
 * through onResult.
 */
class ChequeRequisitionFragment : Fragment() , ReceiptDialogs.OtpCallback {

    /**
     * Assigned only in loadFundTransferViewModel, which runs only for new_cheque and only when a
     * network is available; in every other case it stays uninitialized.
     */
    private lateinit var fundTransferViewModelClass: FundTransferViewModelClass

    /**
     * Inflated layout set in onCreateView; nearly every handler looks views up through it, so none
     * of them may run before onCreateView has assigned it.
     */
    lateinit var roots: View

    /**
     * Charge info most recently delivered by either balance callback; null until one of them
     * arrives.
     */
    private var chargesInfo: ChargeFeeModel? = null

    /**
     * Assigned a fresh list on each reference-list response; RequisitionClickListener indexes into
     * it, which is only possible once that response has built the adapter.
     */
    private lateinit var requisitionList: ArrayList<RequisitionItem>

    lateinit var internetDetector: NetworkHelper

    /**
     * Each prompt sits at index 0 of its spinner list, which is why the validators treat position
     * 0 as "nothing chosen".
     */
    private val chequeBooksPrompt = Localizer.localize("Select No. of Cheque Books", null)
    private val chequeLeavesPrompt = Localizer.localize("Select No. of Cheque Leaves", null)
    private val branchPrompt = Localizer.localize("Select Delivery Branch", null)

    /**
     * Starts empty, so populateBranchSpinner keeps only the prompt until parseBranches stores the
     * server's branch array here.
     */
    private var branchArray: JSONArray = JSONArray()
    /**
     * Display list for the branch spinner; index i matches branchLabelValues[i].
     */
    private var branchNames = ArrayList<String>()
    /**
     * Leaf-count options for the leaf spinner, refilled from the cheque requisition info response,
     * with the prompt first.
     */
    val leafOptions = ArrayList<String>()
    /**
     * Book-count options for the book spinner, refilled the same way as leafOptions, with the
     * prompt first.
     */
    val bookOptions = ArrayList<String>()
    /**
     * Branch codes that populateBranchSpinner leaves out; filled by fetchChequeRequisitionInfo,
     * whose response reruns the branch rebuild so the filter applies whichever response arrives
     * first.
     */
    val disallowedBranches = ArrayList<String>()


    /**
     * Read from the arguments; if it matches none of the four types, configureViewForType changes
     * nothing and validateInputs returns false, so submit never proceeds.
     */
    var serviceType: String = ""

    /**
     * The account fields below are copied from the selected UserAccountInfo in setupAccountSpinner
     * and sent by the balance calls and submitRequest.
     */
    var accountTypeCode = ""
    var accountId = ""
    var accountType = ""
    var accountName = ""
    var accountNumber = ""
    var balance = ""
    /**
     * Set only for a prepaid card: it holds accountNo, while accountNumber is replaced by
     * cardAndAccountNumber.
     */
    var prepaidAccountNumber = ""

    /**
     * Becomes "account_number" or "prepaid_card" on each account selection.
     */
    var selectedFromType = "account"

    /**
     * Date in the post format from the picker; sent as p_from_date for stop_cheque and dt_of_issue
     * for positive_pay.
     */
    var chequeDate = ""

    /**
     * Not written by any code in this file.
     */
    private var chequeDateDisplay = ""

    /**
     * Post format handed to the date picker; positive_pay switches it to dd/MM/yyyy, so its dates
     * reach the server in a different shape than stop_cheque's.
     */
    private var dateFormat: String = "yyyyMMdd"
    /**
     * Set when a branch other than the prompt is selected and sent as collection_method; it is not
     * cleared when the spinner is rebuilt.
     */
    var branchCode = ""
    /**
     * Receives the same value as chequeDate from the picker; cheque_activation searches with it
     * and refuses to search while it is empty.
     */
    var requisitionDate: String = ""

    /**
     * Filled by initUrl in onCreateView before any submit can happen.
     */
    private var requestUrl: String = ""
    /**
     * Set per service type by configureViewForType and shown in the confirmation dialog.
     */
    private var confirmationMessage: String = ""

    /**
     * Parallel to branchNames: index 0 holds an empty placeholder, so a spinner position maps
     * straight to the matching code.
     */
    var branchLabelValues = ArrayList<LabelValuePair>()

    var dialogHelper = DialogHelper()

    /**
     * This field and the six after it are overwritten for every row in the reference-list loop, so
     * after a response they hold the last row's values.
     */
    var requisitionAccountTitle = ""
    var requisitionAccountNo = ""
    var referenceNo = ""
    var creationDate = ""
    var noOfLeaves = ""
    var amount = ""
    var serviceId = ""
    /**
     * Set by the row tap handler and sent as "remarks" in the cheque_activation request.
     */
    var selectedServiceId = ""

    /**
     * Checks the first three digits typed against a fixed list of prefixes. It acts only when the
     * text length is exactly 3 and p2 (the count of replaced characters) is 0, so deleting back to
     * three digits does not trigger it. An unlisted prefix clears the field and sets an error; a
     * listed one caps the field at 11 characters.
     */
    private val mobileNumberWatcher: TextWatcher = object : TextWatcher {

        override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
            // Reads the text from the view rather than from s; both hold the same content during
            // this callback.
            val text = roots.findViewById<NoushadCustomEditText>(edt_mobile_number_no).text.toString()
            if (text.length == 3 && p2 == 0) {
                when (text) {
                    "017", "013", "018", "016", "019", "014", "015" -> {
                    }
                    else -> {
                        // Clearing the text fires this watcher again with length 0, which the
                        // length check ignores.
                        roots.findViewById<NoushadCustomEditText>(edt_mobile_number_no).setText("")
                        roots.findViewById<NoushadCustomEditText>(edt_mobile_number_no).error = "Invalid Mobile Number Provided !"
                        return
                    }
                }
                roots.findViewById<NoushadCustomEditText>(edt_mobile_number_no).filters = Array<InputFilter>(1) {
                    InputFilter.LengthFilter(11)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    /**
     * Adds each prompt only when its list is empty, so calling this again after options have
     * loaded keeps them. It then binds new adapters over the current lists and rebuilds the branch
     * spinner.
     */
    private fun setupSpinners() {

        if (bookOptions.isEmpty()) {
            bookOptions.add(chequeBooksPrompt)
        }

        if (leafOptions.isEmpty()) {
            leafOptions.add(chequeLeavesPrompt)
        }

        if (branchNames.isEmpty()) {
            branchNames.add(branchPrompt)
        }

        val chequeBookAdapter = ArrayAdapter(
            requireContext(),
            R.layout.custom_spinner,
            bookOptions
        )

        // A new adapter replaces the old one each call, which moves the spinner back to its first
        // item, the prompt.
        roots.findViewById<SearchableSpinner>(spinner_number_of_cheque).adapter =
            chequeBookAdapter

        val chequePageAdapter = ArrayAdapter(
            requireContext(),
            R.layout.custom_spinner,
            leafOptions
        )

        roots.findViewById<SearchableSpinner>(spinner_cheque_page).adapter =
            chequePageAdapter

        // Rebuilds the branch spinner from whatever branchArray holds at this moment.
        populateBranchSpinner()
    }

    /**
     * Builds form pairs shared by every type (title, id, number), then adds the fields for
     * serviceType and posts them to requestUrl. For new_cheque the pairs are type_code 0601,
     * collection_method, mobile_no, amount and no_of_leaves; an unknown type sends only the three
     * shared pairs.
     */
    private fun submitRequest() {
        val params = ArrayList<Pair<String, String>>(20)

        params.add(
            Pair(
                "acc_title",
                accountName
            )
        )

        params.add(
            Pair(
                "accId",
                accountId
            )
        )

        params.add(
            Pair(
                "acc_no",
                accountNumber
            )
        )

        // Each branch adds its own fixed type_code before its type-specific fields.
        if (serviceType == "new_cheque") {
            params.add(
                Pair(
                    "type_code",
                    "0601"
                )
            )

            // The chosen branch code travels as collection_method.
            params.add(Pair("collection_method", branchCode))
            // The mobile number comes from the first general-info entry in the session, not from
            // the mobile field, which new_cheque hides.
            params.add(
                Pair(
                    "mobile_no",
                    (UserSession.generalInfoList[0] as UserGeneralInfo).userMobileNo
                )
            )
            // The text of the selected book count, such as "2", is sent under the key "amount".
            params.add(
                Pair(
                    "amount",
                    roots.findViewById<SearchableSpinner>(spinner_number_of_cheque).selectedItem.toString()
                )
            )

            params.add(
                Pair(
                    "no_of_leaves",
                    roots.findViewById<SearchableSpinner>(spinner_cheque_page).selectedItem.toString()
                )
            )
        } else if (serviceType == "stop_cheque") {
            params.add(
                Pair(
                    "type_code",
                    "0605"
                )
            )

            // Stop and positive-pay requests send the cheque number exactly as typed, with no
            // trimming.
            params.add(
                Pair(
                    "cheque_no",
                    roots.findViewById<NoushadCustomEditText>(edt_cheque_number).text.toString()
                )
            )

            params.add(
                Pair(
                    "remarks",
                    roots.findViewById<NoushadCustomEditText>(edt_transfer_info).text.toString()
                )
            )

            // chequeDate is in the format dateFormat had when the date was picked, yyyyMMdd for
            // stop_cheque.
            params.add(Pair("p_from_date", chequeDate))

        } else if (serviceType == "positive_pay") {

            params.add(
                Pair(
                    "type_code",
                    "0606"
                )
            )

            params.add(
                Pair(
                    "cheque_no",
                    roots.findViewById<NoushadCustomEditText>(edt_cheque_number).text.toString()
                )
            )


            params.add(
                Pair(
                    "amount",
                    roots.findViewById<NoushadCustomEditText>(edt_amount).text.toString()
                )
            )


            // For positive_pay, dateFormat was set to dd/MM/yyyy, so the issue date is sent in
            // that format.
            params.add(Pair("dt_of_issue", chequeDate))

        }

        else if (serviceType == "cheque_activation") {
            params.add(
                Pair(
                    "type_code",
                    "0905"
                )
            )

            // The service id of the tapped requisition row goes under "remarks", and the narration
            // text goes alongside it.
            params.add(Pair("remarks", selectedServiceId))

            params.add(Pair("narration", roots.findViewById<NoushadCustomEditText>(edt_narration).text.toString()))

        }

        // The callbacks show the processing dialog with false on start and hide it with true on
        // completion or response.
        EncryptedRequest(
            requireContext(),
            requestUrl,
            params,
            object : EncryptedRequest.ServiceCallback {
                override fun onStart() {
                    // Returns without showing anything if the fragment is no longer attached to a
                    // context.
                    ReceiptDialogs.toggleProcessingDialog(context ?: return, false)
                }

                override fun onError(errorMessage: String?, errorCode: String?) {
                    dialogHelper.showAlertDialog(context, "Attention!", errorMessage!!, false)
                }

                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(roots.context, true)
                }

                override fun onResponse(payload: String?) {
                    // Stops before requireContext, which would throw once the fragment is
                    // detached.
                    if (!isAdded) return
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), true)

                    // getString throws JSONException if the payload has no referenceNo.
                    val responseJson = JSONObject(payload)
                    // Passing this fragment as the callback is what makes the dialog call
                    // onResult, which finishes the activity.
                    ReceiptDialogs.showSuccessMessage(requireContext(),
                        responseJson.getString("referenceNo"),
                        AppState.ownAccountLabel.toString(),
                        this@ChequeRequisitionFragment,
                        "service","")
                }
            },
            true,
            "bankingRequest"
        )
    }

    /**
     * Posts the account id and picked date with type_code 0601, then turns each DATA row into a
     * RequisitionItem and shows them in the RecyclerView. Tapping a row submits the activation
     * request for it.
     */
    private fun fetchReferenceList(date: String){

        val params = ArrayList<Pair<String, String>>(20)
        val urlActionEndPoint = AppConfig.getBaseUrl() + "postapi/get_reference_list"


        params.add(
            Pair(
                "from_acc", accountId
            )
        )

        params.add(
            Pair(
                "accId",
                accountId
            )

        )
        params.add(
            Pair(
                "date",
                date
            )
        )

        params.add(
            Pair(
                "type_code",
                "0601"
            )
        )

        EncryptedRequest(
            requireContext(),
            urlActionEndPoint,
            params,
            object : EncryptedRequest.ServiceCallback {
                override fun onStart() {
                    ReceiptDialogs.toggleProcessingDialog(
                        context ?: return,
                        false
                    )
                }

                override fun onError(errorMessage: String?, errorCode: String?) {
                    dialogHelper.showAlertDialog(context, "Attention!", errorMessage!!, false)
                }

                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(
                        roots.context,
                        true
                    )
                }

                override fun onResponse(payload: String?) {
                    // Same detach guard as in submitRequest; everything below needs a context and
                    // a view.
                    if (!isAdded) return
                    // A new list replaces the old one, so earlier search results disappear from
                    // the adapter.
                    requisitionList = ArrayList()

                    ReceiptDialogs.toggleProcessingDialog(
                        requireContext(),
                        true
                    )

                    val jsonObject = JSONObject(payload)

                    val dataArray = jsonObject.getJSONArray("DATA")


                    for(i in 0 until dataArray.length() ) {
                        val getDataObject = dataArray.getJSONObject(i)

                        // Every key is read with getString, so a row that lacks any of them throws
                        // and stops the whole list from being built.
                        requisitionAccountTitle = getDataObject.getString("accTitle")
                        requisitionAccountNo = getDataObject.getString("accNo")
                        referenceNo = getDataObject.getString("referenceNo")
                        creationDate = getDataObject.getString("creationDtTm")
                        noOfLeaves = getDataObject.getString("noOfLeaves")
                        amount = getDataObject.getString("amount")
                        serviceId = getDataObject.getString("serviceId")

                        requisitionList.add(RequisitionItem(requisitionAccountTitle,requisitionAccountNo,referenceNo,creationDate,noOfLeaves,amount,serviceId))

                    }

                    // Row positions passed to RequisitionClickListener index into this same
                    // requisitionList.
                    val adapter = RequisitionAdapter(requisitionList,requireContext(),RequisitionClickListener())
                    val mLayoutManager = LinearLayoutManager(requireContext())
                    requireView().findViewById<RecyclerView>(requisitionListRecyclerView).adapter = adapter
                    requireView().findViewById<RecyclerView>(requisitionListRecyclerView).layoutManager=mLayoutManager

                }

            },
            true,
            "get_reference_list"
        )
    }


    /**
     * Turns the response body into a JSON string with Gson, then parses it with org.json. It needs
     * a "branch" array at the top level; getJSONArray throws if that key is missing.
     */
    private fun parseBranches(response: ApiResponse<Any>) {
        val json: JSONObject = JSONObject(Gson().toJson(response.body()))
        Log.e("vred", json.toString())
        // The array is stored and the branch spinner is rebuilt from it right away, so branches
        // that arrive after the requisition info still appear.
        branchArray = json.getJSONArray("branch")
        populateBranchSpinner()

    }

    /**
     * Fills the source-account spinner and handles selections. Position 0 is treated as a
     * placeholder and ignored; any other position copies that account's fields and loads its
     * balance.
     */
    private fun setupAccountSpinner(rootView: View) {

        rootView.findViewById<SearchableSpinner>(spinner_from_acc).adapter = CommonSpinner.buildAccountSpinner(
            requireActivity(),
            true,
            AppState.chequeRequisitionType,
            ""
        )


        rootView.findViewById<SearchableSpinner>(spinner_from_acc).setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    spinnerPosition: Int,
                    p3: Long
                ) {
                    if (spinnerPosition != 0) {

                        // The same entry is cast to UserAccountInfo for each field; the cast
                        // throws if the registry list holds another type at this index.
                        accountNumber = ((CommonSpinner.accountNumberList[spinnerPosition]) as UserAccountInfo).accountNo
                        accountTypeCode = ((CommonSpinner.accountNumberList[spinnerPosition]) as UserAccountInfo).accountTypeCode
                        accountId = ((CommonSpinner.accountNumberList[spinnerPosition]) as UserAccountInfo).accId
                        accountType = ((CommonSpinner.accountNumberList[spinnerPosition]) as UserAccountInfo).accountType
                        accountName = ((CommonSpinner.accountNumberList[spinnerPosition]) as UserAccountInfo).accName

                        if (accountType == "account_number") {
                            selectedFromType = "account_number"

                            // A regular account loads balance and charges, and for new_cheque that
                            // callback goes on to fetch the requisition options.
                            loadBalanceWithCharges()
                        } else {
                            selectedFromType = "prepaid_card"
                            // This call runs before the two assignments below, so the card balance
                            // request reads accountNumber while it still holds accountNo; later
                            // code reads cardAndAccountNumber.
                            loadBalanceOnly()

                            prepaidAccountNumber = ((CommonSpinner.accountNumberList[spinnerPosition]) as UserAccountInfo).accountNo
                            accountNumber = ((CommonSpinner.accountNumberList[spinnerPosition]) as UserAccountInfo).cardAndAccountNumber

                        }

                        // Each account change puts the leaf spinner back on the static NoOfLeaves
                        // resource array; for new_cheque, the requisition info response later
                        // rebinds it to leafOptions.
                        val optionsPage_array =
                            resources.getStringArray(R.array.NoOfLeaves)
                        val spinnerAdapterCheque = ArrayAdapter(
                            requireContext(),
                            R.layout.custom_spinner,
                            optionsPage_array.asList()
                        )
                        roots.findViewById<SearchableSpinner>(spinner_cheque_page).adapter =
                            spinnerAdapterCheque

                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        )


    }

    /**
     * The host must be FundTransferMenuActivity; the cast throws for any other activity.
     */
    private fun openFundTransferMenu(title: String) {

        (requireActivity() as FundTransferMenuActivity).setToolbarTitle(title)

    }

    private fun initUrl() {
        requestUrl = AppConfig.getBaseUrl() + "postapi/bankingServiceRequest"
    }

    /**
     * Wires the submit button, the date field and the hint text. Submit runs validateInputs first;
     * every type except activation then asks for confirmation before calling submitRequest.
     */
    private fun bindButtons(rootView: View) {
        rootView.findViewById<NoushadCustomAppCompactButton>(btn_submit)
            .setOnClickListener {

                // Activation skips the confirmation dialog. It searches with requisitionDate,
                // which stays "" until a date is picked.
                if (serviceType == "cheque_activation"){
                    if (validateInputs(rootView)) {
                        if (requisitionDate.isEmpty()) {
                            Toast.makeText(requireContext(), "Select date of cheque requisition!!", Toast.LENGTH_SHORT).show()
                        } else {
                            fetchReferenceList(requisitionDate)
                        }
                    }

                } else {
                    if (validateInputs(rootView)) {
                        // The dialog body is confirmationMessage wrapped in a paragraph tag.
                        MessageDialog(context, MessageDialog.WARNING_TYPE)

                            .setTitleText("Attention!!")

                            .setContentText("<p>$confirmationMessage</p>")

                            .setConfirmText("Ok")

                            .setConfirmClickListener {
                                // Closes the dialog, sends the request, then dismisses it; the
                                // request runs asynchronously, so the dismiss does not wait for
                                // it.
                                it.closeDialog()
                                submitRequest()
                                it.dismiss()
                            }

                            .setCancelText("Cancel")
                            .setCancelClickListener {
                                it.closeDialog()
                                it.dismiss()
                            }
                            .show()
                    }
                }

            }

        // Opens the picker with dateFormat as the post format and dd/MMM/yyyy for display;
        // ChequeDateSelectedListener then receives both strings.
        roots.findViewById<NoushadCustomEditText>(edt_cheque_date).setOnClickListener {
            AppHelper.showDatePicker(
                requireContext(),
                dateFormat,
                "dd/MMM/yyyy",
                ChequeDateSelectedListener()
            )
        }

        // Tapping anywhere on the hint text, not just the underlined link, opens the charges page
        // in the in-app web view.
        roots.findViewById<NoushadCustomTextView>(tv_new_and_stop).setOnClickListener {
            // The processing dialog is shown and hidden around startActivity, which returns at
            // once.
            ReceiptDialogs.toggleProcessingDialog(requireContext(), false)

            startActivity(Intent(requireContext(), GeneralCamViewActivity::class.java)
                .putExtra("url_extra","https://www.bank.example/schedule-of-charges")
                .putExtra("heading_extra","SOC"))

            ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
        }
    }

    /**
     * Sets which fields are visible, and the confirmation text, for the current serviceType. Only
     * new_cheque starts the branch load. Any type other than the four known ones leaves the layout
     * as inflated.
     */
    private fun configureViewForType(rootView: View) {
        if (serviceType == "new_cheque") {

            val message = Localizer.localize("new_cheque_hints", requireContext())
            val link = Localizer.localize("Click here", requireContext())
            val ss = SpannableString(link)
            // The underline covers only the localized link text, which is appended after the hint
            // and a space.
            ss.setSpan(UnderlineSpan(), 0, link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val txtBuilder = SpannableStringBuilder()
            txtBuilder.append(message)
            txtBuilder.append(" ")
            txtBuilder.append(ss)
            roots.findViewById<NoushadCustomTextView>(tv_new_and_stop).text = txtBuilder

            rootView.findViewById<NoushadCustomTextView>(txtv_cheque_number_lbl).visibility = GONE
            rootView.findViewById<NoushadCustomEditText>(edt_cheque_number).visibility = GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_cheque_date_lbl).visibility = GONE
            rootView.findViewById<NoushadCustomEditText>(edt_cheque_date).visibility = GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_mobile_number_lbl).visibility = GONE
            rootView.findViewById<NoushadCustomEditText>(edt_mobile_number_no).visibility = GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_branch_name_lbl).visibility = VISIBLE
            rootView.findViewById<LinearLayout>(spinner_branch_name_layout).visibility = VISIBLE

            confirmationMessage = "Do you want to apply for new cheque book?"

            // Branch loading starts here, so only new_cheque ever fills branchArray.
            loadFundTransferViewModel()

        } else if (serviceType == "stop_cheque") {

            val message = Localizer.localize("stop_cheque_hints", requireContext())
            val link = Localizer.localize("Click here", requireContext())
            val ss = SpannableString(link)
            ss.setSpan(UnderlineSpan(), 0, link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val txtBuilder = SpannableStringBuilder()
            txtBuilder.append(message)
            txtBuilder.append(" ")
            txtBuilder.append(ss)
            roots.findViewById<NoushadCustomTextView>(tv_new_and_stop).text = txtBuilder

            rootView.findViewById<NoushadCustomTextView>(txtv_cheque_number_lbl).visibility =
                VISIBLE
            rootView.findViewById<NoushadCustomEditText>(edt_cheque_number).visibility = VISIBLE

            rootView.findViewById<NoushadCustomTextView>(txtv_remarks_lbl).visibility = VISIBLE
            rootView.findViewById<NoushadCustomEditText>(edt_transfer_info).visibility = VISIBLE
            // stop_cheque picks dates in yyyyMMdd, the same value the field starts with.
            dateFormat = "yyyyMMdd"

            rootView.findViewById<NoushadCustomTextView>(txtv_number_of_cheque_lbl).visibility =
                GONE
            rootView.findViewById<LinearLayout>(spinner_number_of_cheque_lbl_layout).visibility =
                GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_cheque_page_lbl).visibility = GONE
            rootView.findViewById<LinearLayout>(spinner_cheque_page_layout).visibility = GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_mobile_number_lbl).visibility =
                GONE
            rootView.findViewById<NoushadCustomEditText>(edt_mobile_number_no).visibility =
                GONE

            confirmationMessage = "Do you want to apply for stop cheque book?"

        } else if (serviceType == "positive_pay") {

            dateFormat = "dd/MM/yyyy"
            rootView.findViewById<LinearLayout>(positive_pay_layout).visibility = VISIBLE
            rootView.findViewById<NoushadCustomTextView>(txtv_cheque_number_lbl).visibility =
                VISIBLE
            rootView.findViewById<NoushadCustomEditText>(edt_cheque_number).visibility = VISIBLE

            rootView.findViewById<NoushadCustomTextView>(txtv_number_of_cheque_lbl).visibility =
                GONE
            rootView.findViewById<LinearLayout>(spinner_number_of_cheque_lbl_layout).visibility =
                GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_cheque_page_lbl).visibility = GONE
            rootView.findViewById<LinearLayout>(spinner_cheque_page_layout).visibility = GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_mobile_number_lbl).visibility =
                GONE
            rootView.findViewById<NoushadCustomEditText>(edt_mobile_number_no).visibility =
                GONE

            // INVISIBLE keeps the space these views take up, unlike the GONE views around it.
            rootView.findViewById<NoushadCustomTextView>(txtv_otp_channel_lbl).visibility =
                INVISIBLE
            rootView.findViewById<LinearLayout>(otp_channel_layout).visibility = INVISIBLE

            rootView.findViewById<NoushadCustomTextView>(tv_new_and_stop).visibility = GONE
            rootView.findViewById<ConstraintLayout>(available_balance).visibility = GONE

            confirmationMessage = "Do you want to apply for positive pay?"


        }

        else if (serviceType == "cheque_activation") {

            rootView.findViewById<NoushadCustomTextView>(txtv_cheque_number_lbl).visibility = GONE
            rootView.findViewById<NoushadCustomEditText>(edt_cheque_number).visibility = GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_cheque_date_lbl).visibility = GONE
            rootView.findViewById<NoushadCustomEditText>(edt_cheque_date).visibility = GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_mobile_number_lbl).visibility = GONE
            rootView.findViewById<NoushadCustomEditText>(edt_mobile_number_no).visibility = GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_branch_name_lbl).visibility = GONE
            rootView.findViewById<LinearLayout>(spinner_branch_name_layout).visibility = GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_number_of_cheque_lbl).visibility =
                GONE
            rootView.findViewById<LinearLayout>(spinner_number_of_cheque_lbl_layout).visibility =
                GONE
            rootView.findViewById<NoushadCustomTextView>(txtv_cheque_page_lbl).visibility = GONE
            rootView.findViewById<LinearLayout>(spinner_cheque_page_layout).visibility = GONE

            // The date label hidden a few lines above is shown again and relabeled, so the same
            // picker now sets the requisition date for the search.
            rootView.findViewById<NoushadCustomTextView>(txtv_cheque_date_lbl).visibility =
                VISIBLE
            rootView.findViewById<NoushadCustomTextView>(txtv_cheque_date_lbl).text = "Date of cheque requisition"
            rootView.findViewById<NoushadCustomEditText>(edt_cheque_date).visibility =
                VISIBLE

            rootView.findViewById<NoushadCustomTextView>(tv_new_and_stop).visibility = GONE
            rootView.findViewById<ConstraintLayout>(available_balance).visibility = GONE


            // The button now runs the reference search rather than a submit with confirmation.
            rootView.findViewById<NoushadCustomAppCompactButton>(btn_submit).text =
                "Search Requisition"

            confirmationMessage = "Do you want to apply for cheque book activation?"

        }
    }

    /**
     * Without a network it shows a dialog and returns, leaving the branch list empty. Otherwise it
     * builds the ViewModel with the API service and observes the branch-name result. LOADING shows
     * the processing dialog; SUCCESS hides it and parses the branches; ERROR hides it and shows a
     * generic message.
     */
    private fun loadFundTransferViewModel() {
        if (!internetDetector.isNetworkAvailable()) {
            dialogHelper.showNoInternetDialog(requireContext())
            return
        }

        val apiService = ApiServiceProvider().create(requireContext(), ApiService::class.java)
        val factory = InvestmentViewModelFactory(apiService, null)
        // The ViewModel is scoped to this fragment, and the observer below uses the fragment's
        // view as its lifecycle owner.
        fundTransferViewModelClass = ViewModelProvider(this, factory).get(FundTransferViewModelClass::class.java)

        fundTransferViewModelClass.getBankBranchName().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
                    val response = resource.data
                    // A SUCCESS with no data is ignored, and the branch spinner keeps only its
                    // prompt.
                    if (response != null) {
                        parseBranches(response)
                    }
                }
                ResourceStatus.LOADING -> {
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), false)
                }
                ResourceStatus.ERROR -> {
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
                    dialogHelper.showMessageDialog(
                        requireContext(),
                        "Attention!",
                        getString(R.string.errorMessage),
                        "Done",
                        false
                    )
                }
            }
        }
    }

    /**
     * Fetches the account balance and charges. The result is shown with the currency prefix, or
     * "N/A" when the balance is null. In both cases new_cheque goes on to fetch the requisition
     * options, so they load even when no balance comes back.
     */
    private fun loadBalanceWithCharges() {

        AppHelper
            .fetchAccountBalance(
                requireContext(),
                null,
                accountId,
                accountType,
                accountNumber,
            object : BalanceCallback {
                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    // Charges may arrive before or after the balance; they are stored without
                    // touching the UI.
                    this@ChequeRequisitionFragment.chargesInfo = charges
                }

                override fun onBalanceReceived(balance: String?, limit: String?) {
                    // Balance callbacks can arrive after the fragment is detached; this guard
                    // stops requireView from throwing.
                    if (!isAdded) return
                    if (balance != null) {
                        this@ChequeRequisitionFragment.balance = balance
                        requireView().findViewById<NoushadCustomTextView>(txv_balance_usd_bdt).text =
                            AppState.currencyPrefix + AppHelper.formatAmount(balance)
                        if (serviceType == "new_cheque") {
                            fetchChequeRequisitionInfo()
                        }
                    } else {
                        Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
                        requireView().findViewById<NoushadCustomTextView>(txv_balance_usd_bdt).text =
                            "N/A"
                        if (serviceType == "new_cheque") {
                            fetchChequeRequisitionInfo()
                        }
                    }
                }
            })
    }

    /**
     * Only checks that a source account is chosen; the requisition date is checked separately in
     * the submit handler.
     */
    private fun validateActivation(): Boolean {

        if (roots.findViewById<SearchableSpinner>(spinner_from_acc).selectedItemPosition == 0) {
            Toast.makeText(requireContext(), "Select source account", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }
    /**
     * Each spinner's position 0 is its prompt. The branch check also requires a non-empty
     * branchCode, so a list holding only the prompt can never pass.
     */
    private fun validateNewCheque(): Boolean {

        if (roots.findViewById<SearchableSpinner>(spinner_number_of_cheque).selectedItemPosition == 0) {
            Toast.makeText(requireContext(), "Select number of cheque book!!", Toast.LENGTH_SHORT).show()
            return false
        }

        if (roots.findViewById<SearchableSpinner>(spinner_cheque_page).selectedItemPosition == 0) {
            Toast.makeText(
                requireContext(),
                "Select how many page are your want !!",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }

        if (roots.findViewById<SearchableSpinner>(spinner_branch_name).selectedItemPosition == 0 || branchCode.isEmpty()) {
            Toast.makeText(requireContext(), "Select delivery branch!!", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }


    /**
     * Creates the network helper before reading arguments so that loadFundTransferViewModel can
     * use it. Without arguments, serviceType stays "" and the toolbar title is not set.
     */
    private fun initArguments() {
        internetDetector= NetworkHelper(requireContext())
        arguments?.let {
            serviceType = it.getString("service_type", "")
            openFundTransferMenu(AppState.ownAccountLabel)
        }
    }

    /**
     * chequeDate comes only from the date picker, so typing in the date field cannot satisfy the
     * last check.
     */
    private fun validatePositivePay(): Boolean {

        if (roots.findViewById<NoushadCustomEditText>(edt_cheque_number).text.toString().isEmpty()) {
            Toast.makeText(requireContext(), "Enter the check number !!", Toast.LENGTH_SHORT).show()
            return false
        }

        if (roots.findViewById<NoushadCustomEditText>(edt_amount).text.toString().isEmpty()) {
            Toast.makeText(requireContext(), "Enter your amount!!", Toast.LENGTH_SHORT).show()
            return false
        }

        if (chequeDate.isEmpty()) {
            Toast.makeText(requireContext(), "Enter your cheque date!!", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * Same as loadBalanceWithCharges but through the card balance call, and it never fetches
     * requisition options, so a prepaid card leaves the new_cheque spinners as they were.
     */
    private fun loadBalanceOnly() {

        AppHelper
            .fetchCardBalance(
                requireContext(),
                null,
                accountId,
                accountType,
                accountNumber,
            object : BalanceCallback {
                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    this@ChequeRequisitionFragment.chargesInfo = charges
                }

                override fun onBalanceReceived(balance: String?, limit: String?) {
                    if (!isAdded) return
                    if (balance != null) {
                        this@ChequeRequisitionFragment.balance = balance
                        requireView().findViewById<NoushadCustomTextView>(txv_balance_usd_bdt).text =
                            AppState.currencyPrefix + AppHelper.formatAmount(balance)
                    } else {
                        Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
                        requireView().findViewById<NoushadCustomTextView>(txv_balance_usd_bdt).text =
                            "N/A"
                    }
                }
            })
    }

    /**
     * Both the cheque number and the reason must be non-empty; whitespace alone counts as filled.
     */
    private fun validateStopCheque(): Boolean {
        if (roots.findViewById<NoushadCustomEditText>(edt_cheque_number).text.toString()
                .isEmpty()
        ) {
            Toast.makeText(requireContext(), "Enter the check number !!", Toast.LENGTH_SHORT).show()
            return false
        }

        if (roots.findViewById<NoushadCustomEditText>(edt_transfer_info).text.toString()
                .isEmpty()
        ) {
            Toast.makeText(requireContext(), "Enter the Reason !!", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * Posts the account number and id and reads three arrays from DATA. For example,
     * chequeRequisitionLeafs ["10","25"] gives leafOptions [prompt, "10", "25"], and
     * checkRequisitionNoOfBooks fills bookOptions the same way. The disAllowedBranches codes
     * replace disallowedBranches.
     */
    private fun fetchChequeRequisitionInfo() {
        val params = ArrayList<Pair<String, String>>(20)
        params.add(
            Pair(
                "acc_no",
                accountNumber
            )
        )

        params.add(
            Pair(
                "acc_id",
                accountId
            )
        )
        val urlActionEndPoint = AppConfig.getBaseUrl() + "info_pull/cheque_requisition_info"

        EncryptedRequest(
            requireContext(),
            urlActionEndPoint,
            params,
            object : EncryptedRequest.ServiceCallback {
                override fun onStart() {
                    ReceiptDialogs.toggleProcessingDialog(context ?: return, false)
                }

                override fun onError(errorMessage: String?, errorCode: String?) {
                   dialogHelper.showAlertDialog(context, "Attention!", errorMessage!!, false)

                }

                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(roots.context, true)
                }

                override fun onResponse(payload: String?) {
                    if (!isAdded) return
                    ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
                    val payloadJson = JSONObject(payload)
                    val work = payloadJson.getJSONObject("DATA")

                    val chequeRequisitionLabelsArray = work.getJSONArray("chequeRequisitionLeafs")
                    val checkRequisitionLeavesArray =
                        work.getJSONArray("checkRequisitionNoOfBooks")

                    val disAllowedBranchesArray = work.getJSONArray("disAllowedBranches")

                    // Each list is cleared and its prompt put back at index 0 before the server
                    // values are added, so repeated responses do not pile up entries.
                    leafOptions.clear()
                    leafOptions.add(chequeLeavesPrompt)
                    for (i in 0 until chequeRequisitionLabelsArray.length()) {
                        leafOptions.add(chequeRequisitionLabelsArray.get(i).toString())
                    }

                    bookOptions.clear()
                    bookOptions.add(chequeBooksPrompt)
                    for (i in 0 until checkRequisitionLeavesArray.length()) {
                        bookOptions.add(checkRequisitionLeavesArray.get(i).toString())
                    }

                    disallowedBranches.clear()
                    for (i in 0 until disAllowedBranchesArray.length()) {
                        disallowedBranches.add(disAllowedBranchesArray.get(i).toString())
                    }

                    // The lists are no longer empty, so no second prompt is added; the branch list
                    // is filtered again with the new disallowed codes.
                    setupSpinners()
                }

            },
            true,
            "cheque_requisition_info"
        )
    }

    /**
     * The order matters: initArguments sets serviceType and the network helper before
     * configureViewForType reads them, and initUrl runs before any submit. setupSpinners binds the
     * prompts before the account spinner can start the option fetches.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        roots =
            inflater.inflate(R.layout.fragment_new_stop_cheque_service, container, false)

        initArguments()
        configureViewForType(roots)
        initUrl()
        setupSpinners()
        bindButtons(roots)

        setupAccountSpinner(roots)

        return roots
    }

    /**
     * Rejects a missing source account first, then hands off to the validator for serviceType. An
     * unknown type keeps isValid false, so submit does nothing.
     */
    private fun validateInputs(rootView: View): Boolean {
        var isValid = false

        if (rootView.findViewById<SearchableSpinner>(spinner_from_acc).selectedItemPosition == 0) {
            Toast.makeText(
                requireContext(),
                "Select the From Account !!",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }

        if (serviceType == "new_cheque") {
            isValid = validateNewCheque()
        } else if (serviceType == "stop_cheque") {
            isValid = validateStopCheque()
        } else if (serviceType == "positive_pay") {
            isValid = validatePositivePay()
        }
        else if (serviceType == "cheque_activation") {
            isValid = validateActivation()
        }

        return isValid
    }


    /**
     * Rebuilds the branch lists from branchArray, skipping disallowed codes. For example, branches
     * A(101), B(102) and C(103) with "102" disallowed give names [prompt, A, C] and values
     * [("",""), (A,101), (C,103)]. Choosing position 2 then sets branchCode to 103.
     */
    fun populateBranchSpinner() {
        // The branch list is rebuilt once branches have arrived. Until then branchNames keeps
        // whatever it held, which at first is only the prompt.
        if (branchArray.length() != 0) {
            branchLabelValues.clear()
            branchNames.clear()
            branchNames.add(branchPrompt)
            branchLabelValues.add(LabelValuePair("", ""))

            for (index in 0 until branchArray.length()) {
                val branchObject: JSONObject = branchArray.getJSONObject(index)
                // A branch is matched against the disallowed list by its code string, not by its
                // name.
                if (!disallowedBranches.contains(branchObject.getString("branchCode"))) {
                    branchLabelValues.add(
                        LabelValuePair(
                            branchObject.getString("branchName"),
                            branchObject.getString("branchCode")
                        )
                    )
                    branchNames.add(branchObject.getString("branchName"))
                }
            }
        }

        // A new adapter is bound on every call, which resets the selection to the prompt.
        val branchAdapter: ArrayAdapter<String> = ArrayAdapter(
            requireContext(),
            R.layout.custom_spinner,
            branchNames
        )

        roots.findViewById<SearchableSpinner>(spinner_branch_name).adapter =
            branchAdapter
        roots.findViewById<SearchableSpinner>(spinner_branch_name)
            .setTitle("Select Branch")

        roots.findViewById<SearchableSpinner>(spinner_branch_name).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position != 0) {
                    // The position indexes branchLabelValues, which is kept the same length as
                    // branchNames; the !! throws if that pair's value is null.
                    branchCode = branchLabelValues[position].value!!

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Receives the post-format and display-format strings from the picker. The display string goes
     * into the field, and both chequeDate and requisitionDate get the post-format value.
     */
    inner class ChequeDateSelectedListener :DateSelectListener {
        override fun onDateSelected(postDataFormat: String, viewDataFormat: String) {

            roots.findViewById<NoushadCustomEditText>(edt_cheque_date).setText(viewDataFormat)

            chequeDate = postDataFormat
            requisitionDate=postDataFormat
        }

    }

    /**
     * Finishes the host activity whatever string the success dialog passes back; it needs the
     * context to be an Activity.
     */
    override fun onResult(callBackForConfirmOrSuccess: String) {
        (context as Activity).finish()
    }



    /**
     * A row tap records that row's service id and sends the activation request at once, with no
     * confirmation dialog.
     */
    inner class RequisitionClickListener : OnItemClickListener {
        override fun onItemClick(clickPosition: Int) {
            selectedServiceId = requisitionList[clickPosition].serviceId

            submitRequest()


        }

    }

}
