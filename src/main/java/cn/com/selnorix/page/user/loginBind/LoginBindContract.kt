/*
 * Defines the contract for the phone-binding step after an email login. The Model sends code,
 * email-binding, Facebook email-binding and phone-in-use requests, each taking a parameter map and
 * a callback and returning a Disposable. The Presenter drives the screen: it loads local area
 * info, checks whether a phone is used, requests a code after captcha, and runs the send-code
 * timer.
 */
package cn.com.selnorix.page.user.loginBind

import cn.com.selnorix.data.account.EmailBindBean
import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.SendCodeTimer

class LoginBindContract {

    interface Model:BaseModel {

        fun getCode(
            map: HashMap<String, Any>,
            callback: ResponseCallback): Disposable

        fun bindEmail(map: HashMap<String, Any>, callback: ResponseCallback):Disposable


        /**
         * Facebook绑定邮箱
         */
        fun bindEmailFacebook(map: HashMap<String, Any>, callback: ResponseCallback):Disposable

        /**
         * 手机号码是否已存在
         */
        fun phoneIsUsed(map: HashMap<String, Any>, callback: ResponseCallback):Disposable
    }

    /**
     * LoginBindFragment calls phoneIsUsed after setting smsSendType, and calls getCode from its
     * captcha callback with the validate token.
     */
    abstract class Presenter: BasePresenter() {
        abstract fun bindEmail(userTel: String?, randStr: String?)
        abstract fun initSendCodeUtil(sendCodeTimerHelper: SendCodeTimer.SendCodeTimerHelper)
        abstract fun startSendCodeUtil()
        abstract fun stopSendCodeUtil()

        /**
         * 获取本地手机信息
         */
        abstract fun getLocalAreaInfo()

        abstract fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail)

        abstract fun phoneIsUsed(mobile: String?)

        abstract fun getCode(mobile: String?, validateCode: String)

        abstract fun initFacebookInfo()

        abstract fun dealData(resUserInfoModel: EmailBindBean, userTel: String, userPassword: String)
    }
}
