/*
 * Answers two connectivity questions for the app and, in its companion, hides the soft keyboard
 * when the user touches outside a text field. From API 23 (M), isNetworkAvailable and hasVpnActive
 * read NetworkCapabilities. Below that level, the network check falls back to deprecated
 * NetworkInfo types and the VPN check to interface names. The companion walks a view tree once to
 * install touch listeners; each later touch climbs the view's context chain to its Activity and
 * asks the input method manager to hide the keyboard. The class keeps no state beyond the context
 * it was built with.
 */
package app.net

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.net.NetworkInterface

class NetworkHelper(
    private val appContext: Context
) {
    /**
     * Only the active network counts, and only if it uses Wi-Fi, cellular or Ethernet; a device
     * whose sole connection is another transport reports false. The result reflects the transport
     * alone, not whether the network is validated.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // A missing active network or missing capabilities ends the check as false.
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else {
            @Suppress("DEPRECATION")
            val net = cm.activeNetworkInfo
            @Suppress("DEPRECATION")
            net != null && (net.type == ConnectivityManager.TYPE_MOBILE ||
                    net.type == ConnectivityManager.TYPE_WIFI ||
                    net.type == ConnectivityManager.TYPE_ETHERNET)
        }
    }

    /** isNetworkAvailable() read as a property, as several Kotlin callers write it. */
    val isNetworkAvailable: Boolean @JvmName("networkAvailable") get() = isNetworkAvailable()

    /**
     * Unlike isNetworkAvailable, this looks at every known network, not just the active one, and
     * returns true at the first with a VPN transport.
     */
    fun hasVpnActive(context: Context): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            for (network in cm.allNetworks) {
                val nc = cm.getNetworkCapabilities(network)
                if (nc?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
                    return true
                }
            }
        } else {
            // Older devices: detect a VPN by its interface name prefix
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val netInterface = interfaces.nextElement()
                    val name = netInterface.name

                    // Any one prefix is enough; an interface named tun0, for example, returns
                    // true.
                    if (name.startsWith("tun") ||
                        name.startsWith("ppp") ||
                        name.startsWith("ipsec")) {
                        return true
                    }
                }
            } catch (e: Exception) {
                // A failure while listing interfaces is logged and the method falls through to
                // false.
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Shared helpers reached without an instance, either as NetworkHelper.hideKeyboard or through
     * the helper alias.
     */
    companion object KeyboardUtils {
        /** The companion itself, for the callers that write NetworkHelper.helper. */
        val helper get() = this

        fun hideKeyboard(activity: Activity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // Skips the call when no input method is taking text or no view has focus; the null
            // check just before is what lets the !! go through.
            if (imm.isAcceptingText && activity.currentFocus != null) {
                imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            }
        }

        fun attachTouchHideKeyboard(view: View) {
            // EditText views get no listener, so touching a field does not hide the keyboard;
            // layouts themselves still get one.
            if (view !is EditText) {
                // Returning false leaves the event unconsumed, so the view's normal touch handling
                // still runs. Setting it replaces any touch listener already on the view.
                view.setOnTouchListener(View.OnTouchListener { v, event ->
                    onTouchHideKeyboard(v, event); false
                })
            }

            // Recursion covers the whole subtree present now; children added later get no listener
            // unless this is called again.
            if (view is ViewGroup) {
                val childCount = view.childCount
                for (i in 0 until childCount) {
                    val child = view.getChildAt(i)
                    attachTouchHideKeyboard(child)
                }
            }
        }

        private fun onTouchHideKeyboard(v: View, event: MotionEvent): Boolean {
            val activity = findActivity(v.context)
            if (activity != null) hideKeyboard(activity)
            return false
        }

        /**
         * Unwraps ContextWrapper layers until an Activity appears; a chain ending in a non-wrapper
         * context yields null, and then no keyboard is hidden.
         */
        private fun findActivity(context: Context?): Activity? {
            if (context == null) return null
            if (context is Activity) return context
            if (context is ContextWrapper) return findActivity(context.baseContext)
            return null
        }
    }
}
