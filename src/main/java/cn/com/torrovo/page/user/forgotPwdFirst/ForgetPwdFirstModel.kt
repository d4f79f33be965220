package cn.com.torrovo.page.user.forgotPwdFirst

import okhttp3.RequestBody
import unnamed.ApiFactory
import unnamed.BaseObserver
import unnamed.RequestDisposable
import unnamed.RxHelper

/**
 * Each call subscribes the observer and returns that observer's own disposable, so the caller can
 * cancel the request.
 */
class ForgetPwdFirstModel: ForgetPwdFirstContract.Model {
    override fun getMobileVerificationCodeApi(body: RequestBody, baseObserver: BaseObserver): RequestDisposable {
        RxHelper.subscribe(ApiFactory.getService().getMobileVerificationCode(body), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun getEmailVerificationCodeApi(body: RequestBody, baseObserver: BaseObserver): RequestDisposable {
        RxHelper.subscribe(ApiFactory.getService().getEmailVerificationCode(body), baseObserver)
        return baseObserver.getDisposable()
    }
}
