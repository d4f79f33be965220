/*
 * Forwards each leverage request to the API service and subscribes the given callback through
 * RxHelper. Load and save return the callback's disposable after subscribing. The pro-client query
 * returns nothing, so callers track it through the callback's onAddDisposable, as the presenter
 * does.
 */
package cn.com.selnorix.page.user.leverage

import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.depositcoupon.QueryUserIsProclientData
import cn.com.selnorix.data.trade.LeverageBean

import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper

class LeverageModel : LeverageContract.Model {

    override fun getLeverage(params: HashMap<String, Any>, callback: ResponseCallback<LeverageBean>): Disposable {
        RxHelper.subscribe(ApiClient.getService().getLeverage(params), callback)
        return callback.getDisposable()
    }

    override fun saveLeverage(params: HashMap<String, String>, callback: ResponseCallback<BaseBean>): Disposable {
        RxHelper.subscribe(ApiClient.getService().saveLeverage(params), callback)
        return callback.getDisposable()
    }

    override fun queryUserIsProClient(params: HashMap<String, Any>, callback: ResponseCallback<QueryUserIsProclientData>) {
        RxHelper.subscribe(ApiClient.getService().queryUserIsProClient(params),callback)
    }

}
