/*
 * Declares the password login contract in two parts. The Model's calls take an already assembled
 * map or RequestBody plus a BaseObserver and return the RxJava Disposable of the started request.
 * The abstract Presenter is bound to LoginPwdView and that Model, and its methods take plain field
 * values. Presenter and Model method names do not pair one to one: passkeyLoginApi and
 * dealLoginData, for example, have no Model counterpart.
 */
package cn.com.torrovo.page.user.loginPwd

import java.util.HashMap

import okhttp3.RequestBody

import cn.com.torrovo.data.account.LoginBean
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail

import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.BasePresenter
import io.reactivex.disposables.Disposable

interface LoginPwdContract {

    interface Model : BaseModel {

        /**
         * Map values may be null here, unlike passKeyLoginDataApi, which requires a HashMap of
         * non-null strings.
         */
        fun pwdLoginApi(
            map: Map<String, Any?>,
            baseObserver: BaseObserver<*>
        ): Disposable

        fun telegramGetBotIdApi(
            baseObserver: BaseObserver<*>
        ): Disposable

        fun passKeyLoginDataApi(
            map: HashMap<String, String>,
            baseObserver: BaseObserver<*>
        ): Disposable

        /**
         * The body is nullable, and the Model passes it unchanged to the request.
         */
        fun thirdPartyLoginApi(
            body: RequestBody?,
            baseObserver: BaseObserver<*>
        ): Disposable

        fun getAreaCodeApi(
            baseObserver: BaseObserver<*>
        ): Disposable

        fun getBindingTelSMSApi(
            body: RequestBody?,
            baseObserver: BaseObserver<*>
        ): Disposable

        fun bindUserApi(
            map: Map<String, Any?>,
            baseObserver: BaseObserver<*>
        ): Disposable

        fun emailSendEmailCodeNewApi(
            body: RequestBody?,
            baseObserver: BaseObserver<*>
        ): Disposable

        fun emailSendEmailCodeApi(
            map: Map<String, Any?>,
            baseObserver: BaseObserver<*>
        ): Disposable
    }

    abstract class Presenter : BasePresenter<LoginPwdView, Model>() {

        abstract fun pwdLoginApi(
            mobile: String?,
            pwd: String?,
            recaptcha: String?
        )

        abstract fun telegramGetBotIdApi()

        /**
         * Only passkeyId is non-nullable among these parameters.
         */
        abstract fun passkeyLoginApi(
            mobile: String?,
            challenge: String?,
            loginJsonResult: String?,
            passkeyId: String
        )

        abstract fun thirdLoginTelegramApi(
            validate: String?,
            userPassword: String?
        )

        abstract fun passKeyLoginDataApi(
            phone: String,
            email: String
        )

        abstract fun getAreaCodeApi()

        abstract fun getBindingTelSMSApi(
            userTel: String,
            userPassword: String,
            mobile: String,
            phoneCountryCode: String,
            code: String,
            validateCode: String
        )

        abstract fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail)

        abstract fun getLocalTel()

        /**
         * Takes a LoginBean already returned by a login call, together with the credentials and
         * two caller-supplied type values; fromType is a String while handleType is an Int.
         */
        abstract fun dealLoginData(
            loginBean: LoginBean,
            userTel: String,
            userPassword: String,
            fromType: String,
            handleType: Int
        )

        abstract fun emailSendEmailCodeApi(
            type: String,
            email: String,
            pwd: String
        )
    }
}
