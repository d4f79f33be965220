/*
 * Shows the base class's chart input while the window's soft-input mode is set to adjust nothing,
 * then puts the previous mode back.
 */
package unnamed

import android.view.WindowManager
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.trade.fragment.kchart.KLineChartNewFragment

class KLineSoftInputView(
    activity: KLineActivity,
    fragment: KLineChartNewFragment,
    keyboardStateObserver: ((Boolean) -> Unit)? = null,
) : KLineInputBase(activity, fragment, keyboardStateObserver) {

    override fun show() {
        // The mode is read before it is changed so that the caller's setting can be restored after
        // show returns.
        val savedMode = activity.window.attributes.softInputMode
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        super.show()
        activity.window.setSoftInputMode(savedMode)
    }
}
