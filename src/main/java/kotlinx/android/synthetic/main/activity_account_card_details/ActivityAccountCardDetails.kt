// The view accessors kotlinx.android.synthetic made for layout activity_account_card_details,
// written out (the compiler plugin does not run in this build): one property per id the screen uses.
package kotlinx.android.synthetic.main.activity_account_card_details

import android.app.Activity
import android.widget.LinearLayout
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import bd.com.primebank.pib.altitudemobile.R

/**
 * Every read runs findViewById on the activity's current window again. The !! throws
 * NullPointerException when no view has this id there, such as before setContentView or under
 * another layout.
 */
val Activity.btn_currency_bdt: NoushadCustomAppCompactRadioButton get() = findViewById(R.id.btn_currency_bdt)!!
val Activity.btn_currency_usd: NoushadCustomAppCompactRadioButton get() = findViewById(R.id.btn_currency_usd)!!
/**
 * The declared type is the cast target: if the view at this id is of another class, reading the
 * property throws ClassCastException.
 */
val Activity.btn_get_debit_card: NoushadCustomAppCompactButton get() = findViewById(R.id.btn_get_debit_card)!!
val Activity.btn_month_picker: NoushadCustomAppCompactButton get() = findViewById(R.id.btn_month_picker)!!
val Activity.btn_play_credit_card: NoushadCustomAppCompactButton get() = findViewById(R.id.btn_play_credit_card)!!
val Activity.btn_view_history: NoushadCustomAppCompactButton get() = findViewById(R.id.btn_view_history)!!
/**
 * Typed LinearLayout, so callers get its API without a cast, but changing the layout to another
 * container class breaks every read.
 */
val Activity.card_info_details: LinearLayout get() = findViewById(R.id.card_info_details)!!
/**
 * Typed plain View, so only View members such as visibility are reachable without a cast.
 */
val Activity.card_statement: View get() = findViewById(R.id.card_statement)!!
val Activity.card_statement_2: View get() = findViewById(R.id.card_statement_2)!!
val Activity.clickBtnForDebitCards: View get() = findViewById(R.id.clickBtnForDebitCards)!!
/**
 * Typed as the app's custom text view; a plain TextView at this id would fail the cast on read.
 */
val Activity.dataFoundSMS: NoushadCustomTextView get() = findViewById(R.id.dataFoundSMS)!!
val Activity.layout_available_limit: LinearLayout get() = findViewById(R.id.layout_available_limit)!!
val Activity.layout_last_due_date: LinearLayout get() = findViewById(R.id.layout_last_due_date)!!
val Activity.layout_out_balance: LinearLayout get() = findViewById(R.id.layout_out_balance)!!
val Activity.layout_prepaid_available_balance: LinearLayout get() = findViewById(R.id.layout_prepaid_available_balance)!!
val Activity.layout_total_limit: LinearLayout get() = findViewById(R.id.layout_total_limit)!!
/**
 * Nothing is stored in the property, so the adapter and layout manager set through it live on the
 * view, and any later read returns that same instance.
 */
val Activity.rv_acc_transaction_history: RecyclerView get() = findViewById(R.id.rv_acc_transaction_history)!!
val Activity.statementDate_layout: LinearLayout get() = findViewById(R.id.statementDate_layout)!!
/**
 * A separate lookup from the two currency buttons above; reading one does not reach the others.
 */
val Activity.toggle_currency: RadioGroup get() = findViewById(R.id.toggle_currency)!!
val Activity.top_header_notification: View get() = findViewById(R.id.top_header_notification)!!
/**
 * Each amount and its _lbl label are distinct ids and distinct lookups, so showing or hiding a
 * pair takes two reads.
 */
val Activity.txtv_card_available_limit_amount: NoushadCustomTextView get() = findViewById(R.id.txtv_card_available_limit_amount)!!
val Activity.txtv_card_available_limit_amount_lbl: NoushadCustomTextView get() = findViewById(R.id.txtv_card_available_limit_amount_lbl)!!
val Activity.txtv_card_last_due_date: NoushadCustomTextView get() = findViewById(R.id.txtv_card_last_due_date)!!
val Activity.txtv_card_minimum_amount: NoushadCustomTextView get() = findViewById(R.id.txtv_card_minimum_amount)!!
val Activity.txtv_card_minimum_amount_lbl: NoushadCustomTextView get() = findViewById(R.id.txtv_card_minimum_amount_lbl)!!
val Activity.txtv_card_outstanding_amount: NoushadCustomTextView get() = findViewById(R.id.txtv_card_outstanding_amount)!!
val Activity.txtv_card_outstanding_amount_lbl: NoushadCustomTextView get() = findViewById(R.id.txtv_card_outstanding_amount_lbl)!!
val Activity.txtv_card_payment_due: NoushadCustomTextView get() = findViewById(R.id.txtv_card_payment_due)!!
val Activity.txtv_card_payment_due_lbl: NoushadCustomTextView get() = findViewById(R.id.txtv_card_payment_due_lbl)!!
val Activity.txtv_card_total_limit_amount: NoushadCustomTextView get() = findViewById(R.id.txtv_card_total_limit_amount)!!
val Activity.txtv_card_total_limit_amount_lbl: NoushadCustomTextView get() = findViewById(R.id.txtv_card_total_limit_amount_lbl)!!
val Activity.txtv_from_date: NoushadCustomTextView get() = findViewById(R.id.txtv_from_date)!!
val Activity.txtv_prepaid_available_balance: NoushadCustomTextView get() = findViewById(R.id.txtv_prepaid_available_balance)!!
/**
 * This label's id ends in _lb, unlike the _lbl labels above, and the property name follows it; a
 * search for _lbl will not find it.
 */
val Activity.txtv_prepaid_available_balance_lb: NoushadCustomTextView get() = findViewById(R.id.txtv_prepaid_available_balance_lb)!!
val Activity.txtv_to_date: NoushadCustomTextView get() = findViewById(R.id.txtv_to_date)!!
val Activity.view_available_limit: View get() = findViewById(R.id.view_available_limit)!!
val Activity.view_last_due_date: View get() = findViewById(R.id.view_last_due_date)!!
val Activity.view_out_balance: View get() = findViewById(R.id.view_out_balance)!!
val Activity.view_prepaid_available_balance: View get() = findViewById(R.id.view_prepaid_available_balance)!!
/**
 * The Activity receiver means any activity can read this, but the lookup finds a view only if that
 * activity's layout has the id.
 */
val Activity.view_total_limit: View get() = findViewById(R.id.view_total_limit)!!
