/*
 * Gives a ViewModelProvider a FundTransferViewModelClass built on the passed ApiService.
 */
package app.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.net.ApiService
import fundtransfer.FundTransferViewModelClass

/** Makes the FundTransferViewModelClass of a screen, on the given service. */
class InvestmentViewModelFactory(
    private val apiService: ApiService,
    private val defaultArgs: Bundle?
) : ViewModelProvider.Factory {
    /**
     * modelClass is not checked, so every request gets this type; the erased cast cannot fail
     * here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FundTransferViewModelClass(apiService) as T
}
