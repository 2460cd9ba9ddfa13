/*
 * Exposes three ApiService requests as LiveData streams of Resource. Each builder runs on
 * Dispatchers.IO and emits loading first. It then awaits the Retrofit call and emits one more
 * value: success carrying the whole Response, an error parsed from the HTTP error body, or an
 * error built from a thrown exception. The builder block starts when the returned LiveData gets an
 * active observer.
 */
package fundtransfer

import app.account.AppHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import kotlinx.coroutines.Dispatchers
import app.net.ApiService
import app.net.Resource
import retrofit2.Response
import retrofit2.awaitResponse

class FundTransferViewModelClass(private  val apiEndPointInterface: ApiService)  :
    ViewModel() {

    /**
     * Used when a thrown exception has no message; it can also be read through getFallbackMessage.
     */
    private val fallbackMessage : String = "Something Went wrong"

    fun getFallbackMessage(): String {
        return fallbackMessage
    }

    fun getBankBranchName(): LiveData<Resource<Response<Any>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val call = apiEndPointInterface.getBankBranchName()
            // Non-2xx replies do not throw and are handled by the isSuccessful check below.
            // Network or conversion failures throw into the catch.
            val response = call.awaitResponse()
            if (response.isSuccessful) {
                emit(Resource.success(response))
            } else {
                // errorBody may be null, and then null is passed to getErrorMessage.
                emit(
                        Resource.error(
                                null,
                                AppHelper.common.getErrorMessage(response.errorBody()?.string())
                        )
                )
            }
        } catch (exception: Exception) {
            // For example, an exception with a null message emits an error holding the fallback
            // text.
            emit(Resource.error(null, exception.message ?: fallbackMessage))
        }
    }

    // Scheme opening products come from their own endpoint
    fun getFdrProducts(type: String): LiveData<Resource<Response<Any>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            // The type is compared with the localized label, so in another language the
            // unlocalized English label falls through to the FDR list endpoint.
            val call = if(type == Localizer.localize("Scheme Opening")) apiEndPointInterface.getSchemeOpeningProducts() else apiEndPointInterface.getFdrProductList()
            val response = call.awaitResponse()
            if (response.isSuccessful) {
                emit(Resource.success(response))
            } else {
                emit(
                        Resource.error(
                                null,
                                AppHelper.common.getErrorMessage(response.errorBody()?.string())
                        )
                )
            }
        } catch (exception: Exception) {
            emit(Resource.error(null, exception.message ?: fallbackMessage))
        }
    }

    /**
     * Follows the same emit sequence as getBankBranchName, against the premiums endpoint.
     */
    fun getMetlifePremiums(): LiveData<Resource<Response<Any>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val call = apiEndPointInterface.getMetlifePremiums()
            val response = call.awaitResponse()
            if (response.isSuccessful) {
                emit(Resource.success(response))
            } else {
                emit(
                        Resource.error(
                                null,
                                AppHelper.common.getErrorMessage(response.errorBody()?.string())
                        )
                )
            }
        } catch (exception: Exception) {
            emit(Resource.error(null, exception.message ?: fallbackMessage))
        }
    }



}
