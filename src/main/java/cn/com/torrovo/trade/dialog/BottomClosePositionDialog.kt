/*
 * A close-position bottom sheet that passes every argument unchanged to
 * BottomClosePositionDialogMain. Its only change is the text color of the volume seek bar's
 * bubble.
 */
package cn.com.torrovo.trade.dialog

import androidx.fragment.app.FragmentActivity

import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.trade.viewmodel.ClosePositionConfirmData

import unnamed.ThemeUtils

/**
 * 平仓弹框（底部弹框）
 */
class BottomClosePositionDialog(
    context: FragmentActivity,
    title: CharSequence?,
    data: ShareOrderData?,
    onCloseSuccess: ((ClosePositionConfirmData) -> Unit)? = null,
    onCloseOrder: ((ShareOrderData) -> Unit)? = null
) : BottomClosePositionDialogMain(context, title, data, onCloseSuccess, onCloseOrder) {

    override fun onCreateContent() {
        // The parent setup runs first, so the color set below replaces whatever the parent may
        // have set on the seek bar.
        super.onCreateContent()

        mContentBinding.volSeekBar.bubbleTextColor = ThemeUtils.getAttrColor(context, R.attr.color_cebffffff_c1d1d1d)
    }
}
