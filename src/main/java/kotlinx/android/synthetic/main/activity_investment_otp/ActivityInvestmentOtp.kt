// The view accessors kotlinx.android.synthetic made for layout activity_investment_otp, written
// out (the compiler plugin does not run in this build): one property per id the screen uses.
package kotlinx.android.synthetic.main.activity_investment_otp

import android.app.Activity
import android.widget.EditText
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

val Activity.btn_otp_submit: NoushadCustomAppCompactButton get() = findViewById(R.id.btn_otp_submit)!!
val Activity.img_back: NoushadCustomTextView get() = findViewById(R.id.img_back)!!
val Activity.otp: EditText get() = findViewById(R.id.otp)!!
val Activity.txv_otp_timer: NoushadCustomTextView get() = findViewById(R.id.txv_otp_timer)!!
val Activity.txv_resend_otp: NoushadCustomTextView get() = findViewById(R.id.txv_resend_otp)!!
