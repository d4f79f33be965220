/*
 * Holds the state of one copied strategy's orders screen and sends its requests. baseData must be
 * set before initShareFollowStrategyData, initTabTitleList or any request, since the tab set and
 * every id sent come from its type and ids; with it null, only the settings tab is built and ids
 * go out as null. Results come back through the LiveData fields, and a successful pause, resume or
 * position close also posts "change_of_st_copy_trading_orders" on EventBus so other copy-trading
 * lists can reload.
 */
package cn.com.torrovo.trade.st.model

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.StShareStrategyData
import cn.com.torrovo.data.strategy.StFollowerStrategyPortfolioData
import cn.com.torrovo.data.strategy.StStrategyCopySettingsData
import cn.com.torrovo.data.strategy.StStrategyFansCountBean
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import cn.com.torrovo.trade.st.fragment.strategy.StStrategyOrdersPendingOpenFragment
import cn.com.torrovo.trade.st.fragment.strategy.StStrategyOrdersPositionsFragment
import cn.com.torrovo.trade.st.fragment.strategy.StStrategyOrdersProfitSharingFragment
import cn.com.torrovo.trade.st.fragment.strategy.StStrategyOrdersSettingsFragment
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import unnamed.ApiClient
import unnamed.NumberFormatUtils
import unnamed.ShareMarketManager
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * One copied strategy of the copy-trading account (StStrategyOrdersActivity and its position,
 * pending-open, profit-sharing and settings tabs): the order data passed in ([baseData]), the live
 * strategy data of ShareMarketManager for an open copy, and the requests that manage the copy.
 */
class StStrategyOrdersViewModel : BaseViewModel() {

    /**
     * Every request reads its ids from here when it is built, so a change affects only later
     * calls.
     */
    var baseData: StrategyOrderBaseData? = null

    /** The live data of an open copy, matched by portfolio. */
    var shareStrategyData: StShareStrategyData? = null

    /**
     * Matched by index: the fragment at each position goes with the title at the same position.
     */
    val fragmentList = ArrayList<Fragment>()
    val tabTitleList = ArrayList<String>()

    /** The manage menu: remove funds, add funds, pause/resume, stop copying, update settings. */
    val popManagerTitleList = arrayListOf(
        getString(R.string.remove_funds),
        getString(R.string.add_funds),
        getString(R.string.pause_copying),
        getString(R.string.stop_copying),
        getString(R.string.update_settings),
    )

    /** The settings tab, when the copy has one. */
    var stSettingsFragment: StStrategyOrdersSettingsFragment? = null

    /** Posts the tab's title when a tab's request ends, so that tab stops refreshing. */
    val responseLiveData by lazy { MutableLiveData<String>() }
    val stStrategyCopySettingsLiveData by lazy { MutableLiveData<StStrategyCopySettingsData?>() }
    val stStrategyFansCountLiveData by lazy { MutableLiveData<StStrategyFansCountBean>() }
    val stProfitSharingProfileFollowerPortfolioLiveData by lazy { MutableLiveData<StFollowerStrategyPortfolioData>() }
    /**
     * Only true is ever posted to this, the cancel and the close-confirm LiveData; a failed
     * request shows a toast and posts nothing.
     */
    val responsePauseOrResumeStrategyLiveData by lazy { MutableLiveData<Boolean>() }
    /** True when every copied position was closed, false when some are still being closed. */
    val stAccountRemoveFollowerLiveData by lazy { MutableLiveData<Boolean>() }
    val stTradePositionCancelLiveData by lazy { MutableLiveData<Boolean>() }
    val closeConfirmPopupLiveData by lazy { MutableLiveData<Boolean>() }

    fun initShareFollowStrategyData() {
        val portfolioId = baseData?.portfolioId ?: return
        shareStrategyData = ShareMarketManager.getStrategies().firstOrNull { it.portfolioId == portfolioId }
    }

    /** Positions and pending opens for an open copy; profit sharing and settings for open and past copies. */
    fun initTabTitleList() {
        // Cleared first so a repeated call rebuilds the tabs instead of adding to them.
        fragmentList.clear()
        tabTitleList.clear()
        stSettingsFragment = null
        // E.g. OPEN with sharing allowed gives positions, pending, profit sharing and settings;
        // HISTORY gives profit sharing and settings; PENDING_REVIEW, REJECTED or a null type give
        // settings only.
        val type = baseData?.type
        if (type == EnumStrategyFollowState.OPEN) {
            fragmentList.add(StStrategyOrdersPositionsFragment())
            tabTitleList.add(getString(R.string.positions))
            fragmentList.add(StStrategyOrdersPendingOpenFragment())
            tabTitleList.add(getString(R.string.pending))
        }
        // A null sharingDisabled counts as allowed; only an explicit true hides the tab.
        if ((type == EnumStrategyFollowState.OPEN || type == EnumStrategyFollowState.HISTORY) &&
            baseData?.sharingDisabled != true
        ) {
            fragmentList.add(StStrategyOrdersProfitSharingFragment())
            tabTitleList.add(getString(R.string.profit_sharing))
        }
        // Added for every type, always as the last tab.
        val settings = StStrategyOrdersSettingsFragment()
        stSettingsFragment = settings
        fragmentList.add(settings)
        tabTitleList.add(getString(R.string.settings))
    }

    /**
     * Shared by the fans-count query and the follow body, so both send the same user, strategy and
     * account ids.
     */
    private fun fansCountParams(): HashMap<String, Any?> = hashMapOf(
        "stUserId" to UserSession.getStUserId(),
        "strategyId" to baseData?.signalStrategyId,
        "accountId" to UserSession.getAccountId(),
    )

    fun stStrategyFansCountApi() {
        // A reply that is not a success or has no data falls back to a count of "0", not watched,
        // so initStrategyFollow still has a bean to toggle.
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().getStrategyFansCount(fansCountParams()) },
            onSuccess = {
                stStrategyFansCountLiveData.value =
                    it.data()?.takeIf { _ -> it.isSuccess() } ?: StStrategyFansCountBean("0", false)
            },
            showLoading = false
        )
    }

    /** Follows or unfollows the strategy; the count changes at once. */
    fun initStrategyFollow() {
        // With no count loaded yet there is nothing to toggle, so nothing is sent.
        val bean = stStrategyFansCountLiveData.value ?: return
        val body = GsonUtil.toJson(fansCountParams()).toRequestBody("application/json".toMediaTypeOrNull())
        // A null watched counts as not watched, so this call follows.
        val follow = bean.watched != true
        requestNetWithLoadingDefaults(
            request = {
                if (follow) ApiClient.strategyTradeApi().saveWatchedRelation(body)
                else ApiClient.strategyTradeApi().removeWatchedRelation(body)
            },
            onSuccess = { },
            showLoading = false
        )
        // Changed at once, without waiting for the reply, since onSuccess does nothing: e.g. "12"
        // becomes "13" on follow and "11" on unfollow.
        bean.totalCount = if (follow) NumberFormatUtils.add(bean.totalCount, "1")
        else NumberFormatUtils.subtract(bean.totalCount, "1")
        bean.watched = follow
        // The same bean is posted again so observers see the in-place change.
        stStrategyFansCountLiveData.value = bean
    }

    /** The settings of the copy: of the follow request while it is reviewed, else of the portfolio. */
    fun stStrategyCopySettings() {
        val type = baseData?.type
        // PENDING_REVIEW and REJECTED send the follow request id; every other type, and a null
        // one, sends the portfolio id, with the type's name alongside.
        val id = if (type == EnumStrategyFollowState.PENDING_REVIEW || type == EnumStrategyFollowState.REJECTED) {
            baseData?.followRequestId
        } else {
            baseData?.portfolioId
        }
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().getStrategyCopySettings(type?.name, id) },
            onSuccess = {
                if (it.isSuccess()) {
                    stStrategyCopySettingsLiveData.value = it.data()
                } else {
                    // A failure keeps the earlier settings value rather than posting null.
                    ToastUtils.showToast(it.message())
                }
                responseLiveData.value = getString(R.string.settings)
            },
            onError = { responseLiveData.value = getString(R.string.settings) },
            showLoading = false
        )
    }

    fun stProfitSharingProfileFollowerPortfolio() {
        // A reply without data keeps the earlier profile in the LiveData.
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().getFollowerPortfolio(baseData?.portfolioId) },
            onSuccess = {
                it.data()?.let { data -> stProfitSharingProfileFollowerPortfolioLiveData.value = data }
                responseLiveData.value = getString(R.string.profit_sharing)
            },
            onError = { responseLiveData.value = getString(R.string.profit_sharing) },
            showLoading = false
        )
    }

    /**
     * The pause and resume body: only the portfolio id, as JSON.
     */
    private fun portfolioBody() = JsonObject().apply {
        addProperty("portfolioId", baseData?.portfolioId)
    }.toString().toRequestBody("application/json".toMediaTypeOrNull())

    fun stAccountPauseFollowing() {
        // Built before the request lambda, from the baseData current at call time.
        val body = portfolioBody()
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().pauseFollowing(body, ThemeHelper.getEventId()) },
            onSuccess = { onPauseOrResume(it.isSuccess(), it.message()) }
        )
    }

    fun stAccountResumeFollowing() {
        val body = portfolioBody()
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().resumeFollowing(body, ThemeHelper.getEventId()) },
            onSuccess = { onPauseOrResume(it.isSuccess(), it.message()) }
        )
    }

    /**
     * Shared by pause and resume; the true posted marks success, and a failure only shows the
     * server's message.
     */
    private fun onPauseOrResume(success: Boolean, message: String) {
        if (success) {
            EventBus.getDefault().post("change_of_st_copy_trading_orders")
            responsePauseOrResumeStrategyLiveData.value = true
        } else {
            ToastUtils.showToast(message)
        }
    }

    /** Stops copying; the result says whether every copied position is already closed. */
    fun stAccountRemoveFollower() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().removeFollower(baseData?.portfolioId, ThemeHelper.getEventId()) },
            onSuccess = {
                if (it.isSuccess()) {
                    // Judged from the locally held positions, not from the reply: null or empty
                    // posts true, while e.g. two positions still listed post false.
                    stAccountRemoveFollowerLiveData.value = shareStrategyData?.positions.isNullOrEmpty()
                } else {
                    ToastUtils.showToast(it.message())
                }
            }
        )
    }

    fun stTradePositionClose(data: ShareOrderData?) {
        // A null order sends nothing.
        val order = data ?: return
        val body = JsonObject().apply {
            addProperty("portfolioId", baseData?.portfolioId)
            addProperty("positionId", order.stOrder)
            // The order's own volume is sent along with its position id taken from stOrder.
            addProperty("volume", order.volume)
        }.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().closePositionWithEventId(body, ThemeHelper.getEventId()) },
            onSuccess = {
                if (it.isSuccess()) {
                    EventBus.getDefault().post("change_of_st_copy_trading_orders")
                    closeConfirmPopupLiveData.value = true
                } else {
                    ToastUtils.showToast(it.message())
                }
            }
        )
    }

    fun stTradePositionCancel(data: ShareOrderData?) {
        val order = data ?: return
        val body = JsonObject().apply {
            addProperty("portfolioId", baseData?.portfolioId)
            addProperty("positionId", order.stOrder)
        }.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().cancelPosition(body) },
            onSuccess = {
                if (it.isSuccess()) {
                    // On success the order is dropped from the local pending list by equals, so
                    // the pending tab can redraw without a new fetch.
                    shareStrategyData?.pendingOpen?.remove(order)
                    stTradePositionCancelLiveData.value = true
                } else {
                    ToastUtils.showToast(it.message())
                }
            }
        )
    }

    /** Saves a user setting switch ([code], e.g. "us0003" quick close) as [value] 1 on or 0 off. */
    fun userSetItemsetApi(value: Int, code: String) {
        // The value goes as a number; after a successful save, "us0003" and "us0018" are also
        // stored locally as strings, and other codes are kept only on the server.
        val map: HashMap<String, Any?> = hashMapOf("code" to code, "value" to value)
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().saveUserSetItem(map) },
            onSuccess = {
                if (it.isSuccess()) {
                    when (code) {
                        "us0003" -> UserSession.setFastCloseState(value.toString())
                        "us0018" -> UserSession.setFastCloseCopyOrder(value.toString())
                    }
                }
            },
            showLoading = false
        )
    }
}
