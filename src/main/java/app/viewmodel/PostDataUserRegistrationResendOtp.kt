/*
 * Asks the server to resend a one-time password and emits loading, then success or an error state.
 */
package app.viewmodel

import androidx.lifecycle.LiveDataScope
import app.account.AppHelper
import app.net.Resource
import retrofit2.Response
import retrofit2.awaitResponse

suspend fun LiveDataScope<Resource<Response<Any>>>.postDataUserRegistrationResendOtp(action: String, authRepository: LoginDataRepository, body: HashMap<String, String>){
    emit(Resource.loading(null))
    try {
        val response = authRepository.getApiService().let {
            // Only "register" uses the registration resend endpoint; any other action uses the
            // general one.
            if (action == "register")
                it.resendRegisterOtp(body).awaitResponse() else it.resendOtp(body).awaitResponse()
        }

        if (response.isSuccessful) emit(Resource.success(response)) else
            emit(Resource.error(null, AppHelper.getErrorMessage(response.errorBody()?.string())))
    }catch (e:Exception){
        emit(Resource.error(null, e.message ?: authRepository.defaultErrorMessage))
    }
}
