/*
 * Pairs the trade-setting model's one system-setting request with a presenter that toggles quick
 * close through it.
 */
package cn.com.selnorix.page.tradesetting

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface TradeSettingContract {

    interface Model : BaseModel {
        fun systemSetting(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable
    }

    abstract class Presenter : BasePresenter() {
        abstract fun setFastClose(checked:Boolean)
    }
}
