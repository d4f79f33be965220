package unnamed

import io.flutter.embedding.engine.FlutterEngineCache
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 全局事件接收：登录、登出、切换账户等事件发生后，把新的用户信息同步给 Flutter 端
 */
class GlobalEventReceiver private constructor() {

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        if (tag !in USER_EVENTS) return
        val engine = FlutterEngineCache.getInstance().get(FlutterEngineManager.ENGINE_ID) ?: return
        UserInfoChannel(engine).syncUserInfo()
    }

    companion object {
        private val USER_EVENTS = setOf(
            "switch_account",
            "after_logout_reset",
            "login_error_change_of_group",
            "refresh_personal_info_data"
        )

        private val receiver by lazy { GlobalEventReceiver() }

        @JvmStatic
        fun getInstance(): GlobalEventReceiver = receiver
    }
}
