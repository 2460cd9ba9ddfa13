/*
 * A settings screen with one switch that turns a geofence location service on and off, storing the
 * choice as "on" or "off" under the "geoFenceSwitch" preference. On create it titles the header,
 * makes that title a back button, wires the switch and paints it from the stored value. A tap
 * flips the stored value, repaints, and starts or stops LocationService by sending it an intent
 * action; turning on also resets "preLat" and "preLong" to "0.0". Both start and stop first check
 * for a running foreground instance, and they write the "geoFirstCall" and "startStopState" flags.
 * Session checks run on restart and on each user touch.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity

import app.account.DialogHelper
import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView
import app.core.PreferenceStore
import location.LocationService
import app.res.ResourceIds

class GeoFenceSettingActivity : BaseCompactActivity() {

    /**
     * Holds the switch state and the service flags; initHelpers must create it before
     * updateSwitchView or any tap reads it.
     */
    private lateinit var storePreference: PreferenceStore
    private lateinit var alert: DialogHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geo_fence_setting)
        // setupHeader later finds this same title view and adds the click listener that acts as
        // back.
        findViewById<View>(ResourceIds.header)
            .findViewById<NoushadCustomTextView>(ResourceIds.ic_back_title)
            .setText("User Settings")

        initHelpers()
        setupHeader()
        setupGeoFenceToggle()
        updateSwitchView()
    }

    private fun initHelpers() {
        storePreference = PreferenceStore(this)
        alert = DialogHelper()
    }

    private fun setupHeader() {
        findViewById<View>(ResourceIds.header)
            .findViewById<NoushadCustomTextView>(ResourceIds.ic_back_title)
            .setOnClickListener { onBackPressed() }
    }

    private fun setupGeoFenceToggle() {
        findViewById<RelativeLayout>(ResourceIds.geoFenceSwitch).setOnClickListener {
            toggleGeoFence()
        }
    }

    /**
     * Any value other than "on", an unset preference included, shows the off state.
     */
    private fun updateSwitchView() {
        if (storePreference.getString("geoFenceSwitch") == "on") {
            findViewById<LinearLayout>(ResourceIds.switchMainLay)
                .setBackground(resources.getDrawable(R.drawable.circle_white_bg))
            findViewById<LinearLayout>(ResourceIds.offLay).visibility = View.GONE
            findViewById<LinearLayout>(ResourceIds.onLay).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(ResourceIds.switchMainLay)
                .setBackground(resources.getDrawable(R.drawable.rectangle_rounded_white_strock))
            findViewById<LinearLayout>(ResourceIds.offLay).visibility = View.VISIBLE
            findViewById<LinearLayout>(ResourceIds.onLay).visibility = View.GONE
        }
    }

    /**
     * Writes the opposite of the stored value, then repeats the matching updateSwitchView branch
     * by hand so the UI follows without a reread.
     */
    private fun toggleGeoFence() {
        if (storePreference.getString("geoFenceSwitch") == "on") {
            storePreference.putString("geoFenceSwitch", "off")
            findViewById<LinearLayout>(ResourceIds.switchMainLay)
                .setBackground(resources.getDrawable(R.drawable.rectangle_rounded_white_strock))
            findViewById<LinearLayout>(ResourceIds.offLay).visibility = View.VISIBLE
            findViewById<LinearLayout>(ResourceIds.onLay).visibility = View.GONE
            stopLocationService()
        } else {
            storePreference.putString("geoFenceSwitch", "on")
            findViewById<LinearLayout>(ResourceIds.switchMainLay)
                .setBackground(resources.getDrawable(R.drawable.circle_white_bg))
            findViewById<LinearLayout>(ResourceIds.offLay).visibility = View.GONE
            findViewById<LinearLayout>(ResourceIds.onLay).visibility = View.VISIBLE
            // Stored as strings, reset each time the switch goes on, before the service starts.
            storePreference.putString("preLat", "0.0")
            storePreference.putString("preLong", "0.0")
            startLocationService()
        }
    }

    private fun startLocationService() {
        // If a foreground instance already runs, the preference still reads "on" but no flags are
        // written and no intent is sent.
        if (!isLocationServiceRunning()) {
            storePreference.putString("geoFirstCall", "1")
            storePreference.putString("startStopState", "start")
            val serviceIntent = Intent(applicationContext, LocationService::class.java)
            // The same service class receives both the start and the stop action; only this action
            // string tells them apart.
            serviceIntent.action = "startLocationService"
            // ContextCompat sends it with startForegroundService from API 26 (O), and with
            // startService below that.
            ContextCompat.startForegroundService(this, serviceIntent)
            Toast.makeText(this, "Location service started", Toast.LENGTH_LONG).show()
        }
    }

    private fun stopLocationService() {
        // If no foreground instance is found, the preference still reads "off" but the flags stay
        // as they were and nothing is sent.
        if (isLocationServiceRunning()) {
            storePreference.putString("geoFirstCall", "0")
            val serviceIntent = Intent(applicationContext, LocationService::class.java)
            serviceIntent.action = "stopLocationService"
            // Stopping sends the "stopLocationService" action the way the start was sent. It is
            // sent only when "startStopState" is "start".
            if (storePreference.getString("startStopState") == "start") {
                ContextCompat.startForegroundService(this, serviceIntent)
                Toast.makeText(this, "Location service stopped", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Compares running services with the LocationService class name and counts only foreground
     * ones. From API 26, getRunningServices lists only this app's own services.
     */
    private fun isLocationServiceRunning(): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE puts no practical limit on how many running services are listed.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (LocationService::class.java.name == service.service.className) {
                // A matching instance that is not in the foreground counts as not running.
                if (service.foreground) return true
            }
        }
        return false
    }

    /**
     * Finishes directly rather than calling the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * onRestart runs only when returning from the stopped state, so the first start of the screen
     * does no session check here.
     */
    override fun onRestart() {
        super.onRestart()
        alert.checkSession(this)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        alert.checkSession(this)
    }
}
