package unnamed

import androidx.fragment.app.FragmentActivity
import cn.com.torrovo.MainActivity
import cn.com.torrovo.MainFragment

/**
 * 从其他页面切换首页底部的 tab
 */
object MainPageNavigator {

    /** Switches the open main screen to tab [index]; without an open main screen nothing happens. */
    @JvmStatic
    fun switchTab(index: Int) {
        val activity = ActivityStack.getInstance().getActivityList().lastOrNull { it is MainActivity } as FragmentActivity?
            ?: return
        val fragment = activity.supportFragmentManager.fragments.firstOrNull { it is MainFragment } as MainFragment?
        fragment?.switchTab(index)
    }
}
