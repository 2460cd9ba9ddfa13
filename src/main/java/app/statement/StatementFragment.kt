/*
 * Shows a statement screen that requests account or card transactions from the backend and lists
 * them. onCreateView inflates the layout and fills the date range with the first of the current
 * month through today. It then loads the account spinner and wires the buttons, and the radio
 * handlers switch the layout between two modes. Account and prepaid mode use a date range; credit
 * card mode uses a month picker and a currency toggle. Each fetch builds a parameter list from
 * fields that the spinner listener and date pickers wrote, sends it through EncryptedRequest, and
 * maps the JSON rows into UserAccountInfo items for the list or the empty-state text.
 */
package app.statement

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.adapter.AccountCardAdapter
import app.core.AccountTypes as AppState
import app.core.AccountRegistry as CommonSpinner
import app.core.ReceiptDialogs
import app.core.UserSession
import app.common.AppConfig
import app.crypto.BlowfishCipher
import app.datepicker.DatePickerBuilder
import app.account.AppHelper
import app.http.EncryptedRequest
import app.listener.AccountClickListener
import app.listener.DateSelectListener

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import org.json.JSONObject

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class StatementFragment : Fragment(), AccountClickListener, DateSelectListener {

    /**
     * Set in onCreateView; the helpers that read views through rootView work only after that call.
     */
    lateinit var rootView: View

    /**
     * These five are filled by the spinner listener only when a real entry (position above 0) is
     * picked. Reading them before that throws UninitializedPropertyAccessException, so the fetch
     * paths are reached only after isAccountSelected passes.
     */
    lateinit var accNo: String
    lateinit var accId :String
    lateinit var accType: String
    lateinit var accountType: String
    lateinit var accName: String

    /**
     * One shared date picker callback serves both date fields. The click handlers raise exactly
     * one of these flags so onDateSelected knows which field the result belongs to.
     */
    private var fromDatePending = false
    private var toDatePending = false
    /**
     * Backend-format dates (yyyy-MM-dd) sent as from_date and to_date; seeded by the default date
     * setters before any fetch can happen.
     */
    private lateinit var formattedFromDate: String
    private lateinit var formattedToDate: String
    private var defaultAccountType = AppState.currencyPrefix
    /**
     * Currency code sent with card requests: the BDT button and both card mode switches set "050",
     * the USD button sets "840".
     */
    private var currency = "050"
    /**
     * Month sent as bill_month for monthly card statements, written by the month picker; it stays
     * empty until a month is picked.
     */
    private var billMonth = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_statement, container, false)
        // The host activity must be FundTransferMenuActivity, since setToolbarTitle casts to it
        // and would throw ClassCastException otherwise.
        setToolbarTitle(Localizer.localize("Statements",requireContext()))
        // The defaults must be set here because both requests read the lateinit date strings and
        // would throw if they were never assigned.
        setDefaultFromDate()
        setDefaultToDate()
        // Starts in account mode, matching the layout that onAccountSelected restores.
        setupAccountSpinner(rootView, AppState.statementType)
        bindClickListeners()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Requests the statement for the selected account over the chosen date range, sending ordered
     * name/value pairs and handling the reply in the callback below. It does not check the spinner
     * itself, so callers guard with isAccountSelected first.
     */
    fun fetchAccountStatement() {
        val param = ArrayList<Pair<String, String>>()
        // Takes the customer id from the first general-info entry of the session; an empty session
        // list would throw here.
        val cfId = (UserSession.getGeneralInfoList()[0] as UserGeneralInfo).cfId
        param.add(Pair("customer_id", cfId))
        param.add(Pair("accId", accId))
        param.add(Pair("account_type", accountType))
        param.add(Pair("loginId", BlowfishCipher.loginId))
        param.add(Pair("acc_no", accNo))
        param.add(Pair("from_date", formattedFromDate))
        param.add(Pair("to_date", formattedToDate))
        param.add(Pair("req_type_code", "01"))
        val url = AppConfig.getBaseUrl() + "info_pull/get_account_statement"
        val ctx = requireContext()

        // The page loader is toggled with false when the request starts and with true when it
        // completes.
        EncryptedRequest(ctx, url, param, object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.togglePageLoader(ctx,false)
            }

            override fun onComplete() {
                ReceiptDialogs.togglePageLoader(ctx,true)
            }

            override fun onError(error: String, errorDetails: String) {
                Log.e("response", "response: $error")
                // The reply can arrive after the user has left the screen; without this check
                // requireContext and requireView would throw on a detached fragment.
                if (!isAdded || view == null) return
                Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
                showEmptyState()
            }

            override fun onResponse(res: String) {
                if (!isAdded || view == null) return
                try {
                    val jsonResponse = JSONObject(res)
                    var date:String
                    var narration:String
                    var amount:String
                    val jsonStatements = ArrayList<UserAccountInfo>()
                    jsonStatements.clear()

                    // The selected item's account type decides the response shape.
                    // "account_number" replies carry a DATA object with a statementList and one
                    // top-level CURRENCY for all rows. Any other type gets a DATA array read with
                    // the same field names as card billing rows.
                    val isAccount = accountType == "account_number"
                    if (isAccount) {
                        val dataObj = jsonResponse.getJSONObject("DATA")
                        val currency = jsonResponse.getString("CURRENCY")
                        val statementArray = dataObj.getJSONArray("statementList")
                        for (i in 0 until statementArray.length()) {

                            val obj = statementArray[i] as JSONObject
                            narration = obj.optString("narration")
                            date = obj.optString("date")
                            // Each row carries either a credit or a debit amount, and credit wins
                            // when present. A row with creditAmount "500" shows 500, a row with
                            // only debitAmount "200" shows 200, and no sign is added to tell them
                            // apart.
                            amount = if (obj.has("creditAmount")) obj.optString("creditAmount") else obj.optString("debitAmount")
                            val reference: String = obj.optString("trnReference")
                            jsonStatements.add(UserAccountInfo(currency, narration, date, amount, accountType))
                        }
                    } else {
                        // Here each row brings its own Currency instead of the shared top-level
                        // one.
                        val dataArray = jsonResponse.getJSONArray("DATA")
                        for (i in 0 until dataArray.length()) {
                            val obj = dataArray[i] as JSONObject
                            amount = obj.optString("BillingAmount")
                            date = obj.optString("TranTime")
                            val currency: String = obj.optString("Currency")
                            narration = obj.optString("TermName")

                            jsonStatements.add(UserAccountInfo(currency, narration, date, amount,accountType))
                        }
                    }
                    showStatements(jsonStatements)
                } catch (e: Exception) {
                    Log.e("response", "response error : ${ e.message }")
                    showEmptyState()
                }
                Log.e("response", "response: $res")
            }
        })
    }

    override fun onAccountClick(userAccountInfo: UserAccountInfo) {

    }

    /**
     * Receives both formats from the picker: postDataFormat is stored for the request and
     * viewDataFormat is shown in the text view. If neither flag is set, the result is dropped.
     */
    override fun onDateSelected(postDataFormat: String, viewDataFormat: String) {
        if (toDatePending) {
            formattedToDate = postDataFormat
            rootView.findViewById<NoushadCustomTextView>(R.id.txtv_to_date_statement).text = viewDataFormat
            toDatePending = false
        }
        if (fromDatePending) {
            formattedFromDate = postDataFormat
            rootView.findViewById<NoushadCustomTextView>(R.id.txtv_form_date_statement).text = viewDataFormat
            fromDatePending = false
        }
    }

    /**
     * Position 0 of the spinner is a placeholder entry, so it counts as no selection; the user
     * gets a toast and the method returns false.
     */
    private fun isAccountSelected(): Boolean {
        if (requireView().findViewById<SearchableSpinner>(R.id.spinner_account_card)
                .selectedItemPosition == 0
        ) {
            Toast.makeText(
                requireContext(),
                Localizer.localize("Please select Account or Card"),
                Toast.LENGTH_SHORT
            )
                .show()
            return false
        } else return true
    }

    /**
     * Requests a card statement. statementType is "monthly" for a bill month lookup, which sends
     * bill_month, or "billing" for the transaction list. The current currency, account type,
     * number and id and the customer id are sent in both cases.
     */
    private fun fetchStatement(statementType: String) {
        val url = AppConfig.getBaseUrl() + "api_cards/get_card_statement"
        val param: ArrayList<Pair<String, String>> = ArrayList()
        param.add(Pair("type", "card"))
        param.add(Pair("currency", currency))
        param.add(Pair("statement_type", statementType))
        if (statementType == "monthly") {
            param.add(Pair("bill_month", billMonth))
        } else if (!requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_view_statement)
                .equals("Transaction Statement")
        ) {
            param.add(Pair("from_date", formattedFromDate))
            param.add(Pair("to_date", formattedToDate))
        }
        param.add(Pair("account_type", accountType))
        param.add(Pair("acc_number", accNo))
        val cfId: String = (UserSession.getGeneralInfoList()[0] as UserGeneralInfo).cfId
        param.add(Pair("customer_id", cfId))
        param.add(Pair("accId", accId))
        val ctx = requireContext()

        // Same loader toggling as the account request: false on start, true on completion.
        EncryptedRequest(ctx, url, param, object : EncryptedRequest.ServiceCallback {
            override fun onStart() {
                ReceiptDialogs.togglePageLoader(ctx,false)
            }

            override fun onComplete() {
                ReceiptDialogs.togglePageLoader(ctx,true)
            }

            override fun onError(error: String, errorDetails: String) {
                Log.e("response", "response: $error")
                if (!isAdded || view == null) return
                Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
                showEmptyState()
            }

            override fun onResponse(res: String) {
                // Same detached-fragment guard as in the account request.
                if (!isAdded || view == null) return
                try {
                    val jsonResponse = JSONObject(res)
                    val jsonStatements = ArrayList<UserAccountInfo>()
                    jsonStatements.clear()
                    val cardBillingLines = jsonResponse.getJSONArray("DATA")
                    for (i in 0 until cardBillingLines.length()) {
                        // Rows are read with optString, so a missing field becomes an empty string
                        // rather than an error. Only a missing DATA array or a non-object row
                        // fails the parse.
                        val obj = cardBillingLines[i] as JSONObject
                        val amount: String
                        val date: String
                        val currency: String
                        val narration: String
                        // Non-billing statements use different field names than billing ones
                        if (statementType != "billing") {
                            amount = obj.optString("billingAmount")
                            date = obj.optString("transactionDate")
                            currency = obj.optString("billingCurrency")
                            narration = obj.optString("narration")
                        } else {
                            amount = obj.optString("BillingAmount")
                            date = obj.optString("TranTime")
                            currency = obj.optString("Currency")
                            narration = obj.optString("TermName")
                        }
                        jsonStatements.add(UserAccountInfo(currency, narration, date, amount,accountType))
                    }
                    // The currency toggle is revealed only for a monthly statement that returned
                    // rows, letting the user re-request the same month in the other currency.
                    if (statementType == "monthly" && jsonStatements.size > 0) {
                        requireView().findViewById<RadioGroup>(R.id.toggle_currency_statement)
                            .visibility = View.VISIBLE
                    }
                    showStatements(jsonStatements)
                } catch (e: Exception) {
                    Log.e("response", "response error : ${ e.message }")
                    showEmptyState()
                }

                Log.e("response", "response: $res")
            }

        })
    }

    /**
     * Builds a fresh adapter for the given list type and reinstalls the selection listener. Each
     * mode switch calls this so the spinner lists only the matching accounts, credit cards or
     * prepaid cards.
     */
    private fun setupAccountSpinner(layoutView: View?, statementType: String) {
        val spinnerAccounts: SearchableSpinner =
            layoutView!!.findViewById(R.id.spinner_account_card)
        spinnerAccounts.adapter =
            CommonSpinner.buildAccountSpinnerWithFlag(requireActivity(), true, statementType, "", false)
        layoutView.findViewById<SearchableSpinner>(R.id.spinner_account_card)
            .onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // Ignores the placeholder row, leaving the previously stored selection fields
                // unchanged.
                if (position == 0) return
                // The position indexes the registry's temp list, which must line up with the
                // adapter built just above, placeholder at index 0 included.
                accNo = (CommonSpinner.getTempAccountList()[position] as UserAccountInfo).accountNo
                accType = (CommonSpinner.getTempAccountList()[position] as UserAccountInfo).accType
                accId = (CommonSpinner.getTempAccountList()[position] as UserAccountInfo).accId
                accountType = (CommonSpinner.getTempAccountList()[position] as UserAccountInfo).accountType
                accName = (CommonSpinner.getTempAccountList()[position] as UserAccountInfo).accName

            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {}
        }
    }

    /**
     * An empty list goes to the empty state. Otherwise a new layout manager and adapter replace
     * the old ones, so each fetch shows only its own rows.
     */
    private fun showStatements(statements: ArrayList<UserAccountInfo>) {
        if (statements.size <= 0) {
            showEmptyState()
            return
        }

        rootView.findViewById<RecyclerView>(R.id.rv_statement).layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL, false
        )
        rootView.findViewById<RecyclerView>(R.id.rv_statement).adapter = AccountCardAdapter(
            statements,
            requireContext(),
            "Statement",
            this
        )
        requireView().findViewById<NoushadCustomTextView>(R.id.dataFoundSMSStatement).visibility =
            View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_statement).visibility = View.VISIBLE
    }

    /**
     * Opens a month-year picker whose chosen month, in yyyyMM form, becomes billMonth. It then
     * immediately triggers a monthly card fetch with the current currency.
     */
    private fun showMonthPicker() {
        DatePickerBuilder(requireContext())
            .setType(DatePickerBuilder.DatePickerType.MONTH_YEAR)
            .setFormats("yyyyMM", "MMM yyyy") { postDate, viewDate ->
                rootView.findViewById<NoushadCustomAppCompactButton>(R.id.btn_month_pick).text =
                    postDate
                billMonth = postDate
                fetchStatement("monthly")
            }
            .show()
    }

    private fun setToolbarTitle(title: String) {
        (requireActivity() as FundTransferMenuActivity).let { activity ->
            activity.setToolbarTitle(title)
            // The notification icon lives in the host activity's top bar and is hidden while this
            // screen is shown.
            activity.findViewById<View>(R.id.top_bar).findViewById<ImageView>(R.id.imv_notification).visibility =
                View.GONE
        }
    }

    /**
     * Hides the list and shows the no-data text; every request error and every parse failure ends
     * here too.
     */
    private fun showEmptyState() {
        requireView().findViewById<NoushadCustomTextView>(R.id.dataFoundSMSStatement).visibility =
            View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rv_statement).visibility = View.GONE
    }

    private fun setDefaultFromDate() {
        // Set default from date to start of current month
        val calendar = Calendar.getInstance()
        calendar[Calendar.DATE] = 1
        val date = calendar.time

        // Format to backend format (e.g., "yyyy-MM-dd")
        val backendFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        // Format to display format (e.g., "dd-MMM-yyyy")
        val displayFormat: DateFormat = SimpleDateFormat("dd-MMM-yyyy")

        // The shown text uses the device locale while the sent value uses Locale.US, so the
        // request keeps ASCII digits and English formatting whatever the user's language.
        rootView.findViewById<NoushadCustomTextView>(R.id.txtv_form_date_statement).text = displayFormat.format(date)
        formattedFromDate = backendFormat.format(date)
    }

    private fun setDefaultToDate() {
        // Set default to date to current day
        val date = Calendar.getInstance().time

        // Format to backend format (e.g., "yyyy-MM-dd")
        val backendFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        // Format to display format (e.g., "dd-MMM-yyyy")
        val displayFormat: DateFormat = SimpleDateFormat("dd-MMM-yyyy")
        rootView.findViewById<NoushadCustomTextView>(R.id.txtv_to_date_statement).setText(displayFormat.format(date))
        formattedToDate = backendFormat.format(date)
    }

    /**
     * Runs the request for whichever mode radio is checked. Account mode gets the date-range
     * account statement. Prepaid and credit card both get a "billing" card statement and differ
     * only in whether the currency toggle stays visible. If no radio is checked, nothing is
     * requested.
     */
    private fun fetchSelectedStatement() {
        // Hidden first so a toggle left over from an earlier monthly result does not stay on
        // screen.
        requireView().findViewById<RadioGroup>(R.id.toggle_currency_statement).visibility = View.GONE

        if (requireView().findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_account).isChecked) fetchAccountStatement()
        else if (requireView().findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_prepaid_card).isChecked) {
            requireView().findViewById<RadioGroup>(R.id.toggle_currency_statement).visibility = View.GONE
            fetchStatement("billing")
        } else if (requireView().findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_credit_card).isChecked) {
            requireView().findViewById<RadioGroup>(R.id.toggle_currency_statement).visibility = View.VISIBLE
            fetchStatement("billing")
        }
    }

    /**
     * Each handler takes the fragment explicitly and reads and writes its state through that
     * parameter; all of them are passed this.
     */
    private fun bindClickListeners() {
        rootView.findViewById<NoushadCustomAppCompactButton>(R.id.btn_view_statement).setOnClickListener{ onViewStatementClick(this, it) }
        rootView.findViewById<NoushadCustomAppCompactButton>(R.id.btn_download_statement).setOnClickListener{ onDownloadClick(it) }
        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_card).setOnClickListener{onCardSelected(this,it)}

        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_account).setOnClickListener{ onAccountSelected(this,it) }

        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_credit_card).setOnClickListener{ onCreditCardSelected(this, it) }

        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_prepaid_card).setOnClickListener{  onPrepaidCardSelected(this,it)}

        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_currency_bdt_statement).setOnClickListener{onCurrencyBdtClick(this,it) }

        rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_currency_usd_statement).setOnClickListener{ onCurrencyUsdClick(this,it)}

        rootView.findViewById<NoushadCustomAppCompactButton>(R.id.btn_month_pick).setOnClickListener{ onMonthPickClick(this,it)}

        rootView.findViewById<NoushadCustomTextView>(R.id.txtv_form_date_statement).setOnClickListener{ onFromDateClick(this,it)}

        rootView.findViewById<NoushadCustomTextView>(R.id.txtv_to_date_statement).setOnClickListener{ onToDateClick(this,it)}
    }

    private fun onViewStatementClick(fragment: StatementFragment,view: View) {
        if(fragment.isAccountSelected()) fragment.fetchSelectedStatement()
    }

    private fun onDownloadClick(v: View){}

    /**
     * Marks the to-date as the target of the next picker result and clears the from-date flag, so
     * one pick cannot write both fields.
     */
    private fun onToDateClick(fragment: StatementFragment,view: View){
        fragment.toDatePending = true
        fragment.fromDatePending = false
        AppHelper.showDatePicker(fragment.requireContext(), "yyyy-MM-dd", "dd-MMM-yyyy", fragment)
    }

    /**
     * Card mode opens on credit card: it checks that radio and shows the card type toggle,
     * currency toggle and month picker. It hides the date range and reloads the spinner with
     * credit cards, and the old list stays hidden until the next fetch.
     */
    private fun onCardSelected(fragment: StatementFragment, it: View) {
        fragment.requireView().findViewById<RecyclerView>(R.id.rv_statement).visibility = View.GONE
        fragment.rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_credit_card).isChecked = true
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_view_statement).visibility = View.VISIBLE
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_view_statement).setText(Localizer.localize("Transaction History",fragment.requireContext()))

        fragment.requireView().findViewById<RadioGroup>(R.id.toggle_card_select).visibility =
            View.VISIBLE
        if (fragment.rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_credit_card).isChecked) fragment.requireView().findViewById<RadioGroup>(R.id.toggle_currency_statement).visibility = View.VISIBLE
        else fragment.requireView().findViewById<RadioGroup>(R.id.toggle_currency_statement).visibility = View.GONE
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_month_pick).visibility = View.VISIBLE
        fragment.requireView().findViewById<LinearLayout>(R.id.from_to_date_layout).visibility = View.GONE
        fragment.setupAccountSpinner(fragment.rootView,AppState.creditCardType)
    }

    /**
     * Returns to account mode: the spinner shows accounts and the date range is visible. The card
     * and currency toggles and the month picker are hidden.
     */
    private fun onAccountSelected(fragment: StatementFragment, it: View) {
        fragment.requireView().findViewById<RecyclerView>(R.id.rv_statement).visibility = View.GONE
        fragment.setupAccountSpinner(fragment.rootView,AppState.statementType)
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_month_pick).visibility = View.GONE
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_view_statement).visibility = View.VISIBLE
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_view_statement).setText(Localizer.localize("View Statement",fragment.requireContext()))
        fragment.requireView().findViewById<LinearLayout>(R.id.from_to_date_layout).visibility = View.VISIBLE
        fragment.requireView().findViewById<RadioGroup>(R.id.toggle_card_select).visibility = View.GONE
        fragment.requireView().findViewById<RadioGroup>(R.id.toggle_currency_statement).visibility = View.GONE
    }

    private fun onCreditCardSelected(fragment: StatementFragment, it: View) {
        // Resetting to "050" here and checking the BDT radio keeps the request currency and the
        // toggle in step after switching card types.
        fragment.currency = "050"
        fragment.requireView().findViewById<RecyclerView>(R.id.rv_statement).visibility = View.GONE
        fragment.rootView.findViewById<NoushadCustomAppCompactRadioButton>(R.id.btn_currency_bdt_statement).isChecked = true
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_view_statement).visibility = View.VISIBLE
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_view_statement).setText(Localizer.localize("Transaction History",fragment.requireContext()))
        fragment.requireView().findViewById<LinearLayout>(R.id.from_to_date_layout).visibility = View.GONE
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_month_pick).visibility = View.VISIBLE
        fragment.requireView().findViewById<RadioGroup>(R.id.toggle_currency_statement).visibility = View.VISIBLE
        fragment.setupAccountSpinner(fragment.rootView, AppState.creditCardType)
    }

    /**
     * Prepaid cards use the date range instead of the month picker, hide the currency toggle, and
     * reset the currency to "050".
     */
    private fun onPrepaidCardSelected(fragment: StatementFragment, it: View) {
        fragment.currency = "050"
        fragment.requireView().findViewById<RecyclerView>(R.id.rv_statement).visibility = View.GONE
        fragment.requireView().findViewById<RadioGroup>(R.id.toggle_currency_statement).visibility = View.GONE
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_view_statement).visibility = View.VISIBLE
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_view_statement).setText(Localizer.localize("View Statement",fragment.requireContext()))
        fragment.requireView().findViewById<LinearLayout>(R.id.from_to_date_layout).visibility = View.VISIBLE
        fragment.requireView().findViewById<NoushadCustomAppCompactButton>(R.id.btn_month_pick).visibility = View.GONE
        fragment.setupAccountSpinner(fragment.rootView, AppState.prepaidCardType)
    }

    /**
     * Sets the currency and re-requests the monthly statement for the stored billMonth. If no
     * month was picked yet, bill_month goes out empty.
     */
    private fun onCurrencyBdtClick(fragment: StatementFragment, it: View) {
        if(fragment.isAccountSelected()){
            fragment.currency = "050"
            fragment.fetchStatement("monthly")
        }
    }

    private fun onCurrencyUsdClick(fragment: StatementFragment, it: View) {
        if(fragment.isAccountSelected()){
            fragment.currency = "840"
            fragment.fetchStatement("monthly")
        }
    }

    /**
     * Requires a selected card before opening the picker, since the picker's result fires a fetch
     * straight away.
     */
    private fun onMonthPickClick(fragment: StatementFragment, it: View) {
        if(fragment.isAccountSelected()) fragment.showMonthPicker()
    }

    /**
     * Mirror of the to-date handler: the next picker result goes to the from-date only.
     */
    private fun onFromDateClick(fragment: StatementFragment, it: View) {
        fragment.fromDatePending = true
        fragment.toDatePending = false
        AppHelper.showDatePicker(fragment.requireContext(), "yyyy-MM-dd", "dd-MMM-yyyy", fragment)
    }
}
