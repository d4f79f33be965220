package cn.com.torrovo.ui.wallet.vm

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.wallet.WalletCurrentCurrency
import cn.com.torrovo.data.wallet.WalletHomeData
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.requestNetWithLoadingDefaults

/**
 * The balances of one wallet page, shared by the page and its lists: [walletHomeData] the
 * overview of all accounts, [data] the currencies of the shown account.
 */
data class WalletOverviewUiState(
    val walletHomeData: WalletHomeData? = null,
    val data: WalletHomeData? = null,
)

class WalletOverviewViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(WalletOverviewUiState())
    val uiState: StateFlow<WalletOverviewUiState> = _uiState.asStateFlow()

    /** All accounts of the wallet: their totals and the currencies held. */
    fun queryWalletHomeOverview(currency: WalletCurrentCurrency) {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getWalletHomeOverview(GsonUtil.getGson().toJsonTree(currency).asJsonObject) },
            onSuccess = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                _uiState.update { state -> state.copy(walletHomeData = it.data, data = it.data) }
            },
            showLoading = false
        )
    }

    /** The funding account alone: its total and the currencies held. */
    fun queryHomeFunding(currency: WalletCurrentCurrency) {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getHomeFunding(GsonUtil.getGson().toJsonTree(currency).asJsonObject) },
            onSuccess = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                _uiState.update { state -> state.copy(data = it.data) }
            },
            showLoading = false
        )
    }
}
