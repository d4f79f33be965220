/*
 * Defines the contract for the verification flows: code sending, password login, code checks,
 * withdrawal, phone binding, fund password setup and reset, phone change, user binding and
 * password edit. The Model side takes a ready parameter map and a ResponseCallback and returns a
 * Disposable, so each call is asynchronous and cancellable. The Presenter side takes raw field
 * values and returns nothing, so outcomes must reach the screen through callbacks rather than
 * return values. Presenters also own a send-code timer, set up through initSendCodeUtil and
 * started through startSendCodeUtil.
 */
package cn.com.selnorix.page.user.login.presenter

import cn.com.selnorix.page.WithdrawalBundleBean
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.SendCodeTimer

class VerificationContract  {
    /**
     * Every request here is keyed by a HashMap. All maps are String to Any except goEditPwd, whose
     * map is String to String.
     */
    interface Model : BaseModel {

        fun getVerificationCode(
            map: HashMap<String, Any>,
            callback: ResponseCallback
        ): Disposable

        fun pwdLogin(
            map: HashMap<String, Any>,
            callback: ResponseCallback
        ): Disposable

        fun checkVerificationCode(
            map: HashMap<String, Any>,
            callback: ResponseCallback
        ): Disposable

        fun withdrawal(
            map: HashMap<String, Any>,
            callback: ResponseCallback
        ): Disposable

        fun getBindingTelSMS(
            map: HashMap<String, Any>,
            callback: ResponseCallback
        ): Disposable

        fun insertFundPWD(
            map: HashMap<String, Any>,
            callback: ResponseCallback
        ): Disposable

        fun forgotFundPWD(
            map: HashMap<String, Any>,
            callback: ResponseCallback
        ): Disposable


        fun updateTel(
            map: HashMap<String, Any>,
            callback: ResponseCallback
        ): Disposable

        fun bindUser(
            map: HashMap<String, Any>,
            callback: ResponseCallback
        ): Disposable

        /**
         * Its String-only map means every value passed for a password edit must already be text.
         */
        fun goEditPwd(
            map: HashMap<String, String>,
            callback: ResponseCallback
        ): Disposable



    }

    /**
     * Presenter methods take nullable strings for most fields, so they must handle absent input
     * themselves.
     */
    abstract class Presenter() : BasePresenter() {

        /**
         * The helper passed here is what the send-code timer reports to, which makes it a
         * prerequisite for startSendCodeUtil.
         */
        abstract fun initSendCodeUtil(sendCodeTimerHelper: SendCodeTimer.SendCodeTimerHelper)

        abstract fun startSendCodeUtil()

        abstract fun getVerificationCode(
            telNum: String, userPassword: String, validateCode: String?,
            type: Int, smsSendType: String
        )

        /**
         * handleType and nextType are plain Ints chosen by the caller.
         */
        abstract fun pwdLogin(
            handleType: Int, nextType: Int, veriCode: String?,
            countryCode: String?, code: String?, mobile: String?, pwd: String?, recaptcha: String?
        )

        abstract fun checkVerificationCode(
            pwd: String?,
            pwdAgain: String?,
            verificationCode: String?,
            phoneNo: String?,
            areaCode: String?
        )


        /**
         * Withdrawal data arrives as a WithdrawalBundleBean plus a separate fund password and an
         * Int state.
         */
        abstract fun withdrawal(
            userToken: String?, accountId: String?,
            currency: String?, data: WithdrawalBundleBean,
            fundSafePwd: String?, state: Int
        )

        /**
         * Unlike most methods here, the phone number, password, country code, code, type and
         * smsSendType are non-null, so callers must supply them.
         */
        abstract fun getBindingTelSMS(
            userTel: String,
            userPassword: String,
            phoneCountryCode: String,
            code: String,
            type: String,
            validateCode: String?,
            smsSendType: String
        )

        abstract fun insertFundPWD(
            userToken: String?,
            optType: String?,
            phone: String?,
            validateCode: String?,
            fundPwd: String?,
            confirmPwd: String?,
            code: String?
        )

        abstract fun forgotFundPWD(
            userToken: String?,
            phone: String?,
            validateCode: String?,
            fundPwd: String?,
            confirmPwd: String?,
            code: String?
        )


        abstract fun updateTel(
            userToken: String?,
            phone: String?,
            password: String?,
            validateCode: String?,
            code: String?,
            countryCode: String?
        )


        abstract fun goEditPwd(
            pwd: String?,
            pwdAgain: String?,
            verificationCode: String?
        )
    }

}
