/*
 * Fragment extensions find the card bill payment views by id on each read. requireView() throws
 * before the view exists, and !! throws when an id is missing.
 */
package kotlinx.android.synthetic.main.fragment_pbl_card_bill_payment

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import bd.com.primebank.pib.altitudemobile.R

val Fragment.edt_amount: EditText get() = requireView().findViewById(R.id.edt_amount)!!
val Fragment.txtv_amount_show: TextView get() = requireView().findViewById(R.id.txtv_amount_show)!!
val Fragment.txv_balance_usd_bdt: TextView get() = requireView().findViewById(R.id.txv_balance_usd_bdt)!!
