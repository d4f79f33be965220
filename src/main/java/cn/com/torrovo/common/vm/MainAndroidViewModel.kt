package cn.com.torrovo.common.vm

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import unnamed.ApiClient
import unnamed.UserSession
import unnamed.toIntSafe

/**
 * 首页的后台请求：站内信未读数，决定消息红点
 */
class MainAndroidViewModel : BaseViewModel() {

    /**
     * Asks for the unread count of each in-app message type; any unread message turns the red
     * point on, none turns it off, and the change is broadcast like on the notice page.
     */
    fun msgInAppType() {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    ApiClient.networkApi().listInAppMessageTypes(UserSession.getAccountId())
                }
                if (!response.isSuccess()) return@launch
                val unread = response.data()?.obj.orEmpty().sumOf { it?.count.toIntSafe(0) }
                SpManager.setRedPointState(unread > 0)
                EventBus.getDefault().post(if (unread > 0) "point_remind_msg_show" else "point_remind_msg_hide")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
