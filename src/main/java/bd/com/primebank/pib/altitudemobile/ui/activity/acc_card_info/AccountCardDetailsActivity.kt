/*
 * Shows the details screen for one bank account, credit card or prepaid card, and for scheme, FDR
 * and loan accounts, using the identifiers passed in the launching intent. onCreate reads the
 * extras, fills the default date range, builds the layout for the account or card type, wires the
 * listeners and then starts the first request. Every request goes through EncryptedRequest, whose
 * callbacks show and hide the processing dialog and write parsed results into shared fields such
 * as bdtData, usdData, cardInfoData and currencyCode. Later requests read those fields, so the
 * currency buttons, the month picker, the date pickers and the history button all work on whatever
 * data the earlier responses left behind. The transaction list is rebuilt as a new
 * AccountCardAdapter after each statement response.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.acc_card_info

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.account.AppHelper
import app.account.DialogHelper
import app.ui.adapter.AccountCardAdapter
import app.common.AppConfig
import app.core.AccountTypes
import app.core.DebitCardSheet
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import app.crypto.BlowfishCipher
import app.datepicker.DatePickerBuilder
import dialog.MessageDialog
import app.http.EncryptedRequest
import app.listener.AccountClickListener
import app.listener.DateSelectListener
import app.net.ApiService
import app.net.NetworkHelper
import app.net.ApiServiceProvider
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.DebitCardInfo
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.model.accontCardDetails.AccountStatementResponse
import bd.com.primebank.pib.altitudemobile.model.accontCardDetails.Data
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_account_card_details.*

import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Implements DateSelectListener so the shared date picker can report back through onDateSelected,
 * and AccountClickListener so the activity can be passed as the listener to AccountCardAdapter.
 */
class AccountCardDetailsActivity : BaseCompactActivity(), AccountClickListener, DateSelectListener {

    // ── Intent-passed fields ───────────────────────────────────────────────────
    lateinit var type   : String
    /**
     * Server-side account id, sent as acc_id or accId with every request; it holds the text "null"
     * when the extra is missing.
     */
    lateinit var accId  : String
    /**
     * Account or card number; fetchOtherAccounts matches it against each entry's accountId, and
     * the statement requests send it as acc_no or acc_number.
     */
    lateinit var accNumber: String

    // account-specific fields
    lateinit var accType      : String
    /**
     * Shown as the title on the account summary and statement header; accType, read from the same
     * intent, chooses the first request in onCreate.
     */
    lateinit var accTypeName  : String
    /**
     * Shown until fetchAccountInfo replaces it with the holder name from the server.
     */
    lateinit var accHolderName: String
    /**
     * Raw balance text from the intent; bindAccountSummary passes it through
     * AppHelper.common.formatAmount before showing it.
     */
    lateinit var accBalance   : String
    /**
     * Currency text placed in front of the balance in bindAccountSummary.
     */
    lateinit var accCurrency  : String

    // card-specific fields
    lateinit var cardBrand: String
    /**
     * Read from the same accCurrency extra as accCurrency, then overwritten with "BDT" or "USD" by
     * the currency buttons; only the fallback message in showCurrencyDetails reads it.
     */
    lateinit var currencyName: String
    /**
     * Created in readIntentExtras; onFundTransferClicked stores the chosen card number here for
     * the next screen.
     */
    private lateinit var preferenceClass: PreferenceStore
    /**
     * Read from the isIslamic extra with a default of 0.
     */
    private var isIslamic = 0
    /**
     * 1 marks a virtual card: readIntentExtras then shows the CVV and expiry row, configureByType
     * restyles a virtual prepaid card, and the number toggle also reveals CVV and expiry.
     */
    private var isVirtual = 0

    /**
     * Filled nowhere in the code shown here.
     */
    private val labelValueList = ArrayList<LabelValuePair>()
    /**
     * Assigned in initViewModel through ViewModelProvider with OtpViewModelFactory.
     */
    lateinit var viewModel: LoginDataRepository
    /**
     * An instance of the cipher; fetchStatement reads loginId through the class itself, not
     * through this instance.
     */
    private var blowfishCipher    = BlowfishCipher()
    /**
     * Assigned when a BDT entry arrives in the card response, or by toggleCardNumberVisibility
     * from the shown set when none did. fetchCvvExpiry and the virtual-card branch of
     * toggleCardNumberVisibility read it.
     */
    private lateinit var cardInfoData: Data
    /**
     * Card data for the entry whose currency is "50" or "050"; the code treats a non-null currency
     * as the sign that such an entry arrived.
     */
    var bdtData                  = Data()
    /**
     * Card data for every other currency entry in the card response; a later entry replaces an
     * earlier one.
     */
    var usdData                  = Data()
    /**
     * Cleared and refilled on each debit card response, then handed to the bottom sheet.
     */
    private var debitCards       = ArrayList<DebitCardInfo>()
    /**
     * Year-month value from the month picker in yyyyMM form; credit card statements send it as
     * bill_month unless the statement type is "billing".
     */
    var billMonth                = ""
    /**
     * Set to "monthly" for credit cards and "billing" for prepaid cards in configureByType;
     * fetchStatement takes its statement type as an argument.
     */
    private var statementType    = "monthly"
    /**
     * API form of the end date (yyyy-MM-dd); initToDate must assign it before any request reads
     * it, because reading an unassigned lateinit field throws.
     */
    private lateinit var formattedToDate   : String
    /**
     * API form of the start date (yyyy-MM-dd); initFromDate assigns it before the first card
     * request reads it.
     */
    private lateinit var formattedFromDate : String
    /**
     * Both date fields share one picker and one callback, so these flags tell onDateSelected which
     * field the chosen date belongs to.
     */
    private var pickingFromDate = false
    /**
     * Set by the to-date field's click listener and cleared once onDateSelected stores the date.
     */
    private var pickingToDate   = false

    // ── Profile / loan display strings ────────────────────────────────────────
    private val profileRateValue  = TypedValue()
    /**
     * Filled from theme attributes in readIntentExtras; the resolved strings become label keys for
     * Localizer in the scheme and loan layouts.
     */
    private val totalProfileValue = TypedValue()
    /**
     * Resolved from R.attr.loanString; nothing in the code shown here reads it after that.
     */
    private val loanValue         = TypedValue()
    /**
     * Its string becomes the balance caption in bindLoanDetails.
     */
    private val loanDetailsValue  = TypedValue()

    // ── Currency state ─────────────────────────────────────────────────────────
    private var currencyCode   = "050"
    /**
     * Prefix for the prepaid available-balance text; selectBdtCurrency and selectUsdCurrency reset
     * it together with currencyCode.
     */
    private var currencyPrefix = AccountTypes.currencyPrefix

    /**
     * Asked to check the session on every resume and every user interaction.
     */
    private var dialogHelper = DialogHelper()

    // ============================================================
    // Lifecycle
    // ============================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView must run before readIntentExtras and the init helpers, because they reach
        // into the layout's synthetic views.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_card_details)
        val loginParent: View = findViewById(R.id.rootView)

        NetworkHelper.helper.attachTouchHideKeyboard(loginParent)


        // The order matters: the extras set type and accType, which configureByType and the first
        // request branch on, and both init-date helpers fill the lateinit dates that
        // fetchAccountInfo sends for cards.
        readIntentExtras()
        initFromDate()
        initToDate()
        initViewModel()
        configureByType()
        // After this the first request depends on accType: "SCHEME" and "FDR" relabel the detail
        // rows and look the account up with label "scheme", "LOAN" does the same with "loan", and
        // every other value (CASA, or the text "null" on a card launch) goes through
        // fetchAccountInfo.
        setupClickListeners()

        // ── Initial data fetch ─────────────────────────────────────────────────
        when (accType) {
            "SCHEME", "FDR" -> { bindSchemeDetails(); fetchOtherAccounts("scheme") }
            "LOAN"          -> { bindLoanDetails();   fetchOtherAccounts("loan") }
            else            -> fetchAccountInfo()
        }
    }

    /**
     * Checks the session each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        dialogHelper.checkSession(this)
    }

    /**
     * Called for every touch or key event, so the session check runs on each interaction as well.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        dialogHelper.checkSession(this)
    }

    // ============================================================
    // Initialisation helpers
    // ============================================================

    private fun readIntentExtras() {
        // getStringExtra returns null for a missing extra, which becomes the text "null".
        // These lateinit fields are therefore always initialised but can hold "null".
        type           = intent.getStringExtra("type") ?: "null"
        // Every string extra falls back to the text "null", so later comparisons such as type ==
        // "account_number" just fail and never throw.
        accId          = intent.getStringExtra("accId") ?: "null"
        accNumber      = intent.getStringExtra("accNumber") ?: "null"
        accType        = intent.getStringExtra("accType") ?: "null"
        accTypeName    = intent.getStringExtra("accTypeName") ?: "null"
        accHolderName  = intent.getStringExtra("accHolderName") ?: "null"
        accBalance     = intent.getStringExtra("accBalance") ?: "null"
        accCurrency    = intent.getStringExtra("accCurrency") ?: "null"
        cardBrand      = intent.getStringExtra("cardBrand") ?: "null"
        // Uses the accCurrency key, so it starts with the same value as accCurrency.
        currencyName   = intent.getStringExtra("accCurrency") ?: "null"
        // getIntExtra returns the default 0 when the extra is absent, so both flags read as 0
        // unless the caller sets them.
        isIslamic      = intent.getIntExtra("isIslamic", 0)
        isVirtual      = intent.getIntExtra("isVirtual", 0)
        // Created here, before any click handler can run, because onFundTransferClicked writes to
        // it.
        preferenceClass = PreferenceStore(this)

        // Each call copies the attribute's value into the TypedValue; with resolveRefs true a
        // reference is followed to its final resource, so .string holds the text later passed to
        // Localizer.
        theme.resolveAttribute(R.attr.profileRateString,  profileRateValue,  true)
        theme.resolveAttribute(R.attr.totalProfileString, totalProfileValue, true)
        theme.resolveAttribute(R.attr.loanString,         loanValue,         true)
        theme.resolveAttribute(R.attr.loanDetails,        loanDetailsValue,  true)

        // Show the debit-cards button only for CASA accounts
        if (accType == "CASA") {
            // For CASA accounts the debit card button replaces the other button; its click handler
            // calls fetchDebitCards.
            clickBtnForDebitCards.visibility = View.GONE
            btn_get_debit_card.visibility    = View.VISIBLE
        }

        // Makes the card header's holder name, client id and eye icon visible; showCurrencyDetails
        // fills them once card data arrives.
        card_statement_2.findViewById<TextView>(R.id.tv_card_holder_name).visibility = View.VISIBLE
        card_statement_2.findViewById<TextView>(R.id.tv_card_id).visibility          = View.VISIBLE
        card_statement_2.findViewById<ImageView>(R.id.iv_musking_show).visibility    = View.VISIBLE
        // Reads the title's margin parameters, sets only the top margin to 10 (pixels, since
        // setMargins takes pixels) and writes the parameters back so the layout uses them.
        val params = card_statement_2.findViewById<TextView>(R.id.txv_card_type_name).layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(params.leftMargin, 10, params.rightMargin, params.bottomMargin)
        card_statement_2.findViewById<TextView>(R.id.txv_card_type_name).layoutParams = params
        // The CVV and expiry row is shown only for virtual cards; toggleCardNumberVisibility fills
        // it.
        if (isVirtual == 1) {
            card_statement_2.findViewById<RelativeLayout>(R.id.cvvExpiryLayout).visibility = View.VISIBLE
        }
    }

    /**
     * The factory receives the activity and an ApiService built by ApiServiceProvider;
     * ViewModelProvider keeps one LoginDataRepository for this activity across configuration
     * changes.
     */
    private fun initViewModel() {
        // Indexing the provider by class creates the view model on the first call and returns the
        // same instance afterwards.
        viewModel = ViewModelProvider(
            this,
            OtpViewModelFactory(this, ApiServiceProvider().createService(this, ApiService::class.java), null)
        )[LoginDataRepository::class.java]
    }

    /**
     * The default start date is the 1st of the current month.
     */
    private fun initFromDate() {
        val cal = Calendar.getInstance()
        // Moves the calendar to day 1 of the current month while keeping month and year.
        cal[Calendar.DAY_OF_MONTH] = 1
        val date        = cal.time
        // yyyy-MM-dd is the form sent to the server; dd-MMM-yyyy is the form shown in the date
        // field. Both formatters use the default locale, so the month abbreviation follows the
        // device language.
        val apiFmt      = SimpleDateFormat("yyyy-MM-dd")
        val appFmt      = SimpleDateFormat("dd-MMM-yyyy")
        txtv_from_date.text = appFmt.format(date)
        formattedFromDate   = apiFmt.format(date)
    }

    /**
     * The default end date is today, so the initial range runs from the 1st of this month to
     * today.
     */
    private fun initToDate() {
        val date   = Calendar.getInstance().time
        val apiFmt = SimpleDateFormat("yyyy-MM-dd")
        val appFmt = SimpleDateFormat("dd-MMM-yyyy")
        // Shows the readable form and keeps the API form for fetchStatement and fetchAccountInfo.
        txtv_to_date.text = appFmt.format(date)
        formattedToDate   = apiFmt.format(date)
    }

    // ============================================================
    // Type-based configuration
    // ============================================================

    private fun configureByType() {
        // The slider icons stay hidden whatever the type; INVISIBLE on card_statement_2 keeps its
        // space in the layout, while GONE removes it.
        card_statement.findViewById<ImageView>(R.id.show_details_slider).visibility = View.GONE
        card_statement_2.findViewById<ImageView>(R.id.show_card_details_slider).visibility = View.INVISIBLE
        top_header_notification.findViewById<TextView>(R.id.ic_back_title).text = Localizer.localize("Details", this)

        // Set up once here; each statement result only replaces the adapter.
        rv_acc_transaction_history.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Only "account_number", "credit_card" and "prepaid_card" change the layout; any other
        // type value leaves the layout defaults as they are.
        when (type) {
            "account_number" -> {
                // Accounts show the account card filled from intent extras and a from/to date
                // range for history, with no currency toggle or month picker.
                bindAccountSummary()
                toggle_currency.visibility     = View.GONE
                btn_view_history.visibility    = View.VISIBLE
                btn_month_picker.visibility    = View.GONE
                statementDate_layout.visibility = View.VISIBLE
            }
            "credit_card" -> {
                // Credit cards show the card layout, the BDT/USD toggle, the limit details, the
                // month picker and the last due date, and hide the date range.
                showCardStatementLayout()
                btn_view_history.text             = Localizer.localize("Transaction History", this)
                // Credit card history is by bill month, picked with btn_month_picker.
                statementType                     = "monthly"
                toggle_currency.visibility        = View.VISIBLE
                card_info_details.visibility      = View.VISIBLE
                btn_play_credit_card.visibility   = View.VISIBLE
                // The month picker drives monthly statements; btn_view_history on a credit card
                // asks for the "billing" statement instead.
                btn_month_picker.visibility       = View.VISIBLE
                layout_last_due_date.visibility   = View.VISIBLE
                view_last_due_date.visibility     = View.VISIBLE
                // The date range is hidden because credit card statements are selected by bill
                // month.
                statementDate_layout.visibility   = View.GONE
            }
            "prepaid_card" -> {
                // Prepaid cards use a date range and show their available balance row; the
                // currency toggle is hidden, so they stay on whichever currency fetchAccountInfo
                // picked.
                statementType                             = "billing"
                showCardStatementLayout()
                btn_view_history.visibility               = View.VISIBLE
                toggle_currency.visibility                = View.GONE
                btn_month_picker.visibility               = View.GONE
                statementDate_layout.visibility           = View.VISIBLE
                layout_prepaid_available_balance.visibility = View.VISIBLE
                view_prepaid_available_balance.visibility   = View.VISIBLE

                // A virtual prepaid card gets its own card background, and the chip, title and
                // card logo are hidden.
                if (isVirtual == 1) {
                    findViewById<RelativeLayout>(R.id.layout_card_bg).setBackgroundResource(R.drawable.prepaid_bg)
                    findViewById<ImageView>(R.id.iv_card_chip).visibility  = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_card_title).visibility  = View.INVISIBLE
                    findViewById<ImageView>(R.id.iv_card_type).visibility  = View.INVISIBLE
                }
            }
        }
    }

    // ============================================================
    // Click listeners
    // ============================================================

    private fun setupClickListeners() {
        // The back title acts as the back button and closes the screen.
        top_header_notification.findViewById<TextView>(R.id.ic_back_title).setOnClickListener { finish() }
        btn_play_credit_card.setOnClickListener   { onFundTransferClicked() }
        // currencyName is set before the switch so the fallback message in showCurrencyDetails
        // names the chosen currency.
        btn_currency_bdt.setOnClickListener {
            currencyName = "BDT"
            selectBdtCurrency()
        }
        btn_currency_usd.setOnClickListener {
            currencyName = "USD"
            selectUsdCurrency()
        }
        btn_month_picker.setOnClickListener      { openMonthPicker() }
        btn_view_history.setOnClickListener      { onViewHistoryClicked() }
        // The flag is raised before the picker opens, so onDateSelected knows the result is the
        // start date; the two format strings match the API and display formats used by the init
        // helpers.
        txtv_from_date.setOnClickListener {
            pickingFromDate = true
            AppHelper.common.showDatePicker(this, "yyyy-MM-dd", "dd-MMM-yyyy", this)
        }
        txtv_to_date.setOnClickListener {
            pickingToDate = true
            AppHelper.common.showDatePicker(this, "yyyy-MM-dd", "dd-MMM-yyyy", this)
        }
        // Each tap flips the card number between masked and full form; see
        // toggleCardNumberVisibility.
        card_statement_2.findViewById<ImageView>(R.id.iv_musking_show).setOnClickListener { toggleCardNumberVisibility() }
        // Only visible for CASA accounts, as set in readIntentExtras.
        btn_get_debit_card.setOnClickListener { fetchDebitCards() }
    }

    /**
     * Hands the card number for the selected currency to the fund transfer screen through
     * PreferenceStore, then replaces this screen with that one.
     */
    private fun onFundTransferClicked() {
        // currencyCode "050" is the code selectBdtCurrency sets, so the BDT card number is stored;
        // any other code stores the USD one.
        if (currencyCode == "050") {
            if (bdtData.cardNo != null)  preferenceClass.putString("cardNo", bdtData.cardNo)
        } else {
            if (usdData.cardNo != null)  preferenceClass.putString("cardNo", usdData.cardNo)
        }
        // whichActivity tells the next screen where it was started from; it reads the card number
        // from preferences under "cardNo".
        startActivity(Intent(this, FundTransferMenuActivity::class.java)
            .putExtra("whichActivity", "card_details"))
        // This screen is finished, so going back from fund transfer does not return here.
        finish()
    }

    /**
     * Accounts send accType, which fetchStatement's account branch does not use; cards send
     * "billing", so a credit card request omits bill_month and is parsed with the capitalised
     * field names.
     */
    private fun onViewHistoryClicked() {
        // Any other type value does nothing.
        when (type) {
            "account_number"          -> fetchStatement(accType)
            "credit_card", "prepaid_card" -> fetchStatement("billing")
        }
    }

    // ============================================================
    // Bind detail sections
    // ============================================================

    private fun bindSchemeDetails() {
        // Scheme and FDR accounts reuse the card detail rows: the limit and balance rows are
        // hidden and two rows are relabelled; fetchOtherAccounts fills their values.
        card_info_details.visibility      = View.VISIBLE
        // Each row and its divider view are hidden together.
        layout_total_limit.visibility     = View.GONE
        view_total_limit.visibility       = View.GONE
        layout_available_limit.visibility = View.GONE
        view_available_limit.visibility   = View.GONE
        layout_out_balance.visibility     = View.GONE
        view_out_balance.visibility       = View.GONE
        // The payment-due row is relabelled with the profile rate string from the theme, and the
        // minimum-amount row becomes the maturity date.
        txtv_card_payment_due_lbl.text    = Localizer.localize(profileRateValue.string.toString(), this)
        txtv_card_minimum_amount_lbl.text = Localizer.localize("Maturity Date", this)
    }

    /**
     * Loans reuse the card detail rows: five rows are relabelled for installment, outstanding,
     * maturity, profile rate and total profile, and fetchOtherAccounts fills their values.
     */
    private fun bindLoanDetails() {
        card_info_details.visibility = View.VISIBLE
        // The balance text becomes the loan-details caption and its title is cleared, because no
        // balance is shown for loans.
        card_statement.findViewById<TextView>(R.id.tv_account_balance).text =
            Localizer.localize(loanDetailsValue.string.toString(), this)
        card_statement.findViewById<TextView>(R.id.tv_account_balance_title).text = ""
        txtv_card_total_limit_amount_lbl.text     = Localizer.localize("Installment Amount", this)
        txtv_card_outstanding_amount_lbl.text     = Localizer.localize("Outstanding Amount", this)
        txtv_card_minimum_amount_lbl.text         = Localizer.localize("Maturity Date", this)
        txtv_card_available_limit_amount_lbl.text = Localizer.localize(profileRateValue.string.toString(), this)
        txtv_card_payment_due_lbl.text            = Localizer.localize(totalProfileValue.string.toString(), this)
    }

    /**
     * Fills the account card from intent extras right away so something shows before
     * fetchAccountInfo responds; bindAccountStatement later overwrites it.
     */
    private fun bindAccountSummary() {
        card_statement_2.visibility = View.GONE
        card_statement.visibility   = View.VISIBLE
        card_statement.findViewById<TextView>(R.id.tv_account_title).text        = accTypeName
        card_statement.findViewById<TextView>(R.id.tv_account_card_number).text  = accNumber
        card_statement.findViewById<TextView>(R.id.tv_account_holder_name).text  = accHolderName
        // The branch is not in the intent, so it stays blank until the server response gives
        // accBranchCode.
        card_statement.findViewById<TextView>(R.id.tv_account_branch_name).text  = ""
        card_statement.findViewById<TextView>(R.id.tv_account_balance).text      =
            "$accCurrency ${AppHelper.common.formatAmount(accBalance)}"
    }

    /**
     * Replaces the header with server values from the account info response; the available limit
     * is written into the prepaid-balance row, which only becomes visible when isSOD is "1".
     */
    private fun bindAccountStatement(response: AccountStatementResponse) {
        card_statement_2.visibility = View.GONE
        card_statement.visibility   = View.VISIBLE
        // Only "1" shows the row; any other value leaves its visibility as it was.
        if (response.isSOD == "1") {
            layout_prepaid_available_balance.visibility = View.VISIBLE
        }
        card_statement.findViewById<TextView>(R.id.tv_account_title).text       = accTypeName
        // Number and holder name now come from the server, not from the intent.
        card_statement.findViewById<TextView>(R.id.tv_account_card_number).text = response.accNo
        card_statement.findViewById<TextView>(R.id.tv_account_holder_name).text = response.accName
        card_statement.findViewById<TextView>(R.id.tv_account_branch_name).text = response.accBranchCode
        txtv_prepaid_available_balance_lb.text = Localizer.localize("Available Limit", this)
        txtv_prepaid_available_balance.text    =
            " ${response.currency} ${AppHelper.common.formatAmount(response.availableLimit)}"
    }

    // ============================================================
    // API calls
    // ============================================================

    private fun fetchAccountInfo() {
        // Builds either the account-info or the card-statement request, adds three fields common
        // to both, and parses the response by the same type test.
        val params = ArrayList<Pair<String, String>>()
        // type "account_number" calls the account info endpoint; every other type calls the card
        // statement endpoint.
        val url = if (type == "account_number") {
            params.add(Pair("acc_id",  accId))
            params.add(Pair("type",    "account"))
            params.add(Pair("acc_no",  accNumber))
            AppConfig.baseUrl() + "info_pull/get_account_info"
        } else {
            // The card request always asks for currency "050" and reuses the current date range;
            // the response lists one entry per currency and is split into bdtData and usdData.
            params.add(Pair("type",          "card"))
            params.add(Pair("req_type_code", "0"))
            params.add(Pair("acc_number",    accNumber))
            params.add(Pair("from_date",     formattedFromDate))
            params.add(Pair("to_date",       formattedToDate))
            // Only "050" is requested here; the USD data comes from the entries of the same
            // response.
            params.add(Pair("currency",      "050"))
            AppConfig.baseUrl() + "api_cards/card_statement_cms"
        }
        // Throws if UserSession has no user info, because index 0 is read directly; the cast
        // expects a UserGeneralInfo there.
        params.add(Pair("customer_id",  (UserSession.getUserInfoList()[0] as UserGeneralInfo).cfId))
        params.add(Pair("accId",        accId))
        params.add(Pair("account_type", type))

        // onStart and onComplete wrap the request in the processing dialog; the boolean passed to
        // toggleProcessingDialog is false on start and true on completion.
        EncryptedRequest(this, url, params, object : EncryptedRequest.ServiceCallback {
            override fun onStart()    { ReceiptDialogs.toggleProcessingDialog(this@AccountCardDetailsActivity, false) }
            override fun onComplete() { ReceiptDialogs.toggleProcessingDialog(this@AccountCardDetailsActivity, true) }

            // On failure the card detail rows and the eye icon are hidden, the error is toasted
            // and the history list is emptied with a fresh adapter.
            override fun onError(error: String?, errorMessage: String?) {
                Log.e("response", "response: $error")
                card_info_details.visibility = View.GONE
                card_statement_2.findViewById<ImageView>(R.id.iv_musking_show).visibility = View.GONE
                Toast.makeText(this@AccountCardDetailsActivity, error, Toast.LENGTH_SHORT).show()
                // An empty adapter clears any rows left from an earlier request.
                rv_acc_transaction_history.adapter =
                    AccountCardAdapter(ArrayList(), this@AccountCardDetailsActivity, "", this@AccountCardDetailsActivity)
            }

            // A JSON or cast failure in either branch is caught and logged, so the screen keeps
            // whatever it showed before.
            override fun onResponse(string: String?) {
                try {
                    val json = JSONObject(string)
                    // The account branch expects DATA to be an object with accountInfo; the card
                    // branch expects DATA to be an array.
                    if (type == "account_number") {
                        val data        = json.getJSONObject("DATA")
                        val accountInfo = data.getJSONObject("accountInfo")
                        // Each field uses optString, so a missing key becomes an empty string and
                        // never throws.
                        showAccountStatement(
                            AccountStatementResponse(
                                accountInfo.optString("accNo"),
                                accountInfo.optString("accName"),
                                accountInfo.optString("availableBalance"),
                                accountInfo.optString("phone"),
                                accountInfo.optString("email"),
                                accountInfo.optString("accTypeCode"),
                                accountInfo.optString("currency"),
                                accountInfo.optString("dob"),
                                accountInfo.optString("cfId"),
                                accountInfo.optString("accBranchCode"),
                                accountInfo.optString("accountOpenDate"),
                                accountInfo.optString("dormant"),
                                accountInfo.optString("t24Status"),
                                accountInfo.optString("accId"),
                                accountInfo.optString("isSod"),
                                accountInfo.optString("availableLimit")
                            )
                        )
                    } else {
                        // Each array entry becomes one Data; its currency text decides whether it
                        // goes to bdtData or usdData.
                        val dataArr = json.getJSONArray("DATA")
                        for (i in 0 until dataArr.length()) {
                            val data = dataArr[i] as JSONObject
                            // Arguments are positional, so their order must match the Data
                            // constructor.
                            val card = Data(
                                data.optString("accNo"),
                                data.optString("status"),
                                data.optString("ledgerBalance"),
                                data.optString("availableBalance"),
                                data.optString("currency"),
                                data.optString("clientId"),
                                data.optString("expiry"),
                                data.optString("dob"),
                                data.optString("name"),
                                data.optString("mobile_no"),
                                data.optString("email"),
                                data.optString("cardNo"),
                                data.optString("cardNoMask"),
                                data.optString("cardType"),
                                data.optString("availableCash"),
                                data.optString("cardOutstandingBalance"),
                                data.optString("totalLimit"),
                                data.optString("minPaymentDueAmt"),
                                data.optString("lastDueAmt"),
                                data.optString("lastDueDate"),
                                data.optString("alias"),
                                data.optString("clientCode")
                            )
                            // Both "50" and "050" count as the BDT entry, which covers a currency
                            // code sent with or without its leading zero.
                            if (card.currency == "50" ||
                                card.currency == "050") {
                                bdtData  = card
                                // cardInfoData follows the BDT entry so fetchCvvExpiry can read
                                // its card number; when no BDT entry arrives,
                                // toggleCardNumberVisibility assigns it instead.
                                cardInfoData = bdtData
                            } else {
                                // Any non-BDT currency lands here, so with several such entries
                                // the last one wins.
                                usdData = card
                            }
                        }
                        // Shows BDT when a BDT entry arrived, else USD; for example, a response
                        // with only a USD entry opens on the USD tab.
                        if (bdtData.currency != null) selectBdtCurrency() else selectUsdCurrency()
                    }
                } catch (e: Exception) {
                    // The final log line below runs whether parsing succeeded or not.
                    Log.e("response", "response error : ${e.message}")
                }
                Log.e("response", "response received")
            }
        })
    }

    /**
     * Reads cardInfoData.cardNo, so cardInfoData must be assigned first. The result is
     * stored on cardInfoData and shown right away.
     */
    private fun fetchCvvExpiry() {
        // Sends only the card number and caches the result on cardInfoData so the next reveal
        // skips the request.
        val url    = AppConfig.baseUrl() + "api_cards/get_cvvexpiry"
        // Reading cardInfoData before it is assigned throws, so this must only run after a BDT
        // entry arrived or after toggleCardNumberVisibility assigned it.
        val params = ArrayList<Pair<String, String>>().apply { add(Pair("cardNo", cardInfoData.cardNo)) }

        EncryptedRequest(this, url, params, object : EncryptedRequest.ServiceCallback {
            override fun onStart()    { ReceiptDialogs.toggleProcessingDialog(this@AccountCardDetailsActivity, false) }
            override fun onComplete() { ReceiptDialogs.toggleProcessingDialog(this@AccountCardDetailsActivity, true) }
            // On failure the CVV and expiry texts keep their previous values.
            override fun onError(error: String?, errorMessage: String?) {
                Log.e("cvvexpiry", error!!)
            }

            // Parses DATA and fills both the cache and the text views.
            override fun onResponse(string: String?) {
                // The response carries the card's CVV and expiry, so its content is not logged
                Log.e("get_cvvexpiry", "response received")
                // A response without DATA throws here; no try block surrounds this parsing.
                val data        = JSONObject(string!!).getJSONObject("DATA")
                // A missing expiry key becomes an empty string.
                val expiry      = if (data.has("expiry")) data.getString("expiry") else ""
                // The key "cvc" is checked before "cvv"; with neither present the cached CVV is
                // empty, so the next reveal calls this method again.
                val cvv         = when {
                    data.has("cvc") -> data.getString("cvc")
                    data.has("cvv") -> data.getString("cvv")
                    else            -> ""
                }
                // Storing on cardInfoData lets toggleCardNumberVisibility show the values again
                // without a new request.
                cardInfoData.card_expiry = expiry
                cardInfoData.cvv         = cvv
                card_statement_2.findViewById<TextView>(R.id.txv_cvv).text    = cardInfoData.cvv
                card_statement_2.findViewById<TextView>(R.id.txv_expiry).text = cardInfoData.card_expiry
            }
        })
    }

    /**
     * Requests the debit cards linked to accNumber and shows the debit-type ones in a bottom
     * sheet.
     */
    private fun fetchDebitCards() {
        val url    = AppConfig.baseUrl() + "info_pull/get_debit_cards"
        val params = ArrayList<Pair<String, String>>().apply { add(Pair("accNo", accNumber)) }

        EncryptedRequest(this, url, params, object : EncryptedRequest.ServiceCallback {
            override fun onStart()    { ReceiptDialogs.toggleProcessingDialog(this@AccountCardDetailsActivity, false) }
            override fun onComplete() { ReceiptDialogs.toggleProcessingDialog(this@AccountCardDetailsActivity, true) }
            override fun onError(error: String?, errorMessage: String?) { Log.e("debitCards", error!!) }

            override fun onResponse(string: String?) {
                // The list is cleared before parsing so a second tap does not add duplicates.
                debitCards.clear()
                Log.e("debitCards", "response received")
                val json = JSONObject(string)
                // The sheet is shown only when the response has DATA; without it nothing appears.
                if (json.has("DATA")) {
                    val dataArr = json.getJSONArray("DATA")
                    for (i in 0 until dataArr.length()) {
                        // A new Gson instance maps each entry onto DebitCardInfo by field name.
                        val card = Gson().fromJson(dataArr[i].toString(), DebitCardInfo::class.java)
                        // Only entries whose type text contains "debit_card" are kept; the sheet
                        // may open with an empty list.
                        if (card.type!!.contains("debit_card")) debitCards.add(card)
                    }
                    Log.e("debitCardList", "cards: ${debitCards.size}")
                    // The sheet gets the activity, a title string and the filtered list.
                    val sheet = DebitCardSheet(this@AccountCardDetailsActivity, "List of Organizations", debitCards)
                    sheet.show(supportFragmentManager, "BillPayBottomSheetDialog")
                    // The sheet's selection listener does nothing on this screen.
                    sheet.setSelectionListener { }
                }
            }
        })
    }

    /**
     * Finds the scheme, FDR or loan account whose accountId equals accNumber, fills the relabelled
     * detail rows and loads its statement; if none matches, shows a dialog that closes the screen.
     */
    private fun fetchOtherAccounts(label: String) {
        // Captured by the callback and set inside the loop, so the result check after the loop
        // knows whether a match was seen.
        var found  = false
        val params = ArrayList<Pair<String, String>>().apply {
            add(Pair("acc_id",  accId))
            add(Pair("type",    label))
            add(Pair("acc_no",  accNumber))
        }
        // label ("scheme" or "loan") is sent as type and is also used in the not-found message.
        val url = AppConfig.baseUrl() + "info_pull/get_other_account_list"
        // Same direct index into UserSession as the other requests.
        params.add(Pair("customer_id", (UserSession.getUserInfoList()[0] as UserGeneralInfo).cfId))

        EncryptedRequest(this, url, params, object : EncryptedRequest.ServiceCallback {
            override fun onStart()    { ReceiptDialogs.toggleProcessingDialog(this@AccountCardDetailsActivity, false) }
            override fun onComplete() { ReceiptDialogs.toggleProcessingDialog(this@AccountCardDetailsActivity, true) }
            override fun onError(error: String?, errorMessage: String?) { Log.e("response", "response: $error") }

            override fun onResponse(string: String?) {
                try {
                    // Expects DATA to be an object holding an accountList array; any other shape
                    // throws into the catch below.
                    val accounts = JSONObject(string).getJSONObject("DATA")
                        .getJSONArray("accountList")
                    for (i in 0 until accounts.length()) {
                        val dt        = accounts[i] as JSONObject
                        val accountId = dt.optString("accountId")
                        // Entries for other accounts are skipped; only the first exact match is
                        // used.
                        if (accountId != accNumber) continue
                        found         = true

                        // accType chooses the field set: SCHEME and FDR show rate and maturity,
                        // and every other type is read as a loan.
                        if (accType == "SCHEME" || accType == "FDR") {
                            val workingBalance  = dt.optString("workingBalance")
                            val maturityDate    = dt.optString("maturityDate")
                            val currency        = dt.optString("currency")
                            val interestRate    = dt.optString("interestRate")
                            val accruedInterest = dt.optString("accruedInterest")
                            val accountTitle    = dt.optString("accountTitle")

                            // The rate gets a "%" suffix, so "7.5" shows as "7.5%".
                            txtv_card_payment_due.text    = "$interestRate%"
                            // The maturity date is converted from yyyyMMdd to dd/MMM/yyyy and then
                            // passed through formatAmount; the !! throws into the catch if
                            // convertDate returns null.
                            txtv_card_minimum_amount.text =
                                AppHelper.common.formatAmount(
                                    AppHelper.common.convertDate(maturityDate, "yyyyMMdd", "dd/MMM/yyyy")!!
                                )
                        } else {
                            // Several of these values are parsed but not shown; the rows below use
                            // installment, rate, outstanding, total interest and maturity.
                            val branchCode          = dt.optString("branchCode")
                            val loanType            = dt.optString("loanType")
                            val currency            = dt.optString("currency")
                            val customerId          = dt.optString("customerId")
                            val customerTitle       = dt.optString("customerTitle")
                            val outstandingAmount   = dt.optString("outstandingAmount")
                            val valueDate           = dt.optString("valueDate")
                            val maturityDate        = dt.optString("maturityDate")
                            val interestRate        = dt.optString("interestRate")
                            val totalInterest       = dt.optString("totalInterest")
                            val disbursementAmount  = dt.optString("disbursementAmount")
                            val installmentType     = dt.optString("installmentType")
                            val installmentAmount   = dt.optString("installmentAmount")
                            val installmentRepaymentDate = dt.optString("installmentRepaymentDate")
                            val overdueAmount       = dt.optString("overdueAmount")
                            val companyName         = dt.optString("companyName")

                            // Amounts use the shared currency prefix, not this entry's currency.
                            txtv_card_total_limit_amount.text =
                                "${AccountTypes.currencyPrefix}${AppHelper.common.formatAmount(installmentAmount)}"
                            // This row was relabelled as profile rate by bindLoanDetails, so it
                            // shows the rate with "%".
                            txtv_card_available_limit_amount.text = "$interestRate%"
                            txtv_card_outstanding_amount.text     =
                                "${AccountTypes.currencyPrefix}${AppHelper.common.formatAmount(outstandingAmount)}"
                            txtv_card_payment_due.text            =
                                "${AccountTypes.currencyPrefix}${AppHelper.common.formatAmount(totalInterest)}"
                            txtv_card_minimum_amount.text         =
                                AppHelper.common.formatAmount(
                                    AppHelper.common.convertDate(maturityDate, "yyyyMMdd", "dd/MMM/yyyy")!!
                                )
                        }
                        // Stops at the first match so later entries cannot overwrite the rows.
                        break
                    }

                    // Only a matching account triggers the statement request.
                    if (found) {
                        // fetchStatement branches on type; the empty statement type is only read
                        // in the card branch.
                        fetchStatement("")
                    } else {
                        // The not-found dialog is shown after the whole list is scanned.
                        val msg = MessageDialog(this@AccountCardDetailsActivity, MessageDialog.WARNING_TYPE)
                        msg.setTitle(Localizer.localize("Attention!", this@AccountCardDetailsActivity))
                        msg.setMessage("<p>No $label details found.</p>")
                        msg.setPositiveButton(Localizer.localize("Ok", this@AccountCardDetailsActivity))
                        // It cannot be dismissed by back or outside touch; confirming closes both
                        // the dialog and the activity.
                        msg.setCancelable(false)
                        // finish() leaves a screen that has nothing to show for this account.
                        msg.setConfirmClickListener { it.dismiss(); finish() }
                        msg.show()
                    }
                } catch (e: Exception) {
                    // Parsing errors are only logged, so no dialog appears and the screen stays
                    // open.
                    Log.e("response", "response error : ${e.message}")
                }
                // Logs the full response body after every parse, whether it succeeded or not.
                Log.e("response", "response: $string")
            }
        })
    }

    /**
     * Builds one of two statement requests, adds three common fields and turns the response into
     * UserAccountInfo rows for the list.
     */
    private fun fetchStatement(accountType: String) {
        val params = ArrayList<Pair<String, String>>()
        val url: String

        // Accounts send the login id, account number and date range with request code "01";
        // accountType is not used in this branch.
        if (type == "account_number") {
            // loginId is read from the BlowfishCipher class itself.
            params.add(Pair("loginId",       BlowfishCipher.loginId))
            params.add(Pair("acc_no",        accNumber))
            params.add(Pair("from_date",     formattedFromDate))
            params.add(Pair("to_date",       formattedToDate))
            // Statements use the current formattedFromDate/formattedToDate, which the date pickers
            // update.
            params.add(Pair("req_type_code", "01"))
            url = AppConfig.baseUrl() + "info_pull/get_account_statement"
        } else {
            // Cards send the selected currency code and statement type; extra fields depend on the
            // card type.
            params.add(Pair("type",           "card"))
            params.add(Pair("currency",       currencyCode))
            params.add(Pair("statement_type", accountType))
            params.add(Pair("account_type",   type))
            // A credit card adds bill_month only for non-billing statements (for example "monthly"
            // from the month picker); a prepaid card adds the date range.
            when (type) {
                "credit_card" -> if (accountType != "billing") params.add(Pair("bill_month", billMonth))
                "prepaid_card" -> {
                    params.add(Pair("from_date", formattedFromDate))
                    params.add(Pair("to_date",   formattedToDate))
                }
            }
            // Sent for both card types after the type-specific fields.
            params.add(Pair("acc_number", accNumber))
            url = AppConfig.baseUrl() + "api_cards/get_card_statement"
        }
        // The common fields follow the branch fields; the user info lookup reads index 0 directly,
        // as in the other requests.
        params.add(Pair("customer_id",  (UserSession.getUserInfoList()[0] as UserGeneralInfo).cfId))
        params.add(Pair("accId",        accId))
        params.add(Pair("account_type", type))

        // The same dialog handling as the other requests wraps this call.
        EncryptedRequest(this, url, params, object : EncryptedRequest.ServiceCallback {
            override fun onStart()    { ReceiptDialogs.toggleProcessingDialog(this@AccountCardDetailsActivity, false) }
            override fun onComplete() { ReceiptDialogs.toggleProcessingDialog(this@AccountCardDetailsActivity, true) }

            // On failure the no-data message is shown, the error is toasted and the list is
            // emptied.
            override fun onError(error: String?, errorMessage: String?) {
                Log.e("response", "response: $error")
                // dataFoundSMS is the message shown when there are no rows.
                dataFoundSMS.visibility = View.VISIBLE
                Toast.makeText(this@AccountCardDetailsActivity, error, Toast.LENGTH_LONG).show()
                rv_acc_transaction_history.adapter =
                    AccountCardAdapter(ArrayList(), this@AccountCardDetailsActivity, "", this@AccountCardDetailsActivity)
            }

            override fun onResponse(string: String?) {
                try {
                    // Parsing failures in either branch are caught and logged, leaving the
                    // previous list on screen.
                    val json  = JSONObject(string)
                    val list  = ArrayList<UserAccountInfo>()
                    // The list is new here, so clear() has no effect on it.
                    list.clear()
                    // The response shape follows the request shape: an object with statementList
                    // for accounts, an array for cards.
                    if (type == "account_number") {
                        val data      = json.getJSONObject("DATA")
                        // The currency is read once from the top level and applied to every row.
                        val currency  = json.getString("CURRENCY")
                        val items     = data.getJSONArray("statementList")
                        for (i in 0 until items.length()) {
                            val stat         = items[i] as JSONObject
                            val narration    = stat.optString("narration")
                            val date         = stat.optString("date")
                            // When creditAmount is present it is used, even if empty; otherwise
                            // debitAmount is used, so each row shows one amount.
                            val amount       = if (stat.has("creditAmount")) stat.optString("creditAmount")
                                               else stat.optString("debitAmount")
                            val trnReference = stat.optString("trnReference")
                            // Account rows also carry accType; the card rows below use the
                            // five-argument constructor without it.
                            list.add(
                                UserAccountInfo(
                                    currency,
                                    narration,
                                    date,
                                    amount,
                                    type,
                                    accType
                                )
                            )
                        }
                        bindTransactionList(list)
                    } else {
                        // Card entries use one of two field-name sets, chosen by card type and
                        // statement type.
                        val dataArr = json.getJSONArray("DATA")
                        for (i in 0 until dataArr.length()) {
                            val data = dataArr[i] as JSONObject
                            // Monthly credit card statements (and type "JCB") use the lowercase
                            // keys; billing statements and prepaid cards use the capitalised keys.
                            // The when yields a list of four strings, which is destructured in
                            // order.
                            val (amount, trnDate, currency, title) = when {
                                (type == "credit_card" && accountType != "billing") || type == "JCB" -> listOf(
                                    data.optString("billingAmount"),
                                    data.optString("transactionDate"),
                                    data.optString("billingCurrency"),
                                    data.optString("narration")
                                )
                                else -> listOf(
                                    data.optString("BillingAmount"),
                                    data.optString("TranTime"),
                                    data.optString("Currency"),
                                    data.optString("TermName")
                                )
                            }
                            // The narration or terminal name becomes the row title.
                            list.add(UserAccountInfo(currency, title, trnDate, amount, type))
                        }
                        // An empty array still goes through bindTransactionList, which then shows
                        // the no-data message.
                        bindTransactionList(list)
                    }
                } catch (e: Exception) {
                    Log.e("response", "response error : ${e.message}")
                }
                Log.e("response", "response: $string")
            }
        })
    }

    // ============================================================
    // UI binding helpers
    // ============================================================

    private fun showAccountStatement(response: AccountStatementResponse) {
        // Passes the parsed account info straight to bindAccountStatement.
        bindAccountStatement(response)
    }

    /**
     * Writes the limits, balances, due amounts and card header for the requested currency, falling
     * back to the other currency's data when the requested one is missing.
     */
    private fun showCurrencyDetails(currencyType: String) {
        // Any exception, including a null field in the chosen Data, lands in the catch, which
        // shows a warning and switches to BDT.
        try {
            // Pick the available dataset; prefer BDT
            var selected = bdtData.takeIf { it.currency != null }
                ?: usdData.takeIf { it.currency != null }
                ?: return  // no data at all — nothing to show

            // "BDT" selects bdtData; any other value selects usdData.
            when (currencyType) {
                "BDT" -> {
                    // BDT figures use the shared prefix from AccountTypes.
                    if (bdtData.currency != null) {
                        selected = bdtData
                        txtv_card_total_limit_amount.text     = "${AccountTypes.currencyPrefix}${AppHelper.common.formatAmount(selected.totalLimit)}"
                        txtv_card_available_limit_amount.text = "${AccountTypes.currencyPrefix}${AppHelper.common.formatAmount(selected.availableBalance)}"
                        txtv_card_outstanding_amount.text     = "${AccountTypes.currencyPrefix}${AppHelper.common.formatAmount(selected.cardOutstandingBalance)}"
                        txtv_card_payment_due.text            = "${AccountTypes.currencyPrefix}${AppHelper.common.formatAmount(selected.lastDueAmt)}"
                        txtv_card_minimum_amount.text         = "${AccountTypes.currencyPrefix}${AppHelper.common.formatAmount(selected.minPaymentDueAmt)}"
                        txtv_card_last_due_date.text          = selected.lastDueDate
                    } else {
                        // Without BDT data a warning is shown and confirming switches to USD; the
                        // header below still renders from the fallback set.
                        val msg = MessageDialog(this, MessageDialog.WARNING_TYPE)
                        msg.setTitle(Localizer.localize("Attention", this))
                        msg.setMessage(Localizer.localize("No BDT data found", this))
                        msg.setPositiveButton(Localizer.localize("Done", this))
                        // The switch happens only when the user confirms the dialog.
                        msg.setConfirmClickListener { it.dismiss(); selectUsdCurrency() }
                        msg.show()
                    }
                }
                else -> {
                    // USD figures use a literal "USD " prefix.
                    if (usdData.currency != null) {
                        selected = usdData
                        // Each amount is passed through formatAmount before the prefix is added.
                        txtv_card_total_limit_amount.text     = "USD ${AppHelper.common.formatAmount(selected.totalLimit)}"
                        txtv_card_available_limit_amount.text = "USD ${AppHelper.common.formatAmount(selected.availableBalance)}"
                        txtv_card_outstanding_amount.text     = "USD ${AppHelper.common.formatAmount(selected.cardOutstandingBalance)}"
                        txtv_card_payment_due.text            = "USD ${AppHelper.common.formatAmount(selected.lastDueAmt)}"
                        txtv_card_minimum_amount.text         = "USD ${AppHelper.common.formatAmount(selected.minPaymentDueAmt)}"
                        txtv_card_last_due_date.text          = selected.lastDueDate
                    } else {
                        val msg = MessageDialog(this, MessageDialog.WARNING_TYPE)
                        msg.setTitle(Localizer.localize("Attention", this))
                        msg.setMessage(Localizer.localize("No USD data found", this))
                        msg.setPositiveButton(Localizer.localize("Done", this))
                        // Confirming switches back to BDT; for example, with only BDT data,
                        // tapping USD shows this warning and then returns to BDT.
                        msg.setConfirmClickListener { it.dismiss(); selectBdtCurrency() }
                        msg.show()
                    }
                }
            }

            // Card header
            if (selected.clientCode.isNotBlank()) {
                // The client id line is filled only when clientCode has non-blank text; the holder
                // name is set either way.
                card_statement_2.findViewById<TextView>(R.id.tv_card_holder_name).text = selected.name
                card_statement_2.findViewById<TextView>(R.id.tv_card_id).text          = "Client ID: ${selected.clientCode}"
            } else {
                card_statement_2.findViewById<TextView>(R.id.tv_card_holder_name).text = selected.name
            }
            // Credit cards show the brand from the intent; any other type is titled as a prepaid
            // card and also fills the available-balance row.
            if (type == "credit_card") {
                card_statement_2.findViewById<TextView>(R.id.tv_card_title).text = cardBrand
            } else {
                card_statement_2.findViewById<TextView>(R.id.tv_card_title).text = "PREPAID CARD"
                // Uses currencyPrefix, which the select method set before calling this one.
                txtv_prepaid_available_balance.text = "$currencyPrefix${AppHelper.common.formatAmount(selected.availableBalance)}"
            }
            // The number is always shown masked after a currency switch, which is why the eye icon
            // is reset to closed below.
            card_statement_2.findViewById<TextView>(R.id.tv_card_number).text =
                AppHelper.common.formatCardNumber(selected.cardNoMask)
            // Kept invisible, as in configureByType.
            card_statement_2.findViewById<ImageView>(R.id.show_card_details_slider).visibility = View.INVISIBLE

            // The first digit of the full card number picks the logo; a number starting with any
            // other digit keeps the current logo.
            when {
                // Numbers starting with "4" get the Visa icon, "3" the JCB logo and "5" the
                // Mastercard icon.
                selected.cardNo.startsWith("4") ->
                    card_statement_2.findViewById<ImageView>(R.id.iv_card_type).setImageResource(R.drawable.ic_visa)
                selected.cardNo.startsWith("3") ->
                    card_statement_2.findViewById<ImageView>(R.id.iv_card_type).setImageResource(R.drawable.ic_jcb_logo)
                selected.cardNo.startsWith("5") ->
                    card_statement_2.findViewById<ImageView>(R.id.iv_card_type).setImageResource(R.drawable.ic_master_card_new)
                // Numbers starting with "1" also replace the card title with a fixed prepaid label
                // and use the bank's own logo.
                selected.cardNo.startsWith("1") -> {
                    card_statement_2.findViewById<TextView>(R.id.tv_card_title).text = "Acme Employee Prepaid"
                    card_statement_2.findViewById<ImageView>(R.id.iv_card_type).setImageResource(R.drawable.ic_pbl_white_logo_card)
                }
            }
            // Matches the masked number just written, so the next tap on the eye reveals it.
            card_statement_2.findViewById<ImageView>(R.id.iv_musking_show).setImageDrawable(getDrawable(R.drawable.ic_eye_close))

        } catch (e: Exception) {
            // The message names currencyName, which the currency buttons set and which starts as
            // the accCurrency extra.
            val msg = MessageDialog(this, MessageDialog.WARNING_TYPE)
            msg.setTitle(Localizer.localize("Attention", this))
            msg.setMessage("No $currencyName data found")
            msg.setPositiveButton(Localizer.localize("Done", this))
            // Confirming switches to BDT, which runs this method again with "BDT".
            msg.setConfirmClickListener { it.dismiss(); selectBdtCurrency() }
            msg.show()
        }
    }

    /**
     * Swaps the account card for the card layout; configureByType calls it for both card types.
     */
    private fun showCardStatementLayout() {
        card_statement.visibility   = View.GONE
        card_statement_2.visibility = View.VISIBLE
    }

    /**
     * An empty list shows the no-data message and an empty adapter; otherwise the rows are shown
     * with the "Statement" tag and the message is hidden.
     */
    private fun bindTransactionList(list: ArrayList<UserAccountInfo>) {
        // size can't be negative, so this tests for an empty list.
        if (list.size <= 0) {
            dataFoundSMS.visibility = View.VISIBLE
            rv_acc_transaction_history.adapter =
                AccountCardAdapter(ArrayList(), this, "", this)
        } else {
            // Hides any message left from an earlier empty or failed result.
            dataFoundSMS.visibility = View.GONE
            rv_acc_transaction_history.adapter =
                AccountCardAdapter(list, this, "Statement", this)
        }
    }

    /**
     * Lets the user pick a bill month and loads that month's credit card statement right away.
     */
    private fun openMonthPicker() {
        // The picker offers month and year only; it returns the value in yyyyMM and the label in
        // MMM yyyy.
        DatePickerBuilder(this)
            .setType(DatePickerBuilder.DatePickerType.MONTH_YEAR)
            .setFormats("yyyyMM", "MMM yyyy") { selectedValue, displayValue ->
                btn_month_picker.text = displayValue
                // Stored before the request, because fetchStatement reads billMonth for the
                // bill_month field.
                billMonth = selectedValue
                // "monthly" is not "billing", so a credit card request includes bill_month and the
                // response is parsed with the lowercase field names.
                fetchStatement("monthly")
            }
            .show()
    }

    /**
     * The displayed text decides the state. If it equals the formatted masked number, the full
     * number is shown; otherwise the mask is restored. The reference set is the one shown by
     * showCurrencyDetails: the selected currency's data when it exists, else the other set.
     */
    private fun toggleCardNumberVisibility() {
        // Picks the same set showCurrencyDetails shows: USD when there is no BDT data, or when the
        // code is "840" and USD data exists; otherwise BDT.
        val ref = if (bdtData.currency == null || (currencyCode == "840" && usdData.currency != null)) usdData else bdtData
        // Compares the shown text with the formatted mask; anything else, such as the full number,
        // is treated as revealed.
        if (card_statement_2.findViewById<TextView>(R.id.tv_card_number).text.toString() ==
            AppHelper.common.formatCardNumber(ref.cardNoMask)) {
            // Shows the full number and switches the icon to the open eye.
            card_statement_2.findViewById<TextView>(R.id.tv_card_number).text =
                AppHelper.common.formatCardNumber(ref.cardNo)
            card_statement_2.findViewById<ImageView>(R.id.iv_musking_show).setImageDrawable(getDrawable(R.drawable.ic_eye_open))
            // Virtual cards also reveal CVV and expiry.
            if (isVirtual == 1) {
                // When no BDT entry arrived, cardInfoData is still unassigned; assigning ref here
                // lets fetchCvvExpiry read a card number.
                if (!::cardInfoData.isInitialized) cardInfoData = ref
                // An empty cached CVV triggers the request; a cached one is shown without a new
                // call.
                if (cardInfoData.cvv.isNullOrEmpty()) fetchCvvExpiry()
                else {
                    card_statement_2.findViewById<TextView>(R.id.txv_cvv).text    = cardInfoData.cvv
                    card_statement_2.findViewById<TextView>(R.id.txv_expiry).text = cardInfoData.card_expiry
                }
            }
        } else {
            // Hiding restores the masked number and the closed-eye icon.
            card_statement_2.findViewById<TextView>(R.id.tv_card_number).text =
                AppHelper.common.formatCardNumber(ref.cardNoMask)
            card_statement_2.findViewById<ImageView>(R.id.iv_musking_show).setImageDrawable(getDrawable(R.drawable.ic_eye_close))
            // Virtual cards get fixed placeholders instead of the real CVV and expiry.
            if (isVirtual == 1) {
                card_statement_2.findViewById<TextView>(R.id.txv_cvv).text    = "XXX"
                card_statement_2.findViewById<TextView>(R.id.txv_expiry).text = "MM/YY"
            }
        }
    }

    // ============================================================
    // Currency selection
    // ============================================================

    private fun selectBdtCurrency() {
        // currencyCode is set before the details are shown because later statement requests, the
        // number toggle and the fund transfer step read it.
        currencyCode   = "050"
        currencyPrefix = AccountTypes.currencyPrefix
        // Checks the BDT button so the toggle matches even when this runs from code, for example
        // after a warning dialog.
        btn_currency_bdt.isChecked = true
        // Shows BDT figures, or a warning that leads to USD when no BDT data exists.
        showCurrencyDetails("BDT")
    }

    /**
     * Mirror of selectBdtCurrency for USD, with code "840" and a literal "USD " prefix.
     */
    private fun selectUsdCurrency() {
        // The next card statement request sends this code as currency.
        currencyCode   = "840"
        currencyPrefix = "USD "
        btn_currency_usd.isChecked = true
        // Shows USD figures, or a warning that leads back to BDT when no USD data exists.
        showCurrencyDetails("USD")
    }

    // ============================================================
    // AccountClickListener — required interface member, not needed here
    // ============================================================

    override fun onAccountClick(userAccountInfo: UserAccountInfo) { /* nothing to do in this activity */ }

    /**
     * The picker returns the date in yyyy-MM-dd for requests and dd-MMM-yyyy for display; storing
     * it does not reload anything, so the user must press the history button.
     */
    override fun onDateSelected(postDataFormat: String, viewDataFormat: String) {
        // Each flag is cleared after use, so a later pick goes to the field tapped last.
        if (pickingToDate) {
            formattedToDate   = postDataFormat
            txtv_to_date.text = viewDataFormat
            pickingToDate     = false
        }
        // Checked separately from the to-date flag; if both flags are set, the same date goes into
        // both fields.
        if (pickingFromDate) {
            formattedFromDate   = postDataFormat
            txtv_from_date.text = viewDataFormat
            pickingFromDate     = false
        }
    }
}
