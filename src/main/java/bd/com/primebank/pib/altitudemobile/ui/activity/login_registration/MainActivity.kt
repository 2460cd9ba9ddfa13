/*
 * Login takes two encrypted requests. First, login makes a Diffie-Hellman secret, sends its public
 * value through dhPostdataExchange and, on success, stores both halves. Then postLogin sends the
 * credentials. handleLogin derives the session key from the stored halves and decrypts the reply.
 * It fills PreferenceStore, UserSession and the companion flags before leaving this screen.
 * preLoginFields encrypts both requests under the pre-login key. onCreate must run first, because
 * it creates the device identifier, the translations and the view model that both steps use.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.login_registration

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.account.AppHelper
import app.account.DialogHelper
import app.common.AppConfig
import app.core.AccountTypes
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import app.crypto.BlowfishCipher
import app.crypto.DiffieHellmanKeyExchange
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.ContactUsActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.HelpFAQActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.QiblaLocatorActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.googlemap.GoogleMapActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint.FingerprintPreferences
import bd.com.primebank.pib.altitudemobile.ui.offline.ProductActivity
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import com.google.gson.internal.LinkedTreeMap
import messaging.FcmTokenHelper
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response
import status.ResourceStatus
import java.math.BigInteger
import java.security.SecureRandom

/**
 * The start screen: login with user id and password (key exchange, then login), and the way to
 * sign-up and forgotten credentials. Every logout and expired session comes back here.
 */
class MainActivity : BaseCompactActivity() {
    private lateinit var storePreference: PreferenceStore
    private lateinit var loginViewModel: LoginDataRepository
    private val cipher = BlowfishCipher()
    private val dialogHelper = DialogHelper()

    companion object {
        // Written only through setLoggedIn, which handleLogin calls after a successful login.
        private var loggedIn = false

        /** Islamic banking mode of the session (theme, qibla, account filter). */
        var islamicCustomer = false
        // Each alias in this block reads and writes islamicCustomer, so all of them change the
        // same flag.
        var isIslamicCustomer: Boolean
            get() = islamicCustomer
            // Renamed on the JVM because this property's default setter, setIslamicCustomer, would
            // clash with islamicCustomer's own setter.
            @JvmName("setIsIslamicCustomer") set(value) { islamicCustomer = value }
        var isIslamic: Boolean
            get() = islamicCustomer
            // Renamed because the default setter of isIslamic would be setIslamic, which clashes
            // with the setIslamic function below.
            @JvmName("setIsIslamic") set(value) { islamicCustomer = value }

        fun setIslamic(value: Boolean) { islamicCustomer = value }
        fun updateIslamicFlag(value: Boolean) { islamicCustomer = value }
        fun setLoggedIn(value: Boolean) { loggedIn = value }

        /** The customer holds Islamic accounts, so the dashboards offer the mode switch. */
        var isIslamicAccount = false
        // Reads the same flag as isIslamicAccount, which handleLogin sets.
        val islamicAccount get() = isIslamicAccount
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        storePreference = PreferenceStore(this)
        // Created once and kept until the preferences are cleared, so every key exchange and login
        // sends the same identifier.
        if (storePreference.getString("identifier").isNullOrEmpty())
            storePreference.putString("identifier", AppHelper.generateDeviceId(this))
        if (storePreference.getString("selectedLanguage").isNullOrEmpty())
            storePreference.putString("selectedLanguage", "en")
        // The translations from the assets (loaded once) in the stored language; the pickers' codes and labels.
        if (Localizer.companion.translations == null)
            Localizer.companion.translations = JSONObject(assets.open("translations.json").bufferedReader().use { it.readText() })
        Localizer.setLanguageCode(storePreference.getString("selectedLanguage").toString())
        fillPairs(AccountTypes.servicePairs, R.array.replace_reason_codes, R.array.replace_reason_labels)
        fillPairs(AccountTypes.accountPairs, R.array.buet_payment_type_codes, R.array.buet_payment_type_labels)
        // The factory builds the repository on an ApiService made for this activity, and
        // ViewModelProvider keeps it when the activity is re-created.
        loginViewModel = ViewModelProvider(
            this, OtpViewModelFactory(this, ApiServiceProvider().create(this, ApiService::class.java), null)
        ).get(LoginDataRepository::class.java)

        // A normal login passes no biometric key, so the password is required.
        findViewById<Button>(R.id.btn_login).setOnClickListener { login() }
        offerFingerprintLogin()
        findViewById<TextView>(R.id.txt_sign_up).setOnClickListener { openRegister("register") }
        findViewById<TextView>(R.id.txt_forgot_password).setOnClickListener { openRegister("reset") }
        findViewById<TextView>(R.id.txt_products).setOnClickListener { startActivity(Intent(this, ProductActivity::class.java)) }
        findViewById<TextView>(R.id.txt_contact_us).setOnClickListener { startActivity(Intent(this, ContactUsActivity::class.java)) }
        findViewById<TextView>(R.id.txt_help_faq).setOnClickListener { startActivity(Intent(this, HelpFAQActivity::class.java)) }
        findViewById<TextView>(R.id.txt_qibla).setOnClickListener { startActivity(Intent(this, QiblaLocatorActivity::class.java)) }
        findViewById<TextView>(R.id.txt_locator).setOnClickListener {
            startActivity(Intent(this, GoogleMapActivity::class.java).putExtra("Tag", "Branch").putExtra("module", "01"))
        }
    }

    private fun openRegister(registerOrReset: String) =
        startActivity(Intent(this, RegisterActivity::class.java).putExtra("registerOrReset", registerOrReset))

    /** Fills the list in place: title = the code posted to the server, value = the label shown. */
    private fun fillPairs(pairs: ArrayList<LabelValuePair>, codes: Int, labels: Int) {
        // Clearing first stops repeated onCreate calls from adding a second copy.
        pairs.clear()
        // zip stops at the shorter array, so 5 codes and 4 labels give 4 pairs, and the last code
        // is dropped.
        resources.getStringArray(codes).zip(resources.getStringArray(labels))
            .mapTo(pairs) { LabelValuePair(it.first, it.second) }
    }

    /** post_data_out/iv_out: the pairs under the pre-login key. */
    private fun preLoginFields(pairs: List<Pair<String, String>>): HashMap<String, String> {
        // Each request gets a fresh IV, which travels as iv_out beside the ciphertext.
        val iv = cipher.generateIv()
        return hashMapOf("post_data_out" to cipher.encryptPairList(pairs, AppConfig.endpoints.getKey(), iv), "iv_out" to cipher.getIvBase64())
    }

    /** biometricKey: the key fingerprint login was enabled with, sent in place of the password. */
    private fun login(biometricKey: String? = null) {
        val userIdField = findViewById<EditText>(R.id.edt_user_id)
        val passwordField = findViewById<EditText>(R.id.edt_password)
        val userId = userIdField.text.toString().trim()
        val password = passwordField.text.toString()
        // Checks run in order: user id, then password (skipped when a biometric key replaces it),
        // then network. The first failure marks its field or shows an error, then stops.
        if (userId.isEmpty()) {
            userIdField.error = Localizer.localize("Enter the user ID", this)
            return
        }
        if (biometricKey == null && password.isEmpty()) {
            passwordField.error = Localizer.localize("Enter the password", this)
            return
        }
        if (!NetworkHelper(this).isNetworkAvailable()) {
            showInternetError()
            return
        }
        val identifier = storePreference.getString("identifier").toString()
        // Our Diffie-Hellman pair: secret a kept, A = g^a mod p sent; the server answers with B.
        val secret = BigInteger(256, SecureRandom()).toString()
        val publicValue = DiffieHellmanKeyExchange()
            .computeSharedKeyRaw(AppConfig.endpoints.getPublicKey(), AppConfig.endpoints.getDhGenerator(), secret)
        val fields = preLoginFields(listOf(Pair("identifier", identifier), Pair("dh_public", publicValue)))
        loginViewModel.dhPostdataExchange(this, fields).observe(this) { resource ->
            when (resource.status) {
                // LOADING calls the processing dialog with false; every outcome calls it with true
                // before any alert.
                ResourceStatus.LOADING -> ReceiptDialogs.toggleProcessingDialog(this, false)
                ResourceStatus.SUCCESS -> {
                    val exchange = resource.data!!.getJSONObject(0)
                    if (exchange.getString("ISSUCCESS") != "Y") {
                        showError(exchange.getString("WARNING"))
                    } else {
                        // Both halves are kept in preferences because handleLogin reads them back
                        // to derive the session key after the second request.
                        storePreference.putString("dh_a_value", secret)
                        storePreference.putString("dh_b_value", exchange.getString("dh_b_value"))
                        // The login request is sent only after the server accepts the exchange,
                        // because its reply is decrypted with the key this exchange produces.
                        postLogin(userId, password, identifier, biometricKey)
                    }
                }
                ResourceStatus.ERROR -> showError(resource.message.toString())
            }
        }
    }

    /** Once fingerprint login is enabled (a key is stored), one touch logs in the user id entered. */
    private fun offerFingerprintLogin() {
        // Without a stored key, the button keeps its layout visibility and gets no listener.
        val key = FingerprintPreferences.getBiometricKey(this) ?: return
        val button = findViewById<Button>(R.id.btn_fingerprint_login)
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            (getSystemService(FINGERPRINT_SERVICE) as FingerprintManager).authenticate(null, CancellationSignal(), 0,
                object : FingerprintManager.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) = login(key)
                }, null)
        }
    }

    private fun postLogin(userId: String, password: String, identifier: String, biometricKey: String?) {
        // Exactly one of password or biometricFingerPrint is sent. os_code is the constant "01"
        // and gcm_regid is the messaging token.
        val fields = preLoginFields(listOf(
            Pair("user_id", userId),
            if (biometricKey == null) Pair("password", password) else Pair("biometricFingerPrint", biometricKey),
            Pair("identifier", identifier),
            Pair("g_code", AppHelper.buildDeviceInfo(this)), Pair("os_code", "01"), Pair("gcm_regid", FcmTokenHelper.getToken(this))
        ))
        loginViewModel.postDataLogin(this, fields).observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {}
                ResourceStatus.SUCCESS -> {
                    ReceiptDialogs.toggleProcessingDialog(this, true)
                    // Any exception from handleLogin, such as a key missing from the reply, ends
                    // in the generic error dialog instead of a crash.
                    try {
                        handleLogin(userId, resource.data!!)
                    } catch (e: Exception) {
                        dialogHelper.showAlertDialog(this, getString(R.string.errorHeader), getString(R.string.errorMessage), false)
                    }
                }
                ResourceStatus.ERROR -> showError(resource.message.toString())
            }
        }
    }

    private fun showError(message: String) {
        ReceiptDialogs.toggleProcessingDialog(this, true)
        dialogHelper.showAlertDialog(this, "Attention!", message, false)
    }

    private fun handleLogin(userId: String, response: Response<Any>) {
        // Gson decodes an untyped object body as a LinkedTreeMap. The encrypted reply sits under
        // "response", with its IV under "iv".
        val body = response.body() as LinkedTreeMap<*, *>
        // The reply comes under the session key both sides derived from the exchange.
        val sessionKey = DiffieHellmanKeyExchange().computeSharedKey(AppConfig.endpoints.getPublicKey(),
            storePreference.getString("dh_b_value").toString(), storePreference.getString("dh_a_value").toString())
        val decrypted = cipher.decrypt(body["response"].toString(), sessionKey, cipher.decodeIv(body["iv"].toString()))
        val reply = JSONObject(decrypted).getJSONArray("userlogin").getJSONObject(0)
        if (reply.getString("ISSUCCESS") != "Y") {
            // L0003: right password, but this device is not registered to the user yet
            if (reply.getString("REASON") == "L0003") {
                // optString stores keys missing from a failed reply as empty strings instead of
                // throwing.
                for (key in listOf("cfId", "clientId", "prepaidId", "debitId")) storePreference.putString(key, reply.optString(key))
                startActivity(Intent(this, NewDeviceActivity::class.java)
                    .putExtra("ebl_sky_id_out", reply.getString("eblSkyId")).putExtra("gCode", AppHelper.buildDeviceInfo(this)))
            } else {
                dialogHelper.showAlertDialog(this, "Attention!", reply.getString("WARNING"), false)
            }
            return
        }
        // From here on, each getString throws on a missing key, and postLogin turns that into the
        // generic error. Preferences written before the throw stay written.
        storePreference.putString("token", reply.getString("TOKEN"))
        val info = reply.getJSONObject("generalInfo")
        for (key in listOf("cfId", "clientId", "prepaidId", "debitId")) storePreference.putString(key, info.getString(key))
        storePreference.putString("sky_id", info.getString("skyId"))
        storePreference.putString("userName2", info.optString("userName2"))
        // Any non-zero number means Islamic. The flag is saved as "true" or "false" and also set
        // in the companion.
        val islamic = info.getInt("isIslamic") != 0
        storePreference.putString("isIslamic", islamic.toString())
        setIslamic(islamic)
        // The arguments are positional, so their order must match UserGeneralInfo's constructor.
        UserSession.setGeneralInfo(UserGeneralInfo(
            info.getString("skyId"), info.getString("eblSkyId"), info.getString("cfId"), info.getString("clientId"),
            info.getString("userName"), info.getString("userEmail"), info.getString("userMobNo1"), info.getString("userMobNo2"),
            info.getString("passwordChangeTms"), info.getString("isReset"), info.getString("billingAddress"), info.optString("userName2")
        ))
        val accounts = ArrayList<UserAccountInfo>()
        val accountArray: JSONArray = reply.getJSONArray("accountInfo")
        for (i in 0 until accountArray.length()) {
            val a = accountArray.getJSONObject(i)
            // Also positional. The empty-string and null slots are values this reply does not
            // carry. Optional keys fall back to "" or 0.
            accounts.add(UserAccountInfo(
                info.getString("skyId"), a.getString("accNo"), a.getString("accTypeCode"), a.getString("type"), a.getString("accName"),
                a.getString("accCurrency"), a.getString("branchCode"), a.getString("branchName"), a.getString("accId"),
                a.getString("credit"), a.getString("debit"), "", a.getString("accType"), a.getString("cardBrand"),
                a.getString("accTypeName"), null, a.getInt("isIslamic"), a.optInt("isVirtualCard", 0),
                a.optString("chequeRequisition"), a.optString("cardNo"), a.optString("investorAccountNo")
            ))
        }
        UserSession.setAccountInfoList(accounts)
        // True when at least one account has a non-zero isIslamic; an empty account list gives
        // false.
        isIslamicAccount = accounts.any { it.isIslamic != 0 }
        BlowfishCipher.loginId = userId
        storePreference.putString("date", reply.getString("lastLoginDate"))
        storePreference.putString("time", reply.getString("lastLoginTime"))
        storePreference.putString("sessionDuration", reply.getString("sessionTime"))
        // Stored in whole seconds: currentTimeMillis 5,432 gives "5".
        storePreference.putString("sessionStartTime", (System.currentTimeMillis() / 1000).toString())
        // Set only after all session data is stored, just before leaving this screen.
        setLoggedIn(true)
        // An account flagged for reset goes to the password change screen with type "reset"
        // instead of the dashboard, with the session already set up.
        if (info.getString("isReset") == "1") {
            startActivity(Intent(this, ChangePassWordActivity::class.java).putExtra("type", "reset"))
        } else {
            AppHelper.openDashboard(this)
        }
    }
}
