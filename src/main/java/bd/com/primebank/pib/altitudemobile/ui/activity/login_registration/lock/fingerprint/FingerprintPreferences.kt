package bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint

import android.content.Context
import app.core.PreferenceStore

/**
 * The biometric key the server issues when fingerprint login is enabled, kept in the preferences;
 * null when fingerprint login is off.
 */
object FingerprintPreferences {
    private const val KEY = "biometricKey"

    /** The object itself, for the callers that write FingerprintPreferences.helper. */
    @JvmField
    val helper: FingerprintPreferences = this

    @JvmStatic
    fun getBiometricKey(context: Context): String? = PreferenceStore(context).getString(KEY).ifEmpty { null }

    /** Stores the key; null removes it. */
    @JvmStatic
    fun setBiometricKey(context: Context, key: String?) = PreferenceStore(context).putString(KEY, key)
}
