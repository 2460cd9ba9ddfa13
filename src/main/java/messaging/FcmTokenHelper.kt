package messaging

import android.content.Context
import app.core.PreferenceStore

/** Keeps the push-messaging token the messaging service receives, for the requests that send it as gcm_regid. */
object FcmTokenHelper {
    private const val KEY = "fcmToken"

    @JvmStatic
    fun updateToken(context: Context, token: String) = PreferenceStore(context).putString(KEY, token)

    /** The stored token, "" before the first one arrives. */
    @JvmStatic
    fun getToken(context: Context): String = PreferenceStore(context).getString(KEY) ?: ""

    @JvmStatic
    fun getFcmToken(context: Context): String = getToken(context)
}
