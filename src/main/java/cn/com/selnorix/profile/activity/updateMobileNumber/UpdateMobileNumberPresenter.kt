/*
 * Builds the request maps for the update-mobile-number screen, sends them through
 * UpdateMobileNumberModel and turns each reply into calls on UpdateMobileNumberView. The activity
 * sets telCode, countryCode and smsSendType, and they are read whenever a code request is built.
 * The smsCodeId from a captcha demand is kept in SpUtils until the retried request reads it, and
 * it is cleared as each code reply arrives.
 */
package cn.com.selnorix.profile.activity.updateMobileNumber

import cn.com.selnorix.data.DataObjStringBean
import cn.com.selnorix.data.account.ForgetPwdVerificationCodeBean
import java.util.HashMap
import unnamed.AccountSetting
import unnamed.AppComponent
import unnamed.CountryInfo
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.SpUtils
import unnamed.ToastUtils
import unnamed.UserSession

class UpdateMobileNumberPresenter : UpdateMobileNumberContract.Presenter() {
    val userInfo: AccountSetting by lazy {
        AppComponent.getInstance().getAccountSetting()
    }

    /**
     * These defaults hold until the activity's initData loads session values or an area pick
     * replaces them.
     */
    var telCode: String? = CountryInfo.getDefaultTelCode()
    var countryCode: String? = "AU"
    val countryName: String? = ""

    var smsSendType: String ="1"

    /**
     * 修改手机短信验证码
     */
    override fun getBindingTelSMS(
        userTel: String,
        userPassword: String,
        type: String,
        validateCode: String
    ) {
        val map = HashMap<String, Any>()
        // Only a captcha retry carries recaptcha and the smsCodeId saved from the earlier V10060
        // reply; the first attempt sends neither.
        if (validateCode.isNotEmpty()) {
            map["recaptcha"] = validateCode
            map["smsCodeId"] = (SpUtils.getString("smsCodeId", ""))
        }
        map["userTel"] = userTel
        map["userPassword"] = userPassword
        map["type"] = type
        map["phoneCountryCode"] = countryCode ?: ""
        map["smsSendType"] = smsSendType
        // For example, telCode "44" and countryCode "GB" give code 44 and phoneCountryCode GB; a
        // null value is sent as an empty string.
        map["code"] = telCode ?: ""
        mView?.showLoading()
        mModel?.getBindingTelSMS(map, object : ResponseCallback {
            override fun onSuccess(t: Any?) {
                handleVerificationResponse(t as ForgetPwdVerificationCodeBean)
            }
            override fun onSubscribe(d: Disposable) {
                // The subscription is added to mRxManager along with the presenter's other
                // subscriptions.
                mRxManager.add(d)
            }

            private fun handleVerificationResponse(bean: ForgetPwdVerificationCodeBean) {
                // The id is cleared first so an old one is not sent with the next request; only a
                // V10060 reply stores a new one.
                SpUtils.putString("smsCodeId", "")
                mView?.hideLoading()
                when {
                    "V00000" == bean.resultCode -> {
                        ToastUtils.showToast(bean.msgInfo)
                        mView?.goToVerification()
                    }
                    "V10060" == bean.resultCode -> {
                        // If the reply has no obj, the id stays empty and the captcha still runs.
                        if (bean.data != null && bean.data?.obj != null) {
                            SpUtils.putString("smsCodeId", bean.data?.obj?.smsCodeId)
                        }
                        mView?.onCaptchaRequired()
                    }
                    else -> ToastUtils.showToast(bean.msgInfo)
                }
            }
        })
    }
    /**
     * 获取提现限制提示语
     */
    override fun getWithdrawRestrictionMsg(type: Int) {
        val map = HashMap<String, Any>()
        map["userToken"] = (UserSession.getUserToken())
        map["type"] = (type)
        mModel?.getWithdrawRestrictionMsg(map, object : ResponseCallback {
            override fun onSuccess(t: Any?) {
                handleRestrictionResponse(t as DataObjStringBean)
            }
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            private fun handleRestrictionResponse(bean: DataObjStringBean) {
                // Only 00000000 shows the notice; any other code shows msgInfo as a toast instead.
                when (bean.resultCode) {
                    "00000000" -> mView?.showTipMessage(bean.data?.obj)
                    else -> ToastUtils.showToast(bean.msgInfo)
                }
            }
        })
    }

}
