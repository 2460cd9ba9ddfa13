package location

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import app.core.PreferenceStore

/**
 * Foreground service of the geo-fence setting. Action "startLocationService" follows the device's
 * location and keeps the last position in the preferences preLat / preLong; "stopLocationService"
 * ends it and records startStopState "stop".
 */
class LocationService : Service(), LocationListener {
    private val channelId = "location_service"
    private val notificationId = 1001
    private val minTimeMs = 60_000L
    private val minDistanceM = 50f

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A service started with startForegroundService must go to the foreground, even to stop.
        startForeground(notificationId, buildNotification())
        if (intent?.action == "stopLocationService") {
            stopTracking()
            return START_NOT_STICKY
        }
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceM, this)
            } catch (e: IllegalArgumentException) {
                // A provider this device lacks; the other one still reports.
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMs, minDistanceM, this)
        } catch (e: SecurityException) {
            // No location permission: nothing to follow.
            stopTracking()
        } catch (e: IllegalArgumentException) {
            // A provider this device lacks; the other one still reports.
        }
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        val storePreference = PreferenceStore(this)
        storePreference.putString("preLat", location.latitude.toString())
        storePreference.putString("preLong", location.longitude.toString())
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    private fun stopTracking() {
        PreferenceStore(this).putString("startStopState", "stop")
        stopForeground(true)
        stopSelf()
    }

    private fun buildNotification(): Notification {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(channelId, "Location service", NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(this, channelId)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        return builder
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("Location service")
            .setContentText("Geo-fence is on")
            .build()
    }
}
