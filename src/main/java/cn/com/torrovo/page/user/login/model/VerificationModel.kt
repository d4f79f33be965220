/*
 * Implements the verification screen's data calls. Each method subscribes one Rx request to the
 * caller's BaseObserver through RxHelper.subscribe, then returns that observer's Disposable so the
 * caller can cancel the request. The SMS request goes through hgwApi, while the bind and password
 * login requests go through apiService.
 */
package cn.com.torrovo.page.user.login.model

import cn.com.torrovo.page.user.login.presenter.VerificationContract

import okhttp3.RequestBody

import unnamed.ApiClient
import unnamed.BaseObserver
import unnamed.RxHelper
import io.reactivex.disposables.Disposable

class VerificationModel : VerificationContract.Model {

    override fun getBindingTelSMSApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        // The body may be null and is handed to sendSmsCodeRx as is.
        RxHelper.subscribe(ApiClient.hgwApi().sendSmsCodeRx(body), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun bindUserApi(map: java.util.HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.apiService().bindThirdParty(map), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun pwdLoginApi(
        map: java.util.HashMap<String, Any>,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.apiService().loginNew(map), baseObserver)
        return baseObserver.getDisposable()
    }
}
