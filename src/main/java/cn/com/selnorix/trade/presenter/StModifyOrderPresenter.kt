/*
 * Sends a change to the pending order held in stOrderBean and reports the result to the view.
 * stTradeOrderUpdate shows loading, builds a JSON body from the portfolio, the order id and the
 * caller's price, stop loss, take profit and volume, then hands it to the model. The callback
 * hides loading and shows the server message for any code other than "200"; otherwise it shows a
 * success summary and broadcasts a change event. Both methods read stOrderBean, so it is expected
 * to be set before either runs.
 */
package cn.com.selnorix.trade.presenter

import cn.com.selnorix.R
import cn.com.selnorix.data.init.StShareOrderData
import cn.com.selnorix.data.trade.StTradeOrderUpdateBean
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ColoredTextSetter
import unnamed.Disposable
import unnamed.EventBus
import unnamed.ResponseCallback
import unnamed.StModifyOrderContract
import unnamed.StModifyOrderView
import unnamed.ToastUtils
import unnamed.UserSession

class StModifyOrderPresenter : StModifyOrderContract.Presenter() {

    var stOrderBean: StShareOrderData? = null

    var pendingTypeStr: String? = null

    override fun stTradeOrderUpdate(
        priceOrder: String, stopLoss: String,
        takeProfit: String, volume: String
    ) {
        (mView as StModifyOrderView?)?.showLoading()
        val mainObject = JsonObject()
        mainObject.addProperty("portfolioId", UserSession.portfolioId())
        // A missing order or order id sends an empty string rather than leaving the field out.
        mainObject.addProperty("orderId", stOrderBean?.orderId ?: "")
        mainObject.addProperty("priceOrder", priceOrder)
        mainObject.addProperty("stopLoss", stopLoss)
        mainObject.addProperty("takeProfit", takeProfit)
        mainObject.addProperty("volume", volume)
        // The side comes from the stored order's direction, not from the caller's arguments.
        mainObject.addProperty("tradeAction", if (ColoredTextSetter.isBuy(stOrderBean?.direction)) "BUY" else "SELL")
        val body = mainObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        (mModel as StModifyOrderContract.Model?)?.stTradeOrderUpdate(body, object : ResponseCallback() {
            override fun onSubscribed(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onResponse(t: Any) {
                handleUpdateResult(t as StTradeOrderUpdateBean)
            }

            fun handleUpdateResult(bean: StTradeOrderUpdateBean?) {
                (mView as StModifyOrderView?)?.hideLoading()
                if (bean?.code != "200") {
                    ToastUtils.show(bean?.msg)
                    return
                }
                val title = context.getString(R.string.order_modified_successfully)
                // Direction codes map to labels: "2" is Buy Limit, "3" Sell Limit and "4" Buy
                // Stop; any other value, null included, reads as Sell Stop.
                val typeStr: String?
                when (stOrderBean?.direction) {
                    "2" -> typeStr = "Buy Limit"
                    "3" -> typeStr = "Sell Limit"
                    "4" -> typeStr = "Buy Stop"
                    else -> typeStr = "Sell Stop"
                }
                // The summary uses the stored order's product and volume, not the volume just
                // submitted.
                val dealMsg = "${stOrderBean?.product} ${stOrderBean?.volume} ${context.getString(R.string.lot)}\n" +
                        typeStr + "\n${context.getString(R.string.order_number)} #${stOrderBean?.orderIdDisplay}"
                (mView as StModifyOrderView?)?.showSuccess(title, dealMsg)
                // Other EventBus subscribers receive this plain string as the signal that pending
                // orders changed.
                EventBus.getDefault().post("change_of_pending_order")
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                (mView as StModifyOrderView?)?.hideLoading()
            }
        })
    }

    /**
     * Picks the comparison sign for the pending price: ">" for directions "3" and "4", and "<" for
     * "2" and for any other value.
     */
    fun setPendingTypeStr() {
        pendingTypeStr = when (stOrderBean?.direction) {
            "2" -> "<"
            "3" -> ">"
            "4" -> ">"
            else -> "<"
        }
    }
}
