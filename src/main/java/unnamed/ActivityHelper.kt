package unnamed

import android.app.Activity
import android.view.WindowManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cn.com.torrovo.util.KeyboardUtil

/**
 * 页面创建时的窗口设置：键盘弹出时窗口让出空间，页面离开前台时收起键盘
 */
object ActivityHelper {

    /**
     * A page whose manifest entry names no adjust mode resizes for the soft keyboard, so inputs near
     * the bottom stay in view; a mode that the manifest names is kept.
     */
    fun initialize(activity: Activity) {
        val window = activity.window ?: return
        val mode = window.attributes.softInputMode
        if (mode and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED) {
            window.setSoftInputMode(mode or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * Hides the soft keyboard whenever the page pauses, so it does not stay open over the next page.
     */
    fun setup(activity: Activity) {
        if (activity !is LifecycleOwner) return
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                KeyboardUtil.hideSoftInput(activity)
            }
        })
    }
}
