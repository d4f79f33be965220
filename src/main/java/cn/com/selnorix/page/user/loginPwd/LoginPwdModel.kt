/*
 * Implements the login Model by sending each request through ApiClient's service and attaching it
 * to the given callback with bindTo. Every method returns callback.getDisposable(), read only
 * after bindTo has run, so the caller gets whatever handle the callback holds for that request.
 */
package cn.com.selnorix.page.user.loginPwd

import unnamed.ApiClient
import unnamed.ResponseCallback
import unnamed.bindTo
import unnamed.te2

class LoginPwdModel : LoginPwdContract.Model {

    override fun pwdLogin(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): te2 {
        // The map is passed to the service as is; no fields are added or checked here.
        ApiClient
            .getService()
            .requestPwdLogin(map)
            .bindTo(callback)

        return callback.getDisposable()
    }

    override  fun bindUser(map: HashMap<String, Any>, callback: ResponseCallback): te2 {
        ApiClient
            .getService()
            .requestBindUser(map)
            .bindTo(callback)

        return callback.getDisposable()
    }
    override fun getBindingTelSMS(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): te2 {
        ApiClient
            .getService()
            .requestBindingTelSMS(map)
            .bindTo(callback)

        return callback.getDisposable()
    }

    override  fun getAreaCode(callback: ResponseCallback): te2 {
        ApiClient
            .getService()
            .requestAreaCode()
            .bindTo(callback)
        return callback.getDisposable()
    }
}
