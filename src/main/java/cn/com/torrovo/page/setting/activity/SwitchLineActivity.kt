/*
 * Picks the candidate lines for the "type" extra, falling back to "no_trade", and pairs them with
 * the saved selection. The screen finishes as soon as its view is initialised.
 */
package cn.com.torrovo.page.setting.activity

import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.storage.SpManager
import unnamed.ActivitySwitchLineBinding
import unnamed.LinePager
import unnamed.LineRepository

class SwitchLineActivity : BaseMvvmBindingActivity<ActivitySwitchLineBinding>() {


    private val type by lazy { intent.getStringExtra("type") ?: "no_trade" }

    /**
     * Read from SpManager on every access, defaulting to 1.
     */
    private val currentIndex get() = SpManager.getSwitchTestHttpUrlIndex(type, 1)
    val lines get() = when(type){
        "no_trade" -> LineRepository.noTradeLines()
        "wallet_h5" -> LineRepository.walletH5Lines()
        "trade" -> LineRepository.tradeLines()
        "trade2" -> LineRepository.trade2Lines()
        "st_trade" -> LineRepository.stTradeLines()
        "ws2" -> LineRepository.ws2Lines()
        "st_ws" -> LineRepository.stWsLines()
        else -> LineRepository.defaultLines()

    }
    /**
     * The first line is dropped and the index shifted down to match: a stored index of 1 becomes
     * position 0.
     */
    private val lineList by lazy { LinePager(lines.drop(1).toMutableList(), currentIndex-1) }

    override fun initView() {
        finish()
    }

    companion object

}
