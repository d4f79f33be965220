/*
 * Sends each registration-related API call by taking an observable from ApiClient, passing it with
 * the callback to RxHelper.subscribe, and returning the callback's RequestHandle. Results reach
 * the caller only through the callback. All calls use the user API except bindMT4Login, which uses
 * the trade API.
 */
package cn.com.selnorix.page.user.register

import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.RequestHandle
import unnamed.ResponseCallback
import unnamed.RxHelper

class RegisterModel : RegistestContract.Model {
    override fun getAreaCode(callback: ResponseCallback): RequestHandle {
        val observable = ApiClient.getUserApi().getAreaCode()
        RxHelper.subscribe(observable, callback)
        // The handle returned comes from the callback, not from the subscription.
        return callback.getRequestHandle()
    }

    /**
     * The map is passed through unchanged as the request parameters.
     */
    override fun getCode(map: HashMap<String, Any>, callback: ResponseCallback): RequestHandle {
        val observable = ApiClient.getUserApi().getCode(map)
        RxHelper.subscribe(observable, callback)
        return callback.getRequestHandle()
    }

    override fun checkSmsCode(map: HashMap<String, Any>, callback: ResponseCallback): RequestHandle {
        val observable = ApiClient.getUserApi().checkSmsCode(map)
        RxHelper.subscribe(observable, callback)
        return callback.getRequestHandle()
    }

    /**
     * 邮箱重复检测
     */
    override fun checkEmail(map: HashMap<String, Any>, callback: ResponseCallback): RequestHandle {
        val observable = ApiClient.getUserApi().checkEmail(map)
        RxHelper.subscribe(observable, callback)
        return callback.getRequestHandle()
    }

    override fun registerAcount(map: HashMap<String, Any>, callback: ResponseCallback): RequestHandle {
        val observable = ApiClient.getUserApi().registerAccount(map)
        RxHelper.subscribe(observable, callback)
        return callback.getRequestHandle()
    }

    override fun registerAcountFaceBook(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): RequestHandle {
        val observable = ApiClient.getUserApi().registerAccountFacebook(map)
        RxHelper.subscribe(observable, callback)
        return callback.getRequestHandle()
    }

    /**
     * Unlike the other calls, this one takes a ready-made RequestBody instead of a parameter map.
     */
    override fun bindMT4Login(body: RequestBody, callback: ResponseCallback): RequestHandle {
        val observable = ApiClient.getTradeApi().bindMT4Login(body)
        RxHelper.subscribe(observable, callback)
        return callback.getRequestHandle()
    }

}
