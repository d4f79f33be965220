/*
 * Builds the webinar list for the screen by merging a live/upcoming stream list with paged
 * past-webinar history, and publishes it through a LiveData holding a success flag and the rows.
 * Callback-based network requests are wrapped as suspend functions that resolve to UiState
 * Success, Empty or Error. refreshLiveList runs both requests at once and resets paging, while
 * loadMoreLiveList adds later history pages to the last published list. Paging state is shared:
 * loading history page 1 sets total and totalPage, and canLoadMore compares pageNum against
 * totalPage, which stays 0 until a page 1 load succeeds.
 */
package cn.com.torrovo.signals.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.discover.Row
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import unnamed.ApiClient
import unnamed.LogUtil
import unnamed.ToastUtils
import unnamed.UiState
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults
import unnamed.toIntSafe

private const val TAG = "LiveListFragment"

class LiveListViewModel : BaseViewModel() {

    /**
     * History item count reported with page 1; getPage turns it into totalPage.
     */
    var total = 0
    var totalPage = 0
    /**
     * Last history page requested; starts at 1 because a refresh always loads page 1.
     */
    var pageNum = 1
    var pageSize = 10
    /**
     * Set to true once the upcoming-webinar header has been inserted; reset at the start of each
     * getLiveStreamList result.
     */
    var isFirstLive = false

    /**
     * First is whether the last load succeeded, second is the full list to display; load-more
     * reads second as its base, so observers always get the whole list, not just a new page.
     */
    val dataListTotalLiveData by lazy { MutableLiveData<Pair<Boolean,ArrayList<Row>>>() }

    /**
     * 获取历史直播列表，分页加载
     *
     */
    private suspend fun getHistoryAwsLiveStreamListPage(pageNumParams : Int):UiState<ArrayList<Row>> = suspendCancellableCoroutine { continuation ->
        LogUtil.log(TAG, "准备请求-历史直播列表")
        // Each path returns early without resuming if the coroutine was already cancelled;
        // otherwise it resumes exactly once.
        requestNetWithLoadingDefaults({
            ApiClient.networkApi().getHistoryAwsLiveStreamPage(UserSession.getToken(), pageNumParams, pageSize)
        }, { result->
            LogUtil.log(TAG, "历史直播 请求完成")
            if (continuation.isCancelled) return@requestNetWithLoadingDefaults

            // A server-side failure shows a toast but resolves as Empty, not Error, so callers
            // treat it as no data rather than a failed load.
            if (!result.isSuccess()) {
                ToastUtils.showToast(result.message())
                continuation.resume(UiState.Empty)
                return@requestNetWithLoadingDefaults
            }
            val obj = result.data?.obj
            // If rows is missing or is not an ArrayList, this is null and handled like an empty
            // page.
            val resultHistoryList = obj?.rows as? ArrayList<Row>
            if(obj == null || resultHistoryList == null || resultHistoryList.isEmpty()) {
                continuation.resume(UiState.Empty)
                return@requestNetWithLoadingDefaults
            }

            val historyList = ArrayList<Row>()
            //是首页加载过来的则添加带有 PAST WEBINAR 的分组数据
            if (pageNumParams == 1){
                total = obj.total.toIntSafe()
                getPage()
                // itemType 10 with pageTitleType 3 marks a section header row, not a webinar.
                historyList.add(Row(itemType = 10, pageTitle = VauApplication.context.getString(R.string.past_webinar), pageTitleType = 3))
            }
            historyList.addAll(resultHistoryList)
            LogUtil.log(TAG, "历史直播  成功 pageNum:$pageNumParams, resultHistoryList:${resultHistoryList.size}, historyList:${historyList.size}")
            continuation.resume(UiState.Success(historyList))
        }, {
            LogUtil.log(TAG, "历史直播 失败 pageNum:$pageNumParams")
            if (continuation.isCancelled) return@requestNetWithLoadingDefaults
            continuation.resume(UiState.Error())
        }, showLoading = false)
    }

    /**
     * 获取即将直播列表
     *
     */
    private suspend fun getLiveStreamList():UiState<ArrayList<Row>> = suspendCancellableCoroutine { continuation ->
        LogUtil.log(TAG, "准备请求-即将开始直播列表")
        requestNetWithLoadingDefaults({
            ApiClient.networkApi().getLiveStreamList(UserSession.getToken())
        }, { result->
            LogUtil.log(TAG, "即将开始直播 请求完成 ${Thread.currentThread().name}")

            if (continuation.isCancelled) return@requestNetWithLoadingDefaults

            if (!result.isSuccess()) {
                ToastUtils.showToast(result.message())
                continuation.resume(UiState.Empty)
                return@requestNetWithLoadingDefaults
            }
            val resultLiveList = result.data?.obj
            if(resultLiveList.isNullOrEmpty()) {
                continuation.resume(UiState.Empty)
                return@requestNetWithLoadingDefaults
            }
            val liveList = ArrayList<Row>()
            isFirstLive = false
            // Live rows keep their place, and the header goes before the first non-live row only;
            // statuses [1,0,1,0] give row1, header, row2, row3, row4, so grouping relies on live
            // rows coming first.
            resultLiveList.forEach { row->
                //liveStatus 1：直播中 (非直播中的前面添加 UPCOMING WEBINAR 分组头)
                if (row.liveStatus == 1){
                    liveList.add(row)
                }else{
                    //第一个add添加HEAD
                    if(!isFirstLive) {
                        liveList.add(Row(itemType = 10, pageTitle = VauApplication.context.getString(R.string.upcoming_webinar), pageTitleType = 3))
                        isFirstLive = true
                    }
                    liveList.add(row)
                }
                // Every server row is marked itemType 1; the row is already in liveList, so the
                // change applies there too.
                row.itemType = 1
            }
            LogUtil.log(TAG, "即将开始直播 成功 resultLiveList:${resultLiveList.size}, liveList:${liveList.size}")
            continuation.resume(UiState.Success(liveList))
        }, {
            LogUtil.log(TAG, "即将开始直播 失败")
            if (continuation.isCancelled) return@requestNetWithLoadingDefaults
            continuation.resume(UiState.Error())
        }, showLoading = false)
    }

    /**
     * 计算总页数
     */
    private fun getPage():Int{
        // Ceiling division: total 25 with pageSize 10 gives 2 + 1 = 3 pages, and total 20 gives 2.
        totalPage = if (total%pageSize==0) total / pageSize else total / pageSize + 1
        return totalPage
    }

    /**
     * 是否可以加载更多
     */
    fun canLoadMore(): Boolean {
        // With pageNum 3 and totalPage 3 this is false, so no fourth page is requested.
        return pageNum < totalPage
    }

    /**
     * 加载更多历史直播
     */
    fun loadMoreLiveList() {
        LogUtil.log(TAG, "准备加载更多 pageNum:$pageNum, totalPage:$totalPage")
        // Snapshot of the displayed list, taken before launching; new rows are appended to a copy
        // of it.
        var temp = dataListTotalLiveData.value?.second ?: arrayListOf()
        if(canLoadMore()){
            // Advanced before the request and rolled back only on Error; an Empty page keeps the
            // increment.
            pageNum++
            this.viewModelScope.launch {
                var isSuccess = true
                try {
                    when(val result = getHistoryAwsLiveStreamListPage(pageNum)) {
                        is UiState.Success -> {
                            if (!result.data.isNullOrEmpty()) {
                                //成功则在原列表基础上生成新列表
                                val newList = ArrayList(temp)
                                newList.addAll(result.data)
                                temp = newList
                                LogUtil.log(TAG, "加载更多-成功 pageNum:$pageNum, 新列表大小：${temp.size}")
                            } else {
                                LogUtil.log(TAG, "加载更多-无数据，不处理使用缓存数据展示")
                            }
                        }
                        is UiState.Error -> {
                            LogUtil.log(TAG, "加载更多-失败")
                            isSuccess = false
                            pageNum--
                        }
                        else -> {
                            LogUtil.log(TAG, "加载更多-无数据，不处理使用缓存数据展示")
                        }
                    }
                    LogUtil.log(TAG, "加载更多-完成 pageNum:$pageNum, totalPage:$totalPage, currentList:${temp.size}")
                } catch (e: Exception) {
                    isSuccess = false
                    e.printStackTrace()
                    LogUtil.i(TAG, "加载更多-异常")
                }
                // Posted on every outcome, so an observer can always end its loading state;
                // failures repost the unchanged list.
                dataListTotalLiveData.postValue(Pair(isSuccess,temp))
            }
        }else {
            // No pages left: the unchanged list is reposted with false.
            dataListTotalLiveData.postValue(Pair(false,temp))
        }
    }

    /**
     * 刷新直播列表数据
     */
    fun refreshLiveList() {
        LogUtil.log(TAG, "准备刷新")
        // Kept so paging can be restored if either refresh request errors.
        val currentPage = pageNum
        pageNum = 1

        this.viewModelScope.launch {
            // Both requests start concurrently and are awaited in turn, so the result waits for
            // the slower one.
            val liveListDeferred = async { getLiveStreamList() }
            val historyListDeferred = async { getHistoryAwsLiveStreamListPage(1) }
            val liveListJob = liveListDeferred.await()
            val historyListJob = historyListDeferred.await()
            val resultList = ArrayList<Row>()
            // An Error from either request keeps the cached list; Empty only adds no rows, and
            // live rows always come before history.
            val isSuccess = if (
                liveListJob is UiState.Error ||
                historyListJob is UiState.Error
            ) {
                //若有一个请求失败，则不处理数据，使用缓存数据
                pageNum = currentPage
                val temp = dataListTotalLiveData.value?.second ?: arrayListOf()
                resultList.addAll(temp)
                false
            } else {
                if (liveListJob is UiState.Success && !liveListJob.data.isNullOrEmpty()){
                    resultList.addAll(liveListJob.data)
                }
                if (historyListJob is UiState.Success && !historyListJob.data.isNullOrEmpty()){
                    resultList.addAll(historyListJob.data)
                }
                true
            }
            LogUtil.log(TAG, "请求结束 resultList:${resultList.size}, isSuccess:$isSuccess")
            dataListTotalLiveData.postValue(Pair(isSuccess,resultList))
        }
    }
}
