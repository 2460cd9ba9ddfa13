/*
 * Activity extension properties for the password-change layout, each looking its view up by id on
 * every read with no caching. A missing id throws NullPointerException through !!, and a view of
 * another class at that id throws ClassCastException on read.
 */
package kotlinx.android.synthetic.main.activity_change_pass_word

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import bd.com.primebank.pib.altitudemobile.R

// The views of layout activity_change_pass_word that ChangePassWordActivity reaches by id name.
val Activity.alertTemporaryPassword: TextView get() = findViewById<TextView>(R.id.alertTemporaryPassword)!!
val Activity.alertTemporaryPasswordTitle: TextView get() = findViewById<TextView>(R.id.alertTemporaryPasswordTitle)!!
val Activity.btnSubmitChangePass: Button get() = findViewById<Button>(R.id.btnSubmitChangePass)!!
/**
 * The confirm, current and new password fields are three separate ids, each its own lookup, so
 * comparing them means reading each property.
 */
val Activity.confirmPassword: EditText get() = findViewById<EditText>(R.id.confirmPassword)!!
val Activity.currentPassword: EditText get() = findViewById<EditText>(R.id.currentPassword)!!
val Activity.currentPasswordTitle: TextView get() = findViewById<TextView>(R.id.currentPasswordTitle)!!
val Activity.edt_user_name2: EditText get() = findViewById<EditText>(R.id.edt_user_name2)!!
val Activity.eye_btn_confirmPass: ImageView get() = findViewById<ImageView>(R.id.eye_btn_confirmPass)!!
val Activity.eye_btn_currentPass: ImageView get() = findViewById<ImageView>(R.id.eye_btn_currentPass)!!
val Activity.eye_btn_newPass: ImageView get() = findViewById<ImageView>(R.id.eye_btn_newPass)!!
/**
 * Typed LinearLayout, so changing the header's container class in the layout breaks this read.
 */
val Activity.header_change_pass: LinearLayout get() = findViewById<LinearLayout>(R.id.header_change_pass)!!
val Activity.newPassword: EditText get() = findViewById<EditText>(R.id.newPassword)!!
val Activity.title_change: TextView get() = findViewById<TextView>(R.id.title_change)!!
