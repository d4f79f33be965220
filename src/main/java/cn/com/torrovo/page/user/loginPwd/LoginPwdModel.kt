/*
 * Implements the login Model by starting one Rx request per call. Each method builds an observable
 * from ApiClient, hands it with the caller's observer to RxHelper.subscribe, and returns that
 * observer's Disposable. Map-based calls go through apiService(), while RequestBody or
 * argument-free calls go through hgwApi(). Results and failures arrive only at the observer;
 * nothing is caught here.
 */
package cn.com.torrovo.page.user.loginPwd

import java.util.HashMap

import okhttp3.RequestBody

import unnamed.ApiClient
import unnamed.BaseObserver
import io.reactivex.disposables.Disposable
import unnamed.RxHelper

class LoginPwdModel: LoginPwdContract.Model {
    override fun pwdLoginApi(
        map: Map<String, Any?>,
        baseObserver: BaseObserver<*>
    ): Disposable {
        // The Disposable is read after subscribing, since an RxJava observer receives its
        // Disposable in onSubscribe during subscription; swapping the two lines would query it
        // before the request starts.
        RxHelper.subscribe(ApiClient.apiService().loginNew(map), baseObserver)

        return baseObserver.getDisposable()
    }

    override fun telegramGetBotIdApi(
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().getTelegramBotIdRx(), baseObserver)

        return baseObserver.getDisposable()
    }

    override fun passKeyLoginDataApi(
        map: HashMap<String, String>,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.apiService().getPasskeyLoginData(map), baseObserver)

        return baseObserver.getDisposable()
    }

    override fun thirdPartyLoginApi(
        body: RequestBody?,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().thirdPartyLoginRx(body), baseObserver)

        return baseObserver.getDisposable()
    }

    override fun getAreaCodeApi(
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().getCountryNumberListRx(), baseObserver)

        return baseObserver.getDisposable()
    }

    override fun getBindingTelSMSApi(
        body: RequestBody?,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().sendSmsCodeRx(body), baseObserver)

        return baseObserver.getDisposable()
    }

    override fun bindUserApi(
        map: Map<String, Any?>,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.apiService().bindThirdParty(map), baseObserver)

        return baseObserver.getDisposable()
    }

    /**
     * Shares its email code purpose with emailSendEmailCodeApi by name, but this one posts a
     * RequestBody to hgwApi while the other sends a map to apiService.
     */
    override fun emailSendEmailCodeNewApi(
        body: RequestBody?,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().sendEmailCodeRx(body), baseObserver)

        return baseObserver.getDisposable()
    }

    override fun emailSendEmailCodeApi(
        map: Map<String, Any?>,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.apiService().sendEmailCode(map), baseObserver)

        return baseObserver.getDisposable()
    }
}
