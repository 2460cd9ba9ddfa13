/*
 * View extensions find the five recycler lists of the bill payment home screen by id on each read.
 * A missing id makes !! throw.
 */
package kotlinx.android.synthetic.main.fragment_utility_bills_pay_home.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import bd.com.primebank.pib.altitudemobile.R

val View.rv_card_bill: RecyclerView get() = findViewById(R.id.rv_card_bill)!!
val View.rv_insure: RecyclerView get() = findViewById(R.id.rv_insure)!!
val View.rv_tution_fee: RecyclerView get() = findViewById(R.id.rv_tution_fee)!!
val View.rv_utility_bills: RecyclerView get() = findViewById(R.id.rv_utility_bills)!!
val View.rv_vat_tax: RecyclerView get() = findViewById(R.id.rv_vat_tax)!!
