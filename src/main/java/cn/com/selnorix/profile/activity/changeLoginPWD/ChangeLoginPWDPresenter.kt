/*
 * Sends the SMS code request and the restriction text request for the change-password screen, and
 * routes each server reply to ChangePwdView. The activity sets the phone fields and smsSendType
 * before getVerificationCode runs. A captcha-required reply stores an smsCodeId in SpUtils, and
 * the next call with a non-empty captcha token reads it back. Each subscription is handed to
 * mRxManager.
 */
package cn.com.selnorix.profile.activity.changeLoginPWD

import android.text.TextUtils
import cn.com.selnorix.R
import cn.com.selnorix.data.DataObjStringBean
import cn.com.selnorix.data.account.ForgetPwdVerificationCodeBean
import java.util.HashMap
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.SpUtils
import unnamed.ToastUtils
import unnamed.UserSession

class ChangeLoginPWDPresenter : ChangePwdContract.Presenter() {

    var telCode: String? = ""
    var telNum: String? = ""
    var countryCode: String? = ""
    /**
     * Sent as smsSendType; the activity sets 1 or 2 before each request.
     */
    var smsSendType: String = "1"

    override fun getVerificationCode(validateCode: String?) {
        // Only this field is checked, yet the request body reads the phone number from
        // UserSession.
        if (TextUtils.isEmpty(telNum)) {
            ToastUtils.showToast(context.getString(R.string.please_enter_your_number))
            return
        }
        mView?.showLoading()

        val map: HashMap<String, Any> = HashMap()
        // Captcha fields are added only on the retry after validation; an empty or null token
        // sends a plain request.
        if (!validateCode.isNullOrEmpty()) {
            map["recaptcha"] = validateCode
            map["smsCodeId"] = SpUtils.get("smsCodeId", "") as String
        }
        map["count"] = UserSession.getTelNum()
        map["countryCode"] = UserSession.getCountryCode()
        map["smsSendType"] = smsSendType
        map["code"] = UserSession.getTelCode()
        map["isChangePass"] = true
        mModel?.getVerificationCode(map, object : ResponseCallback<ForgetPwdVerificationCodeBean>() {
            override fun onAddDisposable(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onCallback(bean: ForgetPwdVerificationCodeBean) {
                mView?.hideLoading()
                var smsCodeId = ""
                // The stored id is cleared on every reply, so a saved id serves at most the next
                // captcha retry.
                SpUtils.put("smsCodeId", "")
                if (bean.resultCode == "V00000") {
                    mView?.onCodeVerified()
                }
                // Any result other than the captcha code, success included, shows msgInfo.
                if (bean.resultCode == "V10060") {
                    mView?.startCaptchaValidation()
                    bean.data?.obj?.smsCodeId?.let { smsCodeId = it }
                    SpUtils.put("smsCodeId", smsCodeId)
                } else {
                    ToastUtils.showToast(bean.msgInfo)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Hides the loading indicator shown above, after the base handler runs.
                mView?.hideLoading()
            }
        })
    }

    override fun getWithdrawRestrictionMsg(type: Int) {
        val map: HashMap<String, Any> = HashMap()
        map["userToken"] = UserSession.getUserToken()
        map["type"] = type
        mModel?.getWithdrawRestrictionMsg(map, object : ResponseCallback<DataObjStringBean>() {
            override fun onAddDisposable(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onCallback(bean: DataObjStringBean) {
                // Only this result code passes data on; the text goes to showErrorMessage, which
                // ignores blank values.
                if (bean.resultCode == "00000000") {
                    mView?.showErrorMessage(bean.data?.obj)
                } else {
                    ToastUtils.showToast(bean.msgInfo)
                }
            }
        })
    }
}
