/*
 * Implements the bind flow's data calls. Each method subscribes one Rx request to the given
 * BaseObserver through RxHelper.subscribe and returns that observer's Disposable, so the caller
 * can cancel the request. The phone-in-use check takes a prepared RequestBody and goes through
 * hgwApi. The SMS code, email bind and phone bind requests go through apiService.
 */
package cn.com.torrovo.page.user.loginBind

import okhttp3.RequestBody

import unnamed.ApiClient
import unnamed.BaseObserver
import unnamed.RxHelper
import io.reactivex.disposables.Disposable

class LoginBindModel : LoginBindContract.Model {

    override fun getCodeApi(
        map: java.util.HashMap<String, Any>,
        baseObserver: BaseObserver<*>
    ): Disposable {
        // The parameter map is passed to getTelBindingSms unchanged.
        RxHelper.subscribe(ApiClient.apiService().getTelBindingSms(map), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun phoneIsUsedApi(
        map: RequestBody?,
        baseObserver: BaseObserver<*>
    ): Disposable {
        // This is the only call here routed through hgwApi; the other three use apiService.
        RxHelper.subscribe(ApiClient.hgwApi().checkPhoneIsUsed(map), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun bindEmailApi(
        body: RequestBody?,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.apiService().bindEmail(body), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun thirdpartyBindPhoneApi(
        map: java.util.HashMap<String, Any>,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.apiService().bindPhone(map), baseObserver)
        return baseObserver.getDisposable()
    }
}
