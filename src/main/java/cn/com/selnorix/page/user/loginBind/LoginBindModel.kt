/*
 * Implements the phone-binding model by passing each parameter map to the ApiClient service
 * request of the same name. It subscribes the caller's callback through RxHelper and returns the
 * callback's Disposable, which lets the presenter cancel any of the four requests.
 */
package cn.com.selnorix.page.user.loginBind

import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper

class LoginBindModel :LoginBindContract.Model{

    /**
     * No request here reads or keeps state. The map is passed through unchanged, so building it is
     * left to the presenter.
     */
    override fun getCode(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {

        RxHelper.subscribe(
            ApiClient.getService().getCode(map),
            callback
        )

        return callback.getDisposable()
    }

    override fun bindEmail(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(
            ApiClient.getService().bindEmail(map),
            callback
        )
        return callback.getDisposable()
    }

    override fun bindEmailFacebook(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(
            ApiClient.getService().bindEmailFacebook(map),
            callback
        )
        return callback.getDisposable()
    }

    override fun phoneIsUsed(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(
            ApiClient.getService().phoneIsUsed(map),
            callback
        )
        return callback.getDisposable()
    }
}
