package cn.com.torrovo.signals.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.discover.Content
import cn.com.torrovo.data.discover.LiveInfoDetailBean
import cn.com.torrovo.data.discover.PromoData
import cn.com.torrovo.data.discover.PromoEventData
import cn.com.torrovo.page.MessageData
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import unnamed.ApiClient
import unnamed.AppContextProvider
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * A live stream (NewLivingPlayerActivity) or its recording (NewHistoryPlayerActivity): the
 * stream's counts, likes and promos, and the chat, whose messages come over the chat room's
 * WebSocket ([socket]) once the watcher is added.
 */
class LiveViewModel : BaseViewModel() {

    enum class PageType {
        NewLivingPlayer,
        NewHistoryPlayer,
    }

    /** Title, subtitle and cover of the recording's player, from the stream's data. */
    inner class DefaultPlayerConfig {
        fun title(): String = channel

        fun subtitle(): String = liveInfo?.introduction.orEmpty()

        fun cover(): String = liveInfo?.coverPicture.orEmpty()

        /** The player keeps the application context, so it outlives no activity. */
        fun createCallback(context: Context): Context = context.applicationContext
    }

    var pageType: PageType = PageType.NewLivingPlayer

    var channelId: Long = 0
    var roomId: Long = 0
    var roomArn: String = ""
    var messageNode: String = ""
    var playbackUrl: String = ""
    var virtualCount: Long = 0
    var virtualLikeCount: Long = 0
    var liveStatus: Int = 0
    var channel: String = ""
    var originWidth: Double = 0.0
    var originHeight: Double = 0.0
    var shareContent: String = ""

    var isFullScreen = false
    var isHavePromo = false
    var isShowMessage = true
    var mSystemUiVisibility = 0

    val defaultPlayerConfig = DefaultPlayerConfig()

    /** The chat room's connection; null until the watcher is added, and after exit. */
    var socket: WebSocket? = null
        private set

    /** The chat shown: the recorded messages, then those that arrive on the socket. */
    val messageList = ArrayList<Content>()

    private val activeData = ArrayList<PromoEventData>()
    private var liveInfo: LiveInfoDetailBean? = null
    private var watchCountJob: Job? = null

    val filterChatContentLiveData by lazy { MutableLiveData<ApiResponse<Content>?>() }
    val liveInfoLiveData by lazy { MutableLiveData<LiveInfoDetailBean?>() }
    val giveLikeLiveData by lazy { MutableLiveData<Long>() }
    val refreshChatListLiveData by lazy { MutableLiveData<Long>() }
    val refreshLivePromoListLiveData by lazy { MutableLiveData<Long>() }
    val mT4AccountTypeObjLiveData by lazy { MutableLiveData<MT4AccountTypeObj?>() }

    /** The promo events shown beside the stream; the list is refilled in place. */
    fun getActiveData(): List<PromoEventData> = activeData

    /** Asks the page to refresh the watch count every [WATCH_COUNT_INTERVAL] ms while it lives. */
    fun sendPeriodicWatchCountEvent() {
        watchCountJob?.cancel()
        watchCountJob = viewModelScope.launch {
            while (isActive) {
                delay(WATCH_COUNT_INTERVAL)
                sendEvent(DataEvent("EVENT_REFRESH_WATCH_COUNT"))
            }
        }
    }

    fun getWatchCountApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().getChannelById(channelId) },
            onSuccess = {
                val info = it.data()?.obj ?: return@requestNetWithLoadingDefaults
                liveInfo = info
                liveInfoLiveData.value = info
            },
            showLoading = false
        )
    }

    fun giveLikesApi(isLike: Int) {
        requestNetWithLoadingDefaults(
            request = { channelAction(isLike) },
            onSuccess = {
                val count = ((it as? ApiResponse<*>)?.data() as? cn.com.torrovo.data.discover.LikeCount)?.obj
                    ?: return@requestNetWithLoadingDefaults
                virtualLikeCount = count
                giveLikeLiveData.value = count
            },
            showLoading = false
        )
    }

    /** Runs the text through the server's filter; the page sends what passes on the socket. */
    fun filterChatContentApi(text: String) {
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().filterChatContent(
                    UserSession.getUserId(), AppContextProvider.getContext().packageName, roomId, text
                )
            },
            onSuccess = { filterChatContentLiveData.value = it },
            showLoading = false
        )
    }

    fun getChatRecordApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().getChatRecord(roomId) },
            onSuccess = {
                messageList.clear()
                messageList.addAll(it.data()?.obj.orEmpty())
                notifyChatChanged()
            },
            showLoading = false
        )
    }

    fun getListByListStreamApi() {
        requestNetWithLoadingDefaults(
            request = { loadData() },
            onSuccess = {
                val events = ((it as? ApiResponse<*>)?.data() as? PromoData)?.obj.orEmpty()
                activeData.clear()
                activeData.addAll(events)
                refreshLivePromoListLiveData.value = System.currentTimeMillis()
            },
            showLoading = false
        )
    }

    fun eventsAddClicksCountApi(eventId: String) {
        requestNetWithLoadingDefaults(
            request = { sendText(eventId) },
            onSuccess = { },
            showLoading = false
        )
    }

    /** Adds the user as a watcher of the chat room and connects to it with the token returned. */
    fun addAwsWatcherUserApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().addAwsWatchUser(UserSession.getUserId(), roomArn, channelId) },
            onSuccess = {
                val token = it.data()?.obj?.token ?: return@requestNetWithLoadingDefaults
                connectSocket(token)
            },
            showLoading = false
        )
    }

    /** Leaves the stream: the chat connection closes and the server is told. */
    fun exitLiveApi() {
        socket?.close(1000, "exit")
        socket = null
        watchCountJob?.cancel()
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().signOutAwsLiveStream(UserSession.getUserId(), channelId) },
            onSuccess = { },
            showLoading = false
        )
    }

    /** The account type decides which account-opening page the "go live" button opens. */
    fun queryStAccountTypeApi() {
        val body = JsonObject().apply { addProperty("token", UserSession.getToken()) }
            .toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getMt4AccountApplyType(body) },
            onSuccess = { mT4AccountTypeObjLiveData.value = it.data() }
        )
    }

    /** The chat room takes its token as the WebSocket sub-protocol. */
    private fun connectSocket(token: String) {
        if (messageNode.isEmpty()) return
        socket?.close(1000, "reconnect")
        val request = Request.Builder()
            .url(messageNode)
            .header("Sec-WebSocket-Protocol", token)
            .build()
        socket = OkHttpClient().newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val message = runCatching { GsonUtil.getGson().fromJson(text, MessageData::class.java) }.getOrNull()
                val content = message?.Content ?: return
                viewModelScope.launch {
                    messageList.add(Content(message.Id, content))
                    notifyChatChanged()
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                viewModelScope.launch { if (socket === webSocket) socket = null }
            }
        })
    }

    /** The live page refreshes its chat from the event flow, the recording from LiveData. */
    private fun notifyChatChanged() {
        if (pageType == PageType.NewLivingPlayer) {
            viewModelScope.launch { refreshChatList(0) }
        } else {
            refreshChatListLiveData.value = System.currentTimeMillis()
        }
    }

    override fun onCleared() {
        socket?.close(1000, "cleared")
        socket = null
        super.onCleared()
    }

    companion object {
        /** How often the watch count is refreshed, in milliseconds. */
        private const val WATCH_COUNT_INTERVAL = 10_000L
    }
}
