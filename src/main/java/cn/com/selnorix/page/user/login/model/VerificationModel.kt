/*
 * Implements the verification contract's model as a set of thin network calls. Each method passes
 * the caller's parameter map to the ApiClient service request of the same name, hands that request
 * and the callback to RxHelper.subscribe, and returns callback.getDisposable(). No state is kept
 * here. Results and errors reach the presenter only through the ResponseCallback, and the returned
 * Disposable is what the caller can use to cancel the request.
 */
package cn.com.selnorix.page.user.login.model

import cn.com.selnorix.page.user.login.presenter.VerificationContract
import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper

/**
 * getDisposable is read right after subscribe, so each method returns whatever Disposable the
 * callback holds at that moment. A caller can also collect the subscription in onSubscribe, as
 * LoginPresenter does with its own callback.
 */
class VerificationModel:VerificationContract.Model {

    override fun getVerificationCode(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(ApiClient.getService().getVerificationCode(map), callback)
        return callback.getDisposable()

    }

    override fun pwdLogin(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(ApiClient.getService().pwdLogin(map), callback)
        return callback.getDisposable()
    }

    /**
     * 校验验证密码
     */
    override fun checkVerificationCode(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(ApiClient.getService().checkVerificationCode(map), callback)
        return callback.getDisposable()
    }

    override fun withdrawal(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(ApiClient.getService().withdrawal(map), callback)
        return callback.getDisposable()
    }

    override fun getBindingTelSMS(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(ApiClient.getService().getBindingTelSMS(map), callback)
        return callback.getDisposable()
    }

    override fun insertFundPWD(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(ApiClient.getService().insertFundPWD(map), callback)
        return callback.getDisposable()
    }

    override fun forgotFundPWD(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(ApiClient.getService().forgotFundPWD(map), callback)
        return callback.getDisposable()
    }

    override fun updateTel(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(ApiClient.getService().updateTel(map), callback)
        return callback.getDisposable()
    }

    override fun bindUser(
        map: HashMap<String, Any>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(ApiClient.getService().bindUser(map), callback)
        return callback.getDisposable()
    }

    /**
     * goEditPwd is the only one of the ten methods here that takes a map of String to String,
     * matching its contract signature. The other nine take String to Any.
     */
    override fun goEditPwd(
        map: HashMap<String, String>,
        callback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(ApiClient.getService().goEditPwd(map), callback)
        return callback.getDisposable()
    }

}
