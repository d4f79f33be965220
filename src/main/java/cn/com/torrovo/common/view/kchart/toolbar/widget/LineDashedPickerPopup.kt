/*
 * Shows an attached popup listing the dashed styles from ToolbarConfig.LineStyles. A pick goes
 * through onItemPicked, which passes the LineThicknessItem to the listener and then dismisses the
 * popup. setListener returns the popup so calls can be chained, and the listener is read only when
 * an item is picked.
 */
package cn.com.torrovo.common.view.kchart.toolbar.widget

import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.common.view.kchart.toolbar.ToolbarConfig
import com.lxj.xpopup.core.AttachPopupView
import unnamed.LineThicknessItem
import unnamed.KlineDialogLinePickerBinding

class LineDashedPickerPopup(context: Context) : AttachPopupView(context) {
    private val mBinding by lazy { KlineDialogLinePickerBinding.bind(popupImplView) }
    private var listener: ((LineThicknessItem) -> Unit)? = null

    private fun onItemPicked(item: LineThicknessItem) {
        listener?.invoke(item)
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        // This uses the same layout as LineThicknessPickerPopup, and only the list of styles
        // differs.
        mBinding.rvLines.setLineStyleBeans(ToolbarConfig.LineStyles.dashedStyles())
        mBinding.rvLines.setOnItemListener(::onItemPicked)
    }

    fun setListener(listener: (LineThicknessItem) -> Unit): LineDashedPickerPopup {
        this.listener = listener
        return this
    }

    override fun getImplLayoutId(): Int {
        return R.layout.kline_dialog_line_picker
    }
}
