/*
 * Extends the base info fragment with its KLineInfoBinding layout and view model, and after the
 * base view setup applies the shared info block padding to all four info views.
 */
package cn.com.torrovo.trade.fragment.kchart

import cn.com.torrovo.trade.model.KLineInfoViewModel
import unnamed.KLineInfoBinding
import unnamed.ViewClickUtils

class KLineInfoFragment : KLineInfoFragmentMain<KLineInfoBinding, KLineInfoViewModel>() {
    override fun initView() {
        super.initView()
        with(binding) {
            ViewClickUtils.applyInfoBlockPadding(firstInfoView)
            ViewClickUtils.applyInfoBlockPadding(secondInfoView)
            ViewClickUtils.applyInfoBlockPadding(thirdInfoView)
            ViewClickUtils.applyInfoBlockPadding(fourthInfoView)
        }
    }
}
