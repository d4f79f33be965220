/*
 * Shows an attached tip popup that closes itself two seconds after it is created. onCreate binds
 * the layout and launches a coroutine on the main dispatcher in the caller's scope, which waits
 * and then dismisses. If that scope is cancelled before the delay ends, the popup stays open until
 * it is dismissed some other way.
 */
package cn.com.torrovo.common.view.popup

import android.annotation.SuppressLint
import android.content.Context
import cn.com.torrovo.R
import com.lxj.xpopup.core.AttachPopupView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import unnamed.PopupKlineOneTapTipsGuideBinding

/**
 * K线一键操作提示弹窗，显示2秒后自动关闭
 */
@SuppressLint("ViewConstructor")
class AttachKlineOneTapTipsPopup(context: Context, private val scope: CoroutineScope) :
    AttachPopupView(context) {

    private lateinit var binding: PopupKlineOneTapTipsGuideBinding

    override fun onCreate() {
        super.onCreate()
        binding = PopupKlineOneTapTipsGuideBinding.bind(popupImplView)
        scope.launch(Dispatchers.Main) {
            delay(2000)
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    override fun getImplLayoutId(): Int = R.layout.popup_kline_one_tap_tips_guide

}
