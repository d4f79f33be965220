package unnamed

import android.app.Activity

/**
 * 页面创建后的共用设置，与 [ActivityHelper] 相同：键盘弹出时窗口让出空间，页面离开前台时收起键盘
 */
object ActivityConfigurator {

    /** The window's soft-input mode, as [ActivityHelper.initialize] sets it. */
    fun setup(activity: Activity) = ActivityHelper.initialize(activity)

    /** Registers the lifecycle observer that hides the keyboard on pause. */
    fun register(activity: Activity) = ActivityHelper.setup(activity)
}
