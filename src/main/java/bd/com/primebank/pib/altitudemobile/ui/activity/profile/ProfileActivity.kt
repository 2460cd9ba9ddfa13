/*
 * Shows the signed-in user's profile screen: a menu of actions, user details read from UserSession
 * and PreferenceStore, the account list, and a profile picture taken with the camera or picked
 * from the gallery. onCreate restores any pending capture URI, inflates the layout, then runs
 * populateProfile, setupClickListeners, setupAccountList and restoreProfileImage in that order;
 * the last one needs storePreference, which populateProfile assigns. A picture request goes from
 * showImageChooser to openCamera or openGallery, through runtime permission requests answered in
 * onRequestPermissionsResult, to onActivityResult, which JPEG-compresses the bitmap and stores it
 * as Base64 under "Image_URI". Menu taps reach onHistoryClick, where "sync" posts an encrypted
 * request whose response replaces session data and opens the dashboard.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.profile

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bd.com.primebank.pib.altitudemobile.R
import app.account.AppHelper
import app.account.DialogHelper
import app.common.AppConfig
import app.core.AccountTypes as AppState
import app.core.ImageScanner
import app.core.MediaPathResolver
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.UserSession
import app.crypto.BlowfishCipher
import app.crypto.DiffieHellmanKeyExchange
import app.http.EncryptedRequest
import app.listener.AccountClickListener
import app.net.ApiService
import app.net.ApiServiceProvider
import adapter.AccountListAdapter
import app.ui.adapter.BeneficiaryListAdapter
import app.ui.adapter.MenuAdapter
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo
import bd.com.primebank.pib.altitudemobile.model.History
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo
import bd.com.primebank.pib.altitudemobile.ui.activity.BeneficiaryHomeActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.ChangePassWordActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint.FingerPrintRegistrationActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint.FingerprintPreferences
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint.FingerprintSupport
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.activity_profile.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.util.ArrayList
import org.json.JSONObject

/**
 * Implements MenuAdapter.HistoryClickListener so each menu row built in populateProfile reports
 * its tap to onHistoryClick. It also implements AccountClickListener, whose onAccountClick has an
 * empty body here.
 */
class ProfileActivity : BaseCompactActivity(), MenuAdapter.HistoryClickListener, AccountClickListener {
    /**
     * Assigned at the end of populateProfile through OtpViewModelFactory, so it exists only after
     * onCreate has run that step.
     */
    private lateinit var profileViewModel: LoginDataRepository
    /**
     * Assigned in populateProfile. restoreProfileImage, onActivityResult and the sync callback all
     * read or write it, so populateProfile must run before any of them or the lateinit access
     * throws.
     */
    private lateinit var storePreference: PreferenceStore
    /**
     * Holds the sheet built by the most recent showImageChooser call. The option handlers dismiss
     * it with !!, which is sound only because those handlers belong to a view inside that same
     * sheet.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Set true by openGallery and read by onStorageAllowed and the storage permission reply to
     * decide whether to resume the gallery flow or the camera flow. It goes back to false only
     * after a granted storage request reopens the gallery.
     */
    private var galleryRequested: Boolean = false
    /**
     * Output location for the camera capture, and also replaced when the gallery flow starts.
     * onSaveInstanceState stores it and onCreate reads it back, so a capture result that arrives
     * after the activity was recreated can still find the file.
     */
    private var imageUri: Uri? = null
    /**
     * The request code that onRequestPermissionsResult checks first for a phone permission reply.
     * It holds 0.
     */
    private var phonePermissionCode: Int = 0
    /**
     * Menu rows in display order. populateProfile appends to it without clearing, and onCreate is
     * its only caller.
     */
    private var historyList = ArrayList<History>()
    private var keyExchange = DiffieHellmanKeyExchange()
    private var blowfishCipher = BlowfishCipher()
    /**
     * Shared helper for session checks and the sync dialogs. openGallery and openCamera create
     * their own local DialogHelper instead of using this one.
     */
    val dialogHelper = DialogHelper()
    private var warningKey = "WARNING"
    private var reasonKey = "REASON"
    /**
     * Permission request codes and activity request codes. The two activity codes must differ
     * because onActivityResult chooses its branch by comparing requestCode against them.
     */
    private val STORAGE_PERMISSION_CODE = 99
    private val MEDIA_PERMISSION_CODE = 98
    private val REQUEST_CAMERA_PERMISSION_CODE = 101
    private val CAMERA_REQUEST_CODE = 100
    private val GALLARY_REQUEST_CODE = 102

    /**
     * Fills the menu and the text fields, then builds the ViewModel. The lint suppression covers
     * the concatenated strings passed to setText.
     */
    @SuppressLint("SetTextI18n")
    private fun populateProfile() {
        ic_back_title.text = Localizer.localize("Profile", this)

        // The label depends on whether a biometric key is stored: a null key gives "Enable
        // Biometric", any key gives "Disable Biometric". Both rows carry the type "biometric", and
        // onHistoryClick checks the key again at tap time.
        var biometric: History
        if (FingerprintPreferences.getBiometricKey(this) == null) {
            biometric = History(R.drawable.ic_biometric, Localizer.localize("Enable Biometric", this), "biometric")
        } else {
            biometric = History(R.drawable.ic_biometric, Localizer.localize("Disable Biometric", this), "biometric")
        }

        // Adds five rows. The third argument of each History is the type string that
        // onHistoryClick switches on. Only the biometric label goes through Localizer; the other
        // four labels are shown as written.
        with(historyList)
        {
            add(
                biometric
            )
            add(
                History(
                    R.drawable.ic_change_pass,
                    "Change Password",
                    "change_password"
                )
            )

            add(
                History(
                    R.drawable.ic_sync,
                    "Sync Account",
                    "sync"
                )
            )

            add(
                History(
                    R.drawable.ic_icon_beneficiary,
                    "Beneficiary Management",
                    "beneficiary_management"
                )
            )
            // The "helpline" type makes onHistoryClick open the dialer with a number already
            // filled in.
            add(
                History(
                    R.drawable.ic__6218,
                    "Call 16218 for 24/7 assistance",
                    "helpline"
                )
            )

        }
        // The RecyclerView is looked up again for each assignment. The adapter receives this
        // activity as its click listener.
        findViewById<RecyclerView>(R.id.rv_menu_options).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_menu_options).adapter = MenuAdapter(historyList, this)
        // Assigned before any other step reads a preference. The rest of the activity relies on
        // this assignment having happened.
        storePreference = PreferenceStore(this)
        var lstdt: String? = storePreference.getString("date")

        // A stored "date" in year-month-day form is rewritten as a full month name, a two-digit
        // day and a four-digit year.
        val inputFormat = "yyyy-MM-dd"
        val outputFormat = "MMMM dd, yyyy"
        // When the key is missing, lastLoginDate is null and the string template below prints the
        // word "null" in its place.
        val lastLoginDate = if (lstdt != null) AppHelper.convertDate(lstdt, inputFormat, outputFormat) else null


        var lsttime = storePreference.getString("time")
        // The 24-hour time becomes a 12-hour time with a marker. For example, "14:05:30" read with
        // HH:mm:ss and written with "hh:mm aa" gives "02:05 PM".
        val timeFormatCode = "HH:mm:ss"
        val formattedAmPmFormat = "hh:mm aa"

        val lastLoginTime =
            if (lsttime != null) AppHelper.convertTime(lsttime, timeFormatCode, formattedAmPmFormat) else null


        val lastLoginPrefix = Localizer.localize("Last login on", this)
        // Produces "Last login on <date> at <time>", with the prefix localized.
        profile_lastLoginID.text = "$lastLoginPrefix $lastLoginDate at $lastLoginTime"

        val customerIdPrefix = Localizer.localize("User ID", this)
        // Each get(0) needs UserSession.generalInfoList to hold at least one entry; an empty list
        // throws here and onCreate fails.
        val eblSkyId = UserSession.generalInfoList.get(0).eblSkyId

        profile_customerID.text = "$customerIdPrefix: ${eblSkyId}"

        val phoneIdPrefix = Localizer.localize("Mobile No", this)
        val mobileNo = UserSession.generalInfoList.get(0).userMobileNo

        profile_phone_number.text = "$phoneIdPrefix: ${mobileNo}"


        val emailIdPrefix = Localizer.localize("Email", this)
        val userEmail = UserSession.generalInfoList.get(0).userEmail

        profile_email.text = "$emailIdPrefix: ${userEmail}"



        val userName = UserSession.generalInfoList.get(0).userName

        // An empty name clears the field. A name longer than 24 characters is also shown at 18sp
        // so it fits; for example, a 30-character name gets the smaller text, while a 24-character
        // name keeps the layout's size.
        if (userName.length > 0) {
            if(userName.length > 24){
                userNameProfile.textSize = 18f
            }
            userNameProfile.text = userName
        } else {
            userNameProfile.text = ""
        }
        keyExchange = DiffieHellmanKeyExchange()
        blowfishCipher = BlowfishCipher()
        // Builds an ApiService from ApiServiceProvider and wraps it in OtpViewModelFactory with
        // null as the third argument.
        val service = ApiServiceProvider()
            .createService(this, ApiService::class.java)
        val factory = OtpViewModelFactory(
            this,
            service,
            null
        )
        // ViewModelProvider scopes the instance to this activity, so a configuration change
        // returns the same LoginDataRepository instead of a new one.
        profileViewModel = ViewModelProvider(this, factory).get(LoginDataRepository::class.java)
    }

    /**
     * Wires the back title and the profile image. A tap on the image opens the camera/gallery
     * chooser.
     */
    private fun setupClickListeners() {
        ic_back_title.setOnClickListener { onBackClicked(it) }
        profile_image.setOnClickListener(this::onProfileImageClicked)
    }

    /**
     * Routes through the onBackPressed override, so tapping the title behaves exactly like the
     * back key, including closing the app from the main menu.
     */
    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onProfileImageClicked(view: View) {
        showImageChooser()
    }


    /**
     * Returns true when CAMERA is granted or the API level is below 23. Otherwise it starts a
     * request with REQUEST_CAMERA_PERMISSION_CODE and returns false. The caller must stop at that
     * point; onRequestPermissionsResult calls openCamera again once the user answers.
     */
    private fun checkCameraPermission(): Boolean {
        var isGranted = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
            ) {
                Log.d("result", "Permission is granted")
            } else {
                Log.d("result", "Permission is revoked")
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.CAMERA),
                    REQUEST_CAMERA_PERMISSION_CODE
                )
                isGranted = false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("result", "Permission is granted")
        }
        return isGranted
    }

    /**
     * Checks the image permission that matches the API level: WRITE_EXTERNAL_STORAGE on 23 to 32,
     * READ_MEDIA_IMAGES on 33 and above. Below 23 it returns true. A missing permission starts a
     * request, STORAGE_PERMISSION_CODE or MEDIA_PERMISSION_CODE, and the method returns false
     * while the request is pending.
     */
    private fun checkStoragePermission(): Boolean {
        var isGranted = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                Log.d("result", "Permission is granted")
                isGranted = true
            } else {
                Log.d("result", "Permission is revoked")
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    STORAGE_PERMISSION_CODE
                )
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            // On API 33 and above, the granted case returns right away instead of setting
            // isGranted.
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
                == PackageManager.PERMISSION_GRANTED) {
                return true
            } else {

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                    MEDIA_PERMISSION_CODE
                )
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("result", "Permission is granted")
            isGranted = true
        }
        return isGranted
    }


    /**
     * Has the DialogInterface.OnClickListener shape so it can be passed as a method reference to
     * the explanation dialog's Deny button. It shows two long toasts in sequence.
     */
    private fun onStorageDenied(di: DialogInterface, which: Int) {
        Toast.makeText(
            applicationContext,
            "Storage permission was not granted.",
            Toast.LENGTH_LONG
        ).show()
        Toast.makeText(
            applicationContext,
            "To enable Storage Permission,please go to Settings->Device->Apps->PBL->Permissions.Then Enable Storage permissions.",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Calls openCamera again, which repeats the permission checks and asks the system once more if
     * needed.
     */
    private fun onCameraPermissionAllowed(di: DialogInterface, which: Int) {
        openCamera()
    }

    private fun onCameraDenied(di: DialogInterface, which: Int) {
        Toast.makeText(
            applicationContext,
            "Camera permission was not granted.",
            Toast.LENGTH_LONG
        ).show()
        Toast.makeText(
            applicationContext,
            "To enable Camera Permission,please go to Settings->Device->Apps->PBL->Permissions.Then Enable Camera permissions.",
            Toast.LENGTH_LONG
        ).show()
    }


    /**
     * Resumes whichever flow was interrupted by the storage request. The galleryRequested flag
     * decides between the gallery and the camera.
     */
    private fun onStorageAllowed(di: DialogInterface, which: Int) {
        if (galleryRequested)
            openGallery()
        else
            openCamera()
    }


    /**
     * Sets galleryRequested first so that a storage permission reply resumes the gallery. If the
     * image permission is denied, the method offers to open this app's system settings page and
     * returns. Otherwise it builds a chooser and starts it with GALLARY_REQUEST_CODE.
     */
    private fun openGallery() {
        galleryRequested = true
        var intent: Intent? = null
        // The two branches differ only in which permission they check: WRITE_EXTERNAL_STORAGE on
        // API 23 to 32, and READ_MEDIA_IMAGES otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            {
                val dialogHelper = DialogHelper()
                // Answering "Yes" opens ACTION_APPLICATION_DETAILS_SETTINGS for this package,
                // where the user can grant the permission by hand. Nothing here re-checks when the
                // user comes back.
                dialogHelper.showConfirmDialog(
                    this, "Attention!",
                    "Please enable the required access from your settings to set up your profile picture. Would you like to allow this access?",
                    "Yes",
                    "No",
                    false) { show ->
                    if (show) {
                        val intent = Intent()
                        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", this.packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                }
                return
            } else {
                // checkSelfPermission only returns GRANTED or DENIED, so reaching this branch
                // means the permission is granted and this call returns true.
                if (!checkStoragePermission()) {
                    return

                }
                // imageUri is replaced here, but the gallery result is read from the returned
                // Intent's data, not from imageUri.
                imageUri = MediaPathResolver.INSTANCE.getOutputMediaFileUri(1)
                // The chooser offers ACTION_GET_CONTENT for any image type and adds an ACTION_PICK
                // on the external image store as an extra initial option, so both document pickers
                // and gallery apps appear.
                val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
                photoPickerIntent.type = "image/*"
                val extraIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent = Intent.createChooser(photoPickerIntent, "Select Image")
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(extraIntent))

            }
        } else {
            // Covers API 33 and above, where READ_MEDIA_IMAGES replaces the storage permission.
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED) {
                val dialogHelper = DialogHelper()
                dialogHelper.showConfirmDialog(
                    this, "Attention!",
                    "Please enable the required access from your settings to set up your profile picture. Would you like to allow this access?",
                    "Yes",
                    "No",
                    false) { show ->
                    if (show) {
                        val intent = Intent()
                        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", this.packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                }
                return
            } else {
                if (!checkStoragePermission()) {
                    return

                }
                imageUri = MediaPathResolver.INSTANCE.getOutputMediaFileUri(1)
                val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
                photoPickerIntent.type = "image/*"
                val extraIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent = Intent.createChooser(photoPickerIntent, "Select Image")
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(extraIntent))

            }
        }


        // Every path that leaves intent null has already returned, so this call always receives
        // the chooser.
        startActivityForResult(intent, GALLARY_REQUEST_CODE)

    }

    /**
     * Sends the first general-info record's cf_id to the base URL plus "info_pull/sync_account"
     * through EncryptedRequest. The anonymous callback parses the reply, rewrites preferences and
     * UserSession, then shows a success dialog that opens DashboardActivity. The list's initial
     * capacity of 20 does not limit its size.
     */
    private fun syncAccount() {
        var cfId = UserSession.generalInfoList.get(0).cfId
        var params = ArrayList<Pair<String, String>>(20)
        params.add(Pair("cf_id", cfId))
        val url = AppConfig.ApiBaseUrl.baseUrl+ "info_pull/sync_account"
        EncryptedRequest(
            this,
            url,
            params,
            object : EncryptedRequest.ServiceCallback ,
                BeneficiaryListAdapter.OnItemClickListener {
                // The !! throws if the error message arrives null.
                override fun onError(s: String?, s1: String?) {
                    dialogHelper.showInfoDialog(
                            this@ProfileActivity,
                            getString(R.string.errorHeader),
                            s!!,
                            "Done",
                            false
                        )
                }

                // onStart passes false and onComplete passes true to
                // ReceiptDialogs.toggleProcessingDialog, bracketing the request.
                override fun onComplete() {
                    ReceiptDialogs.toggleProcessingDialog(this@ProfileActivity, true)
                }

                override fun onResponse(s: String?) {
                    Log.e("response", "sync_account response received")

                    try {

                        // A null body throws at !!, and malformed JSON throws JSONException. Both
                        // land in the catch at the end, which logs the error and shows the generic
                        // error dialog.
                        val jsonObject = JSONObject(s!!)

                        // Each "as String" cast throws if the field is missing or is not a string.
                        // The catch below logs it and shows an error dialog.
                        var displaymessage = jsonObject.get("displayMessage") as String

                        // getJSONObject throws when "generalInfo" is absent, which sends the whole
                        // response to the error dialog.
                        val jsonObject2 = jsonObject.getJSONObject("generalInfo")

                        var skyId = jsonObject2.getString("skyId")
                        // Preferences are written as each field is read. If a later field fails,
                        // the earlier keys stay updated while UserSession keeps its previous
                        // values.
                        storePreference.putString("sky_id", skyId)
                        val eblSkyId = jsonObject2.get("eblSkyId") as String
                        var cfId = jsonObject2.getString("cfId")

                        // A JSON null read through getString comes back as the text "null". An
                        // empty string is rewritten to that same text, so both cases are stored as
                        // "null". For example, cfId "" ends up as "null". The same normalization
                        // follows for clientId, prepaidId and debitId.
                        storePreference.putString("cfId", cfId)
                        if(storePreference.getString("cfId") == "null" || storePreference.getString("cfId") == ""){
                            storePreference.putString("cfId", "null")
                        }
                        var clientId = jsonObject2.getString("clientId")
                        storePreference.putString("clientId", clientId)
                        if(storePreference.getString("clientId") == "null" || storePreference.getString("clientId") == ""){
                            storePreference.putString("clientId", "null")
                        }

                        var prepaidId = jsonObject2.getString("prepaidId")
                        storePreference.putString("prepaidId", prepaidId)
                        if(storePreference.getString("prepaidId") == "null" || storePreference.getString("prepaidId") == ""){
                            storePreference.putString("prepaidId", "null")
                        }

                        var debitId = jsonObject2.getString("debitId")
                        storePreference.putString("debitId", debitId)
                        if(storePreference.getString("debitId") == "null" || storePreference.getString("debitId") == ""){
                            storePreference.putString("debitId", "null")
                        }

                        // These fields use an "as String" cast, so a number or null in any of them
                        // throws ClassCastException, which the catch handles like any other parse
                        // failure.
                        val userName = jsonObject2.get("userName") as String
                        val userEmail = jsonObject2.get("userEmail") as String
                        val userMobileNo1 = jsonObject2.get("userMobNo1") as String
                        val userMobileNo2 = jsonObject2.get("userMobNo2") as String

                        val passwordChangeMinutes = jsonObject2.get("passwordChangeTms") as String
                        val isReset = jsonObject2.get("isReset") as String
                        val billingAddress =
                                jsonObject2.getString("billingAddress")
                        val currentLocation = ""

                        // Replaces the session's general info. This screen's text fields are not
                        // refreshed, because success always moves on to the dashboard.
                        UserSession.setGeneralInfo(
                                UserGeneralInfo(
                                        skyId,
                                        eblSkyId,
                                        cfId,
                                        clientId,
                                        userName,
                                        userEmail,
                                        userMobileNo1,
                                        userMobileNo2,
                                        passwordChangeMinutes,
                                        isReset,
                                        billingAddress,
                                        currentLocation
                                )
                        )

                        // optJSONArray returns null when the key is absent; the length() call that
                        // follows then throws and the response ends in the error dialog.
                        val jsonArray = jsonObject.optJSONArray(AppState.accountInfoKey)
                        val accounts = ArrayList<UserAccountInfo>()

                        // An empty array skips setAccountInfoList entirely, so the session keeps
                        // its previous account list instead of being cleared.
                        if (jsonArray.length() > 0) {
                            val lengthJsonArr = jsonArray.length()
                            for (i in 0 until lengthJsonArr) {
                                val jsonInside = jsonArray.getJSONObject(i)

                                val accountNo = jsonInside.getString(AppState.accNoKey)
                                val accountTypeCode = jsonInside.getString(AppState.accTypeCodeKey)
                                val accountType = jsonInside.getString("type")
                                val accName = jsonInside.getString(AppState.accNameKey)
                                val branchCode = jsonInside.getString(AppState.branchCodeKey)
                                val branchName = jsonInside.getString(AppState.branchNameKey)
                                val currency = jsonInside.getString(AppState.accCurrencyKey)
                                val accountId = jsonInside.getString("accId")
                                val credit = jsonInside.getString("credit")
                                val debit = jsonInside.getString("debit")
                                val spRate = ""
                                val accType = jsonInside.getString("accType")
                                val cardBrand = jsonInside.getString("cardBrand")
                                val accTypeName = jsonInside.getString("accTypeName")
                                // isIslamic must be present as an int. isVirtualCard is optional
                                // and defaults to 0 when the key is absent.
                                val isIslamic = jsonInside.getInt("isIslamic")
                                val isVirtualCard = if(jsonInside.has("isVirtualCard")) jsonInside.getInt("isVirtualCard")
                                else 0

                                // Arguments are positional and must follow UserAccountInfo's
                                // constructor order. The optString fields become "" when absent
                                // instead of throwing.
                                val data = UserAccountInfo(
                                        skyId,
                                        accountNo,
                                        accountTypeCode,
                                        accountType,
                                        accName,
                                        currency,
                                        branchCode,
                                        branchName,
                                        accountId,
                                        credit,
                                        debit,
                                        spRate,
                                        accType,
                                        cardBrand,
                                        accTypeName,
                                        null,
                                            isIslamic,
                                        isVirtualCard,
                                        jsonInside.optString("chequeRequisition"),
                                        jsonInside.optString("cardNo"),
                                        jsonInside.optString("investorAccountNo")

                                )
                                accounts.add(data)


                            }
                            UserSession.setAccountInfoList(accounts)

                        }
                        // The success message shown is the server's displayMessage. Closing the
                        // dialog opens DashboardActivity.
                        dialogHelper.showDialogThenOpen(
                            this@ProfileActivity,
                            "Success",
                            displaymessage,
                            "Done",
                            true,
                            DashboardActivity::class.java
                        )


                    } catch (e: Exception) {
                        Log.e("json_exception", " " + e.message)
                        dialogHelper.showInfoDialog(
                            this@ProfileActivity,
                            getString(R.string.errorHeader),
                            "Could not sync account. Please try again.",
                            "Done",
                            false
                        )
                    }

                }

                override fun onStart() {
                    ReceiptDialogs.toggleProcessingDialog(this@ProfileActivity, false)
                }

                // Required because the callback object also implements
                // BeneficiaryListAdapter.OnItemClickListener; the body does nothing.
                override fun onItemClick(beneficiaryAccountInfo: BeneficiaryAccountInfo, position: Int) {



                }

            }
        )
    }

    /**
     * The adapter receives the session's account list as it is when onCreate runs. A later sync
     * does not rebuild it here.
     */
    private fun setupAccountList(){
        findViewById<RecyclerView>(R.id.accountInfoListRecycler).adapter = AccountListAdapter(this, UserSession.accountInfoList)
        findViewById<RecyclerView>(R.id.accountInfoListRecycler).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Capturing needs both the image permission for the API level and CAMERA. If either is denied,
     * the method prepares a listener that opens this app's settings and falls through to the
     * shared confirm dialog at the end. Otherwise it requests an output URI, starts
     * ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT set to it, and returns. Every branch that reaches the
     * dialog assigns runtimePermissionListener, which Kotlin's definite-assignment rule requires
     * for the val.
     */
    private fun openCamera() {
        val runtimePermissionListener: (Boolean)->Unit
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ) {
                runtimePermissionListener = { show ->
                    if (show) {
                        val intent = Intent()
                        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", this.packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                }
            } else {
                if (!checkStoragePermission()) {
                    return
                }
                imageUri = MediaPathResolver.INSTANCE.getOutputMediaFileUri(1)
                if (imageUri != null) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    // In this branch CAMERA has already been checked as granted, so this returns
                    // true and does not start a second request.
                    if (!checkCameraPermission()) {
                        return
                    }
                    val builder = StrictMode.VmPolicy.Builder()
                    StrictMode.setVmPolicy(builder.build())
                    startActivityForResult(intent, CAMERA_REQUEST_CODE)
                } else {
                    // A null URI from MediaPathResolver aborts the capture with a short toast.
                    Toast.makeText(this, "Oops! Try later", Toast.LENGTH_SHORT).show()
                }
                return
            }
        } else {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED ||
                checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ) {
                runtimePermissionListener = { show ->
                    if (show) {
                        val intent = Intent()
                        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", this.packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                }
            } else {
                if (!checkStoragePermission()) {
                    return
                }
                imageUri = MediaPathResolver.INSTANCE.getOutputMediaFileUri(1)
                if (imageUri != null) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    if (!checkCameraPermission()) {
                        return
                    }
                    val builder = StrictMode.VmPolicy.Builder()
                    StrictMode.setVmPolicy(builder.build())
                    startActivityForResult(intent, CAMERA_REQUEST_CODE)
                } else {
                    Toast.makeText(this, "Oops! Try later", Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
        // Reached only from the denied branches. "Yes" runs the listener that opens the settings
        // page; "No" does nothing further.
        val dialogHelper = DialogHelper()
        dialogHelper.showConfirmDialog(
            this, "Attention!",
            "Please enable the required access from your settings to set up your profile picture. Would you like to allow this access?",
            "Yes",
            "No",
            false, runtimePermissionListener)


    }

    /**
     * Shows the picture saved by onActivityResult. The Base64 string under "Image_URI" is decoded
     * back to JPEG bytes and then to a bitmap. A missing or zero-length value leaves the layout's
     * default image.
     */
    private fun restoreProfileImage() {
        val base64Str = storePreference.getString("Image_URI")
        val angle = storePreference.getInt("image_angle", 0)
        val isFromGallery = storePreference.getBoolean("image_source", false)

        if (base64Str == null || base64Str.length == 0)
            return
        // Base64.DEFAULT is the same flag used when encoding, so the embedded line breaks are
        // accepted.
        val imageAsBytes = Base64.decode(base64Str, Base64.DEFAULT)
        // decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null) then
        // clears the view.
        val decodeBmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
        profile_image.setImageBitmap(decodeBmp)
    }


    /**
     * Builds a new bottom sheet on each call and stores it in bottomSheetDialog, which the two
     * option handlers dismiss after acting.
     */
    private fun showImageChooser() {
        val view = layoutInflater.inflate(R.layout.profile_image_chooser, null)
        val cameraLayout = view.findViewById<LinearLayout>(R.id.layout_camera_photo)
        val galleryLayout = view.findViewById<LinearLayout>(R.id.layout_gallery_photo)
        cameraLayout.setOnClickListener { onCameraOptionClick(it) }
        galleryLayout.setOnClickListener { onGalleryOptionClick(it) }

        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog!!.setContentView(view)
        bottomSheetDialog!!.show()
    }

    /**
     * Checks for camera hardware through MediaPathResolver before openCamera. The sheet is
     * dismissed in both cases.
     */
    private fun onCameraOptionClick(view: View) {
        if (!MediaPathResolver.INSTANCE.hasCamera(this)) {
            Toast.makeText(
                applicationContext,
                Localizer.localize("Sorry! Your device doesn't support camera",this),
                Toast.LENGTH_LONG
            ).show()
        } else {
            openCamera()
        }
        bottomSheetDialog!!.dismiss()
    }

    private fun onGalleryOptionClick(view: View) {
        openGallery()
        bottomSheetDialog!!.dismiss()
    }

    /**
     * Rotates about the origin, and createBitmap sizes the result to the rotated bounds, with
     * filtering on. For example, a 400x300 source rotated by 90 gives a 300x400 bitmap. Both
     * callers in this file pass 0f.
     */
    fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }


    /**
     * Dispatches on the type string set in populateProfile. Two other types have empty branches,
     * and no row built here uses them.
     */
    override fun onHistoryClick(history: History) {
        when (history.type) {
            "change_password" -> {

                var intent : Intent
                intent = Intent(this, ChangePassWordActivity::class.java)
                startActivity(intent)

            }
            "sync" -> {

                syncAccount()

            }

            "helpline" -> {
                // ACTION_DIAL only opens the dialer with the number filled in, so it needs no
                // CALL_PHONE permission.
                var intent = Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "16218"));
                startActivity(intent);

            }
            "website" -> {

            }

            "biometric" -> {

                // Stops with a toast on devices without fingerprint hardware, before any
                // registration screen opens.
                if (!FingerprintSupport.isHardwareDetected(this)) {
                    Toast.makeText(this,"Fingerprint is not supported",Toast.LENGTH_SHORT).show()
                    return
                }
                lateinit var intent: Intent
                // The extra is 1 when no biometric key is stored and 0 when one is, matching the
                // Enable and Disable label chosen in populateProfile.
                if (FingerprintPreferences.getBiometricKey(this) == null) {
                    intent = Intent(this, FingerPrintRegistrationActivity::class.java).putExtra("biometric_register_remove_extra", 1)
                } else {
                    intent = Intent(this, FingerPrintRegistrationActivity::class.java).putExtra("biometric_register_remove_extra", 0)
                }
                
                startActivity(intent)
            }
            "beneficiary_management" -> {
                // Sets the home menu selection before starting BeneficiaryHomeActivity. finish()
                // then removes this screen from the back stack, so backing out of beneficiaries
                // does not return here.
                AppState.setHomeMenuId(R.id.beneficiary_menu)
                startActivity(
                    Intent(
                        rootView.context,
                        BeneficiaryHomeActivity::class.java
                    )
                )
                finish()
            }
            "about_pbl" -> {


            }

        }
    }

    /**
     * Required by AccountClickListener; taps on accounts do nothing on this screen.
     */
    override fun onAccountClick(userAccountInfo: UserAccountInfo) {
    }


    /**
     * Handles the camera, gallery and crop results. A successful camera or gallery result stores
     * the JPEG as Base64 under "Image_URI" and returns early. "image_source" records false for the
     * camera and true for the gallery. A cancelled or failed camera or gallery result sets
     * resultMessage, which the toast at the end shows.
     */
    @SuppressLint("Range")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var resultMessage: String? = null

        if (requestCode == CAMERA_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                //data.getData returns the content URI for the selected Image
                val selectedImage = data?.getData()

                // imageUri must still be set here, which the saved-state round trip ensures after
                // recreation. If it is null, !! throws.
                val capturedImagepath = imageUri!!.path

                Log.d("result", "Image Path: $capturedImagepath")

                var encodedImage: String = ""
                try {
                    var bitmap: Bitmap

                    // Below API 28 the deprecated MediaStore.getBitmap is used; from 28
                    // ImageDecoder reads the same URI.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        val initialBitmap = MediaStore.Images.Media.getBitmap(
                            this.getContentResolver(),
                            imageUri
                        )
                        val angle = 0f
                        bitmap = rotateBitmap(initialBitmap, angle)
                    } else {
                        val source: ImageDecoder.Source =
                            ImageDecoder.createSource(this.contentResolver, imageUri!!)

                        val initialBitmap = ImageDecoder.decodeBitmap(source)
                        val angle = 0f
                        bitmap = rotateBitmap(initialBitmap, angle)
                    }

                    val baos = ByteArrayOutputStream()
                    // JPEG quality 60 keeps the stored string small. Base64.DEFAULT inserts line
                    // breaks, which restoreProfileImage's decode accepts.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos)
                    val imageBytes = baos.toByteArray()

                    encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT)

                    profile_image.setImageBitmap(bitmap)
                } catch (ie: IOException) {
                    ie.printStackTrace()
                    Log.e("capture Exception", ie.message.toString())
                }
                storePreference.putString("Image_URI", encodedImage)
                storePreference.putBoolean("image_source", false)

                return
            } else if (resultCode == RESULT_CANCELED) {
                resultMessage = "Sorry! You have cancelled to capture the image."
            } else {
                resultMessage = "Sorry! Failed to capture image"
            }
        }
        else if (requestCode == GALLARY_REQUEST_CODE) {


            if (resultCode == RESULT_OK) {
                // A null data Intent returns without a toast, and the stored picture is left
                // unchanged.
                if (data != null) {
                    // Fetch the image filePath from the single  image/document
                    val selectedImage = data.getData()
                    try {
                        // The picked content URI is resolved to a file path and scanned, when it
                        // has one. The bitmap itself is read from the content URI. Only
                        // URISyntaxException is caught here.
                        val filePath: String? =
                            MediaPathResolver.INSTANCE.getPath(this@ProfileActivity, selectedImage!!)
                        if (filePath != null) {
                            val file = File(filePath)
                            val fileUri = Uri.fromFile(file)
                            val scanner = ImageScanner()
                            scanner.scanFile(this, fileUri)
                            Log.e("the filepath is", " " + fileUri.path)
                        }

                        var encodedImage: String = ""
                        try {
                            val bitmap: Bitmap

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                bitmap = MediaStore.Images.Media.getBitmap(
                                    this.getContentResolver(),
                                    selectedImage
                                )

                                val baos = ByteArrayOutputStream()
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos)
                                val imageBytes = baos.toByteArray()

                                encodedImage =
                                    Base64.encodeToString(imageBytes, Base64.DEFAULT)


                            } else {
                                val source: ImageDecoder.Source =
                                    ImageDecoder.createSource(this.contentResolver, selectedImage)
                                bitmap = ImageDecoder.decodeBitmap(source)

                                val baos = ByteArrayOutputStream()
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos)
                                val imageBytes = baos.toByteArray()

                                encodedImage =
                                    Base64.encodeToString(imageBytes, Base64.DEFAULT)


                            }


                            // Reached only when decoding succeeded. On IOException the view keeps
                            // its old image, but the zero-length encodedImage still overwrites the
                            // stored value below.
                            profile_image.setImageBitmap(bitmap)
                        } catch (ie: IOException) {
                            ie.printStackTrace()
                        }
                        storePreference.putString("Image_URI", encodedImage)
                        storePreference.putBoolean("image_source", true)

                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                    }
                }
                return
            } else if (resultCode == RESULT_CANCELED) {
                resultMessage = "Sorry! You hav cancelled to attached the image from gallery."
            } else {
                resultMessage = "Sorry! Failed to attached gallery image"
            }
        }
        else {

            // Shows the uCrop output by decoding its path. This branch only stores nothing; the
            // picture is not saved to preferences.
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                if (data != null) {
                    val resultUri = UCrop.getOutput(data)
                    if (resultUri != null) {
                        Log.d("uc_s", "crop path: " + resultUri.path)
                        val cropprdBitMap = BitmapFactory.decodeFile(resultUri.path)
                        profile_image.setImageBitmap(cropprdBitMap)
                    }
                } else {
                    Log.d("result", "result data: $data")
                }
                return
            } else if (resultCode == UCrop.RESULT_ERROR) {
                Log.d("result", "crop error: ")
                return
            }
            // Any other request code returns here, so the toast below is reached only from
            // cancelled or failed camera and gallery results.
            return
        }

        Toast.makeText(applicationContext, resultMessage, Toast.LENGTH_SHORT).show()
    }


    /**
     * When the main menu layout is visible, back closes the whole app through AppHelper. Otherwise
     * it swaps back from the sub layout to the main one.
     */
    override fun onBackPressed() {
        if (menu_main_layout.getVisibility() == View.VISIBLE) {
            AppHelper.closeApp(this)
        } else {
            menu_main_layout.visibility = View.VISIBLE
            menu_sub_layout.visibility = View.GONE
        }
    }

    /**
     * Keeps imageUri across recreation, because the camera app writes to that URI and
     * onActivityResult reads it after the activity may have been rebuilt.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("image_uri", imageUri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before anything else, so a capture result delivered after recreation sees the
        // original output URI.
        imageUri = savedInstanceState?.getParcelable("image_uri")
        setContentView(R.layout.activity_profile)
        populateProfile()
        setupClickListeners()
        setupAccountList()
        restoreProfileImage()
    }

    /**
     * An empty grantResults array, which the system delivers when the request is interrupted,
     * counts as a denial in every branch. A granted storage reply resumes the gallery when
     * galleryRequested is set and clears the flag; otherwise it resumes the camera. Denials show
     * an explanation dialog whose Allow button retries the flow and whose Deny button shows
     * toasts.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // phonePermissionCode holds 0, so this branch matches a request made with code 0.
        if (requestCode == phonePermissionCode) { // new Runtime permission
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    applicationContext,
                    "Phone permission was not granted.",
                    Toast.LENGTH_LONG
                ).show()
                Toast.makeText(
                    applicationContext,
                    "To enable Phone service feature,please go to Settings->Device->Apps->NBL->Permissions.Then Enable Phone permissions.",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else if (requestCode == STORAGE_PERMISSION_CODE) { // new Runtime permission
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (galleryRequested) {
                    openGallery()
                    galleryRequested = false
                } else
                    openCamera()
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Storage Permission")
                builder.setMessage("We need this permission to capture the image and for cropping functionality.")
                builder.setPositiveButton("Allow", this::onStorageAllowed)
                builder.setNegativeButton("Deny", this::onStorageDenied)
                builder.create().show()
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION_CODE) { // new Runtime permission
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Camera Permission")
                builder.setMessage("We need this permission to capture the image.")
                builder.setPositiveButton("Allow", this::onCameraPermissionAllowed)
                builder.setNegativeButton("Deny", this::onCameraDenied)
                builder.create().show()
            }
        }

    }

    /**
     * Session validity is checked on every resume and on every user interaction, so a timed-out
     * session is caught before the user can act on this screen.
     */
    override fun onResume() {
        super.onResume()
        dialogHelper.checkSession(this)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        dialogHelper.checkSession(this)
    }

}
