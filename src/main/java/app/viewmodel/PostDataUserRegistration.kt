/*
 * Sends a registration or update request for an account number or a card and reports its progress
 * as Resource values through the LiveData scope it extends. It emits loading first, then picks one
 * API service call from action and accountType, waits for the Retrofit response, and emits either
 * success with the whole response or an error built from the error body.
 */
package app.viewmodel

import android.util.Log
import androidx.lifecycle.LiveDataScope
import app.account.AppHelper
import app.net.Resource
import retrofit2.Response
import retrofit2.awaitResponse
import java.io.IOException
import java.net.SocketTimeoutException

suspend fun LiveDataScope<Resource<Response<Any>>>.postDataUserRegistration(action: String, accountType: String, authRepository: LoginDataRepository, body: HashMap<String,String>){
    emit(Resource.loading(null))
    try {
        val response = authRepository.getApiService().let {
            // Any action other than "register" counts as an update, and in both branches an
            // unrecognised accountType falls through to a card endpoint.
            when (action) {
                "register" -> {
                    // only the account and credit card registrations print their response
                    when (accountType) {
                        "account_number" -> it.registerAccount(body).awaitResponse().also { result -> System.out.println(result) }
                        "credit_card" -> it.registerCard(body).awaitResponse().also { result -> System.out.println(result) }
                        else -> it.registerCard(body).awaitResponse()
                    }
                }
                else -> {
                    when (accountType) {
                        "account_number" -> it.updateAccount(body).awaitResponse()
                        else -> it.updateCard(body).awaitResponse()
                    }
                }
            }
        }
        // An HTTP error status is not thrown by awaitResponse, so it is turned into an error state
        // here with the message AppHelper extracts from the error body.
        if (response.isSuccessful) {
            emit(Resource.success(response))
        } else {
            emit(
                Resource.error(
                    null,
                    AppHelper.getErrorMessage(response.errorBody()?.string())
                )
            )
        }
    }catch (e:IOException){
        // Network failures, timeouts included, are caught here; other exceptions leave this function.
        emit(Resource.error(null,e.message ?: authRepository.defaultErrorMessage))
        Log.e("ViewModelError", e.toString())
    }
}
