package cn.com.torrovo.signals.stsignal.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.StFavouriteResBean
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * The strategies the user keeps as favourites (StFollowListActivity): their pages and the star that
 * adds a strategy to the favourites or takes it out.
 */
class StFollowListViewModel : BaseViewModel() {

    var pageNum: Int = 1
    val pageSize: Int = 10

    /** The row whose star was tapped last. */
    var clickPos: Int = -1

    val followListLiveData = MutableLiveData<StFavouriteResBean?>()
    val reqErrLiveData = MutableLiveData<String>()

    /** The new watch state of the row at [clickPos]. */
    val refreshFollowStatusLiveData = MutableLiveData<Boolean>()

    /** The strategies of all pages loaded, to know the watch state of a tapped row. */
    private val loaded = ArrayList<StrategyBean>()

    /** The first page when [isRefresh], else the next one. */
    fun stFollowListApi(isRefresh: Boolean) {
        val page = if (isRefresh) 1 else pageNum + 1
        val params = hashMapOf<String, Any>(
            "stUserId" to UserSession.getStUserId(),
            "accountId" to UserSession.getAccountId(),
            "pageNum" to page,
            "pageSize" to pageSize
        )
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().listWatching(params)
        }, onSuccess = {
            if (it.isSuccess()) {
                pageNum = page
                if (isRefresh) loaded.clear()
                loaded.addAll(it.data()?.watchingList.orEmpty())
                followListLiveData.value = it.data()
            } else {
                reqErrLiveData.value = it.message()
            }
        }, onError = { reqErrLiveData.value = it.message.orEmpty() }, showLoading = false)
    }

    /** Takes the strategy out of the favourites when it is in, else adds it. */
    fun initStrategyFollow(strategyId: String?) {
        val watched = loaded.firstOrNull { it.strategyId == strategyId }?.watchingStatus ?: true
        val body = GsonUtil.toJson(
            hashMapOf(
                "stUserId" to UserSession.getStUserId(),
                "strategyId" to strategyId,
                "accountId" to UserSession.getAccountId()
            )
        ).toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            if (watched) ApiClient.strategyTradeApi().removeWatchedRelation(body)
            else ApiClient.strategyTradeApi().saveWatchedRelation(body)
        }, onSuccess = {
            if (it.isSuccess()) {
                loaded.firstOrNull { bean -> bean.strategyId == strategyId }?.watchingStatus = !watched
                refreshFollowStatusLiveData.value = !watched
            } else {
                reqErrLiveData.value = it.message()
            }
        })
    }
}
