/*
 * Closes open positions and records a user setting for the open-trades screen.
 * stTradePositionClose shows loading and posts the portfolio id, the order's id as positionId and
 * its volume. On success it tells the view which order id closed; on failure it shows the server
 * message. The TradeClose_Submit analytics event is sent right after the request is issued.
 * userSetItemset sends a setting code and value with the user token and marks itemset in the app
 * settings when the result code matches.
 */
package cn.com.selnorix.trade.presenter

import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.init.StShareOrderData
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.AccountInfoHelper
import unnamed.AnalyticsTracker
import unnamed.AppComponent
import unnamed.ColoredTextSetter
import unnamed.Disposable
import unnamed.NumberUtils
import unnamed.ResponseCallback
import unnamed.StOpenTradesContract
import unnamed.StOpenTradesView
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession

class StOpenTradesPresenter : StOpenTradesContract.Presenter() {

    var currentPosition: Int = 0

    /**
     * Builds the close-tracking payload from order and account details; product group and trade
     * mode are always sent empty.
     */
    private fun sensorsTrack(orderBean: StShareOrderData?) {
        val jsonObject = JSONObject()
        jsonObject.put("trade_type", AccountInfoHelper.tradeType())
        jsonObject.put("product_group", "")
        jsonObject.put("product_symbol", StringUtils.orEmpty(orderBean?.product))
        jsonObject.put("trade_direction", if (ColoredTextSetter.isBuy(orderBean?.direction)) "Buy" else "Sell")
        jsonObject.put("button_name", "Close")
        jsonObject.put("order_id", StringUtils.orEmpty(orderBean?.orderIdDisplay))
        // Each flag is 1 only when compare returns 1, meaning the level is above zero; for example
        // a takeProfit of "1.2" gives 1 and "0" gives 0.
        jsonObject.put("is_profit", if (NumberUtils.compare(orderBean?.takeProfit, "0") == 1) 1 else 0)
        jsonObject.put("is_loss", if (NumberUtils.compare(orderBean?.stopLoss, "0") == 1) 1 else 0)
        jsonObject.put("trade_mode", "")
        jsonObject.put("account_platform", AccountInfoHelper.platform())
        jsonObject.put("account_type", AccountInfoHelper.accountType())
        jsonObject.put("account_currency", UserSession.accountCurrency())
        AnalyticsTracker.track("TradeClose_Submit", jsonObject)
    }

    override fun stTradePositionClose(orderBean: StShareOrderData?) {
        (mView as StOpenTradesView?)?.showLoading()
        val mainObject = JsonObject()
        mainObject.addProperty("portfolioId", UserSession.portfolioId())
        mainObject.addProperty("positionId", orderBean?.orderId ?: "")
        // The order's full stored volume is sent; a missing order or volume becomes an empty
        // string.
        mainObject.addProperty("volume", orderBean?.volume ?: "")
        val body = mainObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        (mModel as StOpenTradesContract.Model?)?.stTradePositionClose(body, object : ResponseCallback() {
            override fun onSubscribed(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onResponse(t: Any) {
                handleCloseResult(t as BaseBean)
            }

            fun handleCloseResult(bean: BaseBean?) {
                (mView as StOpenTradesView?)?.hideLoading()
                if (bean?.code != "200") {
                    ToastUtils.show(bean?.msg)
                    return
                }
                (mView as StOpenTradesView?)?.onPositionClosed(orderBean?.orderId ?: "")
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                (mView as StOpenTradesView?)?.hideLoading()
            }
        })

        // Runs as soon as the request is handed to the model, so a close that later fails is still
        // tracked.
        sensorsTrack(orderBean)
    }

    override fun userSetItemset(value: Int) {
        val map: HashMap<String, Any?> = HashMap()
        map["userToken"] = UserSession.userToken()
        map["code"] = "us0003"
        map["value"] = value
        (mModel as StOpenTradesContract.Model?)?.userSetItemset(map, object : ResponseCallback() {
            override fun onResponse(t: Any) {
                handleSetItemsetResult(t as BaseBean)
            }

            override fun onSubscribed(d: Disposable) {
                mRxManager.add(d)
            }

            fun handleSetItemsetResult(bean: BaseBean?) {
                // Success is judged by resultCode "00000000" rather than code, and itemset is then
                // stored as "1" whatever value was sent.
                if ("00000000" == bean?.resultCode) {
                    AppComponent.getInstance().getSettings().itemset = "1"
                }
            }
        })
    }
}
