/*
 * Activity extension properties for the profile layout, each a fresh lookup by id on every read
 * that throws through !! when the id is absent.
 */
package kotlinx.android.synthetic.main.activity_profile

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import bd.com.primebank.pib.altitudemobile.R

// The views of layout activity_profile that ProfileActivity reaches by id name.
val Activity.ic_back_title: TextView get() = findViewById<TextView>(R.id.ic_back_title)!!
val Activity.menu_main_layout: LinearLayout get() = findViewById<LinearLayout>(R.id.menu_main_layout)!!
val Activity.menu_sub_layout: LinearLayout get() = findViewById<LinearLayout>(R.id.menu_sub_layout)!!
val Activity.profile_customerID: TextView get() = findViewById<TextView>(R.id.profile_customerID)!!
val Activity.profile_email: TextView get() = findViewById<TextView>(R.id.profile_email)!!
/**
 * Typed ImageView, so setting the picture needs no cast; a view of another class here throws
 * ClassCastException on read.
 */
val Activity.profile_image: ImageView get() = findViewById<ImageView>(R.id.profile_image)!!
val Activity.profile_lastLoginID: TextView get() = findViewById<TextView>(R.id.profile_lastLoginID)!!
val Activity.profile_phone_number: TextView get() = findViewById<TextView>(R.id.profile_phone_number)!!
/**
 * Same name and type as the rootView in the menu package; the import decides which one a call
 * uses.
 */
val Activity.rootView: LinearLayout get() = findViewById<LinearLayout>(R.id.rootView)!!
val Activity.userNameProfile: TextView get() = findViewById<TextView>(R.id.userNameProfile)!!
