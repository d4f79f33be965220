package cn.com.torrovo.ui.wallet.vm

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.wallet.WalletCurrentCurrency
import cn.com.torrovo.data.wallet.WalletHomeEarnData
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import unnamed.ApiClient
import unnamed.requestNetWithLoadingDefaults

/**
 * The wallet page of a user whose balance earns interest, with a funding and an earn account:
 * what the earn account holds and yields.
 */
class MultipleAccountsViewModel : BaseViewModel() {

    private val _earnData = MutableStateFlow<WalletHomeEarnData?>(null)
    val earnData: StateFlow<WalletHomeEarnData?> = _earnData.asStateFlow()

    fun queryWalletHomeEarn(currency: WalletCurrentCurrency) {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getWalletHomeEarn(GsonUtil.getGson().toJsonTree(currency).asJsonObject) },
            onSuccess = {
                if (it.isSuccess) _earnData.value = it.data
            },
            showLoading = false
        )
    }
}
