/*
 * Supplies the strategy details screen's accent color to its shared base class.
 */
package cn.com.torrovo.signals.stsignal.activity

import cn.com.torrovo.R
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyDetailsViewModel
import unnamed.StrategyDetailsBinding

class StStrategyDetailsActivity :
    StStrategyDetailsActivityMain<StrategyDetailsBinding, StStrategyDetailsViewModel>() {

    /**
     * Holds a color resource ID, not a resolved color int.
     */
    override val accentColor: Int by lazy { R.color.cf44040 }
}
