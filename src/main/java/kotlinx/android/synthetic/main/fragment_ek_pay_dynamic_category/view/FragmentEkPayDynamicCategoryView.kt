/*
 * Extends View, so the lookup searches only that view's subtree and throws via !! when absent.
 */
package kotlinx.android.synthetic.main.fragment_ek_pay_dynamic_category.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import bd.com.primebank.pib.altitudemobile.R

val View.categoryRecyclerView: RecyclerView get() = findViewById(R.id.categoryRecyclerView)!!
