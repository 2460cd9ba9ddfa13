/*
 * Shows the menu screen of a banking app and runs the action behind each entry: opening other
 * screens, switching biometrics or language, syncing account data, and logging out. onCreate
 * builds the entry list through setupMenuItems, which also creates the preference store, crypto
 * helpers and view model that later actions rely on, then binds the header and logout clicks. A
 * tapped entry reaches onHistoryClick through MenuAdapter, which picks an action from the entry's
 * type string. Logout encrypts two payloads, posts them through the view model, and decrypts the
 * reply in handleLogoutResponse with the key that logout derived. Account sync goes through
 * EncryptedRequest and writes the returned profile and accounts into PreferenceStore and
 * UserSession.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiResponse
import app.network.body
import app.account.AppHelper
import app.account.DialogHelper
import app.common.AppConfig
import app.core.AccountTypes as AppState
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import app.crypto.BlowfishCipher
import app.crypto.DiffieHellmanKeyExchange
import app.http.EncryptedRequest
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import app.network.HttpPoster
import app.ui.adapter.BeneficiaryListAdapter
import app.ui.adapter.MenuAdapter
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
import bd.com.primebank.pib.altitudemobile.model.History
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.push_notification.NotificationListActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.add_acc_card.AddAccountCardHomeActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.ChangePassWordActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint.FingerPrintRegistrationActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint.FingerprintPreferences
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint.FingerprintSupport
import bd.com.primebank.pib.altitudemobile.ui.activity.my_qr.MyQRActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.webview.GeneralCamViewActivity
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import com.google.gson.internal.LinkedTreeMap
import kotlinx.android.synthetic.main.activity_menu.*
import kotlinx.android.synthetic.main.activity_menu.view.*
import location.LocationService
import org.json.JSONArray
import org.json.JSONObject
import status.ResourceStatus
import java.io.IOException
import java.net.ProtocolException
import javax.crypto.spec.IvParameterSpec

/**
 * Implements MenuAdapter.HistoryClickListener so the adapter built in setupMenuList can pass each
 * tapped entry back to onHistoryClick.
 */
class MenuActivity : BaseCompactActivity(), MenuAdapter.HistoryClickListener {
    /**
     * Assigned in setupMenuItems; logout reads it, so setupMenuItems has to run before any logout
     * click.
     */
    private lateinit var menuViewModelClass: LoginDataRepository
    /**
     * Backing list for MenuAdapter. setupMenuItems clears and refills it on every call, so entries
     * are not duplicated after a language switch.
     */
    private var historyList = ArrayList<History>()
    /**
     * Lateinit, first assigned in setupMenuItems; logout, sync, the language switch and the
     * location methods all read it, so none of them may run before that call.
     */
    private lateinit var storePreference: PreferenceStore
    /**
     * Replaced with a new instance in setupMenuItems; logout uses it to derive the inner-payload
     * key from stored values.
     */
    private var keyExchange: DiffieHellmanKeyExchange = DiffieHellmanKeyExchange()
    private var cryptoHelper = BlowfishCipher()
    /**
     * Set in logout and read again in handleLogoutResponse, so a reply can be decrypted only after
     * logout has run in this same activity instance.
     */
    private lateinit var encryption_key: String
    private lateinit var loader: HttpPoster
    private var statusMessage = ""
    private var pendingStatus = ""
    private lateinit var pendingIntent: Intent
    private var titleText = ""
    private var labelText = ""
    private var detailText = ""
    private var extraText = ""

    private val channelId = "channel_id"
    private val handler = Handler()
    @RequiresApi(Build.VERSION_CODES.O)
    private val vibrationPattern = longArrayOf(
        100, 0, 0, 0, 0, 0,
        200.toLong(),
        200.toLong(),
        500.toLong(),
        0, 0, 0, 0,
        0,
        200.toLong(),
        200.toLong(),
        500.toLong(),
        0, 0, 0, 0,
        0,
        50.toLong(),
        50.toLong(),
        1000.toLong()
    )

    /**
     * One helper instance serves every alert, info and session dialog on this screen.
     */
    val dialogHelper = DialogHelper()

    /**
     * Field names read from each element of the logout response array.
     */
    private var warningKey = "WARNING"
    private var reasonKey = "REASON"

    /**
     * Clears the session before starting the login screen. The three flags drop every activity in
     * the task, so pressing back on login cannot return to this menu or the screens behind it.
     */
    private fun navigateToLogin() {
        Toast.makeText(this, "You have successfully logged out ", Toast.LENGTH_LONG).show()
        UserSession.clearAll()
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }


    /**
     * Results of the latest logout reply. They are fields, not locals, so a value from an earlier
     * parse stays until a later one overwrites it.
     */
    private var logoutStatus: String? = null
    private var responseObject: JSONObject? = null
    private var responseArray: JSONArray? = null
    private var isSuccess: String? = null
    private var successReason: String? = null
    private var warningValue: String? = null
    private var failureReason: String? = null


    /**
     * Decrypts and parses the logout reply, then either returns to login or shows an error. The
     * body is read as a map with "response" ciphertext and a base64 "iv", and decryption uses
     * encryption_key from logout. key names the JSON array to read; logout passes "logout".
     */
    private fun handleLogoutResponse(response: ApiResponse<Any>, key: String) {
        //Decrypt data
        try {
            // The unchecked cast does not check element types. A body of another shape fails later
            // and ends in the generic Exception branch.
            val body = response.body as LinkedTreeMap<String, String>
            // A missing entry becomes the text "null" through Kotlin's toString on null rather
            // than throwing here.
            val outData = body["response"].toString()
            val outIv = body["iv"].toString()
            val inIv = cryptoHelper.decodeIv(outIv)
            val responseData = cryptoHelper.decrypt(outData, encryption_key, inIv)
            //log
            AppHelper.common.logRequest(
                storePreference.getString("sky_id"),
                "login/logout",
                "response",
                responseData
            )
            AppHelper.common.logResponse(responseData, false)

            //parse data
            responseObject = JSONObject(responseData)
            // getJSONArray throws JSONException when the key is missing or not an array; that
            // lands in the last catch and sets "Exception".
            responseArray = responseObject!!.getJSONArray(key)
            // Every element overwrites the same fields and the stored token, so with several
            // elements the last one decides the outcome. With an empty array, isSuccess keeps
            // whatever it held before.
            for (i in 0 until responseArray!!.length()) {
                val eachObjFromJSONArray = responseArray!!.getJSONObject(i)
                isSuccess = eachObjFromJSONArray.getString("ISSUCCESS")
                Log.e("Status:", isSuccess!!)
                val token = eachObjFromJSONArray.getString("TOKEN")
                // The new token replaces the stored one before the success flag is checked, so an
                // "N" reply still updates it.
                storePreference.putString("token", token)

                if (isSuccess == "Y") {
                    // Both branches read REASON into a different field, and WARNING always goes
                    // to warningValue.
                    successReason = eachObjFromJSONArray.getString(reasonKey)
                } else {
                    failureReason = eachObjFromJSONArray.getString(reasonKey)
                }
                warningValue = eachObjFromJSONArray.getString(warningKey)
            }

            // An empty string marks a parse that finished; the only value tested afterwards is
            // "IOException".
            logoutStatus = ""


        } catch (e: ProtocolException) {
            logoutStatus = "ClientProtocolException"
        } catch (e: IOException) {
            logoutStatus = "IOException"
        } catch (e: Exception) {
            // JSONException, ClassCastException and failures inside decoding or decryption arrive
            // here. The outcome then rests on isSuccess alone.
            logoutStatus = "Exception"
        }

        // Example: a reply with ISSUCCESS "N" gives logoutStatus "" and isSuccess "N", so the else
        // branch runs and the user is logged out. An IOException shows the dialog even if
        // isSuccess still holds "Y" from an earlier reply.
        if (logoutStatus == "IOException") {
            dialogHelper.showAlertDialog(
                this@MenuActivity,
                getString(R.string.errorHeader),
                getString(R.string.errorMessage),
                false
            )
        } else {
            // Both "Y" and "N" clear the session and return to login. Any other value, including
            // null when parsing failed before ISSUCCESS was read, shows the error dialog and leaves
            // the user on this screen.
            if (isSuccess == "Y") {
                navigateToLogin()
            } else if (isSuccess == "N") {
                navigateToLogin()
            } else {
                dialogHelper.showAlertDialog(
                    this@MenuActivity,
                    getString(R.string.errorHeader),
                    getString(R.string.errorMessage),
                    false
                )
            }


        }
    }

    private fun startLocationService() {
        // Writes geoFirstCall "1" and startStopState "start", then starts LocationService. Nothing
        // happens when it already runs in the foreground.
        if (!isLocationServiceRunning()) {

            storePreference.putString("geoFirstCall", "1")
            storePreference.putString("startStopState", "start")
            val intent = Intent(applicationContext, LocationService::class.java)
            intent.action = "startLocationService"
            // Before Android O neither the service start nor the toast happens, but the two
            // preferences above are still written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
                Toast.makeText(this, "Location service started", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Sends the stop action to LocationService through startForegroundService rather than
     * stopService, leaving the service to act on the action. It runs only for a foreground
     * instance, on Android O or later, and while startStopState reads "start".
     */
    private fun stopLocationService() {
        if (isLocationServiceRunning()) {
            // Written before the version and state checks, so geoFirstCall becomes "0" even when
            // no stop intent is sent. startStopState is not changed here.
            storePreference.putString("geoFirstCall", "0")
            val intent = Intent(applicationContext, LocationService::class.java)
            intent.action = "stopLocationService"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (storePreference.getString("startStopState").equals("start")) {
                    startForegroundService(intent)
                    Toast.makeText(this, "Location service stopped", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * A service counts as running only when LocationService is listed and in the foreground. A
     * background instance returns false.
     */
    private fun isLocationServiceRunning(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE asks for every entry the system will return. Since Android O this
        // deprecated call lists at most the caller's own services.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name, then also requires the foreground flag.
            if (LocationService::class.java.name == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Requests an account refresh for the first general-info record's cf_id and handles the reply
     * in a local callback class. It throws IndexOutOfBoundsException before any request when
     * UserSession holds no general info.
     */
    private fun syncAccount() {
        val generalInfos: List<UserGeneralInfo> = UserSession.getGeneralInfoList()

        // 20 is only the initial capacity; the list carries a single pair.
        val requestPair = ArrayList<Pair<String, String>>(20)
        requestPair.add(Pair("cf_id", generalInfos[0].cfId))
        // The endpoint path is appended to the configured base URL, so the base has to end with a
        // separator.
        val url = AppConfig.endpoints.baseUrl + "info_pull/sync_account"
        // A local class, so its callbacks can reach storePreference, dialogHelper and the
        // activity; its OnItemClickListener side has an empty body. Building EncryptedRequest with
        // it at the end is the only step syncAccount takes to send.
        class SyncAccount : EncryptedRequest.ServiceCallback, BeneficiaryListAdapter.OnItemClickListener {
            /**
             * toggleProcessingDialog gets false at start and true on completion, the same pairing used for
             * LOADING and SUCCESS in logout.
             */
            override fun onStart() {
                ReceiptDialogs.toggleProcessingDialog(this@MenuActivity, false)
            }

            /**
             * errMsg!! throws NullPointerException when an error arrives without a message.
             */
            override fun onError(errMsg: String?, type: String?) {
                dialogHelper.showInfoDialog(
                    this@MenuActivity,
                    getString(R.string.errorHeader),
                    errMsg!!,
                    "Done",
                    false
                )
            }

            override fun onComplete() {
                ReceiptDialogs.toggleProcessingDialog(this@MenuActivity, true)
            }

            /**
             * Parses the reply, stores ids and flags in PreferenceStore, and replaces the
             * session's general info. When accounts come back it also replaces the account list,
             * then shows a success dialog that opens DashboardActivity. Any exception along the
             * way shows the generic error dialog instead, and values already written stay written.
             */
            override fun onResponse(response: String?) {

                Log.e("response", "response length: ${response?.length}")
                try {
                    val jsonObj = JSONObject(response!!)
                    // The cast throws ClassCastException when displayMessage is not a JSON string.
                    // That drops to the catch before anything is stored.
                    val displayMessage = jsonObj.get("displayMessage") as String
                    val generalInfoObj = jsonObj.getJSONObject("generalInfo")
                    val skyId = generalInfoObj.getString("skyId")
                    storePreference.putString("sky_id", skyId)
                    val eblSkyId = generalInfoObj.get("eblSkyId") as String
                    val cfId = generalInfoObj.getString("cfId")
                    storePreference.putString("cfId", cfId)
                    // getString gives the text "null" for a JSON null, and an empty id is
                    // rewritten to that same text, so readers need to check for only one marker.
                    // Example: cfId "" is stored as "null". The local cfId passed to
                    // UserGeneralInfo below keeps the raw value, and the same holds for the next
                    // three ids.
                    if (storePreference.getString("cfId") == "null" || storePreference.getString(
                            "cfId"
                        ) == ""
                    ) {
                        storePreference.putString("cfId", "null")
                    }
                    val clientId = generalInfoObj.getString("clientId")
                    storePreference.putString("clientId", clientId)

                    if (storePreference.getString("clientId") == "null" || storePreference.getString(
                            "clientId"
                        ) == ""
                    ) {
                        storePreference.putString("clientId", "null")
                    }
                    val prepaidId = generalInfoObj.getString("prepaidId")
                    storePreference.putString("prepaidId", prepaidId)

                    if (storePreference.getString("prepaidId") == "null" || storePreference.getString(
                            "prepaidId"
                        ) == ""
                    ) {
                        storePreference.putString("prepaidId", "null")
                    }
                    val debitId = generalInfoObj.getString("debitId")
                    storePreference.putString("debitId", debitId)

                    if (storePreference.getString("debitId") == "null" || storePreference.getString(
                            "debitId"
                        ) == ""
                    ) {
                        storePreference.putString("debitId", "null")
                    }
                    // These casts throw ClassCastException when a field is not a JSON string, for
                    // example null. The catch below logs and shows an error dialog. Preferences
                    // already written above stay written.
                    val userName = generalInfoObj.get("userName") as String
                    val userEmail = generalInfoObj.get("userEmail") as String
                    val userMobNo1 = generalInfoObj.get("userMobNo1") as String
                    val userMobNo2 = generalInfoObj.get("userMobNo2") as String
                    val passwordChangeTms = generalInfoObj.get("passwordChangeTms") as String
                    val isReset = generalInfoObj.get("isReset") as String
                    val billingAddress = generalInfoObj.getString("billingAddress")
                    // getInt accepts a number or a numeric string and throws otherwise. 0 means
                    // false and any other integer means true, so 2 stores "true". The flag goes
                    // both to preferences and to MainActivity.
                    if (generalInfoObj.getInt("isIslamic") == 0) {
                        storePreference.putString("isIslamic", "false")
                        MainActivity.setIslamic(false)
                    } else {
                        storePreference.putString("isIslamic", "true")
                        MainActivity.setIslamic(true)
                    }
                    // Replaces the session's general info; the last constructor argument is passed
                    // as an empty string here.
                    UserSession.setGeneralInfo(
                        UserGeneralInfo(
                            skyId,
                            eblSkyId,
                            cfId,
                            clientId,
                            userName,
                            userEmail,
                            userMobNo1,
                            userMobNo2,
                            passwordChangeTms,
                            isReset,
                            billingAddress,
                            ""
                        )
                    )


                    // optJSONArray returns null instead of throwing when the key is missing or the
                    // value is not an array.
                    val jsonArray = jsonObj.optJSONArray(AppState.accountInfoKey)
                    val userAccountInfoList: ArrayList<UserAccountInfo> = ArrayList()
                    // With an empty array, setAccountInfoList is not called, so the session keeps
                    // the account list it had before the sync.
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val jsonAccountInfo = jsonArray.getJSONObject(i)
                            // getString throws on any missing field. One bad account aborts the
                            // rest of the reply handling, including the success dialog, and the
                            // accounts already collected in the local list are discarded.
                            val groupAccountNumber = jsonAccountInfo.getString(AppState.accNoKey)
                            val skyAccountType = jsonAccountInfo.getString(AppState.accTypeCodeKey)
                            val primeAccountType = jsonAccountInfo.getString("type")
                            val accountDescription = jsonAccountInfo.getString(AppState.accNameKey)
                            val branchCode = jsonAccountInfo.getString(AppState.branchCodeKey)
                            val branchName = jsonAccountInfo.getString(AppState.branchNameKey)
                            val currencySymbol = jsonAccountInfo.getString(AppState.accCurrencyKey)
                            val accId = jsonAccountInfo.getString("accId")
                            val credit = jsonAccountInfo.getString("credit")
                            val debit = jsonAccountInfo.getString("debit")
                            val accType = jsonAccountInfo.getString("accType")
                            val cardBrand = jsonAccountInfo.getString("cardBrand")
                            val accTypeName = jsonAccountInfo.getString("accTypeName")
                            val isIslamic = jsonAccountInfo.getInt("isIslamic")
                            // A reply without isVirtualCard counts as 0; a value that is present
                            // must parse as an integer.
                            val isVirtualCard =
                                if (jsonAccountInfo.has("isVirtualCard"))
                                    jsonAccountInfo.getInt("isVirtualCard")
                                else
                                    0
                            // skyId comes from generalInfo rather than from each account. The
                            // three optString fields become "" when absent. Arguments are
                            // positional, so a change to UserAccountInfo's constructor must be
                            // matched here.
                            userAccountInfoList.add(
                                UserAccountInfo(
                                    skyId,
                                    groupAccountNumber,
                                    skyAccountType,
                                    primeAccountType,
                                    accountDescription,
                                    currencySymbol,
                                    branchCode,
                                    branchName,
                                    accId,
                                    credit,
                                    debit,
                                    "",
                                    accType,
                                    cardBrand,
                                    accTypeName,
                                    null,
                                    isIslamic,
                                    isVirtualCard,
                                    jsonAccountInfo.optString("chequeRequisition"),
                                    jsonAccountInfo.optString("cardNo"),
                                    jsonAccountInfo.optString("investorAccountNo")
                                )
                            )
                        }

                        // The list is swapped in one call after every account has parsed, so a
                        // failure partway leaves the old list in place.
                        UserSession.setAccountInfoList(userAccountInfoList)

                    }

                    // DashboardActivity is the screen opened from this dialog; the true flag here
                    // differs from the false that the error dialogs pass.
                    dialogHelper.showDialogThenOpen(
                        this@MenuActivity,
                        "Success",
                        displayMessage,
                        "Done",
                        true,
                        DashboardActivity::class.java
                    )
                } catch (e: java.lang.Exception) {
                    Log.e("json_exception", " ${e.message}")
                    dialogHelper.showInfoDialog(
                        this@MenuActivity,
                        getString(R.string.errorHeader),
                        getString(R.string.errorMessage),
                        "Done",
                        false
                    )

                }


            }

            override fun onItemClick(beneficiaryAccountInfo: BeneficiaryAccountInfo, position: Int) {}
        }


        EncryptedRequest(this, url, requestPair, SyncAccount())
    }


    /**
     * Gives the list view a vertical layout and a new MenuAdapter over historyList. A language
     * switch calls this again, which replaces the adapter instead of notifying the old one.
     */
    private fun setupMenuList() {
        rv_menu_options.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_menu_options.adapter = MenuAdapter(historyList, this)
    }


    /**
     * Initialize menu
     */
    private fun setupMenuItems() {

        // Clearing first matters because this method runs again on a language switch; without it
        // every entry would be added twice.
        historyList.clear()
        // Labels pass through Localizer when the list is built, so they change language only when
        // this method runs again.
        ic_back_title.text = Localizer.localize("Menu", this)
        // The biometric label reflects whether a key is stored at build time. onResume does not
        // rebuild the list, so the label is not refreshed on return from
        // FingerPrintRegistrationActivity.
        historyList.add(
            History(
                R.drawable.ic_biometric, Localizer.localize(
                    if (FingerprintPreferences.helper.getBiometricKey(this) == null) "Enable Biometric"
                    else "Disable Biometric",
                    this
                ), "biometric"
            )
        )

        // Each History takes an icon, a label and the type string that onHistoryClick matches, so
        // a new entry needs a matching branch there.
        historyList.add(
            History(
                R.drawable.ic_change_pass,
                Localizer.localize("Change Password", this),
                "change_password"
            )
        )

        historyList.add(
            History(R.drawable.ic_sync, Localizer.localize("Sync Account", this), "sync")
        )

        historyList.add(
            History(
                R.drawable.ic_icon_beneficiary,
                Localizer.localize("Beneficiary Management", this),
                "beneficiary_management"
            )
        )

        historyList.add(
            History(
                R.drawable.ic_txn_history_v4,
                Localizer.localize("Transactions History", this),
                "transactions"
            )
        )

        historyList.add(
            History(
                R.drawable.ic_add_account,
                Localizer.localize("Add PBL Account", this),
                "add_account"
            )
        )

        historyList.add(
            History(
                R.drawable.ic_add_card,
                Localizer.localize("Add PBL Credit Card", this),
                "add_credit_card"
            )
        )

        historyList.add(
            History(
                R.drawable.ic_add_card,
                Localizer.localize("Add PBL Prepaid Card", this),
                "add_prepaid_card"
            )
        )

        historyList.add(
            History(
                R.drawable.ic_remitprime_icon,
                Localizer.localize("RemitPrime", this),
                "remit_prime"
            )
        )

        historyList.add(
            History(R.drawable.ic_qr_new, Localizer.localize("My QR", this), "my_qr")
        )

        historyList.add(
            History(
                R.drawable.ic_geo_fence,
                Localizer.localize("Geo-fence Setting", this),
                "geoFenceSetting"
            )
        )

        historyList.add(
            History(R.drawable.ic_prime_serve, Localizer.localize("PrimeServe", this), "primeServe")
        )

        historyList.add(
            History(R.drawable.ic_language, Localizer.localize("Language", this), "lang")
        )

        historyList.add(
            History(R.drawable.ic__6218, Localizer.localize("Helpline", this), "helpline")
        )

        historyList.add(
            History(
                R.drawable.ic_complaints,
                Localizer.localize("Complaints", this),
                "complaints"
            )
        )

        // Everything from here on runs on each call, including the language-switch rebuild, so the
        // preference store and crypto helpers are recreated each time.
        storePreference = PreferenceStore(this)

        keyExchange = DiffieHellmanKeyExchange()
        cryptoHelper = BlowfishCipher()

        val viewModelFactory = OtpViewModelFactory(
            this,
            ApiServiceProvider().create(this, ApiService::class.java),
            null
        )
        // On later calls ViewModelProvider returns the LoginDataRepository already held for this
        // activity, so rerunning this does not create a second view model.
        menuViewModelClass = ViewModelProvider(this, viewModelFactory)[LoginDataRepository::class.java]

        // Runs last so the adapter receives the fully built list.
        setupMenuList()
    }

    /**
     * Bind click listeners
     */
    private fun bindClickListeners() {
        // Both back controls route through onBackPressed and share its dashboard-or-collapse rule.
        ic_back_title.setOnClickListener {
            onBackPressed()
        }
        header_sub_menu.img_back.setOnClickListener {
            onBackPressed()
        }
        // Logout starts only from this button. It needs storePreference and menuViewModelClass
        // from setupMenuItems, which onCreate calls before binding.
        btn_log_out_menu.setOnClickListener {
            logout()
        }
    }

    /**
     * Builds two encrypted payloads and posts them through the view model. The outer one carries
     * the eblSkyId and device identifier under the fixed client key; the inner one carries session
     * data under a Diffie-Hellman key. That inner key is kept in encryption_key for
     * handleLogoutResponse. Throws IndexOutOfBoundsException when the session holds no general
     * info.
     */
    private fun logout() {


        val requestPairs = ArrayList<LabelValuePair>()
        val outPairs = ArrayList<LabelValuePair>()

        outPairs.add(
            LabelValuePair(
                "ebl_sky_id_out",
                UserSession.getGeneralInfoList()[0].eblSkyId
            )
        )

        outPairs.add(
            LabelValuePair(
                "imei_no_out",
                storePreference.getString("identifier")
            )
        )


        requestPairs.add(
            LabelValuePair(
                "ebl_sky_id",
                UserSession.getGeneralInfoList()[0].eblSkyId
            )
        )
        requestPairs.add(LabelValuePair("sky_id", UserSession.getGeneralInfoList()[0].skyId))
        requestPairs.add(LabelValuePair("token", storePreference.getString("token")))
        requestPairs.add(LabelValuePair("imei_no", storePreference.getString("identifier")))



        // The logged request is the plain text of the inner pairs joined with " || ".
        AppHelper.common.logRequest(storePreference.getString("sky_id"), "login/logout", "request", cryptoHelper.joinPairs(requestPairs, " || "))

        val outgoingPairs = HashMap<String, String>()
        //Encrypt data using login request specific iv and key
        val outIv: IvParameterSpec = cryptoHelper.generateIv()
        val outKey = AppConfig.endpoints.clientKey
        val outData = cryptoHelper.encryptPairs(outPairs, outKey, outIv)
        // ivBase64 is read straight after each generateIv and before the next one, so each encoded
        // IV sent goes with its own payload. Moving these reads would pair a payload with the
        // other IV.
        val encodedOutIv = cryptoHelper.ivBase64

        //attach encrypted data to outgoing post
        outgoingPairs["post_data_out"] = outData
        outgoingPairs["iv_out"] = encodedOutIv

        //Encrypt data using dynamic iv and key
        val inIv: IvParameterSpec = cryptoHelper.generateIv()
        val aText = storePreference.getString("dh_a_value")
        val bText = storePreference.getString("dh_b_value")
        val serverPubKey = AppConfig.endpoints.publicKey
        // The !! throw NullPointerException when either stored value is missing. The result goes
        // into the field, not a local, because the response handler decrypts with the same key.
        encryption_key = keyExchange.computeSharedKey(serverPubKey, bText!!, aText!!)
        val encodedInIv = cryptoHelper.ivBase64
        val encryptedRequestData = cryptoHelper.encryptPairs(requestPairs, encryption_key, inIv)

        //attach encrypted data to outgoing post
        outgoingPairs["post_data_in"] = encryptedRequestData
        outgoingPairs["iv_in"] = encodedInIv

        // The check comes after both payloads are built and logged, so those steps run even
        // offline; only the post is skipped.
        if (!NetworkHelper(this).isNetworkAvailable()) {
            showInternetError()
            return
        }
        // Observed with this activity as owner, so callbacks stop once it is destroyed. A status
        // outside the three branches does nothing.
        menuViewModelClass.postLogOut(this, outgoingPairs).observe(this, Observer {
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    // The dialog is hidden before parsing. With null data nothing further happens
                    // and the user stays on this screen.
                    ReceiptDialogs.toggleProcessingDialog(this, true)
                    val response = it.data
                    response?.let { it1 -> handleLogoutResponse(it1, "logout") }

                }

                ResourceStatus.LOADING -> {
                    ReceiptDialogs.toggleProcessingDialog(this, false)
                }

                ResourceStatus.ERROR -> {

                    // it.message!! throws when an ERROR status carries no message, both here and
                    // in the dialog below.
                    AppHelper.common.logRequest(
                        storePreference.getString("sky_id"),
                        "login/logout",
                        "ERROR",
                        it.message!!
                    )
                    ReceiptDialogs.toggleProcessingDialog(this, true)
                    dialogHelper.showInfoDialog(
                        this@MenuActivity,
                        "Attention!",
                        it.message!!,
                        "Done",
                        false
                    )
                }
            }
        })
    }

    /**
     * Handles Menu clicks
     * @param history the tapped menu item; its type selects the action
     */
    override fun onHistoryClick(history: History) {
        // A type with no matching branch falls through with no action.
        when (history.type) {
            "about_pbl" -> {
                return
            }
            "biometric" -> {
                if (!FingerprintSupport.isHardwareDetected(this)) {
                    Toast.makeText(
                        this,
                        Localizer.localize("Fingerprint is not supported", this),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                var status: Int
                val intent = Intent(this, FingerPrintRegistrationActivity::class.java)
                // Sends 1 when no biometric key is stored and 0 when one is, under
                // biometric_register_remove_extra. Example: with no key yet, the registration
                // screen receives 1.
                if (FingerprintPreferences.helper.getBiometricKey(this) == null) {
                    status = 1
                } else {
                    status = 0
                }
                intent.putExtra("biometric_register_remove_extra", status)
                startActivity(intent)
                return
            }
            "remit_prime" -> {
                val intent = Intent(this, GeneralCamViewActivity::class.java)
                val url = "https://www.remittance.example/"
                intent.putExtra("url_extra", url)
                intent.putExtra("heading_extra", "Remit Prime")

                startActivity(intent)
                return
            }
            "complaints" -> {
                val intent = Intent(this, GeneralCamViewActivity::class.java)
                val url = "https://www.bank-portal.example/complaintform"
                intent.putExtra("url_extra", url)
                intent.putExtra("heading_extra", "Complaints")
                startActivity(intent)
                return
            }

            "helpline" -> {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission; the user still presses call.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + "5550100")
                startActivity(intent)
                return
            }
            "my_qr" -> {
                val intent = Intent(this, MyQRActivity::class.java)
                startActivity(intent)
                return
            }
            "website" -> {
                return
            }
            "transactions" -> {
                val intent = Intent(this, NotificationListActivity::class.java)
                intent.putExtra("notificationFrom", "menu")
                startActivity(intent)
                return
            }
            "beneficiary_management" -> {
                AppState.homeMenuId = R.id.beneficiary_menu
                storePreference.putString("comeFrom", "menuActivity")
                // homeMenuId and comeFrom are set before the screen starts. The intent takes its
                // context from the root view of this layout.
                val intent: Intent = Intent(rootView.context, BeneficiaryHomeActivity::class.java)
                startActivity(intent)
                return
            }
            "sync" -> {

                syncAccount()
                return
            }
            "change_password" -> {
                val intent = Intent(this, ChangePassWordActivity::class.java)
                startActivity(intent)
                return
            }
            "lang" -> {

                // Toggles only between "bn" and "en"; any other code leaves the language
                // unchanged. The choice is saved and the menu rebuilt so the labels switch at
                // once.
                if (Localizer.getLanguageCode() == "bn") {
                    storePreference.putString("selectedLanguage", "en")
                    Localizer.setLanguageCode("en")
                    setupMenuItems()

                } else if (Localizer.getLanguageCode() == "en") {
                    storePreference.putString("selectedLanguage", "bn")
                    Localizer.setLanguageCode("bn")
                    setupMenuItems()

                }
                return
            }
            "geoFenceSetting" -> {
                val intent = Intent(this, GeoFenceSettingActivity::class.java)
                startActivity(intent)
                return
            }
            "primeServe" -> {

                // The URL carries the user's eblSkyId and BlowfishCipher.loginId as query values;
                // neither is URL-encoded here.
                val primeServeUrl = AppConfig.endpoints.getBaseUrl() + "access-CI?" +
                        "myPrimeId=${UserSession.getGeneralInfoList()[0].eblSkyId}&" +
                        "sessionId=${BlowfishCipher.loginId}"

                // the session id is left out of the log
                Log.e("webView load: ", primeServeUrl.substringBefore("&sessionId="))

                val intent = Intent(this, CustomWebViewActivity::class.java).apply {
                    putExtra("url", primeServeUrl)
                }

                startActivity(intent)
                return
            }
            "geoServiceOn" -> {
                // Resets the stored previous coordinates to "0.0" before the service starts.
                storePreference.putString("preLat", "0.0")
                storePreference.putString("preLong", "0.0")
                this.startLocationService()
                return
            }
            "geoServiceOff" -> {
                this.stopLocationService()
                return
            }
            /**
             * Add Account/Card Intent
             */
            "add_account" -> {
                val intent = Intent(this, AddAccountCardHomeActivity::class.java)
                intent.putExtra("cardOrAccountAdd", "Add Account")
                intent.putExtra("accCardType", "account_number")
                startActivity(intent)
                return
            }
            "add_credit_card" -> {
                val intent = Intent(this, AddAccountCardHomeActivity::class.java)
                intent.putExtra("cardOrAccountAdd", "Add Credit Card")
                intent.putExtra("accCardType", "credit_card")
                startActivity(intent)
                return
            }
            "add_prepaid_card" -> {
                val intent = Intent(this, AddAccountCardHomeActivity::class.java)
                intent.putExtra("cardOrAccountAdd", "Add Prepaid Card")
                intent.putExtra("accCardType", "prepaid_card")
                startActivity(intent)
                return
            }

        }
    }

    /**
     * Does not call super, so back never finishes this activity directly. From the main layout it
     * opens the dashboard; from the sub layout it switches back to the main one. Example: with
     * menu_sub_layout shown, one press reveals menu_main_layout and hides the sub layout.
     */
    override fun onBackPressed() {
        if (menu_main_layout.visibility == View.VISIBLE) {
            AppHelper.common.openDashboard(this)
        } else {
            menu_main_layout.visibility = View.VISIBLE
            menu_sub_layout.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        // hide keyboard
        val layMain: View = findViewById(R.id.rootView)
        // Touches on the root view hide the soft keyboard.
        NetworkHelper.helper.attachTouchHideKeyboard(layMain)
        loader = HttpPoster()
        pendingIntent = Intent()
        // Creates storePreference and the view model that the logout button and menu actions rely
        // on, so it precedes bindClickListeners.
        setupMenuItems()
        bindClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // The session check runs on every resume and on every user interaction.
        dialogHelper.checkSession(this)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        dialogHelper.checkSession(this)
    }
}
