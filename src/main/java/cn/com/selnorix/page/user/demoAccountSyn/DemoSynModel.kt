/*
 * Turns each demo-account request into a network call: it gets the matching observable from
 * ApiClient's service, subscribes the caller's callback through RxHelper and returns that
 * callback's Disposable. Results reach the presenter only through the callback, which also hands
 * the subscription to mRxManager.
 */
package cn.com.selnorix.page.user.demoAccountSyn

import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper

/**
 * Model  负责完成耗时操作，例如网络请求
 */
class DemoSynModel : DemoSynContract.Model {
    override fun addDemoAccount(
        paramsMap: HashMap<String, Any>,
        callBack: ResponseCallback
    ): Disposable {
        val observable = ApiClient.getService().addDemoAccount(paramsMap)
        RxHelper.subscribe(observable, callBack)
        return callBack.getDisposable()
    }

    override fun queryDemoAccount(
        paramsMap: HashMap<String, Any>,
        callBack: ResponseCallback
    ): Disposable {
        val observable = ApiClient.getService().queryDemoAccount(paramsMap)
        RxHelper.subscribe(observable, callBack)
        return callBack.getDisposable()
    }

    override fun synDemo(paramsMap: HashMap<String, Any>, callBack: ResponseCallback): Disposable {
        val observable = ApiClient.getService().synDemo(paramsMap)
        RxHelper.subscribe(observable, callBack)
        return callBack.getDisposable()
    }


}
