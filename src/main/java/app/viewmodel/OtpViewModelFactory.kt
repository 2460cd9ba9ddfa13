/*
 * Hands ViewModelProvider a LoginDataRepository built on the given ApiService, whatever model
 * class it asks for.
 */
package app.viewmodel

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.net.ApiService

/** Makes the LoginDataRepository of a screen, on the given service. */
class OtpViewModelFactory(
    private val context: Context,
    private val apiService: ApiService,
    private val defaultArgs: Bundle?
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked, so callers must ask for LoginDataRepository or one of its supertypes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginDataRepository(apiService) as T
}
