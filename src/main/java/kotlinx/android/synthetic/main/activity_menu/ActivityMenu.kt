/*
 * Activity extension properties for the menu layout, each a fresh findViewById per read that
 * throws through !! when the id is absent.
 */
package kotlinx.android.synthetic.main.activity_menu

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bd.com.primebank.pib.altitudemobile.R

// The views of layout activity_menu that MenuActivity reaches by id name.
val Activity.btn_log_out_menu: Button get() = findViewById<Button>(R.id.btn_log_out_menu)!!
val Activity.header_sub_menu: LinearLayout get() = findViewById<LinearLayout>(R.id.header_sub_menu)!!
/**
 * ic_back_title, menu_main_layout, menu_sub_layout and rootView also exist in the profile package,
 * so a file importing both must alias one of each.
 */
val Activity.ic_back_title: TextView get() = findViewById<TextView>(R.id.ic_back_title)!!
val Activity.menu_main_layout: LinearLayout get() = findViewById<LinearLayout>(R.id.menu_main_layout)!!
val Activity.menu_sub_layout: LinearLayout get() = findViewById<LinearLayout>(R.id.menu_sub_layout)!!
val Activity.rootView: LinearLayout get() = findViewById<LinearLayout>(R.id.rootView)!!
val Activity.rv_menu_options: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_menu_options)!!
