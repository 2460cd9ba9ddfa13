/*
 * Wraps ApiService calls for login, logout, registration, OTPs, password change, key exchange and
 * information lookups as LiveData streams of Resource values. Each method builds a liveData block
 * on Dispatchers.IO. The block emits loading, then suspends on Retrofit's awaitResponse. It then
 * emits success with the Response or a payload taken from it, or error with a message from the
 * error body or from the exception. The key-exchange call also decrypts the body with
 * BlowfishCipher and parses a JSON array out of it. Some failure paths read a device id from
 * PreferenceStore and report the exception through AppHelper.common.logRequest.
 */
package app.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.account.AppHelper
import app.core.PreferenceStore
import app.crypto.BlowfishCipher
import app.net.ApiService
import app.net.Resource
import bd.com.primebank.pib.altitudemobile.model.LiveChatRespnose
import bd.com.primebank.pib.altitudemobile.model.advertisement.PBLAdvertisement
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity
import com.google.gson.internal.LinkedTreeMap
import app.common.AppConfig
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response
import retrofit2.awaitResponse

/** postPasswordOtp's api values: the password-reset and the registration flow of RegistrationCardPinVerifyActivity. */
const val PASSWORD_FORGET_API_ENDPOINT = "reset"
const val RLS_CHANGE_PASSWORD_API_ENDPOINT = "register"

/**
 * Holds only the injected service and no mutable state, so each call is independent. It extends
 * ViewModel, but every result reaches the caller through the returned LiveData rather than through
 * fields.
 */
class LoginDataRepository(private val apiEndPointInterface: ApiService) : ViewModel() {

    //Declare variables
    val defaultErrorMessage = "Something Went wrong"

    /**
     * Returns the constructor-injected service itself, so calls made through it bypass the
     * loading, success and error wrapping below.
     */
    fun getApiService(): ApiService = apiEndPointInterface
    //Declare functions

    //login api
    fun postDataLogin(
        context: Context,
        labelValuePair: Map<String, String>
    ): LiveData<Resource<Response<Any>?>> = liveData(
        Dispatchers.IO
    ) {
        // Loading goes out before the request so an observer can show progress. The liveData block
        // starts only once the LiveData has an active observer, so nothing is sent before someone
        // observes it.
        emit(Resource.loading(null))

        try {
            // awaitResponse suspends this IO coroutine until Retrofit completes the call. HTTP
            // error statuses still come back as a Response, while network and conversion failures
            // throw into the catch below.
            val responseStatus: Response<Any> = apiEndPointInterface.postLogin(labelValuePair).awaitResponse()

            // isSuccessful means a 2xx code. A 401, for example, takes the else branch, where the
            // error body text is turned into a message by getErrorMessage and the Response itself
            // is dropped (data is null).
            if (responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))
            } else {
                emit(
                    Resource.error(
                        data = null,
                        message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())
                    )
                )
            }
        } catch (exception: Exception) {
            // On an exception, the failure is reported with the device id read from preferences
            // and the endpoint path, and only then is the error emitted to the observer.
            val preference = PreferenceStore(context)
            AppHelper.common.logRequest(
                deviceId = preference.getString("sky_id"),
                api = "login/userLogin",
                type = "ERROR",
                msg = exception.toString()
            )
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }
    }

    fun postLogOut(
        context: Context,
        labelValuePair: Map<String, String>
    ): LiveData<Resource<Response<Any>?>> = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(null))

        try {
            val responseStatus: Response<Any> = apiEndPointInterface.postLogOut(labelValuePair).awaitResponse()

            if (responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))
                // The logged-in flag is cleared only after a successful logout response and after
                // the success emit. An error status or an exception leaves it unchanged.
                MainActivity.setLoggedIn(false)
            } else {
                emit(
                    Resource.error(
                        data = null,
                        message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())
                    )
                )

            }
        } catch (exception: Exception) {
            val preference = PreferenceStore(context)
            AppHelper.common.logRequest(
                deviceId = preference.getString("sky_id"),
                api = "login/logout",
                type = "ERROR",
                msg = exception.toString()
            )
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }

    }

    fun postRegistration(
        labelValuePair: Map<String, String>, registerOrReset: String, registrationType: String
    ): LiveData<Resource<Response<Any>?>> = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(null))


        try {
            // registrationType is matched exactly and case-sensitively. "account" and "card" pick
            // their own endpoints, and every other value, "Account" for example, goes to the loan
            // endpoint.
            val responseStatus: Response<Any> = when (registrationType) {
                "account" -> {
                    apiEndPointInterface.postRegistrationAcnt(labelValuePair).awaitResponse()
                }
                "card" -> {
                    apiEndPointInterface.postRegistrationCard(labelValuePair).awaitResponse()
                }
                else -> {
                    apiEndPointInterface.postRegistrationLoan(labelValuePair).awaitResponse()
                }
            }

            if (responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))
            } else {
                emit(
                    Resource.error(
                        data = null,
                        message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())
                    )
                )
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }


    }

    fun postRegistrationVerify(
        labelValuePair: Map<String, String>,
        registerOrReset: String,
        registrationType: String
    ): LiveData<Resource<Response<Any>?>> = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(null))

        try {
            // Same three-way choice as postRegistration, made against the verify endpoints, so an
            // unrecognised type is verified as a loan.
            val responseStatus: Response<Any> = when (registrationType) {
                "account" -> {
                    apiEndPointInterface.postRegistrationAcntVerify(labelValuePair).awaitResponse()
                }
                "card" -> {
                    apiEndPointInterface.postRegistrationCardVerify(labelValuePair).awaitResponse()
                }
                else -> {
                    apiEndPointInterface.postRegistrationLoanVerify(labelValuePair).awaitResponse()
                }
            }

            if (responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))
            } else {
                emit(
                    Resource.error(
                        data = null,
                        message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())
                    )
                )
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }


    }

    fun postRegistrationResendOtp(
        labelValuePair: Map<String, String>,
        registerOrReset: String,
        registrationType: String
    ): LiveData<Resource<Response<Any>?>> = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(null))

        try {
            // Always calls the registration resend-OTP endpoint, whatever registrationType is passed.
            val responseStatus: Response<Any> = apiEndPointInterface.postRegistrationResendOtp(labelValuePair).awaitResponse()

            if (responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))
            } else {
                emit(
                    Resource.error(
                        data = null,
                        message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())
                    )
                )
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }


    }

    fun postPasswordOtp(
        labelValuePair: Map<String, String>,
        api: String?
    ): LiveData<Resource<Response<Any>?>> = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(null))

        try {
            // api is compared with PASSWORD_FORGET_API_ENDPOINT and
            // RLS_CHANGE_PASSWORD_API_ENDPOINT. Any other value, null included, returns from the
            // block right after the loading emit, so observers are left holding only the loading
            // state.
            val responseStatus=when(api) {
                PASSWORD_FORGET_API_ENDPOINT->apiEndPointInterface.postForgotPinOtp(labelValuePair).awaitResponse()
                RLS_CHANGE_PASSWORD_API_ENDPOINT->apiEndPointInterface.postChangePasswordOtp(labelValuePair).awaitResponse()
                else -> return@liveData
            }

            if (responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))
            } else {
                emit(
                    Resource.error(
                        data = null,
                        message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())
                    )
                )
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }


    }

    /**
     * The result type is inferred from the emitted values rather than declared. The flow matches
     * the other OTP calls but targets the device-activation resend endpoint.
     */
    fun postResendOTP(labelValuePair: Map<String, String>) =
        liveData(Dispatchers.IO) {
            emit(Resource.loading(null))

            try {

                val responseStatus: Response<Any> =
                    apiEndPointInterface.postResendDeviceActivationOtp(labelValuePair).awaitResponse()

                if (responseStatus.isSuccessful) {
                    emit(Resource.success(responseStatus))
                } else {
                    emit(
                        Resource.error(
                            data = null,
                            message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())
                        )
                    )
                }
            } catch (exception: Exception) {
                emit(
                    Resource.error(
                        data = null,
                        message = exception.message ?: defaultErrorMessage
                    )
                )
            }

        }

    /**
     * Sends the activation OTP map once and reports the outcome. Unlike postDataLogin, an
     * exception here is only emitted and is not logged.
     */
    fun postDeviceActivationOtp(
        context: Context,
        labelValuePair: Map<String, String>
    ): LiveData<Resource<Response<Any>?>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))

        try {
            val responseStatus: Response<Any> =
                apiEndPointInterface.postDeviceActivationOtp(labelValuePair).awaitResponse()

            if (responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))
            } else {
                emit(
                    Resource.error(
                        data = null,
                        message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())
                    )
                )
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }
    }

    /**
     * Same request-and-emit pattern, aimed at the add-device OTP endpoint, again with no failure
     * logging.
     */
    fun postDataAddDeviceOtp(
        context: Context,
        labelValuePair: Map<String, String>
    ): LiveData<Resource<Response<Any>?>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))

        try {
            val responseStatus: Response<Any> =
                apiEndPointInterface.postAddDeviceOtp(labelValuePair).awaitResponse()

            if (responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))
            } else {
                emit(
                    Resource.error(
                        data = null,
                        message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())
                    )
                )
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }
    }

    /**
     * A non-2xx status is emitted as an error first. Decryption and parsing then run; a missing body, a missing
     * "response" or "iv" entry, or a payload without a "keyExchange" array throws, so that case
     * reaches the catch block rather than the error branch below.
     */
    fun dhPostdataExchange(context: Context,labelValuePair: Map<String, String>): LiveData<Resource<JSONArray?>> = liveData(Dispatchers.IO){
        emit(Resource.loading(null))
        try {
            // The reply is read as untyped Any. Gson deserialises a JSON object into a
            // LinkedTreeMap in that case, which is why the body is cast to that type below.
            val responseStatus: Response<Any> =  apiEndPointInterface.postKeyExchange(labelValuePair).awaitResponse()
            var preference=PreferenceStore(context)
            // Logs the Response's toString, which describes the HTTP exchange rather than the
            // decrypted payload.
            Log.e("get from server: ",responseStatus.toString())
            // This write comes before the status check, so buttonAction is set to "0" on every
            // call that gets any HTTP response, failed ones included. An exception thrown by the
            // request itself skips it.
            preference.putString("buttonAction","0")
            if(!responseStatus.isSuccessful) {
                emit(Resource.error(data = null, message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())))
                return@liveData
            }
            // A new cipher is made per call. decryptWithIvSpec takes the encrypted text, the
            // secret key from AppConfig.endpoints and the decoded IV, and its output must be JSON
            // text for the parse further down.
            var cipher=BlowfishCipher()
            // The body carries the encrypted payload under "response" and its IV under "iv"
            var decrypted=cipher.decryptWithIvSpec((responseStatus.body() as LinkedTreeMap<String, String>)["response"].toString(),
                AppConfig.endpoints.getSecretKey(),cipher.decodeIv((responseStatus.body() as LinkedTreeMap<String, String>)["iv"].toString())
            )
            // Both log calls run only after decryption has returned, so a decryption failure is
            // recorded solely by the catch block.
            AppHelper.common.logRequest(preference.getString("sky_id"),"api_key_exchange/keyExchange","response","keyExchange response received")
            AppHelper.common.logResponse("keyExchange response received",true)

            // The emitted value is just the "keyExchange" array, not the Response. For example,
            // decrypted text {"keyExchange":[a,b]} yields the two-element array [a,b].
            var keyExchange=JSONObject(decrypted).getJSONArray("keyExchange")
            if(responseStatus.isSuccessful) {
                emit(Resource.success(keyExchange))
            } else {
                emit(Resource.error(data = null, message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())))
            }
        } catch (exception: Exception) {
            // Exceptions from the request, the body casts, decryption or JSON parsing all land
            // here and are logged under the key-exchange path.
            var preference=PreferenceStore(context)
            AppHelper.common.logRequest(deviceId = preference.getString("sky_id"),api = "api_key_exchange/keyExchange",type = "ERROR",msg = exception.toString())
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }
    }

    /**
     * Takes no request parameters and emits the whole Response, so the caller reads the body
     * itself.
     */
    fun getSecurityQuestions(context: Context): LiveData<Resource<Response<Any>?>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val responseStatus: Response<Any> =  apiEndPointInterface.getSecurityQuestions().awaitResponse()

            if(responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))

            } else {
                emit(Resource.error(data = null, message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())))
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))

        }

    }

    /**
     * Unlike postPasswordOtp, this call has a single endpoint and makes no choice between
     * endpoints.
     */
    fun postChangePassword(labelValuePair: Map<String, String>): LiveData<Resource<Response<Any>?>> = liveData(Dispatchers.IO){
        emit(Resource.loading(null))
        try {
            val responseStatus: Response<Any> =  apiEndPointInterface.postChangePassword(labelValuePair).awaitResponse()

            if(responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))

            } else {
                emit(Resource.error(data = null, message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())))
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))

        }

    }

    /**
     * This is a getter, not a stored property. Each read builds a new LiveData that, once
     * observed, sends its own advertisement request, so reading the property twice issues two
     * requests.
     */
    val advertisement: LiveData<Resource<Response<PBLAdvertisement>?>> get() = liveData(Dispatchers.IO){

        emit(Resource.loading(null))

        try {
            val responseStatus: Response<PBLAdvertisement> =  apiEndPointInterface.getAdvertisement().awaitResponse()

            if(responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))
            } else {
                emit(Resource.error(data = null, message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())))
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }
    }

    fun getWebUrl(labelValuePair: Map<String, String>):LiveData<Resource<Response<LiveChatRespnose?>?>> = liveData(
        Dispatchers.IO){

        emit(Resource.loading(null))

        try {
            // The service's getWebUrl may return null instead of a call. In that case the safe
            // call skips awaitResponse and only the loading state is ever emitted.
            val responseStatus:Response<LiveChatRespnose?>? = apiEndPointInterface.getWebUrl(labelValuePair)?.awaitResponse()

            // Without a call there is no result to publish
            if (responseStatus != null) {
                if(responseStatus.isSuccessful) {
                    emit(Resource.success(responseStatus))
                } else {
                    emit(Resource.error(data = null, message = AppHelper.common.getErrorMessage(
                        responseStatus.errorBody()?.string())))
                }
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }
    }

    fun getNews():LiveData<Resource<Any?>> = liveData(Dispatchers.IO){

        emit(Resource.loading(null))

        try {
            val responseStatus: Response<Any> =  apiEndPointInterface.getNews().awaitResponse()

            if(responseStatus.isSuccessful) {
                // Success carries only body(), not the Response. It can be null for a 2xx reply
                // without content, such as a 204.
                emit(Resource.success(responseStatus.body()))
            } else {
                emit(Resource.error(data = null, message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())))
            }
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))
        }
    }


    /**
     * context is used only in the catch branch, where it reads the device id for the error log.
     */
    fun getAccountSummary(context:Context,labelValuePair: Map<String, String>): LiveData<Resource<Response<Any>?>> = liveData(Dispatchers.IO){
        emit(Resource.loading(null))
        try {
            val responseStatus: Response<Any> =  apiEndPointInterface.getAccountSummary(labelValuePair).awaitResponse()

            if(responseStatus.isSuccessful) {
                emit(Resource.success(responseStatus))
            } else {
                emit(Resource.error(data = null, message = AppHelper.common.getErrorMessage(responseStatus.errorBody()?.string())))
            }
        } catch (exception: Exception) {
            // A new PreferenceStore is built only when the request fails, so a successful call
            // touches no preferences.
            var preference=PreferenceStore(context)
            AppHelper.common.logRequest(deviceId = preference.getString("sky_id"),api = "info_pull/get_account_summary",type = "ERROR",msg = exception.toString())
            emit(Resource.error(data = null, message = exception.message ?: defaultErrorMessage))

        }
    }
}
