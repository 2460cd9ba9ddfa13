/*
 * Holds the app's shared helpers in one companion object: reformatting dates, times, amounts, card
 * and account numbers, opening pickers, dialogs and screens, and running the encrypted request and
 * reply cycle. buildRequestData derives a Diffie-Hellman key from stored values, keeps it as token
 * and encrypts the request with it. parseResponse later decrypts the reply with that same token
 * and saves the server's new TOKEN to preferences for the next request. fetchAccountBalance and
 * fetchCardBalance send their own queries through EncryptedRequest and report balances, then
 * charge details, to a BalanceCallback. Alongside token, the companion keeps sessionKey, which
 * every generateDeviceId call rewrites, and the password visibility flag; all three are shared
 * across the process.
 */
package app.account

import android.annotation.SuppressLint
import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import app.core.PreferenceStore
import app.core.ReceiptDialogs
import app.core.AccountTypes as AppState
import app.core.UserSession
import app.http.EncryptedRequest

import dialog.MessageDialog

import app.listener.BalanceCallback
import app.listener.DateSelectListener

import app.network.ApiResponse

import app.crypto.BlowfishCipher
import app.crypto.DiffieHellmanKeyExchange

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel
import bd.com.primebank.pib.altitudemobile.model.DebitCardInfo
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.model.NormalResponse
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap

import app.common.AppConfig

import org.json.JSONException
import org.json.JSONObject

import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Random
import java.util.UUID

/**
 * AppHelper has no members of its own. Every helper and all shared state live in the companion, so
 * calls go through AppHelper.name or AppHelper.common.name and see the same process-wide values.
 */
class AppHelper {

    companion object CommonUtil {
        /** The companion itself, for the callers that write AppHelper.common. */
        @JvmField val common: CommonUtil = this

        /**
         * parseResponse decrypts replies with this key. buildRequestData replaces it with the
         * Diffie-Hellman shared key on each call, and it stays null until the first such call. In
         * that case parseResponse's key!! throws inside its try and ends in the error dialog.
         */
        private var token: String? = null
        /**
         * Holds the latest id from generateDeviceId. It is empty until that runs, and each call
         * replaces it.
         */
        private var sessionKey: String = ""
        /**
         * Shared cipher for buildRequestData. Its IV is read through getIvBase64 right after each
         * generateIv and sent beside the payload encrypted with that IV. parseResponse makes its
         * own instance instead.
         */
        val crypto = BlowfishCipher()
        val keyGenerator = DiffieHellmanKeyExchange()
        /**
         * Records what the next togglePasswordVisibility call will do: true means that call
         * reveals the text and then stores false. Because this is companion state, one flag serves
         * every password field in the process.
         */
        private var passwordVisible: Boolean = true

        /**
         * Parses with inputDateFormat and re-renders with outputFormat, both in the default
         * locale. Any failure is swallowed and the input comes back unchanged, whether from a bad
         * pattern, unparseable text or a null parse. Callers therefore can't tell a failed
         * conversion from a string that was already in the target form. SimpleDateFormat is
         * lenient by default, so out-of-range fields roll over rather than fail.
         */
        fun convertDate(convertDate:String,inputDateFormat:String, outputFormat:String):String {
            try {
                val inFormat = SimpleDateFormat(inputDateFormat)
                val date = inFormat.parse(convertDate) as Date

                val outFormat = SimpleDateFormat(outputFormat)
                return outFormat.format(date)
            } catch (e: Exception) {
            }
            return convertDate
        }



        /**
         * Same steps as convertDate, used with time patterns. For example, "14:05" with "HH:mm"
         * and "hh:mm a" becomes "02:05" plus the locale's PM marker, and an unparseable value is
         * returned as given.
         */
        fun convertTime(convertedTime:String,inputTimeFormat:String, outputTimeFormat:String):String {
            try {
                val inFormat = SimpleDateFormat(inputTimeFormat)
                val date = inFormat.parse(convertedTime) as Date

                val outFormat = SimpleDateFormat(outputTimeFormat)
                return outFormat.format(date)
            } catch (e: Exception) {
            }
            return convertedTime
        }

        fun setToken(t: String?) {
            token = t
        }
        fun setPasswordVisible(t: Boolean) {
            passwordVisible = t
        }
        fun setSessionKey(t: String) {
            sessionKey = t
        }

        /**
         * The body matches convertTime line for line, so both give the same output for the same
         * arguments.
         */
        fun reformatTime(convertedTime:String,inputTimeFormat:String, outputTimeFormat:String):String {
            try {
                val inFormat = SimpleDateFormat(inputTimeFormat)
                val date = inFormat.parse(convertedTime) as Date

                val outFormat = SimpleDateFormat(outputTimeFormat)
                return outFormat.format(date)
            } catch (e: Exception) {
            }
            return convertedTime
        }
        fun logRequest(deviceId:String?, api:String?, type:String?, msg:String?) {
        }

        /**
         * Opens a date dialog preset to today and hands the picked date to
         * dateFormatReturnListener in two forms, postFormat and viewFormat. show() does not wait
         * for the user, so the return statement runs before any pick and yields the empty initial
         * string. The picked value only arrives through the listener.
         */
        fun showDatePicker(
            context: Context, postFormat: String,viewFormat: String, dateFormatReturnListener: DateSelectListener
        ) :String {
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            var formatedDate = ""
            var formatedViewDate = ""
            // DatePickerDialog months start at 0, hence monthOfYear + 1. The pieces are joined
            // without padding, so month index 2 and day 7 end in "/3/7". The yyyy/MM/dd parse
            // still accepts that before convertDate re-renders it.
            DatePickerDialog(context, { _, year, monthOfYear, dayOfMonth ->
                formatedDate = convertDate(
                    year.toString() + "/" + (monthOfYear + 1).toString() + "/" + dayOfMonth.toString(),
                    "yyyy/MM/dd",
                    postFormat
                )
                formatedViewDate = convertDate(
                    year.toString() + "/" + (monthOfYear + 1).toString() + "/" + dayOfMonth.toString(),
                    "yyyy/MM/dd",
                    viewFormat
                )
                dateFormatReturnListener.onDateSelected(formatedDate,formatedViewDate)
                Log.e("sdf", formatedDate)
            }, year, month, day).show()
            return formatedDate
        }
        /**
         * Same dialog and conversions as showDatePicker, but the result goes to a Kotlin lambda
         * and nothing is returned.
         */
        fun pickDate(
            context: Context, postFormat: String, viewFormat: String, selectedDate: (String,String) -> Unit
        ) {
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            var formatedDate = ""
            var formatedViewDate = ""
            DatePickerDialog(context, { _, year, monthOfYear, dayOfMonth ->
                formatedDate = convertDate(
                    year.toString() + "/" + (monthOfYear + 1).toString() + "/" + dayOfMonth.toString(),
                    "yyyy/MM/dd",
                    postFormat
                )
                formatedViewDate = convertDate(
                    year.toString() + "/" + (monthOfYear + 1).toString() + "/" + dayOfMonth.toString(),
                    "yyyy/MM/dd",
                    viewFormat
                )
                selectedDate(formatedDate,formatedViewDate)
                Log.e("sdf", formatedDate)
            }, year, month, day).show()
        }

        /**
         * Splitting on "|" and concatenating the pieces just drops each separator, so
         * "Invalid|PIN" shows as "InvalidPIN". The dialog uses the warning style with a fixed
         * title, and its Ok button closes it through dismissDialog.
         */
        fun showErrorDialog(errorMessage: String, context: Context) {
            val s = errorMessage.split("|").toTypedArray()
            var msg = ""
            for (i in s.indices) {
                msg += s[i]
            }
            val dialog = MessageDialog(context, MessageDialog.WARNING_TYPE)
            dialog.setTitleText("Attention!")
                .setContentText(msg).setConfirmText("Ok").setConfirmClickListener { dialog: MessageDialog ->
                    dismissDialog(
                        dialog
                    )
                }.show()
        }

        private fun dismissDialog(dialog: MessageDialog) {
            dialog.closeDialog()
        }

        fun showToast(context: Context, value: String) {
            Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
        }
        /**
         * Alias of showToast with the same short duration.
         */
        fun showMessage(context: Context, value: String) = showToast(context, value)

        /**
         * Puts a space before every fourth character from index 4 onward. Each insert shifts later
         * positions by one, which the inserted counter corrects. For a 16-digit number, i runs 4,
         * 8, 12 and spaces go in at 4, 9 and 14, giving four groups of four. Since i stays below
         * the original length, no trailing space is added, and a value of 4 or fewer characters is
         * returned unchanged.
         */
        fun formatCardNumber(value: String): String {
            val builder = StringBuffer(value)
            val startIndex = 4
            val interval = 4
            var inserted = 0
            for (i in startIndex until value.length step interval) {
                // Shift by the spaces already inserted
                builder.insert(i + inserted, " ")
                inserted++
            }
            return builder.toString()
        }

        /**
         * Keeps cardList[0] unconditionally, then filters the rest by a substring match on type.
         * For "active", only cards with status "inactive" pass; for "block", any status passes;
         * otherwise status must be "normal". Status is compared ignoring case. An empty cardList
         * throws on cardList[0], and a card with a null type throws on type!!. A cardType outside
         * the three listed ones leaves the list empty.
         */
        fun filterCards(
            cardType: String,
            serviceType: String,
            cardList: ArrayList<DebitCardInfo>
        ):  ArrayList<DebitCardInfo> {
            var filteredList: List<DebitCardInfo> = ArrayList()
            when {
                cardType == "credit_card" && serviceType == "active" ->
                    filteredList = listOf(cardList[0]).plus(cardList.drop(1)
                        .filter { it.type!!.contains("credit_card") && it.status.equals("inactive", true) })
                cardType == "prepaid_card" && serviceType == "active" ->
                    filteredList = listOf(cardList[0]).plus(cardList.drop(1)
                        .filter { it.type!!.contains("prepaid_card") && it.status.equals("inactive", true) })
                cardType == "debit_card" && serviceType == "active" ->
                    filteredList = listOf(cardList[0]).plus(cardList.drop(1)
                        .filter { it.type!!.contains("debit_card") && it.status.equals("inactive", true) })
                cardType == "credit_card" && serviceType == "block" ->
                    filteredList = listOf(cardList[0]).plus(cardList.drop(1)
                        .filter { it.type!!.contains("credit_card") })
                cardType == "prepaid_card" && serviceType == "block" ->
                    filteredList = listOf(cardList[0]).plus(cardList.drop(1)
                        .filter { it.type!!.contains("prepaid_card") })
                cardType == "debit_card" && serviceType == "block" ->
                    filteredList = listOf(cardList[0]).plus(cardList.drop(1)
                        .filter { it.type!!.contains("debit_card") })
                cardType == "credit_card" ->
                    filteredList = listOf(cardList[0]).plus(cardList.drop(1)
                        .filter { it.type!!.contains("credit_card") && it.status.equals("normal", true) })
                cardType == "prepaid_card" ->
                    filteredList = listOf(cardList[0]).plus(cardList.drop(1)
                        .filter { it.type!!.contains("prepaid_card") && it.status.equals("normal", true) })
                cardType == "debit_card" ->
                    filteredList = listOf(cardList[0]).plus(cardList.drop(1)
                        .filter { it.type!!.contains("debit_card") && it.status.equals("normal", true) })
            }
            return  filteredList as ArrayList<DebitCardInfo>
        }
        fun formatAmount(take: String): String {
            var isNegative = false
            var amount =take
            if (amount.startsWith("-")) {
                isNegative = true
                amount = amount.substring(1)
            }

            // Remove the comma separators
            val arrays: Array<String> = amount.split(",").toTypedArray()
            var arrayStr = ""
            for (i in arrays.indices) {
                arrayStr += arrays[i]
                Log.e("arrays ", arrayStr)
            }
            var result = take
            try {
                // amountDouble both validates the text and feeds the short-number branch; the
                // long-number branches work on the digit string itself.
                val amountDouble = arrayStr.toDouble()

                // Split the amount into whole and fractional parts
                val wholeAndFraction = arrayStr.split(".").toTypedArray()
                val whole: String = wholeAndFraction[0]

                var fraction = ""
                // A missing fraction becomes ".00". A trailing dot, as in "1234.", leaves fraction
                // as "." when the whole part has more than three digits. That fails the
                // substring(0, 3) below and returns the input unchanged.
                if (wholeAndFraction.size == 2) fraction = "." + wholeAndFraction[1] else fraction = ".00"
                if (whole.length > 3) {
                    // Add comma separators to the whole part
                    val wholeWithComma: String
                    // Four- and five-digit whole parts get one comma after the first one or two
                    // digits: "1234" becomes "1,234" and "12345" becomes "12,345".
                    if (whole.length == 4) {
                        val firstPart = whole.substring(0, 1)
                        val secondPart = whole.substring(1,whole.length)
                        val strBuilder = StringBuilder()
                        strBuilder.append(firstPart)
                        strBuilder.append(",")
                        strBuilder.append(secondPart)
                        wholeWithComma = strBuilder.toString()
                    } else if (whole.length == 5) {
                        val firstPart = whole.substring(0, 2)
                        val secondPart = whole.substring(2,whole.length)
                        val strBuilder = StringBuilder()
                        strBuilder.append(firstPart)
                        strBuilder.append(",")
                        strBuilder.append(secondPart)
                        wholeWithComma = strBuilder.toString()
                    } else {
                        // Keep the last three digits together and group the leading digits in pairs
                        val secondPart = whole.substring(whole.length - 3,whole.length)
                        val firstPart = whole.substring(0, whole.length - 3)
                        // The pattern "#,##" sets a grouping size of two, so the leading digits
                        // are grouped in pairs. For "12345678", firstPart "12345" formats as
                        // "1,23,45" and the result is "1,23,45,678". The separator is forced to a
                        // comma so the locale can't change it.
                        val df = DecimalFormat("#,##")
                        val dfs = df.decimalFormatSymbols
                        dfs.groupingSeparator = ','
                        df.decimalFormatSymbols = dfs
                        // Use the DecimalFormat object to format the string with a comma separator
                        val formattedString: String = df.format(firstPart.toLong())
                        val strBuilder = StringBuilder()
                        strBuilder.append(formattedString)
                        strBuilder.append(",")
                        strBuilder.append(secondPart)
                        wholeWithComma = strBuilder.toString()
                    }

                    // Combine the whole and fractional parts
                    amount = wholeWithComma

                    // A one-digit fraction such as ".5" is padded to ".50". Longer ones are cut to
                    // two digits without rounding, so ".129" becomes ".12".
                    if (fraction.length == 2) {
                        amount += fraction + "0"
                    } else {
                        amount += fraction.substring(0, 3)
                    }
                } else {
                    // With up to three whole digits, %.2f rounds instead of cutting, so "999.999"
                    // becomes "1000.00" with no comma. The decimal mark follows the default
                    // locale.
                    amount = String.format("%.2f", amountDouble)
                }
                // Add a minus sign if the original string had a minus sign
                if (isNegative) {
                    amount = "-$amount"
                }
                result = amount
            } catch (exc: Exception) {

            }
            return result
        }
        /**
         * Unwraps an encrypted reply: the body's "response" and "iv" entries are decrypted with
         * currentToken(), so this must follow the buildRequestData call that set the key for the
         * same exchange. The first element of the array named by responseTag is read, and its
         * ISSUCCESS picks the result shape. On "Y" the list holds success=y and a response entry
         * with DATA or the whole element as a string; otherwise it holds success=n with error and
         * warning. The "buttonAction" preference is "0" while this runs and "1" after.
         */
        fun parseResponse(
            context: Context,
            response: ApiResponse<Any>,
            responseTag:String
        ): ArrayList<LabelValuePair> {
            val pers = PreferenceStore(context)
            val dialogHelper = DialogHelper()
            var errorType = ""
            var warningMessage = ""
            var status = ""
            val results = ArrayList<LabelValuePair>()
            val jsonResponse = response.toString()
            logResponse(jsonResponse, true)
            try {
                pers.putString("buttonAction", "0")
                val crypto = BlowfishCipher()
                val responseBody = response.body() as LinkedTreeMap<String, String>
                var cipherText = "${responseBody["response"]}"
                var  ivout = "${(response.body() as LinkedTreeMap<String, String>)["iv"]}"
                val iv = crypto.decodeIv(ivout)

                val key = currentToken()
                val decryptedJson = crypto.decrypt(cipherText,key!!,iv)
                val json = JSONObject(decryptedJson)
                val reply = json.getJSONArray(responseTag).getJSONObject(0)
                status = reply.getString("ISSUCCESS")
                Log.e("Status:", status)
                // For the logout tag, a successful reply yields an empty list and no new TOKEN is
                // stored.
                if (status == "Y") {
                    if(responseTag == "logout")
                    {
                        reply.toString()
                    }
                    else
                    {
                        val token = reply.getString("TOKEN")
                        // buildRequestData sends this stored TOKEN as "token" on the next request,
                        // so each reply renews it.
                        pers.putString("token", token)

                        val data = if (reply.has("DATA")) {
                            val dataObject = reply.optJSONObject("DATA")
                            if (dataObject != null) {
                                // Handle the case where "DATA" is an object
                                val dataString = dataObject.toString()
                                results.clear()
                                results.add(LabelValuePair("success", "y"))
                                results.add(LabelValuePair("response", dataString))
                            } else {
                                // Handle the case where "DATA" is an array
                                val dataArray = reply.optJSONArray("DATA")
                                val arrayString = dataArray.toString()
                                results.clear()
                                results.add(LabelValuePair("success", "y"))
                                results.add(LabelValuePair("response", arrayString))
                            }
                        } else {
                            reply.toString()
                            results.clear()
                            results.add(LabelValuePair("success", "y"))
                            results.add(LabelValuePair("response", reply.toString()))
                        }
                    }
                } else {
                    // A failed reply still carries a TOKEN, and it is saved before WARNING and
                    // REASON are read. A missing WARNING or REASON throws and ends in the
                    // exception path with an empty list.
                    val token = reply.getString("TOKEN")
                    pers.putString("token", token)

                    warningMessage = reply.getString("WARNING")
                    errorType = reply.getString("REASON")
                    if (errorType != "C0001" && errorType != "C0006" && errorType != "C0007") {
                        val token = reply.getString("TOKEN")
                        pers.putString("token", token)
                    }
                    results!!.clear()
                    results!!.add(LabelValuePair("success", "n"))
                    results!!.add(LabelValuePair("error", errorType))
                    results!!.add(LabelValuePair("warning", warningMessage))
                }
            } catch (exc: Exception) {
                // Any exception here marks status "Exception", whether from a null key, failed
                // decryption or a missing field. results is still empty at that point, since each
                // branch adds entries only after its last call that can throw.
                Log.e("exception",exc.toString())
                status = "Exception"
            }
            pers.putString("buttonAction","1")
            // Except for logout, an exception shows the generic error dialog from string resources
            // and returns the empty list. Callers should check for the "success" entry rather than
            // assume it is present.
            if(status == "Exception") {
                if(responseTag != "logout"){
                    val headerString = context.getString(R.string.errorHeader)
                    val bodyString = context.getString(R.string.errorMessage)

                    dialogHelper.showAlertDialog(context, headerString, bodyString, false)
                }

                return results
            }
            if (status == "Y") return results
            // REASON C0001, C0006 or C0007 clears the account data in UserSession and shows the
            // warning with a Logout button that opens MainActivity. Any other failure code just
            // returns the list for the caller to show.
            when (errorType) {
                "C0001", "C0006", "C0007", -> {
                    UserSession.clearAccountInfo()
                    dialogHelper.showDialogThenOpen(
                        context,
                        "Attention!",
                        warningMessage,
                        "Logout",
                        false,
                        MainActivity::class.java
                    )
                }
            }
            return results
        }

        /**
         * Maps a JSON error body to NormalResponse's message. A null input or a null message gives
         * "Something Went Wrong". Malformed JSON is not caught here, so Gson's exception reaches
         * the caller.
         */
        fun getErrorMessage(errorResponse: String?): String {
            val gson = Gson()
            val defaultMessage = "Something Went Wrong"
            val jsonObject = errorResponse?.let { gson.fromJson(errorResponse,
                NormalResponse::class.java) }

            return jsonObject?.getMessage() ?: defaultMessage

        }

        /**
         * Posts the account fields to info_pull/get_account_info through EncryptedRequest, showing
         * the loader on start and hiding it on completion or error. The request's type is fixed at
         * "account"; the type argument only decides how the reply is read. Balances reach
         * callBackForBalance before any charge details.
         */
        fun fetchAccountBalance(
            context:Context,
            moduleName :String? ="",
            accId:String,
            type:String,
            accNo:String,
            callBackForBalance: BalanceCallback){
            var taka = "";
            var usd = "";
            val dialogHelper = DialogHelper()
            /* Load user balance information */
            val json = ArrayList<Pair<String, String>>()
            json.add(Pair("acc_id",accId))
            json.add(Pair("module_name",moduleName ?: ""))
            json.add(Pair("type","account"))
            json.add(Pair("acc_number",accNo))

            val url = AppConfig.endpoints.getBaseUrl() + "info_pull/get_account_info"
            EncryptedRequest(context, url, json,  object : EncryptedRequest.ServiceCallback {
                override fun onStart() {
                    ReceiptDialogs.setLoaderHidden(context,false)
                }
                override fun onComplete() {
                    ReceiptDialogs.setLoaderHidden(context,true)
                }
                override fun onError(message :String? ,s: String?) {
                    ReceiptDialogs.setLoaderHidden(context,true)
                    dialogHelper.showAlertDialog(context,"Attention!",message!!,false)
                }
                // Both amounts reset to "0" for each reply. "DATA" is read first for every type,
                // so a reply without it throws and shows the generic error with no callback. For
                // "account_number" the balance comes from DATA.accountInfo. Otherwise the
                // lowercase "data" array is scanned, but only type "card" takes values from it, so
                // any other type reports "0" for both.
                override fun onResponse(s: String?) {
                    taka = "0"
                    usd = "0"
                    try {

                        val jsonObject = JSONObject(s)
                        val dataObj = jsonObject.getJSONObject("DATA")
                        if (type=="account_number") {
                            val accountInfo = dataObj.getJSONObject("accountInfo")
                            taka=accountInfo.getString("availableBalance")
                        }else {
                            val dataArray = jsonObject.getJSONArray("data")
                            for (i in 0 until dataArray.length()) {
                                val id = dataArray.getJSONObject(i).let {
                                    if (type=="card") {

                                        // Currency "50" or "050" fills taka and "840" fills usd.
                                        // Later matching entries overwrite earlier ones.
                                        if (it.optString("currency") == "50" || it.optString("currency") == "050")
                                            taka = it.getString(
                                                "availableBalance"
                                            )
                                        if (it.optString("currency") == "840")
                                            usd = it.getString(
                                                "availableBalance"
                                            )
                                    }

                                }

                            }
                        }
                        callBackForBalance.onBalanceReceived(taka, usd)
                        // Without ChargeInfo, onChargeInfoReceived is not called at all. With it,
                        // any missing or non-numeric field yields an all-zero ChargeFeeModel
                        // instead of an error.
                        if (!jsonObject.has("ChargeInfo")){
                            return
                        }
                        var chargeFee = try {
                            val chargeInfo = jsonObject.getJSONObject("ChargeInfo")
                            val csId = chargeInfo.getString("csId")
                            val fee = chargeInfo.getString("fee")
                            val vat = chargeInfo.getString("vat")
                            val feeAmount = chargeInfo.getString("feeAmount")
                            ChargeFeeModel(csId.toDouble(), fee.toDouble(), vat.toDouble(), feeAmount.toDouble())
                        } catch (e: Exception) {
                            ChargeFeeModel(0.0, 0.0, 0.0, 0.0)
                        }
                        callBackForBalance.onChargeInfoReceived(chargeFee)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        dialogHelper.showAlertDialog(context, "Attention!", context.getString(R.string.errorMessage), false)
                    }

                }
            })
        }
        /**
         * Same endpoint and callback order as fetchAccountBalance, but sent as a card query with
         * currency "050". The customer id comes from the first UserSession.generalInfoList entry,
         * which throws if that list is empty. The reply must carry an uppercase "DATA" array.
         */
        fun fetchCardBalance(
            context:Context,
            moduleName :String? ="",
            accId:String,
            type:String,
            accNo:String,
            callBackForBalance: BalanceCallback){
            var taka = "";
            var usd = "";
            val dialogHelper = DialogHelper()
            /* Load user balance information */
            val json = ArrayList<Pair<String, String>>()
            json.add(Pair("type","card"))
            json.add(Pair("module_name",moduleName ?: ""))
            json.add(Pair("req_type_code","0"))
            json.add(Pair("acc_number",accNo))
            json.add(Pair("currency", "050"))
            json.add( Pair("customer_id", UserSession.generalInfoList.get(0).cfId))
            json.add(Pair("acc_id",accId))


            val url = AppConfig.endpoints.getBaseUrl() + "info_pull/get_account_info"
            EncryptedRequest(context, url, json,  object : EncryptedRequest.ServiceCallback {
                override fun onStart() {
                    ReceiptDialogs.setLoaderHidden(context,false)
                }
                override fun onComplete() {
                    ReceiptDialogs.setLoaderHidden(context,true)
                }
                override fun onError(message :String? ,s: String?) {
                    ReceiptDialogs.setLoaderHidden(context,true)
                    dialogHelper.showAlertDialog(context,"Attention!",message!!,false)
                }
                override fun onResponse(s: String?) {
                    taka = "0"
                    usd = "0"
                    try {
                        val jsonObject = JSONObject(s)

                        val dataArray = jsonObject.getJSONArray("DATA")
                        for (i in 0 until dataArray.length()) {
                            // Each entry needs a "currency" field. Without one, getString throws
                            // into the JSONException handler before any callback runs.
                            val entry = dataArray.getJSONObject(i)

                            val currency = entry.getString("currency")
                            if (currency=="50" || currency=="050")
                                taka = entry.getString("availableBalance")
                            if (currency=="840")
                                usd = entry.getString("availableBalance")
                        }
                        callBackForBalance.onBalanceReceived(taka, usd)
                        if (jsonObject.has("ChargeInfo")){

                        }else {
                            return
                        }
                        var chargeFee = try {
                            val chargeInfo = jsonObject.getJSONObject("ChargeInfo")
                            val csId = chargeInfo.getString("csId")
                            val fee = chargeInfo.getString("fee")
                            val vat = chargeInfo.getString("vat")
                            val feeAmount = chargeInfo.getString("feeAmount")
                            ChargeFeeModel(csId.toDouble(), fee.toDouble(), vat.toDouble(), feeAmount.toDouble())
                        } catch (e: Exception) {
                            ChargeFeeModel(0.0, 0.0, 0.0, 0.0)
                        }
                        callBackForBalance.onChargeInfoReceived(chargeFee)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        dialogHelper.showAlertDialog(context, "Attention!", context.getString(R.string.errorMessage), false)
                    }

                }
            })
        }
         /**
          * Null until buildRequestData has run in this process.
          */
         fun currentToken(): String? {
            return token
        }

        /**
         * Builds the two encrypted parts of a request. post_data_out carries device-level ids
         * encrypted with the client key from AppConfig. post_data_in carries the customer ids, the
         * stored token and identifier, then the caller's pairs, encrypted with a Diffie-Hellman
         * shared key. Each part gets its own IV, sent as iv_out and iv_in. It needs a non-empty
         * UserSession.generalInfoList and stored dh_a_value and dh_b_value, or it throws.
         */
        fun buildRequestData(context: Context, url:String, data: List<LabelValuePair>):HashMap<String,String>{
            val dialog = DialogHelper()
            val info =   UserSession.generalInfoList
            val pers = PreferenceStore(context)

            val deviceInformation = ArrayList<LabelValuePair>()
            deviceInformation.add(LabelValuePair("ebl_sky_id_out",info[0].eblSkyId))
            deviceInformation.add(LabelValuePair("imei_no_out",pers.getString("identifier")))


            val postDataInList = ArrayList<LabelValuePair>()
            postDataInList.add(LabelValuePair("customer_id", info[0].cfId))
            postDataInList.add(LabelValuePair("cf_id", info[0].cfId))
            postDataInList.add(LabelValuePair("sky_id", info[0].skyId))
            postDataInList.add(LabelValuePair("ebl_sky_id", info[0].eblSkyId))
            postDataInList.add(LabelValuePair("token", pers.getString("token")))
            postDataInList.add(LabelValuePair("imei_no",pers.getString("identifier")))

            // Caller pairs are appended after the fixed fields, so they come last in the payload.
            postDataInList.addAll(data)
            val jsonString = crypto.joinPairs(postDataInList, " || ")

            logRequest(
                pers.getString("sky_id"),url,"request",jsonString
            )
            val requestData = HashMap<String, String>()
            val iv = crypto.generateIv()
            val ivbase64 = crypto.getIvBase64()
            val keyGenerator = DiffieHellmanKeyExchange()
            val encryptedListFirst = crypto.encryptPairs(
                deviceInformation,
                AppConfig.endpoints.getClientKey(),
                iv
            )


            requestData["post_data_out"] = encryptedListFirst!!
            requestData["iv_out"] = ivbase64!!

            val iv_in = crypto.generateIv()
            val ivbase64_in = crypto.getIvBase64()
            val dhAValue = pers.getString("dh_a_value")
            val dhBValue = pers.getString("dh_b_value")
            // The shared key comes from the configured public key and the stored DH values.
            // Setting it as token is what lets parseResponse decrypt the matching reply.
            setToken(keyGenerator.computeSharedKey(AppConfig.endpoints.getPublicKey(),dhBValue!!,dhAValue!!))
            val encryptedListSecond = crypto.encryptPairs(
                postDataInList,
                currentToken()!!,
                iv_in
            )
            requestData["post_data_in"] = encryptedListSecond
            requestData["iv_in"] = ivbase64_in
            return requestData
        }

        /**
         * Returns {"device_info": {...}} with OS, model, build tags and a freshly generated id
         * under imei_number. If a put throws, the inner object is never attached, so the result is
         * "{}".
         */
        fun buildDeviceInfo(context: Context): String {
            val pers = PreferenceStore(context)
            val sdkVersion = Build.VERSION.SDK_INT
            val device = Build.MODEL
            val androidVersion = Build.VERSION.RELEASE
            val json1 = JSONObject()

            val jsonObject = JSONObject()
            try {
                json1.put("device_name", "Android")
                json1.put("device_os", androidVersion)
                json1.put("device_os_version", sdkVersion)
                json1.put("device_model", device)
                // getImei creates a new random id on each call and replaces sessionKey as it does
                // so.
                json1.put("imei_number", getImei(context))
                json1.put("g_code", AppConfig.endpoints.getAppVersionTag())
                json1.put("v_code", AppConfig.endpoints.getSdkVersion())
                jsonObject.put("device_info", json1)


            } catch (e: org.json.JSONException) {
                e.printStackTrace()
            }
            return jsonObject.toString()
        }

        /**
         * Delegates to generateDeviceId, so the value differs on each call. getDeviceId is the
         * same call under another name.
         */
        fun getImei(context: Context):String {
            return generateDeviceId(context)
        }
        fun getDeviceId(context: Context): String = getImei(context)


        /**
         * Shows the first six characters followed by six asterisks. From 12 characters up,
         * characters 6 to 11 are hidden and the tail is kept, so a 16-character number keeps its
         * last four. From 7 to 11 characters, everything after the sixth is dropped. Six or fewer
         * characters come back unchanged.
         */
        fun maskAccount(originalString: String): String {
            val accNumber: String
            accNumber = if (originalString.length >= 12) {
                val substring1 = originalString.substring(0, 6)
                val substring2 = originalString.substring(12)
                "$substring1******$substring2"
            } else if (originalString.length > 6) {
                val substring1 = originalString.substring(0, 6)
                "$substring1******"
            } else {
                originalString
            }
            return accNumber
        }
        fun getSessionKey(): String {
            return sessionKey
        }

        /**
         * Swaps the EditText between hidden and shown text and sets the matching eye icon.
         * Starting from true, the first call reveals the password with ic_eye_open and the next
         * hides it with ic_eye_close. The cursor is moved to the end after each swap.
         */
        @SuppressLint("NewApi")
        fun togglePasswordVisibility(context: Context, edtxt_password: EditText, eye_btn:ImageView) {

            (if (!isPasswordVisible()) PasswordTransformationMethod.getInstance()
            else HideReturnsTransformationMethod.getInstance()).apply {
                edtxt_password.setTransformationMethod(this)
                edtxt_password.setSelection(edtxt_password.getText().length)
            }
            if(!isPasswordVisible()){
                eye_btn.setBackgroundResource(R.drawable.ic_eye_close)
                setPasswordVisible(true);
            }
            else{
                eye_btn.setBackgroundResource(R.drawable.ic_eye_open)
                setPasswordVisible(false);
            }
        }
        /**
         * Marks home_menu as the current menu in AppState before starting DashboardActivity.
         * CLEAR_TOP finishes the activities above an existing dashboard, and NEW_TASK lets a
         * non-Activity context start it.
         */
        fun openDashboard(context: Context){
            AppState.setHomeMenuId(R.id.home_menu)
            val intent = Intent(context.applicationContext, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
        /** Back from a top screen: asks "Do you really want to exit ?" and on Yes closes the app. */
        fun closeApp(activity: Activity) {
            // finishAffinity closes this activity and those beneath it in the task that share its
            // affinity. No only dismisses the dialog.
            AlertDialog.Builder(activity)
                .setMessage("Do you really want to exit ?")
                .setPositiveButton("Yes") { _, _ -> activity.finishAffinity() }
                .setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
                .show()
        }
        /**
         * Whitespace-only input counts as blank, so "   " and "" both give true.
         */
        fun isBlank(value: String): Boolean {
            return value.trim().isEmpty()
        }

        fun isPasswordVisible(): Boolean {
            return passwordVisible
        }

        /**
         * When source is true the log is tagged "Server response"; parseResponse passes true.
         */
        fun logResponse(jsonResponse: String,source:Boolean) {
            Log.e(if(source) "Server response" else "dycc response", jsonResponse)
        }

        /**
         * Gives the MD5 digest as lowercase hex, two digits per byte including negative bytes, so
         * the result is 32 characters. If MD5 is unavailable, the exception is printed and an
         * empty string is returned.
         */
        private fun md5Hash(input: String): String {
            return try {
                val md = MessageDigest.getInstance("MD5")
                val digested = md.digest(input.toByteArray(Charsets.UTF_8))
                digested.joinToString("") { byte -> "%02x".format(byte) }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * Builds size characters, each drawn independently with java.util.Random from the given
         * alphabet. Size 0 yields "", and an empty alphabet makes nextInt throw.
         */
        private fun randomString(size :Int, DATA_FOR_RANDOM_STRING:String): String {
            val sb = StringBuilder()
            val random = Random()
            for (i in 0 until size) {
                val rndCharAt = random.nextInt(DATA_FOR_RANDOM_STRING.length)
                val rndChar = DATA_FOR_RANDOM_STRING[rndCharAt]
                sb.append(rndChar)
            }
            return sb.toString()
        }

        /**
         * Combines a random UUID, a random string, ten random bytes read as UTF-8 and the current
         * time in milliseconds. It then stores the MD5 of that combination as sessionKey and
         * returns it. The result is 32 hex characters and differs on each call.
         */
        fun generateDeviceId(context : Context?): String {
            val uid = UUID.randomUUID()
            val randomInt = Random()
            // nextInt(9999) gives 0 to 9998, so the random string is 1000 to 10998 characters
            // long, drawn from 62 letters and digits.
            val randomNumber = 1000+randomInt.nextInt(9999)
            val CHAR_UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            val CHAR_LOWER = CHAR_UPPER.lowercase()
            val NUMBER = "1234567890"

            val DATA_FOR_RANDOM_STRING = CHAR_UPPER + CHAR_LOWER + NUMBER
            println("Please enter random string length")
            val randomStringSize = randomNumber.toString()
            val randomString = randomString(
                Integer.parseInt(randomStringSize),
                DATA_FOR_RANDOM_STRING
            )
            val randomBytes = ByteArray(10)
            Random().nextBytes(randomBytes)
            // The String constructor replaces byte sequences that are not valid UTF-8 with a
            // replacement character.
            val randomBytesToString = String(randomBytes, Charset.forName("UTF-8"))
            val currentTime = System.currentTimeMillis().toString()
            // The unhashed combination passes through sessionKey only to be read back into md5Hash
            // on the next line, where the hash replaces it.
            setSessionKey(uid.toString()+randomBytesToString+randomString+currentTime)
            setSessionKey(md5Hash(getSessionKey()))
            return getSessionKey()
        }

    }
}
