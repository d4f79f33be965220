package unnamed

import android.view.View
import com.lxj.xpopup.core.BasePopupView

/**
 * 弹窗的共用设置：跟随应用的深浅主题，内容区的最小高度与不超出弹窗最大高度
 */
object PopupHelper {

    /** Gives a popup made by an XPopup builder the app's light or dark theme, and returns it. */
    fun prepare(popup: BasePopupView): BasePopupView {
        popup.popupInfo?.isDarkTheme = ThemeHelper.isDarkTheme()
        return popup
    }

    /**
     * Keeps [container], the content part of [popup], at least [minHeight] px high, and once laid
     * out no higher than what the popup's max height leaves after its other parts (title, buttons).
     */
    fun setupContentHeight(popup: BasePopupView, container: View, minHeight: Int) {
        container.minimumHeight = minHeight
        val maxHeight = popup.popupInfo?.maxHeight ?: 0
        if (maxHeight <= 0) return
        container.post {
            val whole = popup.popupImplView ?: return@post
            val limit = maxHeight - (whole.height - container.height)
            if (limit in 1 until container.height) {
                container.layoutParams = container.layoutParams.apply { height = maxOf(limit, minHeight) }
            }
        }
    }
}

/** Makes a tap on [closeView] dismiss this popup. */
fun BasePopupView.setupCloseView(closeView: View) {
    closeView.setOnClickListener { dismiss() }
}
