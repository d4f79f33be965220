/*
 * Uploads the store's current selected products as the account's optional symbol list.
 * updSTOptionalProd shows loading and sets isLoading, joins the selected symbols into one
 * comma-separated string, and posts it as JSON with the account id. Both a response and an error
 * clear isLoading and hide loading; a response whose code is not "200" also shows its message.
 */
package cn.com.selnorix.trade.presenter

import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.trade.bean.ManageOptionalNetBean
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ArrayUtils
import unnamed.Disposable
import unnamed.ProductDataManager
import unnamed.ResponseCallback
import unnamed.StMySymbolsView
import unnamed.ToastUtils
import unnamed.UserSession

class StMySymbolsPresenter : StMySymbolsContract.Presenter() {

    var netBean = ManageOptionalNetBean()

    /**
     * True from the moment an upload starts until its response or error arrives.
     */
    var isLoading = false

    override fun updSTOptionalProd() {
        (mView as StMySymbolsView?)?.showLoading()
        isLoading = true
        var symbols = ""
        // Every symbol except the last gets a trailing comma, so [EURUSD, GBPUSD, XAUUSD] becomes
        // "EURUSD,GBPUSD,XAUUSD"; an empty selection sends an empty string.
        ProductDataManager.INSTANCE.store().selectedProducts().forEachIndexed { opPosition, item ->
            val symbol = if (opPosition != ArrayUtils.lastIndex(ProductDataManager.INSTANCE.store().selectedProducts())) {
                item.symbol + ","
            } else {
                item.symbol
            }
            symbols += symbol
        }
        val mainObject = JsonObject()
        mainObject.addProperty("accountId", UserSession.accountId())
        mainObject.addProperty("symbols", symbols)
        val body = mainObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        (mModel as StMySymbolsContract.Model?)?.updSTOptionalProd(body, object : ResponseCallback() {

            override fun onSubscribed(d: Disposable?) {
                mRxManager?.add(d)
            }

            override fun onResponse(t: Any) {
                handleUpdateResult(t as BaseBean)
            }

            fun handleUpdateResult(bean: BaseBean?) {
                isLoading = false
                (mView as StMySymbolsView?)?.hideLoading()
                // On success nothing further happens beyond the loading state already being
                // cleared.
                if (bean?.code != "200") {
                    ToastUtils.show(bean?.msg)
                    return
                }
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                isLoading = false
                (mView as StMySymbolsView?)?.hideLoading()
            }
        })
    }
}
