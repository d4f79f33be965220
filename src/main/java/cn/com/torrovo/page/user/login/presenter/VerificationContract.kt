/*
 * Declares the contract that ties the verification view, presenter and model together. The Model
 * starts network requests that report to a BaseObserver and return a Disposable. The Presenter is
 * bound to VerificationView and Model through BasePresenter, and it turns form values into those
 * requests and drives the SendCodeUtil code sender.
 */
package cn.com.torrovo.page.user.login.presenter

import unnamed.VerificationView
import okhttp3.RequestBody

import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.BasePresenter
import unnamed.SendCodeUtil
import io.reactivex.disposables.Disposable

interface VerificationContract {
    interface Model : BaseModel {
        fun getBindingTelSMSApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
        fun bindUserApi(map: java.util.HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable
        fun pwdLoginApi(map: java.util.HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable
    }

    abstract class Presenter : BasePresenter<VerificationView, Model>() {
        /**
         * validateCode is the only nullable argument, so implementations must handle a missing
         * value.
         */
        abstract fun getBindingTelSMSApi(
            userTel: String,
            userPassword: String,
            phoneCountryCode: String,
            code: String,
            type: String,
            validateCode: String?,
            smsSendType: String
        )
        abstract fun initSendCodeUtil(listener: SendCodeUtil.SendCodeListener)
        abstract fun startSendCodeUtil()
    }
}
