/*
 * Shows a copy action anchored to another view; any tap on it runs the copy callback and then
 * closes it.
 */
package cn.com.selnorix.common.view.popup

import android.content.Context
import cn.com.selnorix.R
import com.lxj.xpopup.core.AttachPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.PopupCopyBinding

/**
 * 拷贝文字弹窗
 */
class CopyPopup(context: Context) : AttachPopupView(context) {
    private var binding: PopupCopyBinding? = null
    private var copyCallback: (() -> Unit)? = null
    override fun onCreate() {
        super.onCreate()
        binding = PopupCopyBinding.bind(popupImplView)
        binding?.apply {
            // The callback is read at tap time, so it can be set after onCreate.
            root?.setOnClickListener { view ->
                copyCallback?.invoke()
                this@CopyPopup.dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_copy
    }

    /**
     * Returns this for chaining.
     */
    fun setCopyCallback(callback: (() -> Unit)?): CopyPopup {
        this.copyCallback = callback
        return this
    }
}
