/*
 * Drives the first forgot-password screen. It checks the phone number or email and builds a field
 * map. It turns the map into JSON, encrypts it and passes it to the model as a request body. Both
 * send paths handle replies the same way: a captcha reply stores a new smsCodeId for the retry,
 * another code starts navigation, and 200 moves the view to the second step. The area code comes
 * from initCode or setSelectAreaData and falls back to GB/44 when neither has run.
 */
package cn.com.torrovo.page.user.forgotPwdFirst

import android.text.TextUtils
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.ForgetPwdVerificationBean
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import unnamed.BaseObserver
import unnamed.CryptoUtil
import unnamed.EmailChangedEvent
import unnamed.EmailValidator
import io.reactivex.disposables.Disposable
import unnamed.ToastUtils
import unnamed.ifNull

class ForgotPwdFirstPresenter : ForgetPwdFirstContract.Presenter() {

    /**
     * Null until initCode or setSelectAreaData runs; the phone path and its saved values then use
     * GB and 44.
     */
    var areaCodeData: SelectCountryNumberObjDetail? = null
    var isShowEmail = false
    /**
     * Set only from a 200 email reply; other replies leave its last value.
     */
    var txId = ""
    var handleType = 0
    /**
     * Sent as smsSendType in both request bodies.
     */
    var smsSendType = "1"

    /**
     * 发送手机验证码
     */
    override fun getMobileVerificationCodeApi(mobile: String?, validateCode: String) {
        // A null or empty number returns silently, before any toast or loading.
        if (TextUtils.isEmpty(mobile)) return
        val body = HashMap<String, String>()
        body["smsSendType"] = smsSendType
        // The captcha token and the smsCodeId saved by an earlier captcha reply are added only
        // when validateCode is not empty.
        if(validateCode.isNotEmpty()){
            body["recaptcha"] = validateCode
            body["smsCodeId"] = SpManager.getSmsCodeId("")
        }

        // Example: with areaCodeData null this sends GB and 44, so the 86 rule is skipped and only
        // the 15-character cap applies.
        var phoneCountryCode = areaCodeData?.countryCode ?: "GB"
        val phoneCode: String = areaCodeData?.countryNum ?: "44"

        // For code 86 the number must be exactly 11 characters. For any other code, up to 15
        // characters pass, including very short ones.
        if (phoneCode == "86"){
            if (mobile == null || mobile.length != 11){
                ToastUtils.showToast(context.getString(R.string.please_enter_the_number))
                return
            }
        }else{
            if ((mobile?.length ?: 0) > 15){
                ToastUtils.showToast(context.getString(R.string.please_enter_the_number))
                return
            }
        }

        body["phoneNumber"] = mobile ?: ""
        body["phoneCountryCode"] = phoneCountryCode
        body["phoneCode"] = phoneCode
        body["bizType"] = 8.toString()
        mView?.showLoading()
        // The JSON string is encrypted, and the encrypted text becomes the body with an
        // application/json media type.
        val json = GsonUtil.toJson(body)
        val encrypted = CryptoUtil.encrypt(json,"<encryption-key>")
        mModel?.getMobileVerificationCodeApi(encrypted.toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<Any>() {

            override fun onSubscribe(disposable: Disposable) {
                // Adds the subscription to mRxManager, where the presenter holds its
                // subscriptions.
                mRxManager.add(disposable)
            }

            override fun onError(e: Throwable) {
                // Hides loading after the base error handling, so the spinner is not left up after
                // a failed request.
                super.onError(e)
                mView?.hideLoading()
            }

            override fun onHandleSuccess(data: Any) {
                // The cast throws ClassCastException if the reply is of any other type.
                data as ForgetPwdVerificationBean
                // The saved smsCodeId is cleared on every reply and rewritten only when a captcha
                // is demanded. So only the retry right after that case can send a stored id.
                SpManager.setSmsCodeId("")
                mView?.hideLoading()
                if (data.code == "1010100028") {
                    //出现验证码
                    mView?.validateCaptcha()
                    SpManager.setSmsCodeId(data.data?.smsCodeId ?: "")
                }else if (data.code == "1001004061") {
                    mView?.startNavigation()
                } else if (data.code == "200") {
                    ToastUtils.showToast(data.msg)
                    // Saves the number and the same area fallbacks used for the request; initCode
                    // reads these back later.
                    val savedCountryCode = areaCodeData?.countryCode ?: "GB"
                    val savedCountryNum = areaCodeData?.countryNum ?: "44"
                    SpManager.setUserTel(mobile.ifNull())
                    SpManager.setCountryCode(savedCountryCode)
                    SpManager.setCountryNum(savedCountryNum)
                    SpManager.setCountryName(areaCodeData?.countryName.ifNull())
                    mView?.goSecondStep()
                } else {
                    // Any other code only shows the server message and stays on this step.
                    ToastUtils.showToast(data.msg)
                }
            }
        })
    }

    /**
     * 发送邮箱验证码
     */
    override fun getEmailVerificationCodeApi(email: String?, validateCode: String) {
        if (TextUtils.isEmpty(email)) return
        val body = HashMap<String, String>()
        body["smsSendType"] = smsSendType
        // Here the captcha fields go into the map before the email check; a failed check returns
        // before the map is used.
        if(validateCode.isNotEmpty()){
            body["recaptcha"] = validateCode
            body["smsCodeId"] = SpManager.getSmsCodeId("")
        }
        // An invalid address shows a toast and returns without showing loading.
        if (!EmailValidator.isValidEmail(email.ifNull())) {
            ToastUtils.showToast(context.getString(R.string.please_enter_the_correct_mail))
            return
        }
        body["email"] = email.ifNull()
        body["bizType"] = 8.toString()
        mView?.showLoading()
        val json = GsonUtil.toJson(body)
        val encrypted = CryptoUtil.encrypt(json,"<encryption-key>")
        mModel?.getEmailVerificationCodeApi(encrypted.toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<Any>() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }

            override fun onHandleSuccess(data: Any) {
                data as ForgetPwdVerificationBean
                SpManager.setSmsCodeId("")
                mView?.hideLoading()
                if (data.code == "1010100028") {
                    //出现验证码
                    mView?.validateCaptcha()
                    SpManager.setSmsCodeId(data.data?.smsCodeId ?: "")
                }else if (data.code == "1001004061") {
                    mView?.startNavigation()
                } else if (data.code == "200") {
                    ToastUtils.showToast(data.msg)
                    txId = data?.data?.txId ?: ""
                    // Unlike the phone path, nothing is saved to SpManager. An EmailChangedEvent
                    // with the entered email is posted on the default EventBus before moving on.
                    EmailChangedEvent().apply {
                        setEmail(email)
                        EventBus.getDefault().post(this)
                    }
                    mView?.goSecondStep()
                } else {
                    ToastUtils.showToast(data.msg)
                }
            }
        })

    }

    /**
     * Restores the last saved area, with GB and 44 as fallbacks. "United Kingdom" is the default
     * name only when the number is 44. Example: a saved 86 with no saved name gives an empty
     * countryName.
     */
    override fun initCode() {
        val code = SpManager.getCountryCode("GB")
        val num = SpManager.getCountryNum("44")
        val countryName = SpManager.getCountryName(if (num == "44") "United Kingdom" else "")

        areaCodeData = SelectCountryNumberObjDetail().apply {
            countryCode= code
        }
        areaCodeData?.countryNum =num
        areaCodeData?.countryName =countryName
    }

    /**
     * Replaces the whole area object; later phone requests use it, and it is saved only after a
     * 200 reply.
     */
    override fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail) {
        this.areaCodeData = areaCodeData
    }
}
