/*
 * Checks the e-mail, then builds a JSON registration request from two sources: the sign-up bean
 * filled in by earlier steps, and the names and e-mail typed on this screen. It posts the request
 * with a loading indicator. The reply goes one of four ways. On success, saveUser stores the
 * returned ids and tokens with the bean's phone, area and password before signUpSuccessLiveData
 * fires. Two specific codes go to their own live data, and any other failure shows the server's
 * message as a toast. The screen must set signUpRequestBean before calling registerAccountApi, or
 * the call does nothing.
 */
package cn.com.torrovo.page.login.viewmodel.activity

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.LoginObjBean
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.EmailValidator
import unnamed.EventLiveData
import unnamed.ResourceHelper
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * 注册最后一步（姓名、邮箱、密码）：用前几步收集的手机号与验证码注册账户。
 * Outcomes reach the screen through the live data below.
 */
open class SignUpAsicPwdViewModelMain : BaseViewModel() {

    /** The request built up across the sign-up steps; the password is put in by the screen. */
    var signUpRequestBean: SignUpRequestBean? = null

    /** The e-mail is already registered: offer to bind it instead. */
    val emailIsExistLiveData = EventLiveData<String>()

    /** The phone number already has an account. */
    val guideRegisterLiveData = EventLiveData<Unit>()

    /**
     * Fires only after saveUser has run, so an observer can already read the new session.
     */
    val signUpSuccessLiveData = EventLiveData<Unit>()

    /**
     * A false result must come with the user already told why, because the caller just stops;
     * subclasses can override this to add checks.
     */
    open fun registerValidateInput(email: String): Boolean {
        if (!EmailValidator.isValidEmail(email)) {
            ToastUtils.showToast(ResourceHelper.getString(R.string.please_enter_the_correct_mail))
            return false
        }
        return true
    }

    fun registerAccountApi(firstName: String, lastName: String, email: String) {
        if (!registerValidateInput(email)) return
        // Without a bean the request is dropped silently, even though validation has passed.
        val bean = signUpRequestBean ?: return
        val map = hashMapOf<String, Any?>()
        map["userTel"] = bean.mobile.orEmpty()
        map["userPassword"] = bean.pwd.orEmpty()
        map["readingProtocol"] = "1"
        // When no area was chosen, the defaults "44" and "GB" are used, the same ones
        // SignUpAsicViewModel.setDefaultAreaCode falls back to.
        map["code"] = bean.countryNum ?: "44"
        map["phoneCountryCode"] = bean.countryCode ?: "GB"
        map["randStr"] = bean.smsCode.orEmpty()
        map["email"] = email
        map["firstName"] = firstName
        map["lastName"] = lastName
        // The same referral value fills both inviteCode and refereeEmail; both are empty when none
        // was entered.
        map["inviteCode"] = bean.referral.orEmpty()
        map["refereeEmail"] = bean.referral.orEmpty()
        map["demoRegisterStyle"] = bean.styleType
        map["registerSource"] = SpManager.getRegisterSource()
        map["usCitizen"] = "false"
        requestNetWithLoading(
            api = {
                ApiClient.hgwApi().registerUser(
                    GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
                )
            },
            success = { response ->
                when {
                    response.isSuccess() -> {
                        // The data may be null. A success without a body still stores phone, area,
                        // e-mail and password, but the id and tokens are stored as null.
                        saveUser(response.data(), bean, email)
                        signUpSuccessLiveData.setValue(Unit)
                    }
                    // The e-mail belongs to another account.
                    response.code() == "1010100008" -> emailIsExistLiveData.setValue(email)
                    // The phone number is registered already.
                    response.code() == "1010100077" -> guideRegisterLiveData.setValue(Unit)
                    else -> ToastUtils.showToast(response.message())
                }
            },
            showLoading = true
        )
    }

    private fun saveUser(obj: LoginObjBean?, bean: SignUpRequestBean, email: String) {
        UserSession.setUserId(obj?.userId)
        UserSession.setToken(obj?.token)
        UserSession.setXToken(obj?.xtoken)
        UserSession.setUserTel(bean.mobile)
        UserSession.setCountryCode(bean.countryCode)
        UserSession.setCountryNum(bean.countryNum)
        UserSession.setEmail(email)
        // The stored password is the bean's, the same value sent as userPassword.
        UserSession.setUserPassword(bean.pwd)
    }

    /**
     * Sent from the screen regardless of whether the request itself runs.
     */
    fun sensorsTrackClick() {
        val properties = JSONObject()
        properties.put("button_name", "Register")
        SensorsTracker.track("RegisterPage_Click", properties)
    }
}
