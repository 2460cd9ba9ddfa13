/*
 * Requests or verifies a one-time password for an account-number or card registration, following
 * the same loading, call and result flow as the registration function, with one of four endpoints
 * chosen by action and accountType.
 */
package app.viewmodel

import androidx.lifecycle.LiveDataScope
import app.account.AppHelper
import app.net.Resource
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * @description for otp
 */

suspend fun LiveDataScope<Resource<Response<Any>>>.postDataUserRegistrationOtp(action: String, accountType: String,  authRepository: LoginDataRepository, body: HashMap<String, String>){
    emit(Resource.loading(null))
    try {
        val response = authRepository.getApiService().let {
            // "register" requests an OTP and any other action verifies one, so for example action
            // "verify" with accountType "credit_card" calls verifyCardOtp.
            when (action) {
                "register" -> {
                    when (accountType) {
                        "account_number" -> it.registerAccountOtp(body).awaitResponse()
                        else -> it.registerCardOtp(body).awaitResponse()
                    }
                }
                else -> {
                    when (accountType) {
                        "account_number" -> it.verifyAccountOtp(body).awaitResponse()
                        else -> it.verifyCardOtp(body).awaitResponse()
                    }
                }
            }
        }
        if (response.isSuccessful){
            emit(Resource.success(response))
        }else{
            emit(Resource.error(null, AppHelper.getErrorMessage(response.errorBody()?.string())))
        }
    }catch (e:Exception){
        // Every Exception is caught here, not just IOException, and a null message falls back to
        // the repository's default error message.
        emit(Resource.error(null,e.message ?: authRepository.defaultErrorMessage))
    }
}
