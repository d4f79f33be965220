/*
 * Declares the model and presenter contracts for the leverage screen. The model makes the three
 * network requests through callbacks, and the presenter exposes the load, selection, save and
 * pro-client steps the activity triggers. Only the load and save requests return a Disposable.
 */
package cn.com.selnorix.page.user.leverage

import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.depositcoupon.QueryUserIsProclientData
import cn.com.selnorix.data.trade.LeverageBean

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface LeverageContract {
    interface Model : BaseModel {
        fun getLeverage(params: HashMap<String, Any>, callback: ResponseCallback<LeverageBean>): Disposable
        fun saveLeverage(params: HashMap<String, String>, callback: ResponseCallback<BaseBean>): Disposable
        fun queryUserIsProClient(params: HashMap<String, Any>, callback: ResponseCallback<QueryUserIsProclientData>)
    }

    abstract class  Presenter : BasePresenter() {
        abstract fun getLeverage()
        abstract fun selectLeverage()
        abstract fun saveCurrentLeverage(selectLeverageStr: String, checked: Boolean)
        abstract fun queryProClient()
    }
}
