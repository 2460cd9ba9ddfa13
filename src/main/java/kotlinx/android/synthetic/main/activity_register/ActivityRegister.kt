/*
 * Activity extension properties for the registration layout, each calling findViewById on every
 * read with no caching. A missing id throws NullPointerException through !!, and a view of another
 * class at the id throws ClassCastException, so each declared type must match the layout.
 */
package kotlinx.android.synthetic.main.activity_register

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import bd.com.primebank.pib.altitudemobile.R
import com.hbb20.CountryCodePicker

// The views of layout activity_register that RegisterActivity reaches by id name.
val Activity.btn_cancel: Button get() = findViewById<Button>(R.id.btn_cancel)!!
val Activity.btn_submit: Button get() = findViewById<Button>(R.id.btn_submit)!!
val Activity.card_acc_select_layout: LinearLayout get() = findViewById<LinearLayout>(R.id.card_acc_select_layout)!!
/**
 * CountryCodePicker comes from the com.hbb20 library; the layout must declare that exact class at
 * this id.
 */
val Activity.ccp: CountryCodePicker get() = findViewById<CountryCodePicker>(R.id.ccp)!!
val Activity.click_term_details: TextView get() = findViewById<TextView>(R.id.click_term_details)!!
val Activity.dob_reg_layout: LinearLayout get() = findViewById<LinearLayout>(R.id.dob_reg_layout)!!
val Activity.edt_acc_card_no_register: EditText get() = findViewById<EditText>(R.id.edt_acc_card_no_register)!!
val Activity.edt_altitude_userName: EditText get() = findViewById<EditText>(R.id.edt_altitude_userName)!!
val Activity.edt_date_of_birth: EditText get() = findViewById<EditText>(R.id.edt_date_of_birth)!!
val Activity.edt_email_register: EditText get() = findViewById<EditText>(R.id.edt_email_register)!!
val Activity.edt_expire_register: EditText get() = findViewById<EditText>(R.id.edt_expire_register)!!
val Activity.edt_mobile_number_register: EditText get() = findViewById<EditText>(R.id.edt_mobile_number_register)!!
/**
 * Email and SMS are separate radio buttons, each its own lookup; which one is checked is read from
 * each button.
 */
val Activity.email_reg: RadioButton get() = findViewById<RadioButton>(R.id.email_reg)!!
val Activity.sms_reg: RadioButton get() = findViewById<RadioButton>(R.id.sms_reg)!!
/**
 * A Spinner, so the chosen question comes from its selected item or position on the view itself.
 */
val Activity.spinner_security_question: Spinner get() = findViewById<Spinner>(R.id.spinner_security_question)!!
val Activity.title_register: TextView get() = findViewById<TextView>(R.id.title_register)!!
/**
 * toggle_account and toggle_card are buttons, while toggle_card_type below is the RadioGroup;
 * reading the group gives its checked id, not either button.
 */
val Activity.toggle_account: RadioButton get() = findViewById<RadioButton>(R.id.toggle_account)!!
val Activity.toggle_card: RadioButton get() = findViewById<RadioButton>(R.id.toggle_card)!!
val Activity.toggle_card_type: RadioGroup get() = findViewById<RadioGroup>(R.id.toggle_card_type)!!
val Activity.toggle_credit_card: RadioButton get() = findViewById<RadioButton>(R.id.toggle_credit_card)!!
val Activity.toggle_prepaid_card: RadioButton get() = findViewById<RadioButton>(R.id.toggle_prepaid_card)!!
val Activity.tram_condition_visibility: LinearLayout get() = findViewById<LinearLayout>(R.id.tram_condition_visibility)!!
val Activity.txtv_acc_card_register: TextView get() = findViewById<TextView>(R.id.txtv_acc_card_register)!!
val Activity.txtv_acc_card_register_title: TextView get() = findViewById<TextView>(R.id.txtv_acc_card_register_title)!!
/**
 * A TextView and an EditText both carry altitude_userName ids, with txtv_ and edt_ prefixes; the
 * prefix picks the label or the input.
 */
val Activity.txtv_altitude_userName: TextView get() = findViewById<TextView>(R.id.txtv_altitude_userName)!!
