/*
 * Keeps the volume keyboard across a pause. onPause records whether the volume field had focus
 * with the keyboard up, onResume reopens it once through show, and onDestroy closes it through
 * hide. The field is looked up from the fragment's view on every use.
 */
package unnamed

import android.app.Activity
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import cn.com.torrovo.R
import cn.com.torrovo.util.KeyboardUtil

/**
 * K 线页（[activity]）图表（[fragment]）底部的手数输入框与键盘：离开页面时键盘正为手数输入框打开，
 * 回到页面时 [show] 重新聚焦该输入框并弹出键盘。键盘由这里打开或收起时告知 [keyboardStateObserver]（true 为打开）。
 */
open class KLineInputBase(
    protected val activity: Activity,
    protected val fragment: Fragment,
    private val keyboardStateObserver: ((Boolean) -> Unit)? = null,
) : Performance() {

    /** 离开页面时键盘开在手数输入框上 */
    private var reopenOnResume = false

    /** 图表页的手数输入框；一键下单区还没加载时为 null */
    private val volumeInput: EditText?
        get() = fragment.view?.findViewById(R.id.etVolume)

    override fun onPause(owner: LifecycleOwner) {
        val input = volumeInput
        // Recomputed on each pause, so pausing without the keyboard clears an earlier true.
        reopenOnResume = input != null && input.hasFocus() && KeyboardUtil.isShowing(activity)
    }

    override fun onResume(owner: LifecycleOwner) {
        if (!reopenOnResume) return
        // Cleared before show, so the reopen happens at most once per pause even when show returns
        // early.
        reopenOnResume = false
        show()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        hide()
    }

    /** 聚焦手数输入框并弹出键盘；输入框不可用（不能交易）时不弹 */
    open fun show() {
        val input = volumeInput ?: return
        // isShown is false when the field or any ancestor is hidden, so no keyboard opens over an
        // invisible or disabled field.
        if (!input.isEnabled || !input.isShown) return
        KeyboardUtil.showSoftInput(input, activity)
        keyboardStateObserver?.invoke(true)
    }

    /** 收起手数输入框的键盘 */
    open fun hide() {
        val input = volumeInput ?: return
        // Without focus the keyboard is not this field's, so nothing is hidden and the observer is
        // not told.
        if (!input.hasFocus()) return
        KeyboardUtil.hideSoftInput(input)
        keyboardStateObserver?.invoke(false)
    }
}
