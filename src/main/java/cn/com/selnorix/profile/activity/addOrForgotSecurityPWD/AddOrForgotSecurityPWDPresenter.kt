/*
 * Builds the SMS code request from the activity's phone details and acts on the server's answer. A
 * first request carries only the phone fields, type and smsSendType. After a V10060 reply, the
 * smsCodeId is saved and the view runs a captcha, whose token triggers a second request that also
 * carries recaptcha and that smsCodeId. A V00000 reply moves the view on to verification.
 */
package cn.com.selnorix.profile.activity.addOrForgotSecurityPWD

import cn.com.selnorix.data.account.ForgetPwdVerificationCodeBean
import unnamed.AddOrForgotSecurityPWDView
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.SpUtils
import unnamed.ToastUtils

class AddOrForgotSecurityPWDPresenter : AddOrForgotSecurityPWDContract.Presenter() {
    var sourceState = ""

    //验证码发送方式：1 或 2
    var smsSendType = "1"

    /*
     * 获取验证码
     * */
    override fun getBindingTelSMS(
        userTel: String?,
        phoneCountryCode: String?,
        code: String?,
        type: String?,
        validateCode: String?
    ) {
        val map: HashMap<String, Any> = HashMap()
        map["userTel"] = userTel ?: ""
        map["type"] = type ?: ""
        map["phoneCountryCode"] = phoneCountryCode ?: ""
        map["code"] = code ?: ""
        map["smsSendType"] = smsSendType
        //传入这两个参数的为第二次验证
        if (!validateCode.isNullOrEmpty()) {
            map["recaptcha"] = validateCode
            map["smsCodeId"] = SpUtils.getString("smsCodeId", "")
        }

        (mModel as AddOrForgotSecurityPWDContract.Model?)?.getBindingTelSMS(map, object : ResponseCallback {
            override fun onSuccess(data: Any?) {
                val dataBean = data as ForgetPwdVerificationCodeBean

                handleVerificationResult(dataBean)

            }

            override fun onSubscribe(d: Disposable) {
                // Registered so that mRxManager can dispose of the pending call.
                mRxManager.add(d)
            }
        })
    }

    private fun handleVerificationResult(dataBean: ForgetPwdVerificationCodeBean) {
        // Cleared on every reply, so a stored smsCodeId serves a single retry; only a V10060 reply
        // with an obj sets it again.
        SpUtils.putString("smsCodeId", "")
        if ("V00000" == dataBean.resultCode) {
            ToastUtils.showToast(dataBean.msgInfo)
            (mView as AddOrForgotSecurityPWDView?)?.navigateToVerification()
        } else if ("V10060" == dataBean.resultCode) {
            if (dataBean.data?.obj != null) {
                SpUtils.putString("smsCodeId", dataBean.data?.obj?.smsCodeId)
            }
            (mView as AddOrForgotSecurityPWDView?)?.validateCaptcha()
        } else {
            ToastUtils.showToast(dataBean.msgInfo)
        }

    }
}
