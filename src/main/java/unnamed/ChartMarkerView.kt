package unnamed

import android.content.Context

/** Marks each new item that the chart's cross selects with a short haptic tick. */
class ChartMarkerView(context: Context) {
    private var context: Context? = context
    private var selectedIndex = -1

    fun onSelected(index: Int) {
        if (index == selectedIndex) return
        selectedIndex = index
        context?.let { VibratorUtil.vibrate(it, 10L) }
    }

    /** Drops the context when the chart leaves the window; later selections give no tick. */
    fun release() {
        context = null
        selectedIndex = -1
    }
}
