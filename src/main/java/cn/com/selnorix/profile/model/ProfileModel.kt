/*
 * Turns profile screen requests into network calls: each method asks ApiClient.get() for the
 * matching observable and hands it, with the caller's callback, to RxHelper.subscribe. Results
 * reach the caller only through that callback. Three methods then return the callback's disposable
 * so the caller can keep or cancel the subscription, while queryUserIsProclient returns nothing.
 */
package cn.com.selnorix.profile.model

import cn.com.selnorix.profile.presenter.ProfileContract

import java.util.HashMap

import unnamed.ApiClient
import unnamed.ResponseCallback
import unnamed.RxHelper
import unnamed.Disposable

class ProfileModel : ProfileContract.Model {
    override fun accountHomeBase(params: HashMap<String, Any>, callback: ResponseCallback): Disposable {
        val observable = ApiClient.get().accountHomeBase(params)
        RxHelper.subscribe(observable, callback)
        return callback.disposable
    }

    override fun accountHomeOther(params: HashMap<String, Any>, callback: ResponseCallback): Disposable {
        val observable = ApiClient.get().accountHomeOther(params)
        RxHelper.subscribe(observable, callback)
        return callback.disposable
    }

    override fun twoFactorStatus(token: String, callback: ResponseCallback): Disposable {
        val observable = ApiClient.get().twoFactorStatus(token)
        RxHelper.subscribe(observable, callback)
        return callback.disposable
    }

    override fun queryUserIsProclient(params: HashMap<String, Any>, callback: ResponseCallback) {
        val observable = ApiClient.get().queryUserIsProclient(params)
        RxHelper.subscribe(observable, callback)
    }

}
