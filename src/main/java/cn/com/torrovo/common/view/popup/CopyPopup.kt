/*
 * Attached popup whose whole layout acts as one button: a tap runs onCopyListener, if one is set,
 * and then dismisses the popup. The binding is made in onCreate from the inflated popup_copy
 * layout.
 */
package cn.com.torrovo.common.view.popup

import android.content.Context
import cn.com.torrovo.R
import com.lxj.xpopup.core.AttachPopupView
import unnamed.PopupCopyBinding

class CopyPopup(context: Context) : AttachPopupView(context) {
    private var binding: PopupCopyBinding? = null

    var onCopyListener: (() -> Unit)? = null

    override fun onCreate() {
        super.onCreate()

        binding = PopupCopyBinding.bind(popupImplView)

        binding?.root?.setOnClickListener {
            onCopyListener?.invoke()
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_copy
    }
}
