/*
 * Implements each Model call by pairing it with one endpoint from ApiClient. emailSendEmailCodeApi
 * and validateEmailFirstLoginCodeApi go through apiService() with a HashMap, and the other six go
 * through hgwApi() with a RequestBody. Every method passes the endpoint and the caller's observer
 * to RxHelper.subscribe, then returns that same observer's getDisposable(). The only handle the
 * caller gets back therefore comes from the observer it passed in.
 */
package cn.com.torrovo.page.user.forgotPwdSecond

import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.BaseObserver
import io.reactivex.disposables.Disposable
import unnamed.RxHelper

/**
 * Holds no fields, so its calls share no state with each other.
 */
class ForgetPwdSecondModel : ForgetPwdSecondContract.Model {

    override fun emailSendEmailCodeApi(
        map: HashMap<String, Any>,
        baseObserver: BaseObserver<*>
    ): Disposable {
        // The disposable is read only after subscribe has been called, and every method here keeps
        // that order.
        RxHelper.subscribe(ApiClient.apiService().sendEmailCode(map), baseObserver)
        return baseObserver.getDisposable()
    }

    //发送邮箱验证码
    override fun getEmailVerificationCodeApi(body: RequestBody, baseObserver: BaseObserver<*>): Disposable {
        // emailSendEmailCodeApi uses apiService() with a map, but this email call uses hgwApi()
        // with a RequestBody.
        RxHelper.subscribe(ApiClient.hgwApi().sendEncryptedEmailCode(body), baseObserver)
        return baseObserver.getDisposable()
    }

    //发送短信验证码
    override fun getMobileVerificationCodeApi(
        body: RequestBody,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().sendSmsCodeForgetPwd(body), baseObserver)
        return baseObserver.getDisposable()
    }

    //提现限制信息
    override fun getWithdrawRestrictionMsgApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        // This is the only nullable parameter in the class; a null body is forwarded as it is to
        // getWithdrawRestrictionMessageRx.
        RxHelper.subscribe(ApiClient.hgwApi().getWithdrawRestrictionMessageRx(body), baseObserver)
        return baseObserver.getDisposable()
    }

    //修改密码
    override fun goEditPwdApi(body: RequestBody, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().submitResetPasswordRx(body), baseObserver)
        return baseObserver.getDisposable()
    }

    //手机号验证码-忘记密码
    override fun smsValidateSmsForgetPwdCodeApi(
        body: RequestBody,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().validateSmsCodeRx(body), baseObserver)
        return baseObserver.getDisposable()
    }

    //邮箱验证码首次登录
    override fun validateEmailFirstLoginCodeApi(
        map: HashMap<String, Any>,
        baseObserver: BaseObserver<*>
    ): Disposable {
        // Like emailSendEmailCodeApi, this call goes through apiService() and takes a map in place
        // of a RequestBody.
        RxHelper.subscribe(ApiClient.apiService().preValidateEmailCode(map), baseObserver)
        return baseObserver.getDisposable()
    }

    //邮箱验证码-忘记密码
    override fun validateEmailForgetPwdCodeApi(body: RequestBody, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().validateEmailCodeResult(body), baseObserver)
        return baseObserver.getDisposable()
    }
}
