package cn.com.torrovo.page.user.register

import okhttp3.RequestBody
import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.BasePresenter
import unnamed.Wt0

interface RegistestContract {

    interface Model : BaseModel {
        /**
         * Each call takes an optional request body and an observer for the result, and returns a
         * Wt0.
         */
        fun getCodeApi(body: RequestBody?, baseObserver: BaseObserver): Wt0
        fun checkSmsCodeApi(body: RequestBody?, baseObserver: BaseObserver): Wt0
        fun registerAcountApi(body: RequestBody?, baseObserver: BaseObserver): Wt0
        fun checkEmail(body: RequestBody?, baseObserver: BaseObserver): Wt0
        fun thirdpartyRegisterApi(body: RequestBody?, baseObserver: BaseObserver): Wt0
        /**
         * Unlike the other calls, this one requires a non-null body.
         */
        fun bindMT4Login(body: RequestBody, baseObserver: BaseObserver): Wt0
    }

    abstract class Presenter : BasePresenter() {
        abstract fun getCodeApi(validateCode: String, smsSendType: String)
    }
}
