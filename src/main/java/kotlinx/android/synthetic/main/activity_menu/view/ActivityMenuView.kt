package kotlinx.android.synthetic.main.activity_menu.view

import android.view.View
import android.widget.ImageView
import bd.com.primebank.pib.altitudemobile.R

// The views inside activity_menu's header that MenuActivity reaches through a View receiver.
val View.img_back: ImageView get() = findViewById<ImageView>(R.id.img_back)!!
