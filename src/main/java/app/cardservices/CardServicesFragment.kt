/*
 * Runs a card-services screen where the user picks a card type, a service and a card, fills in the
 * fields that service shows, and then asks for an OTP. onCreateView inflates the layout into roots
 * and then wires each group of controls. The card list is fetched once per view and filtered again
 * locally whenever the card type or service changes. Listeners write the selection state into
 * fragment fields (cardType, action, serviceType, status, limitType, the dates, accountId), and
 * submitTransfer reads them. Submitting runs validateInputs first, then sends the OTP request, and
 * on success starts FundTransferOtpActivity with the collected values as extras.
 */
package app.cardservices

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.DebitCardInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

import com.chaos.view.PinView
import com.google.gson.Gson
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import app.account.AppHelper
import app.account.DialogHelper
import app.common.AppConfig
import app.core.AccountTypes as AppState
import app.core.ReceiptDialogs
import app.core.UserSession
import app.http.EncryptedRequest

import org.json.JSONArray
import org.json.JSONObject

class CardServicesFragment : Fragment() {
    /**
     * Cleared in onDestroyView so no View from a destroyed layout stays referenced.
     */
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Either "sms" or "email". The OTP channel buttons set it, and updateOtpMessage and both the
     * request and the intent in submitTransfer read it.
     */
    private var otpChannel = "sms"
    private val dialogHelper = DialogHelper()
    /**
     * These two flags record which of radioGrp1 and radiogrp2 last took a check, so the two groups
     * behave as one set. Exactly one of them is true after any listener run.
     */
    private var group1Selected = true
    private var group2Selected = false
    private lateinit var checkBoxList: List<CheckBox>
    /**
     * Set in onCreateView before any setup method runs. Every helper and callback looks up its
     * views through it, so touching it before inflation throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var roots: View
    /**
     * Holds the AppState label of the current service. applyServiceType is the only method that
     * writes it, and validateInputs and submitTransfer compare against it to decide which fields
     * apply.
     */
    private var serviceType = ""
    /**
     * One of "debit_card", "credit_card" or "prepaid_card". Together with action, it is passed to
     * AppHelper.common.filterCards to choose the cards shown in the spinner.
     */
    private var cardType = "credit_card"
    /**
     * A short verb for the current service ("active", "change", "set", "replace", "block",
     * "foreign"). The service buttons set it, and it is used only as a filter argument.
     */
    private var action = "active"
    private var pendingValue = ""
    /**
     * A comma-joined list of codes for the checked limit boxes, built by updateCheckedTypes. It is
     * empty when no box is checked.
     */
    private var limitType = ""
    /**
     * Set to the title of the replacement reason pair the user chose. It is sent as the
     * replace_reason extra.
     */
    var replaceReason = ""
    /**
     * Holds the dates in yyyy-MM-dd post format as returned by the date picker. The text views
     * show the display format instead.
     */
    private var fromDate = ""
    private var toDate = ""
    private var searchText = ""
    /**
     * Set to "E" for activation and "TB" for block by applyServiceType. Other service types leave
     * it at its previous value, and it is passed on as the status extra.
     */
    var status = ""
    /**
     * Filled from the selected card's cardNo, the same value as cardNo. It is sent as acc_id,
     * accID and account_number.
     */
    var accountId = ""
    var cardNo = ""
    var cardNoMask = ""
    /**
     * Holds the full card list from the server, with a placeholder at index 0 added before the
     * server entries. Each refilter starts from this list, so changing card type or service needs
     * no new request.
     */
    private val allDebitCards: ArrayList<DebitCardInfo> = ArrayList()

    private val eligibleCards: ArrayList<DebitCardInfo> = arrayListOf()
    /**
     * Holds codes 1, 2 and 3 for the cash, purchase and e-commerce boxes. It is rebuilt from
     * scratch on each checkbox change.
     */
    private val selectedCheckboxes: ArrayList<Int> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_card_services, container, false)
        // Must be assigned before the setup calls below, since every one of them reaches its views
        // through roots.
        roots = root
        setCheckboxLabels()
        setupRadioGroups()

        // Activation is the starting service, so its layout visibility, serviceType and status "E"
        // are applied before any button is touched.
        applyServiceType(AppState.cardActivationLabel)
        setupServiceButtons()
        setupCardTypeButtons()
        // Asynchronous. Until the response fills allDebitCards, updateCardSpinner returns at once,
        // so card type or service clicks made before then leave the spinner unchanged.
        fetchDebitCards()
        setupReplacementReasonSpinner()
        setupExpiryFormatter()
        setupCheckboxes()
        setupOtpChannelButtons(roots)
        // This runs after setupOtpChannelButtons with the default "sms" channel, so the mobile
        // number must already be in UserSession.
        updateOtpMessage()
        // Casts the host activity, so this fragment must sit in FundTransferMenuActivity or the
        // cast throws ClassCastException.
        updateActivityTitle(Localizer.localize(AppState.cardActivationLabel))
        setupDatePickers()
        setupSubmit()

        return roots
    }


    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }


    private fun setupExpiryFormatter() {
        roots.findViewById<NoushadCustomEditText>(R.id.edt_card_expiry).addTextChangedListener(object :
            TextWatcher {
            // Guards against re-entry. setText inside afterTextChanged fires this watcher again,
            // and the flag makes that nested call return at once instead of looping.
            private var isFormatting = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (isFormatting) return

                val input = s.toString()
                // For example, typed "1225" becomes "12/25", and editing it to "12/2" strips to
                // "122" and becomes "12/2".
                val formatted = formatExpiryDate(input)

                isFormatting = true
                roots.findViewById<NoushadCustomEditText>(R.id.edt_card_expiry).setText(formatted)
                roots.findViewById<NoushadCustomEditText>(R.id.edt_card_expiry)
                    .setSelection(formatted.length)
                isFormatting = false
            }
        })
    }

    private fun setupRadioGroups() {
        // RadioGroup 1 listener
        roots.findViewById<RadioGroup>(R.id.radioGrp1).setOnCheckedChangeListener { _, checkedId ->
            if (!group1Selected) {

                // Clearing radiogrp2 fires its listener with checkedId -1. At that moment
                // group2Selected is still false only if group 2 was not the active group, and in
                // that case its branch is skipped because the flags are updated just after. Checks
                // within the group that is already active never clear the other group.
                roots.findViewById<RadioGroup>(R.id.radiogrp2).clearCheck()
                group1Selected = true
                group2Selected = false
            }
            // checkedId is -1 when the call comes from the other group's clearCheck.
            Log.e("radioGrp1", checkedId.toString())
        }

        // RadioGroup 2 listener
        roots.findViewById<RadioGroup>(R.id.radiogrp2).setOnCheckedChangeListener { _, checkedId ->
            if (!group2Selected) {

                roots.findViewById<RadioGroup>(R.id.radioGrp1).clearCheck()
                group2Selected = true
                group1Selected = false
            }
            Log.e("radiogrp2", checkedId.toString())
        }
    }

    private fun setupCardTypeButtons() {
        roots.findViewById<NoushadCustomAppCompactRadioButton>(R.id.r_btn_debit).setOnClickListener {
            cardType = "debit_card"
            // Each card type button clears all inputs and the card selection before refiltering,
            // so no card or PIN from the old type remains.
            resetForm("all")
            updateCardSpinner()

        }

        roots.findViewById<NoushadCustomAppCompactRadioButton>(R.id.r_btn_credit).setOnClickListener {
            cardType = "credit_card"
            resetForm("all")
            updateCardSpinner()

        }

        roots.findViewById<NoushadCustomAppCompactRadioButton>(R.id.r_btn_prepaid).setOnClickListener {
            cardType = "prepaid_card"
            resetForm("all")
            updateCardSpinner()


        }
    }

    private fun updateActivityTitle(title: String) {
        val menuActivity = requireActivity() as FundTransferMenuActivity
        menuActivity.setTitle(title)

        val topbar = menuActivity.findViewById<View>(R.id.top_bar)
        val iconNoti = topbar.findViewById<ImageView>(R.id.imv_notification)
        // Hides the notification icon in the host activity's top bar while this screen sets the
        // title.
        iconNoti.isVisible = false
    }

    private fun setupCheckboxes() {
        val cashBox = roots.findViewById<CheckBox>(R.id.checkBox_cash)
        val purchaseBox = roots.findViewById<CheckBox>(R.id.checkBox_purchase)
        val ecommerceBox = roots.findViewById<CheckBox>(R.id.checkBox_ecommerce)
        // The list order (cash, purchase, e-commerce) matches the codes 1, 2 and 3 that
        // updateCheckedTypes assigns.
        checkBoxList = listOf(cashBox, purchaseBox, ecommerceBox)


        for (checkBox in checkBoxList) {
            // Any check or uncheck recomputes the whole selection. This includes unchecks made by
            // resetForm, so limitType returns to "" after a reset.
            checkBox.setOnCheckedChangeListener { _, _ ->
                updateCheckedTypes()
            }
        }
    }

    private fun updateCheckedTypes() {
        selectedCheckboxes.clear()
        if (roots.findViewById<CheckBox>(R.id.checkBox_cash).isChecked) selectedCheckboxes.add(1)
        if (roots.findViewById<CheckBox>(R.id.checkBox_purchase).isChecked) selectedCheckboxes.add(2)
        if (roots.findViewById<CheckBox>(R.id.checkBox_ecommerce).isChecked) selectedCheckboxes.add(3)

        // The order is fixed by the checks above and not by click order. With cash and e-commerce
        // checked, the result is "1,3".
        limitType = selectedCheckboxes.joinToString(",")
    }

    private fun setupDatePickers() {
        roots.findViewById<NoushadCustomTextView>(R.id.txv_fromDate)
            .setOnClickListener {
                // The callback gives the value in two formats. post uses yyyy-MM-dd and is stored
                // for the request, and display uses dd-MMM-yyyy and is shown in the text view.
                AppHelper.common.pickDate(
                    context = requireContext(),
                    postFormat = "yyyy-MM-dd",
                    viewFormat = "dd-MMM-yyyy"
                ) { post, display ->
                    roots.findViewById<NoushadCustomTextView>(R.id.txv_fromDate).text = display
                    fromDate = post
                }
            }

        roots.findViewById<NoushadCustomTextView>(R.id.txv_toDate)
            .setOnClickListener {
                AppHelper.common.pickDate(
                    context = requireContext(),
                    postFormat = "yyyy-MM-dd",
                    viewFormat = "dd-MMM-yyyy"
                ) { post, display ->
                    roots.findViewById<NoushadCustomTextView>(R.id.txv_toDate).text = display
                    toDate = post
                }
            }

    }


    private fun formatExpiryDate(input: String): String {
        // Removes every non-digit character first, so a slash or other symbols typed by the user
        // never double up.
        val cleanString = input.replace("[^\\d]".toRegex(), "")

        return when {
            // Two digits or fewer are returned as they are. Longer input gets a slash after the
            // second digit, and digits beyond four are kept, so "12345" gives "12/345".
            cleanString.length <= 2 -> cleanString
            else -> "${cleanString.substring(0, 2)}/${cleanString.substring(2)}"
        }
    }

    private fun fetchDebitCards() {
        // Sends an empty parameter list. The EncryptedRequest built at the end of this method
        // carries the URL and the callback, and the object itself is not kept.
        val url = AppConfig.endpoints.url + "api_cards/get_card_list_card_services"
        val params = ArrayList<Pair<String, String>>()
        val callback: EncryptedRequest.ServiceCallback = object : EncryptedRequest.ServiceCallback {
            // The loader is hidden through the view's context, which stays set after the fragment
            // is detached. The other callbacks skip their UI work once it is no longer attached.
            override fun onComplete() {
                // onStart passes false and onComplete passes true to the same toggle. The loader
                // is therefore shown while the request runs and hidden when it ends.
                ReceiptDialogs.togglePageLoader(roots.context, true)
            }

            override fun onError(error_code: String?, error_txt: String?) {
                Log.e("debitCards", error_code.toString())
                // Shows error_code as the dialog text. error_txt is logged nowhere and shown
                // nowhere.
                dialogHelper.showAlertDialog(context, "Attention!", error_code.toString(), false)
            }

            override fun onStart() {
                // The elvis return skips showing the loader when the fragment has no context.
                ReceiptDialogs.togglePageLoader(context ?: return, false)
            }

            override fun onResponse(result: String?) {
                if (!isAdded) return
                // Index 0 is always a "Select Card" placeholder whose label sits in cardNoMask, the
                // text the spinner shows. Both the spinner listener and validateInputs treat
                // position 0 as no card chosen.
                allDebitCards.clear()
                allDebitCards.add(
                    DebitCardInfo(
                        cardNoMask = Localizer.localize("Select Card")
                    )
                )

                // result is asserted non-null, so a null response throws. If there is no DATA key,
                // the list keeps only the placeholder and the spinner is not refreshed.
                val jsonObject = JSONObject(result!!)
                if (jsonObject.has("DATA")) {
                    val dataArray: JSONArray = jsonObject.getJSONArray("DATA")
                    val count = dataArray.length()

                    for (i in 0 until count) {
                        val jsonObject = dataArray[i].toString()
                        // Each array element is turned back into a JSON string and mapped field by
                        // field onto DebitCardInfo by Gson.
                        val debitCardInfo = Gson().fromJson(jsonObject, DebitCardInfo::class.java)
                        allDebitCards.add(debitCardInfo)
                    }

                    // Rebuilds the spinner with the current cardType and action. Clicks made
                    // before this point had no effect on the spinner.
                    updateCardSpinner()
                }


            }
        }



        EncryptedRequest(
            requireContext(),
            url,
            params,
            callback
        )
    }

    private fun setCheckboxLabels() {
        roots.findViewById<CheckBox>(R.id.checkBox_cash).text = Localizer.localize("Cash")

        roots.findViewById<CheckBox>(R.id.checkBox_purchase).text = Localizer.localize("Purchase")
        roots.findViewById<CheckBox>(R.id.checkBox_ecommerce).text = Localizer.localize("E-Commerce")
    }

    private fun updateCardSpinner() {
        // Empty only before the first response arrives, since a response always adds the
        // placeholder.
        if (allDebitCards.isEmpty()) {
            return


        }
        // The filtered list, and not allDebitCards, backs both the adapter and the listener below,
        // so spinner positions index into this exact list.
        val filteredCardList = AppHelper.common.filterCards(cardType, action, allDebitCards)
        roots.findViewById<SearchableSpinner>(R.id.spinner_eligible_card).adapter =
            ArrayAdapter(
                requireContext(),
                R.layout.custom_spinner,
                filteredCardList.map { if (it.cardType.isNullOrEmpty()) it.cardNoMask else it.cardNoMask + " - " + it.cardType })

        // Replaced on each refilter. The closure captures this call's filteredCardList, so a
        // selection never reads a list from an earlier filter.
        roots.findViewById<SearchableSpinner>(R.id.spinner_eligible_card).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position 0 is skipped, so going back to the placeholder keeps the previous
                    // accountId, cardNo and cardNoMask.
                    if (position != 0) {
                        accountId = filteredCardList[position].cardNo.toString()
                        cardNo = filteredCardList[position].cardNo.toString()
                        cardNoMask = filteredCardList[position].cardNoMask.toString()
                        // Uses "changeCard" rather than "all" so the spinner is not reset to 0
                        // from inside its own selection callback. The card number halves are
                        // filled just after.
                        resetForm("changeCard")
                        setCardNumberParts(cardNoMask)

                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

    }

    private fun setupReplacementReasonSpinner() {
        // Labels come from each pair's value. The listener maps the same position back to the
        // pair's title.
        roots.findViewById<SearchableSpinner>(R.id.spinner_replacement_reason).adapter =
            ArrayAdapter(
                requireContext(),
                R.layout.custom_spinner,
                AppState.servicePairs.map { it.value }
            )
        roots.findViewById<SearchableSpinner>(R.id.spinner_replacement_reason)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Stores the title, while submitTransfer puts the spinner's selected label (the
                // value) into customData. The request data and the replace_reason extra can
                // therefore differ.
                replaceReason = AppState.servicePairs[position].title.toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }


    }

    private fun resetForm(form: String) {
        // The match ignores case. A string other than "all" or "changeCard" changes nothing.
        if (form.equals("all", true)) {
            // Returns the card spinner to the placeholder and shows "0000" in both card number
            // halves, because the card type or service changed.
            roots.findViewById<SearchableSpinner>(R.id.spinner_eligible_card).setSelection(0)
            roots.findViewById<TextView>(R.id.cardNumberFirst).text = "0000"
            roots.findViewById<TextView>(R.id.cardNumberLast).text = "0000"
            roots.findViewById<PinView>(R.id.fourDigitCardNumber).setText("")
            roots.findViewById<NoushadCustomEditText>(R.id.edt_card_expiry).setText("")
            roots.findViewById<NoushadCustomEditText>(R.id.edt_cvv).setText("")
            roots.findViewById<NoushadCustomEditText>(R.id.edt_old_pin).setText("")
            roots.findViewById<NoushadCustomEditText>(R.id.edt_new_pin).setText("")
            roots.findViewById<NoushadCustomEditText>(R.id.edt_confirm_pin).setText("")
            roots.findViewById<NoushadCustomTextView>(R.id.txv_fromDate).setText("")
            roots.findViewById<NoushadCustomTextView>(R.id.txv_toDate).setText("")
            roots.findViewById<CheckBox>(R.id.checkBox_cash).isChecked = false
            roots.findViewById<CheckBox>(R.id.checkBox_purchase).isChecked = false
            roots.findViewById<CheckBox>(R.id.checkBox_ecommerce).isChecked = false
        } else if (form.equals("changeCard", true)) {
            // Clears the same inputs as "all" except the spinner and the card number halves. The
            // caller has just chosen a card and then sets the halves itself.
            roots.findViewById<PinView>(R.id.fourDigitCardNumber).setText("")
            roots.findViewById<NoushadCustomEditText>(R.id.edt_card_expiry).setText("")
            roots.findViewById<NoushadCustomEditText>(R.id.edt_cvv).setText("")
            roots.findViewById<NoushadCustomEditText>(R.id.edt_old_pin).setText("")
            roots.findViewById<NoushadCustomEditText>(R.id.edt_new_pin).setText("")
            roots.findViewById<NoushadCustomEditText>(R.id.edt_confirm_pin).setText("")
            roots.findViewById<NoushadCustomTextView>(R.id.txv_fromDate).setText("")
            roots.findViewById<NoushadCustomTextView>(R.id.txv_toDate).setText("")
            roots.findViewById<CheckBox>(R.id.checkBox_cash).isChecked = false
            roots.findViewById<CheckBox>(R.id.checkBox_purchase).isChecked = false
            roots.findViewById<CheckBox>(R.id.checkBox_ecommerce).isChecked = false
        }
    }

    private fun setupOtpChannelButtons(view: View) {
        // Each channel button unchecks the other by hand and then refreshes the masked contact
        // text.
        view.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email).setOnClickListener {
            otpChannel = "email"
            view.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms).isChecked = false
            updateOtpMessage()

        }
        view.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_sms).setOnClickListener {
            otpChannel = "sms"
            view.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_otp_email).isChecked =
                false
            updateOtpMessage()
        }
    }

    private fun submitTransfer() {
        // These are request parameters. The account ID goes under three keys and the card type
        // under two, and the service-specific fields go as a JSON string under "data".
        val params = ArrayList<Pair<String, String>>(20)
        var customData = JSONObject()
        params.add(Pair("otpType", "card_services"))
        params.add(Pair("otp_channel", otpChannel))
        params.add(Pair("card_type", cardType))
        // Holds the digits typed into the PinView, not the selected card's number.
        params.add(Pair("card_number", roots.findViewById<PinView>(R.id.fourDigitCardNumber).text.toString()))
        params.add(Pair("acc_id", accountId))
        params.add(Pair("accID", accountId))
        params.add(Pair("account_number", accountId))
        params.add(Pair("account_type", cardType))
        customData.put("card_type", cardType)
        customData.put("card_number", roots.findViewById<PinView>(R.id.fourDigitCardNumber).text.toString())
        if (serviceType == AppState.cardActivationLabel) {
            // Strips the slash that formatExpiryDate inserts, so "12/25" is sent as "1225".
            customData.put("card_expiry", roots.findViewById<NoushadCustomEditText>(R.id.edt_card_expiry).text.toString().replace("/", ""))
            customData.put("cvv", roots.findViewById<NoushadCustomEditText>(R.id.edt_cvv).text.toString())
            customData.put("new_pin", roots.findViewById<NoushadCustomEditText>(R.id.edt_new_pin).text.toString())
            customData.put("confirm_pin", roots.findViewById<NoushadCustomEditText>(R.id.edt_confirm_pin).text.toString())
        } else if (serviceType == AppState.changePinLabel) {
            customData.put("existing_pin", roots.findViewById<NoushadCustomEditText>(R.id.edt_old_pin).text.toString())
            customData.put("new_pin", roots.findViewById<NoushadCustomEditText>(R.id.edt_new_pin).text.toString())
            customData.put("confirm_pin", roots.findViewById<NoushadCustomEditText>(R.id.edt_confirm_pin).text.toString())

        } else if (serviceType == AppState.setPinLabel) {
            customData.put("card_expiry", roots.findViewById<NoushadCustomEditText>(R.id.edt_card_expiry).text.toString().replace("/", ""))
            customData.put("cvv", roots.findViewById<NoushadCustomEditText>(R.id.edt_cvv).text.toString())
            customData.put("new_pin", roots.findViewById<NoushadCustomEditText>(R.id.edt_new_pin).text.toString())
            customData.put("confirm_pin", roots.findViewById<NoushadCustomEditText>(R.id.edt_confirm_pin).text.toString())
        } else if (serviceType == AppState.replaceCardLabel) {
            // Sends the spinner's displayed label, not replaceReason.
            customData.put("replace_reason", roots.findViewById<SearchableSpinner>(R.id.spinner_replacement_reason).selectedItem)
        } else if (serviceType == AppState.cardBlockLabel) {
            // Block always sends "TB" here, whatever status holds.
            customData.put("status", "TB")
        } else if (serviceType == AppState.foreignTxnsLabel) {
            // limitType uses the 1/2/3 codes from updateCheckedTypes. The dates are the yyyy-MM-dd
            // values from the pickers. maxAmount and trnCount are sent empty.
            customData.put("limitType", limitType)
            customData.put("startDate", fromDate)
            customData.put("endDate", toDate)
            customData.put("maxAmount", "")
            customData.put("trnCount", "")

        } else if (serviceType == AppState.foreignTxnsSecondaryLabel) {
            customData.put("limitType", limitType)
            customData.put("startDate", "2024-10-05")
            customData.put("endDate", "2024-10-20")
            customData.put("maxAmount", "")
            customData.put("trnCount", "")
        }
        params.add(Pair("data", customData.toString()))


        val url = AppConfig.endpoints.url + "skyotp/generate"
        val callback: EncryptedRequest.ServiceCallback = object : EncryptedRequest.ServiceCallback {
            override fun onComplete() {
                // Same toggle pattern as the card fetch: onStart passes false and onComplete
                // passes true.
                ReceiptDialogs.toggleProcessingDialog(roots.context, true)
            }

            override fun onError(error_code: String?, error_txt: String?) {
                dialogHelper.showAlertDialog(context, "Attention!", error_code!!, false)
            }

            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(context ?: return, false)
            }

            override fun onResponse(result: String?) {
                if (!isAdded) return
                // Hides the processing dialog before parsing. If otp_id is missing, getString
                // throws a JSONException after the dialog is gone.
                ReceiptDialogs.toggleProcessingDialog(requireContext(), true)
                val obj = JSONObject(result)
                val otpId = obj.getString("otp_id")
                // The extras carry every field no matter which service is active, so fields that
                // do not apply to it go as empty strings or leftover values.
                val i = Intent(
                    requireContext(),
                    FundTransferOtpActivity::class.java
                )
                i.putExtra("extra_intent", false)


                i.putExtra("otpChannel", otpChannel)
                i.putExtra("otp_id", otpId)
                i.putExtra("otpType", "ea_fund_transfer")

                i.putExtra("accId", accountId)
                i.putExtra("card_type", cardType)
                i.putExtra("card_number", roots.findViewById<PinView>(R.id.fourDigitCardNumber).text.toString())
                i.putExtra("card_expiry", roots.findViewById<NoushadCustomEditText>(R.id.edt_card_expiry).text.toString().replace("/", ""))
                i.putExtra("cvv", roots.findViewById<NoushadCustomEditText>(R.id.edt_cvv).text.toString())
                i.putExtra("existingPin", roots.findViewById<NoushadCustomEditText>(R.id.edt_old_pin).text.toString())
                // The confirm PIN field is sent as "pin". validateInputs has already checked that
                // it matches the new PIN for set and change PIN.
                i.putExtra("pin", roots.findViewById<NoushadCustomEditText>(R.id.edt_confirm_pin).text.toString())
                i.putExtra("replace_reason", replaceReason)
                i.putExtra("status", status)
                i.putExtra("limit_type", limitType)
                i.putExtra("from_date", fromDate)
                i.putExtra("to_date", toDate)
                // The same serviceType label goes out as both product_name and transfer_type.
                i.putExtra("product_name", serviceType)
                i.putExtra("transfer_type", serviceType)


                i.putExtra("service_type", "card")

                startActivity(i)


            }

        }



        EncryptedRequest(
            requireContext(),
            url,
            params,
            callback
        )
    }

    private fun setupServiceButtons() {
        // Each service button follows the same order. applyServiceType runs first so serviceType
        // and visibility change before the title, reset and refilter. action is set before
        // updateCardSpinner because the filter reads it.
        roots.findViewById<NoushadCustomAppCompactRadioButton>(R.id.r_btn_activation).setOnClickListener {
            applyServiceType(AppState.cardActivationLabel)
            updateActivityTitle(Localizer.localize(AppState.cardActivationLabel))
            resetForm(form = "all")
            action = "active"
            updateCardSpinner()
        }

        roots.findViewById<NoushadCustomAppCompactRadioButton>(R.id.r_btn_changePin).setOnClickListener {
            applyServiceType(AppState.changePinLabel)
            updateActivityTitle(Localizer.localize(AppState.changePinLabel))
            resetForm(form = "all")
            action = "change"
            updateCardSpinner()
        }

        roots.findViewById<NoushadCustomAppCompactRadioButton>(R.id.r_btn_setPin).setOnClickListener {
            applyServiceType(AppState.setPinLabel)
            updateActivityTitle(Localizer.localize(AppState.setPinLabel))
            resetForm(form = "all")
            action = "set"
            updateCardSpinner()
        }

        roots.findViewById<NoushadCustomAppCompactRadioButton>(R.id.r_btn_replaceCard).setOnClickListener {
            applyServiceType(AppState.replaceCardLabel)
            updateActivityTitle(Localizer.localize(AppState.replaceCardLabel))
            resetForm(form = "all")
            action = "replace"
            updateCardSpinner()
        }

        roots.findViewById<NoushadCustomAppCompactRadioButton>(R.id.r_btn_tempBlock).setOnClickListener {
            applyServiceType(AppState.cardBlockLabel)
            updateActivityTitle(Localizer.localize(AppState.cardBlockLabel))
            resetForm(form = "all")
            action = "block"
            updateCardSpinner()
        }


        roots.findViewById<NoushadCustomAppCompactRadioButton>(R.id.r_btn_foreignTxn).setOnClickListener {
            applyServiceType(AppState.foreignTxnsLabel)
            updateActivityTitle(Localizer.localize(AppState.foreignTxnsLabel))
            resetForm(form = "all")
            action = "foreign"
            updateCardSpinner()
        }

    }

    private fun updateOtpMessage() {
        val maskedContact: String
        if (otpChannel == "sms") {
            // Reads the first general info entry and removes "+88". The !! below throws if the
            // entry or the number is null.
            val rawMobile = UserSession.getGeneralInfoList()?.get(0)?.userMobileNo?.replace("+88", "")

            maskedContact =
                rawMobile!!.substring(0, 3) + "******" + rawMobile.substring(9, rawMobile.length)

            roots.findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text =
                Localizer.translate(
                    "OTP will be sent to",
                    requireContext()
                ) + " " + maskedContact

        } else {

            val rawMail = UserSession.getGeneralInfoList()?.get(0)?.userEmail
            // Splits at "@" and keeps the domain part as it is.
            val parts = rawMail!!.split("@")

            // Keeps up to four leading characters and the last character of the local part. Local
            // part "abcdefg" gives "abcd******g" followed by "@" and the domain.
            maskedContact = parts[0].take(4) + "******" + parts[0]
                .substring(parts[0].length - 1, parts[0].length) + "@" + parts[1]

            roots.findViewById<NoushadCustomTextView>(R.id.otp_selection_message).text =
                Localizer.translate(
                    "OTP will be sent to",
                    requireContext()
                ) + " " + maskedContact

        }
    }

    private fun setCardNumberParts(cardNo: String?) {
        // Shows the first and last four characters of the masked number. For a 16-character mask
        // these are indices 0 to 3 and 12 to 15. A null or empty mask leaves the halves as they
        // were.
        if (!cardNo.isNullOrEmpty()) {
            val first = cardNo.substring(0, 4)
            val last = cardNo.substring(cardNo.length - 4, cardNo.length)
            roots.findViewById<TextView>(R.id.cardNumberFirst).text = first
            roots.findViewById<TextView>(R.id.cardNumberLast).text = last
        }
    }

    private fun setupSubmit() {
        roots.findViewById<View>(R.id.otp_part)
            .findViewById<NoushadCustomAppCompactButton>(R.id.btn_submit).setOnClickListener {
                if (validateInputs()) {
                    submitTransfer()
                }

            }
    }


    /**
     * Checks run in order, and the first failure sets an error or shows a toast, then returns
     * false. Fields are checked for being non-empty or, for the PinView, for length 4, and set and
     * change PIN also need the new and confirm PINs to match.
     */
    private fun validateInputs(): Boolean {

        // Validate card selection

        if (roots.findViewById<SearchableSpinner>(R.id.spinner_eligible_card).selectedItemPosition == 0) {
            // Reached when the spinner still shows the placeholder, or when no card has been
            // chosen since the last reset.
            Toast.makeText(
                requireContext(),
                Localizer.localize("Mandatory fields are required"),
                Toast.LENGTH_SHORT
            ).show()

            return false
        }

        // Set PIN and change PIN both need exactly four PinView digits first. Change PIN then
        // needs the old PIN, and set PIN needs the expiry and CVV, before the shared new and
        // confirm PIN checks.
        if (serviceType == AppState.setPinLabel || serviceType == AppState.changePinLabel) {
            if (roots.findViewById<PinView>(R.id.fourDigitCardNumber).text.toString().length == 4) {
                if (serviceType == AppState.changePinLabel) {
                    if (roots.findViewById<NoushadCustomEditText>(R.id.edt_old_pin).text.toString()
                            .isEmpty()
                    ) {
                        roots.findViewById<NoushadCustomEditText>(R.id.edt_old_pin).error =
                            (Localizer.translate(
                                "Enter Old PIN of Your Card",
                                requireContext()
                            ))

                        return false
                    }
                } else {
                    if (roots.findViewById<NoushadCustomEditText>(R.id.edt_card_expiry).text.toString()
                            .isEmpty()
                    ) {
                        roots.findViewById<NoushadCustomEditText>(R.id.edt_card_expiry).error =
                            (Localizer.translate(
                                "Enter Expiry Date of Your Card",
                                requireContext()
                            ))

                        return false
                    }
                    if (roots.findViewById<NoushadCustomEditText>(R.id.edt_cvv).text.toString()
                            .isEmpty()
                    ) {
                        roots.findViewById<NoushadCustomEditText>(R.id.edt_cvv).error =
                            (Localizer.translate(
                                "Enter CVV Number of Your Card",
                                requireContext()
                            ))

                        return false
                    }
                }

                if (roots.findViewById<NoushadCustomEditText>(R.id.edt_new_pin).text.toString()
                        .isEmpty()
                ) {

                    roots.findViewById<NoushadCustomEditText>(R.id.edt_new_pin).error =
                        (Localizer.translate(
                            "Enter New PIN for Your Card",
                            requireContext()
                        ))

                    return false
                }

                if (roots.findViewById<NoushadCustomEditText>(R.id.edt_confirm_pin).text.toString()
                        .isEmpty()
                ) {
                    roots.findViewById<NoushadCustomEditText>(R.id.edt_confirm_pin).error =
                        (Localizer.translate(
                            "Enter Confirm PIN for Your Card",
                            requireContext()
                        ))

                    return false
                }

                // Compared as plain strings, so "1234" and "1234 " do not match.
                if (roots.findViewById<NoushadCustomEditText>(R.id.edt_new_pin).text.toString() !=
                    roots.findViewById<NoushadCustomEditText>(R.id.edt_confirm_pin).text.toString()
                ) {
                    roots.findViewById<NoushadCustomEditText>(R.id.edt_confirm_pin).error =
                        (Localizer.translate(
                            "New PIN and Confirm PIN do not match",
                            requireContext()
                        ))

                    return false
                }
            } else {
                roots.findViewById<PinView>(R.id.fourDigitCardNumber).error = (Localizer.translate(
                    "Enter 3rd 4-Digits of Your Card",
                    requireContext()
                ))

                return false
            }
        }

        if (serviceType == AppState.replaceCardLabel) {

            // Replacement only needs the PinView to be non-empty, not four digits long.
            if (roots.findViewById<PinView>(R.id.fourDigitCardNumber).text.toString().isEmpty()) {
                roots.findViewById<PinView>(R.id.fourDigitCardNumber).error = (Localizer.translate(
                    "Enter 3rd 4-Digits of Your Card",
                    requireContext()
                ))

                return false
            }
        }
        if (serviceType == AppState.foreignTxnsLabel) {

            // Checks the displayed picker text, which resetForm clears. An unpicked or reset date
            // therefore fails here.
            if (roots.findViewById<NoushadCustomTextView>(R.id.txv_fromDate).text.toString()
                    .isEmpty()
            ) {
                roots.findViewById<NoushadCustomTextView>(R.id.txv_fromDate).error =
                    (Localizer.translate("Enter From Date", requireContext()))

                return false
            }

            if (roots.findViewById<NoushadCustomTextView>(R.id.txv_toDate).text.toString()
                    .isEmpty()
            ) {
                roots.findViewById<NoushadCustomTextView>(R.id.txv_toDate).error =
                    (Localizer.translate("Enter To Date", requireContext()))

                return false
            }
        }


        if (serviceType == AppState.cardActivationLabel) {
            // Activation checks only the PinView length here. Expiry and CVV are not checked for
            // this service.
            if (roots.findViewById<PinView>(R.id.fourDigitCardNumber).text.toString().length == 4) {
            } else {
                roots.findViewById<PinView>(R.id.fourDigitCardNumber).error = (Localizer.translate(
                    "Enter 3rd 4-Digits of Your Card",
                    requireContext()
                ))

                return false
            }
        }

        // Block passes once a card is chosen, since no branch above applies to it.
        return true
    }


    private fun applyServiceType(type: String) {

        if (type == AppState.cardActivationLabel) {
            status = "E"
            // Activation shows expiry and CVV plus the PinView row, and hides the PIN entry
            // fields.
            roots.findViewById<LinearLayout>(R.id.enableDisableLayout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.replacement_reason_layout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.oldPin_Layout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.newPinLayout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.confirmPinLayout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.cardExpiry_cvv_layout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.pinParentLayout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.pinChildLayout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.pinParentLayout).isVisible = true

        } else if (type == AppState.setPinLabel) {
            roots.findViewById<LinearLayout>(R.id.enableDisableLayout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.replacement_reason_layout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.oldPin_Layout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.newPinLayout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.confirmPinLayout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.cardExpiry_cvv_layout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.pinChildLayout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.pinParentLayout).isVisible = true

        } else if (type == AppState.changePinLabel) {
            roots.findViewById<LinearLayout>(R.id.enableDisableLayout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.replacement_reason_layout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.oldPin_Layout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.newPinLayout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.confirmPinLayout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.cardExpiry_cvv_layout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.pinChildLayout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.pinParentLayout).isVisible = true

        } else if (type == AppState.replaceCardLabel) {
            // Replace, block and foreign set only some layouts. Layouts they do not name keep
            // whatever visibility the previous service left.
            roots.findViewById<LinearLayout>(R.id.enableDisableLayout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.replacement_reason_layout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.pinChildLayout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.pinParentLayout).isVisible = true

        } else if (type == AppState.cardBlockLabel) {
            status = "TB"
            roots.findViewById<LinearLayout>(R.id.enableDisableLayout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.replacement_reason_layout).isVisible = false
            // Hiding pinParentLayout removes the whole PinView section, and block's validation
            // does not read it.
            roots.findViewById<LinearLayout>(R.id.pinParentLayout).isVisible = false


        } else if (type == AppState.foreignTxnsLabel) {
            // Foreign limits show the enable/disable checkbox block and the date timeline, and
            // hide the PinView section.
            roots.findViewById<LinearLayout>(R.id.enableDisableLayout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.timeLineLayout).isVisible = true
            roots.findViewById<LinearLayout>(R.id.replacement_reason_layout).isVisible = false
            roots.findViewById<LinearLayout>(R.id.pinParentLayout).isVisible = false

        }
        // Set last, after the visibility changes, so validateInputs and submitTransfer see the new
        // service on the next submit.
        serviceType = type
        // Writes the current service label into shared AppState, where code outside this fragment
        // can read it.
        AppState.ownAccountLabel = type
    }

}
