/*
 * Shows an attached guide popup for the K-line symbol search that stays open until its close text
 * is tapped. It then records through SpManager that the guide was shown, which happens in
 * onDismiss, so every dismissal is recorded and not only the close tap.
 */
package cn.com.torrovo.common.view.popup

import android.annotation.SuppressLint
import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import com.lxj.xpopup.core.AttachPopupView
import unnamed.PopupKlineSymbolSearchGuideBinding
import unnamed.clickNoRepeat

@SuppressLint("ViewConstructor")
class AttchKLineSymbolPopup(context: Context) : AttachPopupView(context) {

    /**
     * Stays null until onCreate binds the inflated layout, hence the safe calls.
     */
    private var binding: PopupKlineSymbolSearchGuideBinding? = null

    override fun onCreate() {
        super.onCreate()
        binding = PopupKlineSymbolSearchGuideBinding.bind(popupImplView)
        binding?.tvClose?.clickNoRepeat {
            dismiss()
        }
    }


    override fun onDismiss() {
        super.onDismiss()
        SpManager.setKlineGuideSymbol()
    }


    override fun getImplLayoutId(): Int = R.layout.popup_kline_symbol_search_guide

}
