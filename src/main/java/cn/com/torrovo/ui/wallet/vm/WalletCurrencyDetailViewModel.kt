/*
 * Holds the state of the currency detail page. The page sets currencyAccountBean, sourcePage and
 * fiatCurrency. walletFlowList then posts the first page of that currency's movements, and
 * queryProductByCurrency posts the first flexible-saving product. The two trace methods send
 * analytics. The page view event is guarded by a flag that lives as long as the view model.
 */
package cn.com.torrovo.ui.wallet.vm

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.wallet.CurrencyAccount
import cn.com.torrovo.data.wallet.QueryEarnProductData
import cn.com.torrovo.data.wallet.WalletAssetFlowListBean
import cn.com.torrovo.util.GsonUtil
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.requestNetWithLoadingDefaults

/**
 * One currency of the wallet: its latest movements and the flexible-saving product that earns on
 * it, with the page's analytics.
 */
class WalletCurrencyDetailViewModel : BaseViewModel() {

    /**
     * walletFlowList reads the currency from here; while it is null the request is sent with a
     * null currency.
     */
    var currencyAccountBean: CurrencyAccount? = null
    /** The wallet tab the page was opened from ("Overview", "Funding", ...). */
    var sourcePage: String? = null
    var fiatCurrency: String? = null

    val walletFlowListLiveData by lazy { MutableLiveData<List<WalletAssetFlowListBean>?>() }
    val earnProductLiveData by lazy { MutableLiveData<QueryEarnProductData?>() }

    /**
     * Kept in the view model, so it survives a configuration change and the view event is not sent
     * again.
     */
    private var pageViewTraced = false

    /**
     * Always asks for page 1, so each call replaces the list with the newest movements instead of
     * appending.
     */
    fun walletFlowList() {
        val params = mapOf(
            "currency" to currencyAccountBean?.currency,
            "pageNum" to 1,
            "pageSize" to FLOW_PAGE_SIZE
        )
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getWalletFlowList(GsonUtil.getGson().toJsonTree(params).asJsonObject) },
            onSuccess = {
                if (!it.isSuccess) {
                    // On failure the previous list stays in the live data.
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                walletFlowListLiveData.value = it.data?.data
            }
        )
    }

    /**
     * A failed answer or an empty product list both post null, so observers also hear when no
     * product exists.
     */
    fun queryProductByCurrency(currency: String) {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().queryEarnProduct(currency) },
            onSuccess = {
                earnProductLiveData.value = if (it.isSuccess) it.data?.firstOrNull() else null
            },
            showLoading = false
        )
    }

    /** Page view, sent once per page however often the list refreshes. */
    fun traceViewOnlyOnce(sourcePage: String?, currency: String?) {
        // Only the first call sends; later calls with other arguments are dropped.
        if (pageViewTraced) return
        pageViewTraced = true
        SensorsTracker.track("WalletCurrencyDetailPage_View", JSONObject().apply {
            put("source_page", sourcePage.orEmpty())
            put("currency", currency.orEmpty())
        })
    }

    /**
     * Sent on every call, with nulls sent as empty strings.
     */
    fun traceClick(sourcePage: String?, currency: String?, buttonName: String) {
        SensorsTracker.track("WalletCurrencyDetailPage_Click", JSONObject().apply {
            put("source_page", sourcePage.orEmpty())
            put("currency", currency.orEmpty())
            put("button_name", buttonName)
        })
    }

    companion object {
        /** The page shows the latest 30 movements. */
        private const val FLOW_PAGE_SIZE = 30
    }
}
