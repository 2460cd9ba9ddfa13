/*
 * Answers whether the device has fingerprint hardware and whether any fingerprints are enrolled,
 * through the platform FingerprintManager on API 23 (M) and above. Older versions, and any
 * exception thrown while getting or querying the service, give false. isHardwareDetected also
 * stores each answer in the companion field, while hasEnrolledFingerprint stores nothing.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint

import android.app.KeyguardManager
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build

class FingerprintSupport {

    companion object {

        // Result of the last fingerprint hardware check
        private var hardwareDetected: Boolean = false

        fun setHardwareDetected(value: Boolean) {
            hardwareDetected = value
        }

        /**
         * Every branch writes the stored flag before it returns, so the flag always equals the
         * last value returned here.
         */
        fun isHardwareDetected(context: Context): Boolean {
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val keyguardmanager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                    val fingerprintmanger = context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
                    if (fingerprintmanger.isHardwareDetected) {
                        setHardwareDetected(true)
                        true
                    } else {
                        setHardwareDetected(false)
                        false
                    }
                } else {
                    setHardwareDetected(false)
                    false
                }
            } catch (e: Exception) {
                // If the service is null, the cast throws, so that case also ends here as false.
                setHardwareDetected(false)
                false
            }
        }

        /**
         * Queries enrollment directly, without checking for hardware or reading the stored flag.
         */
        fun hasEnrolledFingerprint(context: Context): Boolean {
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val fingerprintmanager =
                        context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
                    if (fingerprintmanager.hasEnrolledFingerprints()) {
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }
        }
    }
}
