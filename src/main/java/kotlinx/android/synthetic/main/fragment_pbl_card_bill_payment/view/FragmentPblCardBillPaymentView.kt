/*
 * View extensions look up the card bill payment form's widgets by id on each read, so they must be
 * called on the inflated form's root or a parent of these views. The widgets are the two
 * searchable spinners, the text fields, the currency group, the OTP channel buttons and submit.
 * Nothing is cached, and !! throws as soon as an id is absent from the receiver's subtree.
 */
package kotlinx.android.synthetic.main.fragment_pbl_card_bill_payment.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import bd.com.primebank.pib.altitudemobile.R
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

val View.spinner_from_acc: SearchableSpinner get() = findViewById(R.id.spinner_from_acc)!!
val View.spinner_beneficiary: SearchableSpinner get() = findViewById(R.id.spinner_beneficiary)!!
val View.txtv_amount_show: TextView get() = findViewById(R.id.txtv_amount_show)!!
val View.txv_balance_usd_bdt: TextView get() = findViewById(R.id.txv_balance_usd_bdt)!!
val View.otp_selection_message: TextView get() = findViewById(R.id.otp_selection_message)!!
val View.currency_change: RadioGroup get() = findViewById(R.id.currency_change)!!
val View.edt_amount: EditText get() = findViewById(R.id.edt_amount)!!
val View.edt_beneficiary_name: EditText get() = findViewById(R.id.edt_beneficiary_name)!!
val View.edt_remarks: EditText get() = findViewById(R.id.edt_remarks)!!
/**
 * Typed as a TextView, not a Button, whatever its name says.
 */
val View.add_beneficiary_btn: TextView get() = findViewById(R.id.add_beneficiary_btn)!!
val View.btn_submit: Button get() = findViewById(R.id.btn_submit)!!
val View.btn_otp_email: RadioButton get() = findViewById(R.id.btn_otp_email)!!
val View.btn_otp_sms: RadioButton get() = findViewById(R.id.btn_otp_sms)!!
