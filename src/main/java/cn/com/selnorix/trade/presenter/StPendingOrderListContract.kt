/*
 * Declares the pending-order contract: the model lists orders for a portfolio, account and type,
 * and cancels one from a request body, each returning a Disposable; the presenter exposes a
 * matching list call and cancel call.
 */
package cn.com.selnorix.trade.presenter

import okhttp3.RequestBody
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface StPendingOrderListContract {
    interface Model : BaseModel {
        fun stTradeListOrder(
            portfolioId: String, accountId: String,
            type: String, callback: ResponseCallback
        ): Disposable

        fun stTradePositionCancel(
            body: RequestBody, callback: ResponseCallback
        ): Disposable
    }

    abstract class Presenter : BasePresenter() {
        abstract fun stTradeListOrder(isShowDialog: Boolean)
        abstract fun stTradePositionCancel()
    }
}
