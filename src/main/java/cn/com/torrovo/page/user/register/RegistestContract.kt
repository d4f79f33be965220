/*
 * Defines the contract for the registration screen. Model lists its network calls, each taking a
 * request body and a BaseObserver and returning a Disposable. Presenter ties
 * RegisterFirstSecondView to that Model and requires subclasses to supply getCodeApi.
 */
package cn.com.torrovo.page.user.register

import okhttp3.RequestBody
import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.BasePresenter
import io.reactivex.disposables.Disposable

interface RegistestContract {

    interface Model : BaseModel {
        /**
         * Each call takes an optional request body and an observer for the result, and returns a
         * Disposable.
         */
        fun getCodeApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
        fun checkSmsCodeApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
        fun registerAcountApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
        fun checkEmail(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
        fun thirdpartyRegisterApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
        /**
         * Unlike the other calls, this one requires a non-null body.
         */
        fun bindMT4Login(body: RequestBody, baseObserver: BaseObserver<*>): Disposable
    }

    abstract class Presenter : BasePresenter<RegisterFirstSecondView, Model>() {
        abstract fun getCodeApi(validateCode: String, smsSendType: String)
    }
}
