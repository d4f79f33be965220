/*
 * Sends both verification-code requests, each by getting the endpoint's observable from
 * ApiClient's service, subscribing the given callback through RxHelper and returning that
 * callback's Disposable; the response reaches the presenter only through the callback.
 */
package cn.com.selnorix.page.user.forgotPwdFirst

import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper

/**
 * Model  负责完成耗时操作，例如网络请求
 */
class ForgetPwdFirstModel : ForgetPwdFirstContract.Model {

    override fun getVerificationCode(paramsMap: HashMap<String, Any>, callBack: ResponseCallback): Disposable {
        val observable = ApiClient.getService().getVerificationCode(paramsMap)
        RxHelper.subscribe(observable, callBack)
        return callBack.getDisposable()
    }

    override fun getVerificationCodeEmail(paramsMap: HashMap<String, String>, callBack: ResponseCallback): Disposable {
        val observable = ApiClient.getService().getVerificationCodeEmail(paramsMap)
        RxHelper.subscribe(observable, callBack)
        return callBack.getDisposable()
    }

}
