/*
 * Declares the contract for the first forgot-password step. The Model sends an already built
 * RequestBody for a phone or email code and returns a Disposable. The Presenter, bound to
 * ForgetPwdFirstView and Model, takes the raw input with a captcha value and keeps the chosen area
 * code.
 */
package cn.com.torrovo.page.user.forgotPwdFirst

import unnamed.ForgetPwdFirstView
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import okhttp3.RequestBody
import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.BasePresenter
import io.reactivex.disposables.Disposable

interface ForgetPwdFirstContract{
    interface Model:BaseModel{
        /**
         * 获取手机验证码
         */
        fun getMobileVerificationCodeApi(body: RequestBody, baseObserver: BaseObserver<*>): Disposable
        /**
         * 获取邮箱验证码
         */
        fun getEmailVerificationCodeApi(body: RequestBody, baseObserver: BaseObserver<*>): Disposable
    }
    abstract class Presenter : BasePresenter<ForgetPwdFirstView, Model>() {
        /**
         * validateCode may be empty; the shown implementation then sends no captcha fields.
         */
        abstract fun getMobileVerificationCodeApi(mobile: String?, validateCode: String)
        abstract fun getEmailVerificationCodeApi(email: String?, validateCode: String)
        abstract fun initCode()
        abstract fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail)
    }
}
