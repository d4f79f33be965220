/*
 * Drives the first registration step: it checks the phone number held in registerRequestBean, asks
 * the server to send an SMS code and then checks that code. getCodeApi encrypts its parameter map
 * before posting it through mModel. A success response starts the countdown held by a lazily built
 * SendCodeUtil, while some other result codes open the captcha, report an error or go to login.
 * checkSmsCodeApi posts the code as plain JSON. On code "200" it saves the code into
 * registerRequestBean, stores the country fields in SpManager and moves the view to the second
 * step. Each request subscription and the countdown's disposable are added to mRxManager.
 */
package cn.com.torrovo.page.user.register

import android.text.TextUtils
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.account.GetVerificationCodeBean
import cn.com.torrovo.page.RegisterRequestBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.BaseObserver
import unnamed.CryptoUtil
import io.reactivex.disposables.Disposable
import unnamed.SendCodeUtil
import unnamed.StringUtils
import unnamed.ToastUtils

class RegisterFirstSecondPresenter : RegistestContract.Presenter(){

    /**
     * Filled in by the view before either call. Both methods read mobile, countryNum, countryCode
     * and readingProtocol from it, and checkSmsCodeApi writes smsCode back.
     */
    var registerRequestBean = RegisterRequestBean()
    var isFirstCount = true

    //倒计时Util
    private val sendCodeUtil:SendCodeUtil by lazy { SendCodeUtil() }

    //检查短信验证码
    fun checkSmsCodeApi(code: String?) {
        // phoneCode falls back to "44" when countryNum is null. Only "86" demands exactly 11
        // digits, and any other code allows up to 15. So a 12-digit number with countryNum null
        // passes this check.
        var phoneCode = registerRequestBean.countryNum ?: "44"
        var phoneNumber = registerRequestBean.mobile
        if (TextUtils.isEmpty(registerRequestBean.mobile) || (phoneCode == "86" && registerRequestBean.mobile?.length != 11) || (phoneCode != "86" && (registerRequestBean.mobile?.length ?: 0) > 15)) {
            ToastUtils.showToast(mView?.getAttachedContext()?.getString(R.string.please_enter_the_number))
            return
        } else if (TextUtils.isEmpty(registerRequestBean.mobile) || (registerRequestBean.countryCode == "86" && registerRequestBean.mobile?.length != 11) || (registerRequestBean.countryCode != "86" && (registerRequestBean.mobile?.length ?: 0) > 15)) {
            ToastUtils.showToast(mView?.getAttachedContext()?.getString(R.string.please_enter_the_number))
            return
        } else if (code?.length != 6) {
            ToastUtils.showToast(mView?.getAttachedContext()?.getString(R.string.please_enter_the_code))
            return
        } else if (registerRequestBean.readingProtocol == false) {
            ToastUtils.showToast(mView?.getAttachedContext()?.getString(R.string.please_read_and_registration_agreement))
            return
        }
        mView?.showLoading()
        val checkSmsVerificationCodeParam = HashMap<String, Any?>()
        // The empty-string fallback only matters in type terms, since an empty mobile was already
        // rejected above.
        checkSmsVerificationCodeParam["phoneNumber"] = phoneNumber ?: ""
        checkSmsVerificationCodeParam["verificationCode"] = code ?: ""
        checkSmsVerificationCodeParam["phoneCode"] = phoneCode//(优先)纯数字的手机区号(例86)
        checkSmsVerificationCodeParam["bizType"] = 0
        mModel?.checkSmsCodeApi(GsonUtil.toJson(checkSmsVerificationCodeParam).toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<BaseBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(baseBean: BaseBean) {
                mView?.hideLoading()
                // Only "200" counts as success. Any other code just toasts the server message and
                // keeps the view on this step.
                if (baseBean.code == "200") {
                    registerRequestBean.smsCode = code
                    //设置默认值
                    SpManager.setCountryCode(StringUtils.ifNull(registerRequestBean.countryCode))
                    SpManager.setCountryNum(StringUtils.ifNull(registerRequestBean.countryNum))
                    SpManager.setCountryName(StringUtils.ifNull(registerRequestBean.countryName))
                    mView?.navigateToSecondStep()
                } else {
                    ToastUtils.showToast(baseBean.msg)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }

        })
    }


    override fun getCodeApi(validateCode: String, smsSendType: String) {
        var countryCode = registerRequestBean.countryCode ?: "GB"
        var countryNum = registerRequestBean.countryNum ?: "44"
        val mobileNo = registerRequestBean.mobile
        if (TextUtils.isEmpty(registerRequestBean.mobile) || (countryNum == "86" && mobileNo?.length != 11) || (countryNum != "86" && (mobileNo?.length ?: 0) > 15)) {
            ToastUtils.showToast(mView?.getAttachedContext()?.getString(R.string.please_enter_the_number))
            return
        } else if (registerRequestBean.readingProtocol == false) {
            ToastUtils.showToast(mView?.getAttachedContext()?.getString(R.string.please_read_and_registration_agreement))
            return
        }

        var map = HashMap<String, Any?>()
        // recaptcha and the smsCodeId saved from an earlier 1010100028 response are sent only when
        // a captcha result is passed in. An empty validateCode sends neither.
        if (validateCode.isNotEmpty()) {
            map["recaptcha"] = validateCode
            map["smsCodeId"] = SpManager.getSmsCodeId("")
        }
        map["phoneNumber"] = mobileNo ?: ""
        map["phoneCountryCode"] = countryCode
        map["phoneCode"] = countryNum//(优先)纯数字的手机区号(例86)
        map["smsSendType"] = smsSendType
        map["bizType"] = 0

        mView?.showLoading()
        var param = CryptoUtil.encrypt(GsonUtil.toJson(map), "YOUR_AES_KEY")
        mModel?.getCodeApi(GsonUtil.toJson(param).toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<GetVerificationCodeBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(baseBean: GetVerificationCodeBean) {
                // The saved smsCodeId is cleared on every response. Only the 1010100028 branch
                // below stores a new one, for the next captcha attempt.
                SpManager.setSmsCodeId("")
                mView?.hideLoading()
                if (baseBean.code == "1010100025") {
                    mView?.onHandleError(99, baseBean.msg ?: "")
                    return
                } else if (baseBean.code == "1010100028") {
                    mView?.showCaptcha()
                    SpManager.setSmsCodeId(baseBean.data?.smsCodeId ?: "")
                    return
                }else if(baseBean.resultCode == "1010100077"){
                    mView?.navigateToLogin()
                }

                ToastUtils.showToast(baseBean.msg)
                if (baseBean.code != "200") return
                //开始倒计时
                startSendCodeUtil()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }

        })
    }


    /**
     * Hands the listener to SendCodeUtil. The first access to sendCodeUtil, here or in start or
     * stop, is what creates it.
     */
    fun initSendCodeUtil(listener: SendCodeUtil.SendCodeListener) {
        sendCodeUtil.setup(listener = listener)
    }

    fun startSendCodeUtil() {
        // Starts only when canSendCode() is not false, and a null value also starts it.
        if (sendCodeUtil.canSendCode() != false) {
            sendCodeUtil.start()
            // The countdown's disposable is tracked in mRxManager alongside the request
            // subscriptions.
            sendCodeUtil.disposable?.let { mRxManager.add(it) }
        }
    }

    fun stopSendCodeUtil() {
        sendCodeUtil.stop()
    }

}
