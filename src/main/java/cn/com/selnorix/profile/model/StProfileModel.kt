/*
 * Issues the strategy-side profile requests, pairing each API observable with the caller's
 * callback through RxHelper.subscribe, so results arrive only through that callback.
 * stStrategySignalProviderCenter and publicTradeCondition build their observables from
 * ApiClient.getAlt(), while twoFactorStatus, queryUserIsProclient and accountHome use
 * ApiClient.get(). All but queryUserIsProclient return the callback's disposable after
 * subscribing.
 */
package cn.com.selnorix.profile.model

import java.util.HashMap

import okhttp3.RequestBody

import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper
import unnamed.StProfileContract

class StProfileModel : StProfileContract.Model {

    /**
     * The request body is passed through unchanged, so the caller builds all of its content.
     */
    override fun stStrategySignalProviderCenter(body: RequestBody, callback: ResponseCallback): Disposable {
        val observable = ApiClient.getAlt().stStrategySignalProviderCenter(body)
        RxHelper.subscribe(observable, callback)
        return callback.disposable
    }

    override fun publicTradeCondition(accountType: String, callback: ResponseCallback): Disposable {
        val observable = ApiClient.getAlt().publicTradeCondition(accountType)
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

    override fun accountHome(params: HashMap<String, Any>, callback: ResponseCallback): Disposable {
        val observable = ApiClient.get().accountHome(params)
        RxHelper.subscribe(observable, callback)
        return callback.disposable
    }
}
