/*
 * View extensions find the VAT and tax payment form's widgets by id on each read, from the account
 * spinner and the amount and BIN fields to the OTP channel buttons. Each one searches the
 * receiver's subtree. A missing id makes !! throw.
 */
package kotlinx.android.synthetic.main.fragment_vat_tax.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import bd.com.primebank.pib.altitudemobile.R
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

val View.spinner_from_acc: SearchableSpinner get() = findViewById(R.id.spinner_from_acc)!!
val View.btn_submit: Button get() = findViewById(R.id.btn_submit)!!
val View.btn_otp_email: RadioButton get() = findViewById(R.id.btn_otp_email)!!
val View.btn_otp_sms: RadioButton get() = findViewById(R.id.btn_otp_sms)!!
val View.otp_selection_message: TextView get() = findViewById(R.id.otp_selection_message)!!
val View.edt_payment_amount: EditText get() = findViewById(R.id.edt_payment_amount)!!
val View.edt_vat_bin_number: EditText get() = findViewById(R.id.edt_vat_bin_number)!!
val View.txv_balance_usd_bdt: TextView get() = findViewById(R.id.txv_balance_usd_bdt)!!
