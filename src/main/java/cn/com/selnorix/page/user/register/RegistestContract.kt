/*
 * Declares the register contract as a pair of types. Model lists the network calls, each taking
 * its parameters plus a ResponseCallback and returning a Disposable. Presenter is an abstract
 * class listing the actions a register screen can trigger: area codes, email and SMS checks, the
 * code timer, login binding and account creation.
 */
package cn.com.selnorix.page.user.register

import cn.com.selnorix.data.account.LoginObjBean
import okhttp3.RequestBody
import java.util.HashMap
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.SendCodeTimer

interface RegistestContract {

    interface Model : BaseModel {
        fun getAreaCode(callback: ResponseCallback): Disposable //获取手机区号

        /**
         * Takes the same map-plus-callback form as the other Model calls; the result is delivered
         * through the callback, not returned.
         */
        fun checkEmail(hashMap: HashMap<String, Any>, callback: ResponseCallback): Disposable //检查邮箱是否注册

        fun registerAcount(hashMap: HashMap<String, Any>, callback: ResponseCallback): Disposable //注册

        fun registerAcountFaceBook(hashMap: HashMap<String, Any>, callback: ResponseCallback): Disposable //注册

        /**
         * Unlike the other Model calls, it takes a prebuilt RequestBody instead of a parameter
         * map.
         */
        fun bindMT4Login(body: RequestBody, callback: ResponseCallback): Disposable

        fun getCode(hashMap: HashMap<String, Any>, callback: ResponseCallback): Disposable //获取验证码

        fun checkSmsCode(hashMap: HashMap<String, Any>, callback: ResponseCallback): Disposable //校验验证码
    }

    abstract class Presenter : BasePresenter() {

        abstract fun getAreaCode()

        abstract fun checkEmail(email: String?)

        /**
         * The names may be null while email and password may not; RegisterSecondFragment passes
         * trimmed text for all four.
         */
        abstract fun registerAccount(
            firstName: String?,
            lastName: String?,
            email: String,
            userPassword: String
        )

        abstract fun startSendCodeUtil()

        abstract fun mt4Login(account: String)

        abstract fun stopSendCodeUtil()

        abstract fun getCode(validateCode: String, smsSendType: String)

        abstract fun checkSmsCode(smsCode: String?)

        /**
         * Takes the login result together with the phone, country code, code and password.
         */
        abstract fun saveData(
            data: LoginObjBean?,
            userTel: String?,
            phoneCountryCode: String,
            code: String,
            userPassword: String
        )

         abstract fun initFacebookInfo()

        abstract fun initAreaCode(accountType: Int)

        abstract fun initSendCodeUtil(mSendCodeTimerHelper: SendCodeTimer.Listener)

        /**
         * Every text argument may be null, and isCheckEmail tells the implementation whether the
         * email field was shown.
         */
        abstract fun checkInfo(
            firstName: String?,
            lastName: String?,
            email: String?,
            userPassword: String?,
            isCheckEmail: Boolean
        )

    }
}
