/*
 * Holds the wallet page's shared state in one StateFlow of WalletMainUiState. Each query changes
 * only its own field through update and copy. Two buffered channels tell the page when the account
 * flag and the earn decision have arrived. currentCurrency is read again from the stored settings
 * on each access, so it does not go through uiState.
 */
package cn.com.torrovo.ui.wallet.vm

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.card.CardInfoData
import cn.com.torrovo.data.wallet.AccountFlagData
import cn.com.torrovo.data.wallet.WalletCryptoCurrencyApiData
import cn.com.torrovo.data.wallet.WalletCurrentCurrency
import cn.com.torrovo.data.wallet.WalletFiatCurrencyApiData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.WalletMainRepository
import unnamed.requestNetWithLoadingDefaults

/**
 * What the wallet page shows: whether the user has a wallet (and a trading account), whether the
 * wallet's balance earns interest, the currencies, the card, the chosen tab and whether balances
 * are shown.
 */
data class WalletMainUiState(
    val isLoading: Boolean = false,
    val accountFlagData: AccountFlagData? = null,
    val showOverviewEarn: Boolean? = null,
    val isBalanceVisible: Boolean = true,
    val currentTabId: Int = 1,
    val fiatCurrencyList: List<WalletFiatCurrencyApiData>? = null,
    val cryptoCurrencyList: List<WalletCryptoCurrencyApiData>? = null,
    val cardInfo: CardInfoData? = null,
)

/**
 * Activity-scoped by the wallet fragments. Network queries go either straight through ApiClient or
 * through the repository's flows of Result.
 */
class WalletMainViewModel : BaseViewModel() {

    private val repository = WalletMainRepository(ApiClient.hgwApi())

    /**
     * Balance visibility starts from the stored setting and is true when nothing is stored.
     */
    private val _uiState = MutableStateFlow(
        WalletMainUiState(isBalanceVisible = SpManager.getWalletCurrentBalanceVisible(true))
    )
    val uiState: StateFlow<WalletMainUiState> = _uiState.asStateFlow()

    // Each answer is delivered once, also when it arrives before the page collects.
    private val walletAccountFlagChannel = Channel<Unit>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to one collector only. The buffer keeps events sent before
     * the page starts collecting.
     */
    val walletAccountFlagChangeEvent: Flow<Unit> = walletAccountFlagChannel.receiveAsFlow()

    private val showOverviewEarnChannel = Channel<Unit>(Channel.BUFFERED)
    val showOverviewEarnChangeEvent: Flow<Unit> = showOverviewEarnChannel.receiveAsFlow()

    /** The crypto and fiat currency that balances are counted in, as the user chose them. */
    val currentCurrency: WalletCurrentCurrency
        get() = WalletCurrentCurrency(
            SpManager.getWalletCurrentCryptoCurrencySetting("BTC"),
            SpManager.getWalletCurrentFiatCurrencySetting("USD")
        )

    /**
     * Cleared here on query failure; success of the account flag query leaves it unchanged.
     */
    fun updateLoadingState(isLoading: Boolean) {
        _uiState.update { it.copy(isLoading = isLoading) }
    }

    /**
     * The default tab id is 1.
     */
    fun updateCurrentTabId(tabId: Int) {
        _uiState.update { it.copy(currentTabId = tabId) }
    }

    /** Whether the user has opened a wallet and a trading account. */
    fun getTradingOrWalletAccountFlag() {
        // On failure or error, the old accountFlagData stays and no change event is sent; the page
        // sees only the cleared loading flag and a toast.
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getWalletBaseInfo() },
            onSuccess = {
                if (!it.isSuccess) {
                    updateLoadingState(false)
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                _uiState.update { state -> state.copy(accountFlagData = it.data) }
                walletAccountFlagChannel.trySend(Unit)
            },
            onError = { updateLoadingState(false) },
            showLoading = false
        )
    }

    /** Whether the wallet's balance earns interest; the answer picks the page's content. */
    fun queryOverviewEarnShowing() {
        // Each call launches its own collector, so repeated calls each update the state and send
        // an event for every result.
        viewModelScope.launch {
            repository.showOverviewEarn().collect { result ->
                result.exceptionOrNull()?.let { ToastUtils.showToast(it.message) }
                // A failure or a null answer both count as false, so the page always gets a
                // decision. For example, a timeout shows its message as a toast, sets
                // showOverviewEarn to false and still sends the event.
                _uiState.update { it.copy(showOverviewEarn = result.getOrNull() ?: false) }
                showOverviewEarnChannel.trySend(Unit)
            }
        }
    }

    /**
     * A failed answer is ignored and the previous list stays.
     */
    fun loadFiatCurrencyData() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().listFiatCurrency() },
            onSuccess = {
                if (it.isSuccess) _uiState.update { state -> state.copy(fiatCurrencyList = it.data) }
            },
            showLoading = false
        )
    }

    fun loadCryptoCurrencyData() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().listCryptoCurrency() },
            onSuccess = {
                if (it.isSuccess) _uiState.update { state -> state.copy(cryptoCurrencyList = it.data) }
            },
            showLoading = false
        )
    }

    fun queryWalletHomeCardInfo() {
        viewModelScope.launch {
            // Only a successful card replaces cardInfo; failures keep the old card and show
            // nothing.
            repository.walletHomeCardInfo().collect { result ->
                result.getOrNull()?.let { card -> _uiState.update { it.copy(cardInfo = card) } }
            }
        }
    }
}
