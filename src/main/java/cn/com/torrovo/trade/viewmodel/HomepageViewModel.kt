/*
 * Supplies the home page with three independent data sets: a banner advert, a king-kong slot and
 * copy-trading recommendations. Each is held in a private MutableStateFlow and exposed read-only.
 * loadData, refreshData and reloadData all start the same three requests. A success wraps the
 * response payload in a HomeDataState, and a failure replaces it with a null-data state, so
 * collectors get a value however a request ends. imgCloseApi sends closed advert IDs and only logs
 * the outcome.
 */
package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.discover.StrategyMostCopied
import cn.com.torrovo.data.init.ImgAdvertInfoObj
import cn.com.torrovo.data.trade.KingKongSoltBean
import cn.com.torrovo.trade.bean.HomeDataState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import unnamed.LocaleManager
import unnamed.UserSession
import unnamed.ApiClient
import unnamed.LogUtil
import unnamed.requestNetWithLoading

class HomepageViewModel : BaseViewModel() {
    companion object {
        private const val TAG = "HomepageViewModel"
    }

    /**
     * All three flows start with null data, which collectors receive before any request has
     * finished.
     */
    private val _kingKongData = MutableStateFlow(HomeDataState<KingKongSoltBean?>(data = null))
    val kingKongData = _kingKongData.asStateFlow()

    private val _copyTradingRecommendData = MutableStateFlow(HomeDataState<MutableList<StrategyMostCopied>?>(data = null))
    val copyTradingRecommendData = _copyTradingRecommendData.asStateFlow()

    private val _bannerData = MutableStateFlow(HomeDataState<ImgAdvertInfoObj?>(data = null))
    val bannerData = _bannerData.asStateFlow()

    var mCurChildIndex = 0

    // 所有的数据
    fun loadData() {
        imgAdvertInfoApi()
        kingkongslotQueryV1Api()
        strategyDiscoverListAllV2()
    }

    /**
     * Starts the same three requests as loadData and reloadData; only the order in which they are
     * started differs.
     */
    fun refreshData() {
        imgAdvertInfoApi()
        strategyDiscoverListAllV2()
        kingkongslotQueryV1Api()
    }

    fun reloadData() {
        imgAdvertInfoApi()
        kingkongslotQueryV1Api()
        strategyDiscoverListAllV2()
    }

    /**
     * Calling with no argument resets the stored index to 0.
     */
    fun setChildIndex(index: Int = 0) {
        mCurChildIndex = index
    }

    /**
     * 获取活动广告截图
     */
    private fun imgAdvertInfoApi() {
        // imgType is 11 when UserSession reports a live account and 21 otherwise, and fitModel is
        // always 0. A response without data or obj yields a null-data state, the same as the error
        // branch.
        requestNetWithLoading(
            api = {
                val isLive = UserSession.isLive()
                val userId = UserSession.getUserId()
                val token = UserSession.getToken()
                val mt4AccountId = UserSession.getAccountNo()
                val imgType = if (isLive) {
                    11
                } else {
                    21
                }
                val params = hashMapOf(
                    "userId" to userId,
                    "token" to token,
                    "mt4AccountId" to mt4AccountId,
                    "imgType" to imgType,
                    "fitModel" to 0
                )
                ApiClient.networkApi().getImgAdvertInfo(params)
            },
            success = {
                val data = it.data
                _bannerData.value = HomeDataState(data = data?.obj)
            },
            error = {
                _bannerData.value = HomeDataState(data = null)
            },
            showLoading = false
        )
    }

    /**
     * 金刚广告
     */
    private fun kingkongslotQueryV1Api() {
        // showLoading is not passed here, unlike the other requests, so the helper's default
        // applies. accountFlag is "0" for a demo account and "1" otherwise, and the user ID is
        // sent as the query token.
        requestNetWithLoading(
            api = {
                val queryToken = UserSession.getUserId()
                val accountId = UserSession.getAccountNo()
                val accountFlag = if (UserSession.isDemo()) "0" else "1"

                ApiClient.networkApi().queryKingKongSlot(queryToken, accountId, accountFlag)
            },
            success = {
                val data = it.data
                _kingKongData.value = HomeDataState(data = data?.obj)
            },
            error = {
                _kingKongData.value = HomeDataState(data = null)
            }
        )
    }

    /**
     * 跟单推荐
     */
    private fun strategyDiscoverListAllV2() {
        // Only ratingReturn from the response data is kept in the state.
        requestNetWithLoading(
            api = {
                val language = LocaleManager.getServerLangCode()
                ApiClient.strategyTradeApi().listAllDiscoverStrategiesV2(
                    language
                )
            },
            success = {
                val data = it.data
                _copyTradingRecommendData.value =
                    HomeDataState(data = data?.ratingReturn)
            },
            error = {
                _copyTradingRecommendData.value = HomeDataState(data = null)
            },
            showLoading = false
        )
    }

    /**
     * 活动弹框关闭
     * imgCloseApi
     */
    fun imgCloseApi(idList: String) {
        // imgType is fixed at 21 here, whatever the live flag, whereas imgAdvertInfoApi sends 11
        // for live accounts. Success and failure are only logged, and no state flow changes.
        requestNetWithLoading(
            api = {
                val params = hashMapOf(
                    "imgType" to 21,
                    "eventIdList" to idList,
                    "userId" to UserSession.getUserId(),
                    "accountId" to UserSession.getAccountNo(),
                    "token" to UserSession.getToken()
                )
                ApiClient.networkApi().closeImg(params)
            },
            success = {
                LogUtil.d(TAG, "imgCloseApi onSuccess: ${it.data}")
            },
            error = {
                LogUtil.d(TAG, "imgCloseApi onError: ${it.message}")
            },
            showLoading = true
        )
    }
}
