/*
 * Drives a form that registers a user or resets their login, depending on the mode the launching
 * intent passes in, and opens OtpActivity when the server accepts it. onCreate reads the mode,
 * sets up the phone input and listeners, builds the view model, then fetches security questions to
 * fill the spinner. On submit, validateInputs gates buildRegistrationRequest. That method encrypts
 * the collected label/value pairs and hands them to submitRegistration. The observed reply is
 * decrypted in handleRegisterResponse and passed to openOtpScreen. The fields accountType,
 * otpChannel, dateOfBirth and registerOrReset are set by listeners and the intent, and are read
 * when the request and the OTP bundle are built.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.login_registration

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.account.AppHelper
import app.account.DialogHelper
import app.network.ApiResponse
import app.network.data
import app.common.AppConfig
import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.crypto.BlowfishCipher
import app.crypto.DiffieHellmanKeyExchange
import app.listener.DateSelectListener
import app.net.ApiService
import app.net.ApiServiceProvider
import app.net.NetworkHelper
import status.ResourceStatus
import app.viewmodel.LoginDataRepository
import app.viewmodel.OtpViewModelFactory
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.ui.activity.webview.GeneralCamViewActivity
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import kotlinx.android.synthetic.main.activity_register.*
import org.json.JSONObject

/**
 * Implements ProcessCallback so the processing dialog is handed back through onDialogReady, and
 * DateSelectListener so the date picker reports both its post and display formats to
 * onDateSelected.
 */
class RegisterActivity : BaseCompactActivity(), ReceiptDialogs.ProcessCallback, DateSelectListener {
    private lateinit var loginViewModelClass: LoginDataRepository

    private lateinit var storePreference: PreferenceStore
    /**
     * Device info built once in initFromIntent and sent with every request as g_code.
     */
    private lateinit var gCode: String
    private lateinit var mSecurityQuestions: ArrayList<String>
    /**
     * Set to an empty string in initFromIntent and to the first question once
     * handleSecurityQuestions fills the spinner; the spinner listener only updates it after that.
     */
    private lateinit var mSecurityQuestion: String
    private var lastMessage: String? = null
    private val keyExchange = DiffieHellmanKeyExchange()
    private val cipherHelper = BlowfishCipher()

    private val dialogHelper = DialogHelper()
    /**
     * Overwritten in openOtpScreen with the success flag of the decrypted reply.
     */
    private var isSuccess = true
    /**
     * Holds "account_number", "credit_card" or "prepaid_card". It decides whether the date of
     * birth is shown, validated and sent, and it is passed to postRegistration.
     */
    private var accountType = "account_number"
    private var otpId = ""
    private var responseMessage = ""
    private var otpValue = ""
    /**
     * Holds the reply's raId in register mode or its otpId in any other mode, and is forwarded to
     * OtpActivity under the key raId.
     */
    private var raId = ""
    /**
     * Stays "register" unless the intent supplies another value. Any other value switches the
     * titles to reset mode and adds userName2 to the request.
     */
    private var registerOrReset = "register"
    private var isAltitude = false
    /**
     * Kept in the post format chosen when the picker was opened, not in the displayed format.
     */
    private var dateOfBirth = ""


    /**
     * Cleared at the start of each submit, so repeated taps rebuild the list instead of appending
     * duplicate pairs.
     */
    private val requestParams: ArrayList<LabelValuePair> = ArrayList()
    /**
     * Either "sms" or "email", changed only by the two channel check boxes.
     */
    private var otpChannel = "sms"
    private var emptyText = ""

    /**
     * Created in initFromIntent; both network calls read it, so it must be set before
     * fetchSecurityQuestions runs.
     */
    lateinit var internetDetector: NetworkHelper
    /**
     * Must run before fetchSecurityQuestions or submitRegistration, because both read the lateinit
     * loginViewModelClass.
     */
    private fun initViewModel() {

        val factory = OtpViewModelFactory(this, ApiServiceProvider().createService(this, ApiService::class.java), null)
        loginViewModelClass = ViewModelProvider(this, factory)[LoginDataRepository::class.java]

    }

    /**
     * Checks connectivity, then observes the LiveData returned by this call to postRegistration.
     * The processing dialog is toggled with false while loading and with true once a success or
     * error arrives; each call adds its own observer.
     */
    private fun submitRegistration(params: HashMap<String, String>) {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetError()
        } else {
            val loginResponse = loginViewModelClass.postRegistration(params, registerOrReset, accountType)

            loginResponse.observe(this)
            {

                when (it.status) {
                    ResourceStatus.SUCCESS -> {
                        ReceiptDialogs.toggleProcessingDialog(
                            this,
                            true
                        )
                        // Only a non-null payload reaches handleRegisterResponse, and decryption
                        // happens there.
                        it.data?.let { it1 -> handleRegisterResponse(it1) }

                    }
                    ResourceStatus.LOADING -> ReceiptDialogs.toggleProcessingDialog(
                        this,
                        false
                    )
                    ResourceStatus.ERROR -> {
                        ReceiptDialogs.toggleProcessingDialog(
                            this,
                            true
                        )
                        // Shows the resource's own error message, unlike the security question
                        // fetch, which shows a fixed string resource.
                        dialogHelper.showInfoDialog(
                            this,
                            "Attention!",
                            it.message.toString(),
                            "Done",
                            false
                        )
                        Log.e("error", it.message.toString())
                    }
                }

            }

        }
    }

    /**
     * Shows the processing dialog with this activity as callback, so onDialogReady assigns
     * loaderProgress. handleSecurityQuestions and handleRegisterResponse later dismiss that
     * dialog.
     */
    private fun fetchSecurityQuestions() {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetError()
        } else {
            ReceiptDialogs.showProcessingDialog(this, this)
            val loginResponse = loginViewModelClass.getSecurityQuestions(this)

            loginResponse.observe(this)
            {

                when (it.status) {
                    ResourceStatus.SUCCESS -> {
                        ReceiptDialogs.toggleProcessingDialog(this, true)
                        it.data?.let { it1 -> handleSecurityQuestions(it1) }

                    }
                    ResourceStatus.LOADING -> ReceiptDialogs.toggleProcessingDialog(this, false)
                    ResourceStatus.ERROR -> {
                        ReceiptDialogs.toggleProcessingDialog(this, true)
                        dialogHelper.showInfoDialog(
                            this,
                            "Attention!",
                            getString(R.string.errorMessage),
                            "Done",
                            false
                        )
                    }
                }

            }

        }

    }

    /**
     * Parses the decrypted JSON and forwards the mode, channel, number and ids to OtpActivity. For
     * example, in register mode a reply with success true, raId "R1" and an otp sets raId to R1. A
     * missing key makes getString throw, and handleRegisterResponse catches that because it is the
     * caller.
     */
    private fun openOtpScreen(result: String) {


        val objectString = result

        val jObj = JSONObject(objectString)

        isSuccess = jObj.getBoolean("success")
        if (isSuccess) {
            raId = if (registerOrReset == "register") {
                jObj.getString("raId")
            } else {
                jObj.getString("otpId")
            }
            otpValue = jObj.getString("otp")
        } else {
            responseMessage = jObj.getString("msg")
        }

        lastMessage = ""


        val bundle = Bundle()
        bundle.putString("fromSignUp", "FromSignUp")
        bundle.putString("raId", raId)
        bundle.putString("registerOrReset", registerOrReset)
        bundle.putString("otpChannel", otpChannel)
        bundle.putString("account_number", edt_acc_card_no_register.text.toString())
        bundle.putString("otp_id", otpId)
        // Card mode adds the date of birth, expiry, card number and mobile; account mode only
        // fixes registerWith and account_type to account_number.
        if (toggle_card.isChecked) {
            bundle.putString("registerWith", accountType)
            bundle.putString("account_type", accountType)
            bundle.putString("dob", dateOfBirth)
            bundle.putString("expiry", edt_expire_register.text.toString().trim())
            bundle.putString("cardNumber", edt_acc_card_no_register.text.toString())
            bundle.putString("mobile", edt_mobile_number_register.text.toString())

        } else {
            bundle.putString("registerWith", "account_number")
            bundle.putString("account_type", "account_number")
        }


        val intent = Intent(this, OtpActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)

    }

    private fun bindClickListeners() {
        // The two channel boxes act as a pair: tapping one unchecks the other. Tapping a box off
        // leaves otpChannel unchanged, and validateInputs then rejects the form until one box is
        // checked.
        sms_reg.setOnClickListener {
            email_reg.isChecked = false
            otpChannel = "sms"
        }
        email_reg.setOnClickListener {
            sms_reg.isChecked = false
            otpChannel = "email"
        }
        click_term_details.setOnClickListener {
            startActivity(
                Intent(this, GeneralCamViewActivity::class.java)
                    .putExtra(
                        "url_extra",
                        "https://www.bank.example/downloads/terms_and_conditions.pdf"
                    )
                    .putExtra(
                        "heading_extra",
                        "Policy"
                    )
                    .putExtra(
                        "pdf",
                        true
                    )
            )
        }
        // accountType is reset only if the toggle ends up checked. The field is limited to 14
        // characters, and the card type selector is hidden before the date of birth visibility is
        // rechecked.
        toggle_account.setOnClickListener {
            if (toggle_account.isChecked) {
                accountType = "account_number"
                edt_acc_card_no_register.hint = "Enter your 13 or 14 digit account number"
                edt_acc_card_no_register.filters = arrayOf(InputFilter.LengthFilter(14))
                txtv_acc_card_register.text = "Account Number"
            }
            toggle_card_type.visibility = View.GONE
            updateDobVisibility()
        }
        // Picks the first enabled card type, credit before prepaid. If neither is enabled,
        // accountType keeps its previous value. The field is then limited to 16 characters.
        toggle_card.setOnClickListener {
            toggle_card_type.visibility = View.VISIBLE
            if (toggle_credit_card.isEnabled) {
                toggle_credit_card.isChecked = true
                accountType = "credit_card"
            } else if (toggle_prepaid_card.isEnabled) {
                toggle_prepaid_card.isChecked = true
                accountType = "prepaid_card"
            }

            card_acc_select_layout.visibility = View.GONE
            edt_acc_card_no_register.hint =
                Localizer.localize("Enter your 16 digit card number", this)
            edt_acc_card_no_register.filters = arrayOf(InputFilter.LengthFilter(16))
            txtv_acc_card_register.text = Localizer.localize("Card Number", this)
            updateDobVisibility()


        }
        toggle_credit_card.setOnClickListener {

            accountType = "credit_card"
        }
        toggle_prepaid_card.setOnClickListener {
            accountType = "prepaid_card"
        }


        spinner_security_question.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                i: Int,
                l: Long
            ) {

                // Skips updates until handleSecurityQuestions has chosen a first question, so
                // selection events that fire before the data arrives leave the field empty.
                if (mSecurityQuestion.isNotEmpty()) {
                    mSecurityQuestion = mSecurityQuestions[i]
                    Toast.makeText(baseContext, mSecurityQuestion, Toast.LENGTH_SHORT).show()
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        })
        // The request is built and sent only when every check in validateInputs passes.
        btn_submit.setOnClickListener {
            if (validateInputs()) {
                buildRegistrationRequest()
            }
        }
        edt_date_of_birth.setOnClickListener {
            // Account mode posts dates as yyyy-MM-dd and card mode as ddMMyyyy, while the display
            // is always dd/MMM/yyyy. For example, 5 March 1990 posts as 05031990 in card mode.
            val postFormat = if (toggle_account.isChecked) "yyyy-MM-dd" else "ddMMyyyy"
            AppHelper.common.showDatePicker(this, postFormat, "dd/MMM/yyyy", this)
        }
        btn_cancel.setOnClickListener { finish() }
        title_register.setOnClickListener { finish() }

    }

    /**
     * Links the country picker to the mobile field and clears the number whenever the country
     * changes. It then checks the account toggle by default and applies the titles for the current
     * mode.
     */
    private fun setupPhoneInput() {
        ccp.registerCarrierNumberEditText(edt_mobile_number_register)
        ccp.setNumberAutoFormattingEnabled(false)
        ccp.setOnCountryChangeListener { edt_mobile_number_register.setText("") }
        edt_mobile_number_register.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                AppHelper.common.logResponse(
                    "onText Change : " + ccp.getFullNumberWithPlus(),
                    true
                )


            }

        })

        ccp.setPhoneNumberValidityChangeListener {
            AppHelper.common.logResponse(
                ccp.getFullNumberWithPlus().toString(),
                true
            )
            edt_mobile_number_register.text.toString()

        }


        toggle_account.isChecked = true
        // Any mode other than "register" hides the terms and shows reset titles. Inside that
        // branch, isAltitude also shows the login ID field and overrides the titles again.
        if (registerOrReset != "register") {
            tram_condition_visibility.visibility = View.GONE
            title_register.text = Localizer.localize("Forgot ID & Password", this)
            txtv_acc_card_register_title.text = Localizer.localize("Reset With", this)
            if (isAltitude) {
                txtv_altitude_userName.visibility = View.VISIBLE
                edt_altitude_userName.visibility = View.VISIBLE
                tram_condition_visibility.visibility = View.GONE
                title_register.text = Localizer.localize("ALTITUDE User Sign Up", this)
                txtv_acc_card_register_title.text = Localizer.localize("Register With", this)
            }
        }
        updateDobVisibility()
    }

    /**
     * The date of birth row is shown for the two card types and hidden for account numbers.
     */
    private fun updateDobVisibility() {
        dob_reg_layout.visibility = if (accountType == "account_number") {
            View.GONE
        } else {
            View.VISIBLE

        }
    }

    /**
     * Runs first in onCreate because later steps read internetDetector, registerOrReset and
     * isAltitude. If extras exist but lack registerOrReset, toString on the null result gives the
     * text "null", which counts as a non-register mode.
     */
    private fun initFromIntent() {
        internetDetector = NetworkHelper(this)
        storePreference = PreferenceStore(applicationContext)
        gCode = AppHelper.common.buildDeviceInfo(this)
        mSecurityQuestion = ""
        if (intent.extras != null) {
            registerOrReset = intent.getStringExtra("registerOrReset").toString()
            isAltitude = intent.getBooleanExtra("altitude", false)
        }
    }

    /**
     * Checks the fields in order: number, mobile, OTP channel, date of birth for card types, then
     * the login ID when isAltitude is set. The first failure marks that field with an error, or
     * shows a toast for the channel, and returns false. The email field is not checked.
     */
    private fun validateInputs(): Boolean {
        if (edt_acc_card_no_register.text.toString().isNotBlank() && edt_acc_card_no_register.text.toString().isNotEmpty()) {
            if (edt_mobile_number_register.text.toString().isNotBlank() && edt_mobile_number_register.text.toString().isNotEmpty()) {
                if (sms_reg.isChecked || email_reg.isChecked) {
                    if (accountType != "account_number") {
                        if (edt_date_of_birth.text.toString().isEmpty()) {
                            edt_date_of_birth.error = "Enter the date of birth"
                            return false
                        }
                    }
                    if (isAltitude) {
                        if (edt_altitude_userName.text.toString().isBlank() || edt_altitude_userName.text.toString().isEmpty()) {
                            edt_altitude_userName.error =
                                Localizer.localize("Enter the ALTITUDE login ID", this)
                            return false
                        } else {
                            return true
                        }
                    }
                    return true
                } else {
                    Toast.makeText(this, "Select the otp channel", Toast.LENGTH_SHORT).show()
                    return false
                }

            } else {
                edt_mobile_number_register.error =
                    Localizer.localize("Enter the mobile number", this)
                return false
            }
        } else {
            edt_acc_card_no_register.error = "Enter the account or card"
            return false
        }

    }

    /**
     * Adds the fields as label/value pairs in a fixed order and encrypts the whole list with the
     * configured key and a fresh IV from generateIv. The ciphertext is sent as post_data_out and
     * cipherHelper.ivBase64, read after generateIv, as iv_out.
     */
    private fun buildRegistrationRequest() {
        requestParams.clear()

        val mobileNumber = edt_mobile_number_register.text.toString().trim()

        requestParams.add(LabelValuePair("mobile_number", mobileNumber))

        // Every mode other than "register" sends the login ID under userName2, even when its field
        // is hidden.
        if (registerOrReset != "register") {
            val altitudeUserName = edt_altitude_userName.text.toString()
            requestParams.add(LabelValuePair("userName2", altitudeUserName))
        }

        val countryCode = ccp.getSelectedCountryCodeWithPlus().toString()
        requestParams.add(LabelValuePair("country_code", countryCode))

        requestParams.add(LabelValuePair("otp_channel", otpChannel))

        val email = edt_email_register.text.toString().trim()
        requestParams.add(LabelValuePair("email", email))
        // Only card types send a date of birth, matching the check in validateInputs.
        if (accountType != "account_number")
            requestParams.add(LabelValuePair("dob", dateOfBirth))

        // Card mode sends the chosen card type as registration_option; account mode sends
        // account_number with an empty accName.
        if (toggle_card.isChecked) {
            requestParams.add(LabelValuePair("registration_option", accountType))
            val cardNumber = edt_acc_card_no_register.text.toString()

            requestParams.add(LabelValuePair("card_number", cardNumber))

            val expireDate = "1234"
            requestParams.add(LabelValuePair("expiry", expireDate))


        } else {
            requestParams.add(LabelValuePair("registration_option", "account_number"))
            val accountNumber = edt_acc_card_no_register.text.toString()
            requestParams.add(LabelValuePair("account_number", accountNumber))
            requestParams.add(LabelValuePair("accName", ""))
        }

        requestParams.add(LabelValuePair("g_code", gCode))

        // The same stored identifier value is sent under three keys: imei_no, imei_no_out and
        // identifier.
        val imei = storePreference.getString("identifier")
        requestParams.add(LabelValuePair("imei_no", imei))
        val osCode = "01"
        requestParams.add(LabelValuePair("os_code", osCode))
        requestParams.add(
            LabelValuePair(
                "imei_no_out",
                storePreference.getString("identifier")
            )
        )

        requestParams.add(
            LabelValuePair(
                "identifier",
                storePreference.getString("identifier")
            )
        )

        requestParams.add(
            LabelValuePair(
                "security_question",
                ""
            )
        )

        requestParams.add(
            LabelValuePair(
                "security_answer",
                ""
            )
        )
        val postData = HashMap<String, String>()
        val iv = cipherHelper.generateIv()
        val ivValue = cipherHelper.ivBase64
        postData.put(
            "post_data_out",
            cipherHelper.encryptPairs(requestParams, AppConfig.endpoints.key, iv)
        )
        postData.put("iv_out", ivValue)

        // Call Api Here
        submitRegistration(postData)
    }

    /**
     * Expects the payload to be a map holding the ciphertext under "response" and its IV under
     * "iv". It decodes the IV, decrypts with the shared configured key, dismisses the loader, and
     * then either shows the server's msg or opens the OTP screen. Any exception in this path, such
     * as a cast, decryption or JSON failure, ends in the generic error dialog.
     */
    private fun handleRegisterResponse(value: ApiResponse<Any>) {
        try {
            val cipherHelper = BlowfishCipher()
            val actualValue = (value.data as LinkedTreeMap<String, String>)["response"].toString()
            val iv = (value.data as LinkedTreeMap<String, String>)["iv"].toString()

            val cipherIv = cipherHelper.decodeIv(iv)
            val decrypted = cipherHelper.decrypt(actualValue, AppConfig.endpoints.key, cipherIv)
            AppHelper.common.logResponse(decrypted, false)
            loaderProgress.dismiss()

            val jObj: JSONObject = JSONObject(decrypted)


            // Compares the raw value with Boolean false. Any other value, such as true or a
            // string, goes on to openOtpScreen, and a missing key throws into the catch.
            if (jObj.get("success") == false) {
                AppHelper.common.showErrorDialog(jObj.getString("msg"), this)
            } else {
                openOtpScreen(decrypted)
            }
        } catch (e: Exception) {
            Log.e("error", e.toString())
            dialogHelper.showInfoDialog(
                this,
                "Attention!",
                getString(R.string.errorMessage),
                "Done",
                false
            )
        }

    }

    /**
     * Round-trips the payload through Gson into a JSONObject and reads each validation entry.
     * Every entry replaces the question list and the spinner adapter, so the last entry wins. An
     * entry without securityQuestion, or with an empty list, throws, and the catch only logs the
     * response.
     */
    private fun handleSecurityQuestions(res: ApiResponse<Any>) {

        try {
            val gson = Gson()
            val jsonStr = gson.toJson(res.data)
            val obj = JSONObject(jsonStr)


            val validArray = obj.getJSONArray("validation")
            val validLength = validArray.length()
            for (i in 0 until validLength) {
                val item = validArray.getJSONObject(i)
                val questionsArray = item.optJSONArray("securityQuestion")


                mSecurityQuestions = ArrayList()


                for (j in 0 until questionsArray.length()) {
                    val s = questionsArray.getString(j)
                    // each entry may carry trailing text after a carriage return; keep only the question
                    val tempList = s.split("\r").toTypedArray()

                    mSecurityQuestions.add(tempList[0])
                }

                val adapter = ArrayAdapter(this, R.layout.simple_spinner_layout, mSecurityQuestions)
                spinner_security_question.adapter = adapter
                // Preselecting the first question also makes the spinner listener's guard start
                // accepting selections.
                mSecurityQuestion = mSecurityQuestions[0]
                loaderProgress.dismiss()

            }
            lastMessage = ""
        } catch (e: Exception) {
            Log.e("security", res.toString())
        }


    }

    /**
     * The order matters: the intent is read before the views use the mode, and the view model
     * exists before the first fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        NetworkHelper.helper.attachTouchHideKeyboard(findViewById(R.id.rootView))
        initFromIntent()
        setupPhoneInput()
        bindClickListeners()
        initViewModel()
        fetchSecurityQuestions()
    }

    /**
     * Stores the dialog created by ReceiptDialogs so the response handlers can dismiss it.
     */
    override fun onDialogReady(dialog: Dialog) {
        loaderProgress = dialog
    }

    /**
     * Assigned only through onDialogReady.
     */
    lateinit var loaderProgress: Dialog

    /**
     * Keeps the post format for the request and shows the display format in the field.
     */
    override fun onDateSelected(postDataFormat: String, viewDataFormat: String) {
        dateOfBirth = postDataFormat
        edt_date_of_birth.setText(viewDataFormat)

    }


}
