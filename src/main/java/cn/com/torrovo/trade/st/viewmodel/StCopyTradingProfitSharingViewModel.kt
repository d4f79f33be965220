/*
 * Loads the follower's profit-sharing profile for the current account as soon as the view model is
 * created, and exposes it through one LiveData that is set to null whenever the request fails.
 */
package cn.com.torrovo.trade.st.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.StProfileSharingFollowerData
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class StCopyTradingProfitSharingViewModel : BaseViewModel() {

    /**
     * The request starts on construction, so screens only observe the LiveData; calling
     * profitSharingProfileFollowerApi again refetches it.
     */
    init {
        profitSharingProfileFollowerApi()
    }

    /** 数据 */
    val stFollowerStrategyPortfolioLiveData: MutableLiveData<StProfileSharingFollowerData?> by lazy { MutableLiveData() }

    /** profit sharing follower接口 */
    fun profitSharingProfileFollowerApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().getProfitSharingFollower(UserSession.getAccountId()) },
            onSuccess = { data ->
                if (data.isSuccess()) {
                    stFollowerStrategyPortfolioLiveData.value = data.data
                }else{
                    ToastUtils.showToast(data.message())
                    stFollowerStrategyPortfolioLiveData.value = null
                }
            },
            onError = {
                stFollowerStrategyPortfolioLiveData.value = null
            }
        )
    }

}
