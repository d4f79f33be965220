package cn.com.torrovo.signals.viewModel

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.DataObjStringData
import cn.com.torrovo.data.discover.LiveListData
import unnamed.ApiClient
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * Discover tab: whether webinars exist (adds the webinar tab) and whether a live room is on air.
 */
class DiscoverViewModel : BaseViewModel() {

    /**
     * Sends "EVENT_JUMP_LIVE" when the user has videos to watch, so the page adds its webinar tab.
     * A failed or zero count sends nothing.
     */
    fun selectVideoCountApi() {
        requestNetWithLoading(this, {
            ApiClient.networkApi().selectVideoCount(UserSession.getUserId())
        }, { result ->
            val response = result as? ApiResponse<DataObjStringData> ?: return@requestNetWithLoading
            if (!response.isSuccess()) return@requestNetWithLoading
            val count = response.data()?.obj?.toIntOrNull() ?: 0
            if (count > 0) {
                sendEvent(DataEvent("EVENT_JUMP_LIVE"))
            }
        })
    }

    /**
     * Sends "EVENT_JUMP" with the number of rooms on air now (liveStatus 1); 0 when none is, or
     * when the request fails, so the page falls back to its first tab.
     */
    fun jumpTypeApi() {
        requestNetWithLoading(this, {
            ApiClient.networkApi().getLiveStreamList(UserSession.getToken())
        }, { result ->
            val response = result as? ApiResponse<LiveListData>
            val rows = if (response?.isSuccess() == true) response.data()?.obj.orEmpty() else emptyList()
            sendEvent(DataEvent("EVENT_JUMP", rows.count { it.liveStatus == 1 }))
        }, {
            sendEvent(DataEvent("EVENT_JUMP", 0))
        })
    }
}
