/*
 * Sends each request body to its hgwApi endpoint: sendSmsCodeForgetPwd for phone and
 * sendEncryptedEmailCode for email.
 */
package cn.com.torrovo.page.user.forgotPwdFirst

import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.BaseObserver
import io.reactivex.disposables.Disposable
import unnamed.RxHelper

class ForgetPwdFirstModel: ForgetPwdFirstContract.Model {
    override fun getMobileVerificationCodeApi(body: RequestBody, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().sendSmsCodeForgetPwd(body), baseObserver)
        // Returns the observer's disposable after RxHelper.subscribe has been called with it.
        return baseObserver.getDisposable()
    }

    override fun getEmailVerificationCodeApi(body: RequestBody, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().sendEncryptedEmailCode(body), baseObserver)
        return baseObserver.getDisposable()
    }
}
