package app.common

import android.app.Activity
import android.view.WindowManager

/** Keeps a screen's fields in view above the soft keyboard. */
object KeyboardAdjuster {

    /** The activity's window shrinks to the space the keyboard leaves, so its layout scrolls to the focused field. */
    @JvmStatic
    fun attach(activity: Activity) {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
