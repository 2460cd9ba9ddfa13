/*
 * Runs a bill payment screen that loads a biller's field definitions from the server, builds an
 * edit text or searchable spinner for each one, and then takes the user through bill lookup,
 * confirmation and an OTP request. onCreateView wires up the source account spinner, the OTP
 * channel radios and the submit button, and starts fetchBillerFields, whose response fills jsonArr
 * and calls buildDynamicFields. Submitting runs validateInputs, collectFieldValues and
 * fetchBillInfo. parseBillInfo then fills the confirmation rows, and showConfirmation opens a
 * dialog with this fragment as its OtpCallback, so onResult leads to requestOtp and the OTP
 * activity. fieldModels, generatedEditTextList, spinners and inputFieldNames are appended in the
 * same pass, and later methods match entries by counting fields of each kind, so their order must
 * stay in step.
 */
package app.billpay

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.account.AppHelper
import app.account.DialogHelper
import app.biller.DynamicFieldModel
import app.biller.KeyValuePair
import app.listener.BalanceCallback
import app.core.AccountTypes as AppState
import app.core.AccountRegistry as CommonSpinner
import app.core.ReceiptDialogs
import app.core.UserSession
import app.core.TransferSummary
import app.http.EncryptedRequest
import app.common.AppConfig

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.model.bills_pay.BillersModel
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView
import bd.com.primebank.pib.altitudemobile.utils.Localizer

import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

/**
 * Implements ReceiptDialogs.OtpCallback so the confirmation dialog can hand control back through
 * onResult.
 */
class EkPayDynamicFragment : Fragment(), ReceiptDialogs.OtpCallback {
    /**
     * Holds the biller's extraFields array. fetchBillerFields assigns it before calling
     * buildDynamicFields, and reading it any earlier throws because it is lateinit.
     */
    private lateinit var jsonArr: JSONArray
    private var fieldsLoaded: Boolean = false
    /**
     * Set only by the onChargeInfoReceived callbacks of the balance fetches. showConfirmation
     * reads it, so a source account must have been chosen and its balance call answered first.
     */
    private lateinit var txnCharges: ChargeFeeModel
    private lateinit var rootView : View

    private var billerId = ""
    private var billerCode = ""
    private var billerName = ""
    /**
     * fieldId, placeholder and the fieldType, fieldDefaultValue and fieldLabel below are per-field
     * scratch values: buildDynamicFields sets them for one JSON entry, then addEditTextField or
     * addDropdownField reads them.
     */
    private var fieldId = ""
    /**
     * Either "sms" or "email". requestOtp sends it as otp_channel, and it also decides which
     * contact updateOtpMessage masks.
     */
    private var otpChannel = "sms"
    /**
     * Keeps the raw balance string from the last balance fetch. balanceValue starts from the same
     * string and is later replaced by the post-fee figure in showConfirmation.
     */
    private var availableBalance = ""
    private var accountNumber = ""
    /**
     * For card sources this holds the card's accountNo, while accountNumber is switched to
     * cardAndAccountNumber.
     */
    private var cardNumber = ""
    private var accountTypeCode = ""
    private var accountId = ""
    private var accountType = ""
    private var accountName = ""
    private var placeholder = ""

    /**
     * One model per jsonArr entry, in server order. validateInputs and collectFieldValues walk it
     * to find which edit text or spinner belongs to each field.
     */
    private var fieldModels = ArrayList<DynamicFieldModel>()

    private var editTextLayouts = ArrayList<RelativeLayout>()
    private var editTextsById = HashMap<String, EditText>()
    /**
     * Edit texts in the order their input fields appear. The nth entry belongs to the nth model
     * whose fieldType is "input", and to inputFieldNames[n].
     */
    private var generatedEditTextList = ArrayList<EditText>()

    private var spinnerLayouts = ArrayList<RelativeLayout>()
    private var spinnersById = HashMap<String, SearchableSpinner>()
    /**
     * Spinners in dropdown order. The nth entry belongs to the nth model whose fieldType is
     * "dropdown".
     */
    private var spinners = ArrayList<SearchableSpinner>()

    /**
     * Options of the dropdown being built. addDropdownField clears it each time, so after building
     * it holds only the last dropdown's options.
     */
    private var billerOptions = ArrayList<KeyValuePair>()

    /**
     * Names of input fields, kept parallel to generatedEditTextList, so parseBillInfo can find the
     * edit text for a bill data key with indexOf.
     */
    private var inputFieldNames = ArrayList<String>()
    private var unusedNames = ArrayList<String>()

    /**
     * Holds the JSON "type" (for example "number"), which only chooses the keyboard. The widget
     * kind comes from the separate "fieldType" key.
     */
    private var fieldType = ""
    private var fieldDefaultValue = ""
    private var fieldLabel = ""


    val alertHelper = DialogHelper()

    private var billerModels = ArrayList<BillersModel>()

    private var unusedList = ArrayList<String>()
    /**
     * Read from referenceNumberRequired in fetchBillerFields, where "1" means true.
     */
    private var reference_number_required = false

    /**
     * Reset to -1 and incremented in collectFieldValues to index the edit texts and spinners.
     */
    private var editIndex = 0
    private var spinnerIndex = 0
    /**
     * Stays false until the biller fields response gives apiCallable "1". onSubmitClicked does
     * nothing while it is false, including when that response failed to parse.
     */
    private var apiCallable = false
    /**
     * renderable and readOnly take the current JSON entry's "renderable" and "readonly" flags.
     * Each is true only for the string "1" and false when the key is absent.
     */
    private var renderable = false
    private var readOnly = false


    /**
     * Inflates one shared field row, shows its edit text half and configures it from the scratch
     * fields. It then registers the edit text in the lists and appends the row to the fields
     * container. It needs rootView, which onCreateView assigns before anything else.
     */
    private fun addEditTextField() {
        val inflater = layoutInflater

        val view: View = inflater.inflate(R.layout.item_dynamic_filed, null)
        val dynamicEdt: EditText = view.findViewById(R.id.dynamic_edt)
        val dynamicTxv: TextView = view.findViewById(R.id.dynamic_txv)
        val dynamic_spinner_layout: RelativeLayout = view.findViewById(R.id.dynamicSpinnerLayout)
        val dynamic_editText_layout: RelativeLayout = view.findViewById(R.id.dynamicEditTextLayout)




        dynamic_spinner_layout.visibility = View.GONE
        dynamic_editText_layout.visibility = View.VISIBLE



        // Only the type "number" gets a numeric keyboard; any other value, including an empty one,
        // gets plain text.
        if (fieldType == "number") {
            dynamicEdt.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            dynamicEdt.inputType = InputType.TYPE_CLASS_TEXT
        }

        // A read-only field keeps its text but cannot gain focus by touch or open the long-press
        // menu. parseBillInfo can still fill it with setText.
        if (readOnly) {
            dynamicEdt.isLongClickable = false
            dynamicEdt.isFocusableInTouchMode = false
        }

        // A hidden non-renderable row still leaves its edit text in generatedEditTextList. Index
        // matching is therefore unchanged, and its value, such as a default, is still collected
        // and sent.
        if (renderable) {
            dynamic_editText_layout.visibility = View.VISIBLE
        } else {
            dynamic_editText_layout.visibility = View.GONE
        }

        dynamicTxv.text = Localizer.localize(fieldLabel, requireContext())

        dynamicEdt.hint =  Localizer.localize(placeholder, requireContext())

        // For input fields the "values" entry is default text; an empty one leaves the hint
        // showing.
        if (fieldDefaultValue.isNotEmpty()) {
            dynamicEdt.setText(fieldDefaultValue)
        }
        editTextsById[fieldId] = dynamicEdt
        generatedEditTextList.add(dynamicEdt)
        editTextLayouts.add(dynamic_editText_layout)

        rootView.findViewById<LinearLayout>(R.id.custom_field_ekpay).addView(view)
    }

    /**
     * dropdownLines is used both to build a spinner's adapter and to read back the chosen key, so
     * a spinner position indexes the same list in both places.
     */
    @SuppressLint("MissingInflatedId")
    /** The "key|label" lines of a dropdown's values, one per spinner position. */
    private fun dropdownLines(values: String) = values.split("\n").filter { it.contains("|") }

    /**
     * Builds one dropdown row from the scratch fields: it shows the spinner half of the shared
     * row, titles it, fills an adapter with the option labels and registers the spinner. readOnly,
     * renderable and placeholder are not applied here.
     */
    private fun addDropdownField() {
        val inflater = layoutInflater

        val view: View = inflater.inflate(R.layout.item_dynamic_filed, null)
        val spinner: SearchableSpinner = view.findViewById(R.id.dynamic_spinner)
        val spinnerTitle : TextView = view.findViewById(R.id.dynamic_spinner_title)
        val dynamic_spinner_layout: RelativeLayout = view.findViewById(R.id.dynamicSpinnerLayout)
        val dynamic_editText_layout: RelativeLayout = view.findViewById(R.id.dynamicEditTextLayout)

        dynamic_spinner_layout.visibility = View.VISIBLE
        dynamic_editText_layout.visibility = View.GONE


        spinnerTitle.text = Localizer.localize(fieldLabel, requireContext())



        // The values string holds one option per line as "key|label". For example,
        // "1|Residential\n2|Commercial" gives two options, and the spinner shows "Residential" and
        // "Commercial". A line with no "|", such as the empty one after a trailing newline, is
        // left out (dropdownLines).
        val options  = dropdownLines(fieldDefaultValue)

        billerOptions.clear()
        for(option in options){
            // Only the first two parts of a line are used, so "3|Other|x" gives key "3" and label
            // "Other".
            billerOptions.add(KeyValuePair(option.split("|")[0], option.split("|")[1]))
        }

        val spinnerArray = ArrayList<String>()
        spinnerArray.clear()

        spinnerArray.clear()
        for (i in 0 until billerOptions.size) {
            spinnerArray.add(billerOptions[i].value)
        }

        // Adapter positions equal the positions in dropdownLines(fieldDefaultValue), which
        // collectFieldValues relies on to turn a selection back into a key.
        spinner.adapter = ArrayAdapter(requireContext(), R.layout.custom_spinner, spinnerArray)

        spinnersById[fieldId] = spinner
        spinners.add(spinner)
        spinnerLayouts.add(dynamic_spinner_layout)

        rootView.findViewById<LinearLayout>(R.id.custom_field_ekpay).addView(view)
    }

    private var key = ""
    private var currentValue = ""
    private var confirmList = ArrayList<LabelValuePair>()
    private var amount = "0"
    private var paymentId = ""
    private var sourcePairs = ArrayList<LabelValuePair>()
    private var otherPairs = ArrayList<LabelValuePair>()
    private var fieldValues: ArrayList<Pair<String, String>> = ArrayList()
    /**
     * Rebuilds fieldValues as (name, value) pairs in model order. An input gives its edit text's
     * current text, and a dropdown gives the key of the selected line. For example, models [input
     * "acc_no", dropdown "type" with "1|Residential\n2|Commercial" and position 1 selected] give
     * [("acc_no", typed text), ("type", "2")]. Models of any other fieldType are skipped.
     * fetchBillInfo sends the result, so this must run just before it.
     */
    fun collectFieldValues() {
        // Starting at -1 means each increment yields the index of the matching widget, so the
        // first dropdown seen uses spinners[0].
        editIndex = -1
        spinnerIndex = -1
        fieldValues?.clear()
        for (i in fieldModels.indices){
            if(fieldModels[i].fieldType == "dropdown"){
                spinnerIndex++
                fieldValues?.add(Pair(fieldModels[i].name, dropdownLines(fieldModels[i].defaultValue)[spinners[spinnerIndex].selectedItemPosition].split("|")[0]))
            }else if(fieldModels[i].fieldType == "input"){
                editIndex++
                fieldValues?.add(Pair(fieldModels[i].name, generatedEditTextList[editIndex].text.toString()))
            }
        }
    }

    private val dataKeys = ArrayList<String>()
    /**
     * Walks jsonArr once, copying each entry into the scratch fields and a DynamicFieldModel, then
     * builds the widget named by its "fieldType". "dropdown" and "input" get a widget; any other
     * value adds a model but no widget. getString throws for a missing key, so an incomplete entry
     * ends the loop through the catch and leaves the fields built so far on screen.
     */
    fun buildDynamicFields() {
        fieldsLoaded = true
        dataKeys.clear()
        try {
            val filedJSONLength = jsonArr.length()
            for (i in 0..< filedJSONLength){
                val values = "values"
                // For dropdowns "values" is the option list parsed by dropdownLines; for inputs it
                // is default text. When the key is absent the value is empty.
                fieldDefaultValue = if(jsonArr.getJSONObject(i).has(values)) jsonArr.getJSONObject(i).getString("values") else ""
                fieldLabel = jsonArr.getJSONObject(i).getString("label")
                placeholder = jsonArr.getJSONObject(i).getString("placeholder")
                fieldType = jsonArr.getJSONObject(i).getString("type")
                fieldId = jsonArr.getJSONObject(i).getString("id")



                val readOnlyKey = "readonly"
                readOnly = if(jsonArr.getJSONObject(i).has(readOnlyKey))  jsonArr.getJSONObject(i).getString(readOnlyKey).equals("1") else false

                val renderableKey = "renderable"
                renderable = if(jsonArr.getJSONObject(i).has(renderableKey)) jsonArr.getJSONObject(i).getString(renderableKey).equals("1") else false


                // Maps the field id to its label so parseBillInfo can show the server's label when
                // a bill key matches an id.
                fieldLabels[fieldId] = fieldLabel

                // The model keeps required and renderable as raw strings, and readonly as the
                // boolean computed above.
                fieldModels.add(
                    DynamicFieldModel(
                        id = fieldId,
                        fieldType = jsonArr.getJSONObject(i).getString("fieldType"),
                        label = fieldLabel,
                        placeholder = jsonArr.getJSONObject(i).getString("placeholder"),
                        required = jsonArr.getJSONObject(i).getString("required"),
                        type = fieldType,
                        defaultValue = fieldDefaultValue,
                        name = jsonArr.getJSONObject(i).getString("name"),
                        renderable = jsonArr.getJSONObject(i).getString("renderable"),
                        readonly = readOnly
                    )
                )

                val fieldTypeInner = jsonArr.getJSONObject(i).getString("fieldType")
                if(fieldTypeInner == "dropdown"){
                    addDropdownField()
                }else if(fieldTypeInner == "input"){
                    addEditTextField()
                    // Added right after addEditTextField so the name's index equals its edit
                    // text's index.
                    inputFieldNames.add(jsonArr.getJSONObject(i).getString("name"))
                }
            }

        }catch (e: Exception){
            Log.e("test", e.toString())
        }
    }

    private var displayPairs = ArrayList<LabelValuePair>()
    private var balanceValue = ""
    /**
     * Posts the biller id, a fixed billerRegisterId of "0", the source account id and every pair
     * from collectFieldValues to the bill info endpoint. A response goes to parseBillInfo only
     * while the fragment is attached.
     */
    private fun fetchBillInfo() {
        val fields = ArrayList<Pair<String, String>>()
        fields?.apply {
            add(Pair("biller_id", billerId))
            add(Pair("billerRegisterId", "0"))
            add(Pair("from_acc", accountId))
            fields?.addAll(fieldValues?: ArrayList())
        }

        val url = AppConfig.baseUrl + "utility_bill/ekpay_billinfo"


        val requestHandlerTwo = EncryptedRequest(requireContext(), url, fields, object :
            EncryptedRequest.ServiceCallback {
            override fun onResponse(jsonObjectBluePrint: String?) {
                Log.e("billerInfo", jsonObjectBluePrint!!)
                // isAdded guards against a response arriving after the fragment has left its
                // activity, because parseBillInfo needs requireContext.
                if (isAdded) parseBillInfo(jsonObjectBluePrint)
            }
            override fun onError(error: String?, errorCode: String?) {
                // Passes true to toggleProcessingDialog, as onComplete does, then shows the
                // server's error message in an alert.
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                alertHelper.showAlertDialog(context, "Attention!", error!!, false)
            }
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(this@EkPayDynamicFragment.requireContext(), false)
            }
            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)

            }
        })
    }

    private var billDataPairs = ArrayList<Pair<String, String>>()
    private var fieldLabels = HashMap<String, String>()


    /**
     * Reads the bill info reply into amount, paymentId and the confirmation rows, copies matching
     * bill values into input fields, and then calls showConfirmation. Any failure, including one
     * thrown inside showConfirmation, ends in the retry toast and no dialog opens.
     */
    @SuppressLint("SetTextI18n")
    private fun parseBillInfo(jo: String) {
        sourcePairs.clear()
        otherPairs.clear()
        try {
            val parentJo = JSONObject(jo)
            val data : JSONObject = parentJo.getJSONObject("DATA")

            // The payment id comes from "payment_id" read as an int when present, otherwise from
            // "transaction_id" read as a string. Either way it is stored as text.
            if (data.has("payment_id")) {
                this@EkPayDynamicFragment.paymentId = data.getInt("payment_id").toString()
            } else {
                this@EkPayDynamicFragment.paymentId = data.getString("transaction_id")
            }

            val billInfoJo = data.getJSONObject("billInfo")
            val billData : JSONObject = billInfoJo.getJSONObject("data")

            // Without total_amount, amount keeps its previous value, which is "0" on first use,
            // and showConfirmation parses it as a double.
            if (billData.has("total_amount")) {
                this@EkPayDynamicFragment.amount = billData.getString("total_amount")
            }

            // When billInfo has "data_array", the extra rows come from the top-level "data" object
            // of the reply, not from DATA. Each value readable as a string becomes one row,
            // labelled by its raw key.
            if (billInfoJo.has("data_array")) {
                val displayDataObject = parentJo.getJSONObject("data")
                val displayDataIterator = displayDataObject.keys()
                displayPairs?.clear()
                while (displayDataIterator.hasNext()) {
                    key = displayDataIterator.next()
                    try {
                        currentValue = displayDataObject.getString(key)
                        displayPairs?.add(LabelValuePair(key, currentValue))
                        Log.e("TAG", "$key   $currentValue")
                    } catch (e: JSONException) {
                        Log.e("sdf", e.toString())
                    }
                }
            }

            val iter = billData.keys()
            billDataPairs?.clear()
            while (iter.hasNext()) {
                key = iter.next()
                try {
                    currentValue = billData.getString(key)
                    billDataPairs?.add(Pair(key, currentValue))
                    Log.e("TAG", "$key   $currentValue")

                    // inputFieldNames and generatedEditTextList share indices, so a bill key equal
                    // to an input's name overwrites that edit text, read-only ones included.
                    if(inputFieldNames.contains(key)){
                        generatedEditTextList[inputFieldNames.indexOf(key)].setText(currentValue)
                    }

                    // Turns a key into a title. Underscores become spaces, outer blanks are
                    // trimmed, words are split on whitespace with empty pieces dropped, and each
                    // word's first letter is uppercased in the default locale. For example,
                    // "due_date" becomes "Due Date" and "_bill__no" becomes "Bill No".
                    val label = key.replace("_", " ").trim { it <= ' ' }.split("\\s".toRegex()).filter { it.isNotEmpty() }.map { it.substring(0, 1).uppercase(Locale.getDefault()) + it.substring(1) }.joinToString(" ")

                    if (dataKeys.contains(key)) {
                        // fieldLabels is keyed by field id, so a bill data key that matches no
                        // field id uses the readable label built from the key.
                        otherPairs.add(LabelValuePair(fieldLabels[key] ?: label, currentValue))
                    } else {
                        // These rows are shown after the display rows in the confirmation list.
                        sourcePairs?.add(LabelValuePair(fieldLabels[key] ?: label, currentValue))
                    }

                } catch (e3: JSONException) {
                    Log.e("sdf", e3.toString())
                }
            }
            showConfirmation()
        } catch (e: Exception) {
            Toast.makeText(this@EkPayDynamicFragment.requireContext(), "Please try again, something wrong to parse your data.", Toast.LENGTH_SHORT).show()
            Log.e("exception", e.toString())
        }
    }

    /**
     * Assembles confirmList in a fixed order: source name and number, display rows, bill rows,
     * then the rows TransferSummary adds. It then opens the confirmation dialog with this fragment
     * as callback. Clearing the list first keeps a repeated submit from stacking rows.
     */
    private fun showConfirmation() {
        confirmList?.clear()
        if (this.accountType == "account_number") {
            confirmList?.add(LabelValuePair("Account Name", accountName))
            confirmList?.add(LabelValuePair("Source Account", accountNumber))
        } else {
            confirmList?.add(LabelValuePair("Cardholder's Name", (UserSession.accountInfoList?.get(0) as UserAccountInfo).accName))
            confirmList?.add(LabelValuePair("Source Card", cardNumber))
        }
        confirmList?.addAll(displayPairs)
        confirmList?.addAll(sourcePairs)
        // amount must parse as a double; it is "0" when the reply lacks total_amount.
        val txnAmount = this@EkPayDynamicFragment.amount.toDouble()
        // The first callback stores availableBalance minus the value it receives, which onResult
        // later checks; for example, "1000" and "250" give "750.0". The second callback appends
        // the summary rows to confirmList.
        TransferSummary.buildSummary(availableBalance, txnAmount, txnCharges,
            { updatedFeeValue -> balanceValue = (availableBalance.toDouble() - updatedFeeValue.toDouble()).toString() },
            { transferOtherPairsArrayList -> confirmList?.addAll(transferOtherPairsArrayList) }
        )
        ReceiptDialogs.showConfirmationDialog(this@EkPayDynamicFragment.requireContext(), confirmList, AppState.ownAccountLabel, this@EkPayDynamicFragment)
    }

    /**
     * Requires the hosting activity to be FundTransferMenuActivity; any other host makes the cast
     * throw.
     */
    private fun setActivityTitle(title: String) {
        (requireActivity() as FundTransferMenuActivity).setToolbarTitle(title)
    }

    /**
     * Fills the source spinner through CommonSpinner. On each real selection it copies the chosen
     * account's fields and fetches its balance. Position 0 is ignored here and rejected in
     * validateInputs, so it works as a prompt entry.
     */
    private fun setupSourceAccountSpinner(rootView: View) {
        rootView.findViewById<SearchableSpinner>(R.id.spinner_from_acc).adapter = CommonSpinner.buildAccountSpinner(requireActivity(), true, AppState.accountNumberType, "")
        rootView.findViewById<SearchableSpinner>(R.id.spinner_from_acc).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, view: View, position: Int, id: Long) {

                if (position != 0) {
                    accountNumber = (CommonSpinner.tempAccountList[position] as UserAccountInfo).accountNo
                    accountTypeCode = (CommonSpinner.tempAccountList[position] as UserAccountInfo).accountTypeCode
                    accountId = (CommonSpinner.tempAccountList[position] as UserAccountInfo).accId
                    accountType = (CommonSpinner.tempAccountList[position] as UserAccountInfo).accountType
                    accountName = (CommonSpinner.tempAccountList[position] as UserAccountInfo).accName
                    //get balance
                    if (accountType == "account_number") {
                        fetchSourceBalance()
                    } else {
                        // fetchCardBalance reads accountNumber now, before the two assignments
                        // below, so it receives accountNo. Later requests send
                        // cardAndAccountNumber instead.
                        fetchCardBalance()
                        cardNumber = (CommonSpinner.tempAccountList[position] as UserAccountInfo).accountNo
                        accountNumber = (CommonSpinner.tempAccountList[position] as UserAccountInfo).cardAndAccountNumber
                    }
                }
            }
            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }

    /**
     * Loads the selected account's balance into availableBalance and balanceValue and shows it
     * formatted with the currency prefix. A null balance shows "N/A" and leaves both unchanged.
     * Charge info from the same call becomes txnCharges.
     */
    private fun fetchSourceBalance() {
        AppHelper.common.fetchAccountBalance(
            requireContext(), null,
            accountId, accountType, accountNumber,
            object: BalanceCallback {
                override fun onBalanceReceived(availableBalanceValue: String?, ledgerBalanceValue: String?) {
                    // Callbacks can arrive after the fragment detaches, and returning early stops
                    // requireView and requireContext from throwing.
                    if (!isAdded) return
                    if (availableBalanceValue != null) {
                        balanceValue = availableBalanceValue
                        availableBalance = availableBalanceValue
                        requireView().findViewById<TextView>(R.id.txv_balance_usd_bdt).text = AppState.currencyPrefix + AppHelper.common.formatAmount(availableBalanceValue)
                    } else {
                        Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
                        requireView().findViewById<TextView>(R.id.txv_balance_usd_bdt).text = "N/A"
                    }
                }

                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    txnCharges = charges
                }
            })
    }

    /**
     * Works like fetchSourceBalance, but goes through the card balance call.
     */
    private fun fetchCardBalance() {
        AppHelper.common.fetchCardBalance(
            requireContext(), null,
            accountId, accountType, accountNumber,
            object: BalanceCallback {
                override fun onBalanceReceived(availableBalanceValue: String?, ledgerBalanceValue: String?) {
                    if (!isAdded) return
                    if (availableBalanceValue != null) {
                        balanceValue = availableBalanceValue
                        availableBalance = availableBalanceValue
                        requireView().findViewById<TextView>(R.id.txv_balance_usd_bdt).text = AppState.currencyPrefix + AppHelper.common.formatAmount(availableBalanceValue)
                    } else {
                        Toast.makeText(requireContext(), "Balance not found", Toast.LENGTH_LONG).show()
                        requireView().findViewById<TextView>(R.id.txv_balance_usd_bdt).text = "N/A"
                    }
                }

                override fun onChargeInfoReceived(charges: ChargeFeeModel) {
                    txnCharges = charges
                }
            })
    }

    /**
     * Copies biller_id, biller_code and biller_name from the arguments, each defaulting to empty.
     * Without arguments all three stay empty.
     */
    private fun readBundleArguments(rootView: View) {
        val bundleData = arguments
        if (bundleData != null) {
            billerId = bundleData.getString("biller_id", "")
            billerCode = bundleData.getString("biller_code", "")
            billerName = bundleData.getString("biller_name", "")
            Log.e("billerName", billerName)
        }
    }

    private var billerDisplayName = ""

    /**
     * Asks the server for the biller's field definitions using biller_id and biller_code. It
     * stores the extraFields array of the first billerInfo entry, reads the apiCallable and
     * referenceNumberRequired flags, and then builds the fields. A parse failure is only logged,
     * so no fields appear and apiCallable stays false.
     */
    private fun fetchBillerFields(rootView: View) {
        val encryptedFields = ArrayList(
            listOf(
                Pair("biller_id", billerId),
                Pair("biller_code", billerCode),
            )
        )
        val url: String = AppConfig.baseUrl + "api_bills_pay/getBillerFields"

        val requestHandler = EncryptedRequest(requireContext(), url, encryptedFields, object : EncryptedRequest.ServiceCallback {
            override fun onResponse(jsonResponse: String?) {
                Log.e("response","response: ${jsonResponse!!}")

                try {
                    val responseObject = JSONObject(jsonResponse)
                    val billerInfo = responseObject.getJSONArray("billerInfo").getJSONObject(0)

                    val extraFields = billerInfo.getJSONArray("extraFields")
                    jsonArr = extraFields


                    // Both flags are true only for the exact string "1".
                    apiCallable = responseObject.getJSONArray("billerInfo").getJSONObject(0).getString("apiCallable") == "1"
                    reference_number_required = responseObject.getJSONArray("billerInfo").getJSONObject(0).getString("referenceNumberRequired") == "1"

                    Log.e("api callable", "$apiCallable")

                    // Builds billerDisplayName as a title from the code, so "water_bill" becomes
                    // "Water Bill". Below API level N it stays empty.
                    val billerCodeWithSpaces = billerCode.replace("_", " ")
                    val version = Build.VERSION.SDK_INT
                    if (version >= Build.VERSION_CODES.N) {
                        val str = billerCodeWithSpaces.trim { it <= ' ' }
                        val splitNames = str.split("\\s".toRegex()).filter { it.isNotEmpty() }
                        billerDisplayName = splitNames.map { it.substring(0, 1).uppercase(Locale.getDefault()) + it.substring(1) }
                            .joinToString(" ")
                    }


                    // Called last, after jsonArr is assigned, because buildDynamicFields reads it.
                    buildDynamicFields()


                } catch (e: Exception) {
                    Log.e("exception", e.toString())
                }
            }

            override fun onError(error: String?, errorCode: String?) {
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                alertHelper.showAlertDialog(context, "Attention!", error!!, false)
            }

            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(this@EkPayDynamicFragment.requireContext(), false)
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
            }
        }, true, "billerRegisterInfo")
    }


    /**
     * Shows the message for the default sms channel and lets the two radio buttons switch
     * otpChannel.
     */
    private fun setupOtpOptions(rootView: View) {
        updateOtpMessage()
        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email).setOnClickListener( View.OnClickListener { onEmailOtpSelected(rootView, it) })
        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms).setOnClickListener( View.OnClickListener { onSmsOtpSelected(rootView, it) })
    }

    /**
     * The radios are unchecked by hand, so choosing one clears the other and then refreshes the
     * message.
     */
    private fun onEmailOtpSelected(rootView: View, v: View) {
        otpChannel = "email"
        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms).setChecked(false)
        updateOtpMessage()
    }


    private fun onSmsOtpSelected(rootView: View, v: View) {
        otpChannel = "sms"
        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email).setChecked(false)
        updateOtpMessage()
    }

    /**
     * Shows where the OTP will go, masking the contact taken from the first
     * UserSession.generalInfoList entry.
     */
    private fun updateOtpMessage() {
        if (otpChannel == "sms") {
            // After the "+88" text is removed, the first three characters and those from index 9
            // on stay visible, so "01712345678" gives "017******78". A number shorter than nine
            // characters makes substring throw.
            val phone = (UserSession.generalInfoList?.get(0) as UserGeneralInfo).userMobileNo.replace("+88", "")
            val maskedPhone = "" +
                    phone.substring(0, 3) + "******" + phone.substring(9, phone.length)
            rootView.findViewById<View>(R.id.otp_part).findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text = Localizer.localize("OTP will be sent to", requireContext()) + " " + maskedPhone
        } else {
            val email = (UserSession.generalInfoList?.get(0) as UserGeneralInfo).userEmail
            val splitedByAt = email.split("@")
            val maskedEmail = "" +
                    (if (splitedByAt[0].length > 5) splitedByAt[0].substring(0, 4) else splitedByAt[0].substring(0, splitedByAt[0].length - 1)) + "******" +
                    splitedByAt[0].substring(splitedByAt[0].length - 1, splitedByAt[0].length) +
                    "@" + splitedByAt[1]
            rootView.findViewById<View>(R.id.otp_part).findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text = Localizer.localize("OTP will be sent to", requireContext()) + " " + maskedEmail
        }
    }

    /**
     * The submit button sits inside the otp_part view, so it is looked up through that view.
     */
    private fun setupSubmitButton(rootView: View) {
        rootView.findViewById<View>(R.id.otp_part).findViewById<NoushadCustomAppCompactButton>(R.id.btn_submit).setOnClickListener { btnSubmitView: View? -> onSubmitClicked(rootView, btnSubmitView) }
    }

    /**
     * Does nothing unless validation passes and the biller is API callable. Field values are
     * collected before the bill info request that sends them.
     */
    private fun onSubmitClicked(rootView: View, btnSubmitView: View?) {
        if (validateInputs(rootView) && apiCallable) {

            collectFieldValues()
            fetchBillInfo()
        }
    }

    /**
     * Returns false at the first problem: a toast for an unselected source account, or an error on
     * the first empty required input. Dropdowns are not checked, and hidden inputs count like
     * visible ones. With models [dropdown, required input, input], the required one is at i = 1
     * and uses generatedEditTextList[0].
     */
    private fun validateInputs(rootView: View): Boolean {
         if (rootView.findViewById<SearchableSpinner>(R.id.spinner_from_acc).selectedItemPosition == 0) {
            Toast.makeText(requireContext(), "Source Account field is required", Toast.LENGTH_SHORT).show()
            return false
        }

        // edit texts exist only for input fields, so they are indexed separately
        var inputIndex = -1
        for (i in fieldModels.indices){
            if(fieldModels[i].fieldType == "input"){
                inputIndex++
            }
            //validate input fields which are required
            if(fieldModels[i].fieldType == "input" && fieldModels[i].required == "1"){
                val editText = generatedEditTextList[inputIndex]
                if(editText.text.isEmpty()){
                    editText.error = "Mandatory fields are required"
                    return false
                }
            }
        }
        return true
    }

    /**
     * rootView is assigned before any setup step because updateOtpMessage and the request
     * callbacks read the field rather than a parameter. fetchBillerFields only starts the request;
     * the field rows are added when its response arrives.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_ek_pay_dynamic_payment, container, false)
        setActivityTitle(AppState.ownAccountLabel)
        readBundleArguments(rootView)
        setupSourceAccountSpinner(rootView)
        fetchBillerFields(rootView)
        setupOtpOptions(rootView)
        setupSubmitButton(rootView)
        return rootView
    }

    /**
     * Requests a pay_bill OTP over otpChannel for the selected source. On success it starts
     * FundTransferOtpActivity with the otp id, confirmList and the payment details.
     */
    private fun requestOtp() {
        val nameValuePairs = ArrayList<Pair<String, String>>()
        nameValuePairs.add(Pair("otpType", "pay_bill"))
        nameValuePairs.add(Pair("req_type_code", "01"))
        nameValuePairs.add(Pair("otp_channel", otpChannel))
        nameValuePairs.add(Pair("account_type", accountType))
        nameValuePairs.add(Pair("account_number", accountNumber))
        nameValuePairs.add(Pair("acc_id", accountId))
        val url = AppConfig.baseUrl + "skyotp/generate"
        val requestHandler = EncryptedRequest(requireContext(), url, nameValuePairs, object : EncryptedRequest.ServiceCallback {
            override fun onResponse(jsonObjectBluePrint: String?) {
                if (!isAdded) return
                // The reply must contain otp_id; getString throws inside the callback when it is
                // missing.
                val otpId = JSONObject(jsonObjectBluePrint).getString("otp_id")
                val intent = Intent(this@EkPayDynamicFragment.requireContext(), FundTransferOtpActivity::class.java)
                intent.putParcelableArrayListExtra("confirmArray", confirmList)
                intent.putExtra("extra_intent", false)
                intent.putExtra("otpChannel", otpChannel)
                intent.putExtra("otp_id", otpId)
                intent.putExtra("otpType", "pay_bill")
                intent.putExtra("amount", amount)
                intent.putExtra("accNo", accountNumber)
                intent.putExtra("account_type", accountType)
                intent.putExtra("from_account", accountId)
                // paymentId is sent under both accountRegisterId and payment_id.
                intent.putExtra("accountRegisterId", paymentId)
                intent.putExtra("payment_id", paymentId)
                intent.putExtra("transfer_type", "ekpayDynamicPayment")
                startActivity(intent)
            }
            override fun onError(error: String?, errorCode: String?) {
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)
                alertHelper.showAlertDialog(context, "Attention!", error!!, false)
            }
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(this@EkPayDynamicFragment.requireContext(), false)
            }
            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(rootView.context, true)

            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Called by the confirmation dialog. An OTP is requested only when balanceValue is zero or
     * more, so "750.0" passes and "-50.0" does not. If the summary callback never ran,
     * balanceValue still holds the raw fetched balance.
     */
    override fun onResult(callBackForConfirmOrSuccess: String) {
        if (balanceValue.toDouble() >= 0) {
            requestOtp()
        }
    }
}
