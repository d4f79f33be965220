/*
 * Shows and hides the soft keyboard, hides it when a touch lands outside the focused input field,
 * and reports changes in keyboard height for each window. The height comes from keyboardHeight,
 * which compares the bottom of the decor view's visible frame with the root view's height; both
 * isShowing and the layout listener use it. Each window keeps one listener in a weak map.
 * Registering again or calling release removes the old listener from the view tree observer.
 */
package cn.com.torrovo.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * 软键盘：显示、隐藏、点击输入框外隐藏，以及监听键盘高度变化
 */
object KeyboardUtil {

    // 各窗口的键盘高度监听，release 时移除
    private val listeners = WeakHashMap<Window, WeakReference<ViewTreeObserver.OnGlobalLayoutListener>>()

    private fun imm(context: Context): InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun hideSoftInput(activity: Activity) {
        hideSoftInput(activity.window)
    }

    fun hideSoftInput(window: Window?) {
        window ?: return
        // With no focused view, the decor view is used so there is still a window token to hide
        // against.
        val view = window.currentFocus ?: window.decorView
        imm(view.context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideSoftInput(view: View) {
        imm(view.context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    // 对当前获得焦点的输入框（没有则整个窗口）弹出键盘
    fun showSoftInput(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        imm(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun showSoftInput(view: View, context: Context? = null) {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        // The view is made focusable and given focus first, because the input method shows the
        // keyboard for the focused view.
        view.requestFocus()
        imm(context ?: view.context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    // 键盘是否弹出：可见区域比窗口矮出一截（超过屏幕高度的 15%）
    fun isShowing(activity: Activity?): Boolean {
        activity ?: return false
        // Uses the same test as the height listener: any height above 0 from keyboardHeight counts
        // as showing.
        return keyboardHeight(activity.window) > 0
    }

    fun clearWindowFocus(window: Window?) {
        window?.currentFocus?.clearFocus()
    }

    /**
     * On a touch down outside the focused input field (and outside the views with [ignoreIds] inside
     * [root]), hides the keyboard and clears the field's focus. Returns whether it did.
     */
    fun hideKeyboardOnTouchOutside(activity: Activity, root: View?, ev: MotionEvent?, vararg ignoreIds: Int): Boolean {
        if (ev == null || ev.action != MotionEvent.ACTION_DOWN) return false
        // Only a focused EditText counts; with other focus or none, nothing is hidden.
        val focused = activity.currentFocus as? EditText ?: return false
        if (isTouchInside(focused, ev)) return false
        for (ignoreId in ignoreIds) {
            // NO_ID entries are skipped, and a null root makes every ignore id have no effect.
            if (ignoreId == View.NO_ID) continue
            val ignored = root?.findViewById<View>(ignoreId)
            if (ignored != null && isTouchInside(ignored, ev)) return false
        }
        hideSoftInput(focused)
        focused.clearFocus()
        root?.requestFocus()
        return true
    }

    private fun isTouchInside(view: View, ev: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // getLocationOnScreen and rawX/rawY both use screen coordinates, so the touch can be
        // tested against this rectangle directly.
        val rect = Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        return rect.contains(ev.rawX.toInt(), ev.rawY.toInt())
    }

    private fun keyboardHeight(window: Window): Int {
        val decorView = window.decorView
        val frame = Rect()
        decorView.getWindowVisibleDisplayFrame(frame)
        val rootHeight = decorView.rootView.height
        val height = rootHeight - frame.bottom
        // A gap above 15% of the root height counts as a keyboard, and a smaller gap counts as 0.
        // With a root of 2400, a bottom of 1500 gives 900 > 360, so the result is 900; a bottom of
        // 2280 gives 120, so the result is 0.
        return if (height > rootHeight * 0.15) height else 0
    }

    fun registerSoftInputChangedListener(activity: Activity, block: (Int) -> Unit) {
        registerSoftInputChangedListener(activity.window, block)
    }

    /**
     * Calls [block] with the keyboard height each time it changes; 0 means the keyboard was
     * hidden. One listener per window: registering again replaces the previous one.
     */
    fun registerSoftInputChangedListener(window: Window?, block: (Int) -> Unit) {
        window ?: return
        release(window)
        // Because this starts from the current height, block runs only on a later change and not
        // at registration.
        var lastHeight = keyboardHeight(window)
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val height = keyboardHeight(window)
            if (height != lastHeight) {
                lastHeight = height
                block(height)
            }
        }
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        listeners[window] = WeakReference(listener)
    }

    fun release(window: Window?) {
        window ?: return
        // If the stored reference has already been cleared, nothing is removed from the observer.
        listeners.remove(window)?.get()?.let {
            window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
    }
}
