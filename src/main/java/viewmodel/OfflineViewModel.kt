/*
 * A view model serving the product catalogue as LiveData, built by its factory on a given
 * ApiService. Each fetchProducts call returns a new LiveData. Its block runs on the IO dispatcher
 * once the LiveData is observed, so nothing is requested until a screen watches it.
 */
package viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.account.AppHelper
import app.net.ApiService
import app.net.Resource
import bd.com.primebank.pib.altitudemobile.R
import kotlinx.coroutines.Dispatchers
import retrofit2.awaitResponse

/**
 * The product catalogue shown without login. fetchProducts emits loading, then the reply's body or
 * the error message.
 */
class OfflineViewModel(private val apiService: ApiService) : ViewModel() {

    /** parentId "0" asks for the top-level categories. */
    fun fetchProducts(context: Context, parentId: String): LiveData<Resource<Any?>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val response = apiService.getProducts(parentId).awaitResponse()
            if (response.isSuccessful) {
                emit(Resource.success(response.body()))
            } else {
                // An HTTP failure's error body is turned into text by the common helper. With no
                // error body, null is passed to it.
                emit(Resource.error(data = null, message = AppHelper.common.getErrorMessage(response.errorBody()?.string())))
            }
        } catch (exception: Exception) {
            // A thrown failure reports its own message, or the errorMessage string when it has
            // none.
            emit(Resource.error(data = null, message = exception.message ?: context.getString(R.string.errorMessage)))
        }
    }
}
