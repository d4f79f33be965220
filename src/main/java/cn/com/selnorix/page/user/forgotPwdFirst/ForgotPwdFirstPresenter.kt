/*
 * Requests a verification code for the first forgot-password step and keeps the selected country
 * between visits. getVerificationCode checks the entered number against the country number, builds
 * the request, and on a captcha-required reply stores smsCodeId so the next call can send it with
 * the captcha answer. On success it saves the number and country to SpUtils, which initCode reads
 * back to rebuild areaCodeData; setSelectAreaData replaces that entry when another country is
 * picked.
 */
package cn.com.selnorix.page.user.forgotPwdFirst

import android.text.TextUtils
import cn.com.selnorix.R
import cn.com.selnorix.data.account.ForgetPwdVerificationCodeBean
import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import unnamed.AppComponent
import unnamed.CountryInfo
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.SessionBean
import unnamed.SpUtils
import unnamed.ToastUtils

class ForgotPwdFirstPresenter : ForgetPwdFirstContract.Presenter() {
    var handleType:Int = 0
    var isShowEmail:Boolean = false
    var isHidePhone:Boolean = false
    /**
     * With "3" the input goes as-is in count without any country fields; any other value goes
     * through the country and length checks.
     */
    var smsSendType = "1"
    var txId = ""
    /**
     * When null, the request falls back to CountryInfo's default code and number.
     */
    var areaCodeData: SelectCountryNumberObjDetail? = null
    override fun getVerificationCode(mobile: String?, validateCode: String) {
        var recaptcha:String
        var code:String

        // A null or empty number returns before loading is shown, so nothing visible happens.
        if(TextUtils.isEmpty(mobile)){
            return
        }
        mView?.showLoading()
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["smsSendType"] = smsSendType

        if(validateCode.isNotEmpty()){
            recaptcha = validateCode
            paramsMap["recaptcha"] = recaptcha
            // The smsCodeId saved from an earlier captcha-required reply travels with the captcha
            // answer.
            paramsMap["smsCodeId"] = SpUtils.get("smsCodeId","") as String
        }

        if(smsSendType == "3"){
            paramsMap["count"] = mobile ?: ""
        }else{
            val countryCode = areaCodeData?.countryCode ?: CountryInfo.INSTANCE.defaultCountryCode()
            code = areaCodeData?.countryNum ?: CountryInfo.INSTANCE.defaultCountryNum()
            // With code "86" the number must be exactly 11 characters; with any other code it may
            // be at most 15, so a 16-character entry is rejected with a toast.
            if(code == "86"){
                if(mobile?.length != 11){
                    ToastUtils.showToast(mView?.context?.getString(R.string.please_enter_the_number))
                    mView?.hideLoading()
                    return
                }
            }else{
                if((mobile?.length ?: 0) > 15){
                    ToastUtils.showToast(mView?.context?.getString(R.string.please_enter_the_number))
                    mView?.hideLoading()
                    return
                }
            }
            paramsMap["count"] = mobile ?: ""
            paramsMap["countryCode"] = countryCode
            paramsMap["code"] = code
        }

        mModel?.getVerificationCode(paramsMap, object : ResponseCallback() {
            override fun onHandleSuccess(data: Any?) {
                onVerificationCodeResult((data as ForgetPwdVerificationCodeBean?)!!)
            }

            override fun onHandleSubscribe(d: Disposable?) {
                mRxManager.add(d) //管理订阅者
            }

            fun onVerificationCodeResult(t: ForgetPwdVerificationCodeBean) {
                // Cleared on each handled reply, so an old smsCodeId is not kept; only a
                // captcha-required reply stores a new one.
                SpUtils.put("smsCodeId","")
                mView?.hideLoading()
                if (t.resultCode == "V10060") { // 需要验证码
                    mView?.onCaptchaRequired()
                    val smsCodeId = t.data?.obj?.smsCodeId ?: ""
                    SpUtils.put("smsCodeId",smsCodeId)
                    return
                }
                if (t.resultCode == "V00000") {
                    ToastUtils.showToast(t.msgInfo)
                    //发送验证码成功，存储用户输入的电话等信息
                    if (smsSendType == "3") {
                        txId = t.data?.obj?.txId ?:""
                        val loginSessionModel = SessionBean()
                        loginSessionModel.setMobile(mobile)
                        AppComponent.getInstance().setLoginSession(loginSessionModel)
                    } else {
                        // Country values are read again here, so a selection changed while the
                        // request was pending is what gets saved.
                        val countryCode = areaCodeData?.countryCode ?: CountryInfo.INSTANCE.defaultCountryCode()
                        val countryNum = areaCodeData?.countryNum ?: CountryInfo.INSTANCE.defaultCountryNum()
                        SpUtils.put("user_tel", mobile)
                        SpUtils.put("country_code", countryCode)
                        SpUtils.put("country_num", countryNum)
                        SpUtils.put("country_name", areaCodeData?.countryName)
                    }
                    mView?.onSendSuccess()
                }else{
                    ToastUtils.showToast(t.msgInfo)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    override fun initCode() {
        val countryCode = SpUtils.get("country_code", CountryInfo.INSTANCE.defaultCountryCode()) as String
        val countryNum = SpUtils.get("country_num", CountryInfo.INSTANCE.defaultCountryNum()) as String
        // Without a saved name, the default name is used only when the number equals the default;
        // for example, a saved non-default number yields an empty name.
        val countryName = SpUtils.get("country_name", if (countryNum == CountryInfo.INSTANCE.defaultCountryNum()) CountryInfo.INSTANCE.defaultCountryName() else "") as String
        areaCodeData = SelectCountryNumberObjDetail().apply {
            this.countryCode = countryCode
            this.countryNum = countryNum
            this.countryName = countryName
        }
    }

    override fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail) {
        this.areaCodeData = areaCodeData
    }

}
