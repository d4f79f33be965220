/*
 * Declares the two halves of one screen's contract. Model is an interface whose eight calls each
 * take a request payload plus a BaseObserver and return a Disposable. Presenter is an abstract
 * class whose methods take plain values, such as a code string, an Int type or password strings,
 * in place of payloads.
 */
package cn.com.torrovo.page.user.forgotPwdSecond

import okhttp3.RequestBody
import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.BasePresenter
import io.reactivex.disposables.Disposable
import unnamed.SendCodeUtil

class ForgetPwdSecondContract {
    /**
     * Two calls take a HashMap<String, Any> and the rest take a RequestBody; only
     * getWithdrawRestrictionMsgApi accepts a null body.
     */
    interface Model : BaseModel {
        fun emailSendEmailCodeApi(map: HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable

        //发送邮箱验证码
        fun getEmailVerificationCodeApi(body: RequestBody, baseObserver: BaseObserver<*>): Disposable

        //发送短信验证码
        fun getMobileVerificationCodeApi(
            body: RequestBody,
            baseObserver: BaseObserver<*>
        ): Disposable

        //提现限制信息
        fun getWithdrawRestrictionMsgApi(
            body: RequestBody?,
            baseObserver: BaseObserver<*>
        ): Disposable

        //修改密码
        fun goEditPwdApi(body: RequestBody, baseObserver: BaseObserver<*>): Disposable

        //手机号验证码-忘记密码
        fun smsValidateSmsForgetPwdCodeApi(
            body: RequestBody,
            baseObserver: BaseObserver<*>
        ): Disposable

        //邮箱验证码首次登录
        fun validateEmailFirstLoginCodeApi(
            map: HashMap<String, Any>,
            baseObserver: BaseObserver<*>
        ): Disposable

        //邮箱验证码-忘记密码
        fun validateEmailForgetPwdCodeApi(body: RequestBody, baseObserver: BaseObserver<*>): Disposable
    }

    /**
     * The view type argument is Any, so this contract puts no type bound on the view.
     */
    abstract class Presenter : BasePresenter<Any, Model>() {

        abstract fun stopSendCodeUtil()

        abstract fun startSendCodeUtil()

        abstract fun emailSendEmailCodeApi()

        abstract fun getEmailVerificationCodeApi(validateCode: String)

        abstract fun getMobileVerificationCodeApi(validateCode: String)

        /**
         * Takes an Int where the matching Model call takes a nullable RequestBody, so building
         * that body from the type is left to the implementation.
         */
        abstract fun getWithdrawRestrictionMsgApi(type: Int)

        abstract fun initSendCodeUtil(listener: SendCodeUtil.SendCodeListener)

        /**
         * All three arguments are nullable, so an implementation has to handle a null value in any
         * of them itself.
         */
        abstract fun goEditPwdApi(pwd: String?, pwdAgain: String?, verificationCode: String?)

        abstract fun validateEmailFirstLoginCodeApi(validateCode: String)

        abstract fun validateEmailForgetPwdCodeApi(validateCode: String)

        abstract fun validateSmsForgetPwdCodeApi(validateCode: String)

    }
}
