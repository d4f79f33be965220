/*
 * Declares both sides of the password login screen. The Model's calls each take a request and a
 * ResponseCallback and return a te2. The abstract Presenter holds the login, binding, SMS and
 * area-code steps that a subclass must implement.
 */
package cn.com.selnorix.page.user.loginPwd

import cn.com.selnorix.data.account.LoginBean
import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.ResponseCallback
import unnamed.te2

interface LoginPwdContract {

    interface Model : BaseModel {

        /**
         * Request parameters go in as a mutable map of field name to value; getAreaCode sends
         * none.
         */
        fun pwdLogin(map: HashMap<String, Any>, callback: ResponseCallback): te2
        fun bindUser(map: HashMap<String, Any>, callback: ResponseCallback): te2
        fun getBindingTelSMS(map: HashMap<String, Any>, callback: ResponseCallback): te2
        fun getAreaCode(callback: ResponseCallback): te2
    }

    abstract class Presenter : BasePresenter() {
        abstract fun pwdLogin(
            mobile: String?,
            pwd: String?,
            recaptcha: String?
        )
        abstract fun dealLoginData(loginBean:LoginBean,userTel: String, userPassword: String,fromType:String)
        abstract fun saveUserData(loginBean: LoginBean, userPassword: String)
        abstract fun getBindingTelSMS(
            userTel: String,
            userPassword: String,
            mobile: String,
            phoneCountryCode: String,
            code: String,
            type: String,
            validateCode: String
        )

        abstract fun getLocalTel()

        abstract fun getAreaCode()
        abstract fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail)
        abstract fun initFacebookInfo()
    }
}
