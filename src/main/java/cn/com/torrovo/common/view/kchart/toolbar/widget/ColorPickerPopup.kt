/*
 * Shows an attached popup holding a color grid. A pick from the grid goes through onColorPicked,
 * which passes the ColorItem to the listener set by setListener and then dismisses the popup.
 */
package cn.com.torrovo.common.view.kchart.toolbar.widget

import android.content.Context
import cn.com.torrovo.R
import com.lxj.xpopup.core.AttachPopupView
import unnamed.ColorItem
import unnamed.KlineColorPickerBinding

class ColorPickerPopup(context: Context) : AttachPopupView(context) {
    private val mBinding by lazy { KlineColorPickerBinding.bind(popupImplView) }

    private fun onColorPicked(color: ColorItem) {
        // If no listener is set, a pick still closes the popup.
        listener?.invoke(color)
        dismiss()
    }


    private var listener: ((ColorItem) -> Unit)? = null
    override fun onCreate() {
        super.onCreate()
        mBinding.rvGrid.setOnColorPickListener(::onColorPicked)
    }

    fun setListener(listener: (ColorItem) -> Unit): ColorPickerPopup {
        this.listener = listener
        return this
    }

    override fun getImplLayoutId(): Int {
        return R.layout.kline_dialog_color_picker
    }
}
