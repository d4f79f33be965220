/*
 * Declares the contract for the phone binding flow. The Model starts each request against a
 * BaseObserver and returns a Disposable. The Presenter, typed to LoginBindView and Model, keeps
 * the selected area, checks the phone number, requests SMS codes with a captcha result, binds the
 * email, controls the code sender and processes the bind response.
 */
package cn.com.torrovo.page.user.loginBind

import unnamed.LoginBindView
import cn.com.torrovo.data.account.EmailBindObj
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail

import okhttp3.RequestBody

import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.BasePresenter
import unnamed.SendCodeUtil
import io.reactivex.disposables.Disposable

interface LoginBindContract {
    interface Model : BaseModel {
        fun getCodeApi(map: java.util.HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable

        /**
         * Takes a ready RequestBody rather than a parameter map, so callers build the body
         * themselves.
         */
        fun phoneIsUsedApi(map: RequestBody?, baseObserver: BaseObserver<*>): Disposable

        fun bindEmailApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable

        fun thirdpartyBindPhoneApi(map: java.util.HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable
    }


    abstract class Presenter : BasePresenter<LoginBindView, Model>() {
        abstract fun getLocalAreaInfo()

        abstract fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail)

        /**
         * LoginBindFragment passes the captcha validate string from onValidate as validateCode.
         */
        abstract fun getCodeApi(mobile: String?,validateCode:String)

        abstract fun phoneIsUsedApi(mobile: String?)

        abstract fun bindEmailApi(userTel: String?, randStr: String?)

        abstract fun initSendCodeUtil(listener: SendCodeUtil.SendCodeListener)

        abstract fun startSendCodeUtil()

        abstract fun stopSendCodeUtil()

        /**
         * Receives a possibly null EmailBindObj together with the non-null phone, password and
         * code it belongs to.
         */
        abstract fun dealData(
            resUserInfoModel: EmailBindObj?,
            userTel: String,
            userPassword: String,
            code: String
        )
    }
}
