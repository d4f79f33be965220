package unnamed

import androidx.fragment.app.FragmentActivity
import cn.com.torrovo.MainActivity
import cn.com.torrovo.MainFragment

/** Opens a bottom tab of the main screen by the tab's name, from pages that are not on it. */
object TabNavigator {

    /** "HomePromoTab" opens the promo tab; without an open main screen nothing happens. */
    @JvmStatic
    fun switchTab(tab: String) {
        val activity = ActivityStack.getInstance().getActivityList().lastOrNull { it is MainActivity } as FragmentActivity?
            ?: return
        val fragment = activity.supportFragmentManager.fragments.firstOrNull { it is MainFragment } as MainFragment?
            ?: return
        when (tab) {
            "HomePromoTab" -> fragment.showPromoTab()
        }
    }
}
