/*
 * Sends the two-factor verification requests: SMS code delivery, login with a code, binding and
 * logging in a third-party account, and checking a 2FA code. Each request method reads contact and
 * password fields from paramLiveData at call time, falling back to UserSession where the code says
 * so. It then encrypts the JSON of the map with CryptoUtil and sends it through
 * requestNetWithLoading with a loading indicator. Results are posted to LiveData fields that the
 * screen observes.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.CryptoUtil
import unnamed.TfaParamData
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import androidx.lifecycle.MutableLiveData
import unnamed.requestNetWithLoading

class TFAVerifyViewModel : BaseViewModel() {

    var needLoginUrl: String? = null
    var signUpRequestBean: SignUpRequestBean? = null
    /**
     * Copied unchanged into the SMS request map by getTelSmsApi, so it must be set before that
     * call or null is sent.
     */
    var smsSendType: String? = null

    /**
     * Read through .value by every request builder except twoFactorValidateCodeApi, so it should
     * hold data before those methods run.
     */
    val paramLiveData: MutableLiveData<TfaParamData> by lazy {
        MutableLiveData()
    }
    /**
     * Shared by loginNewApi and thirdBindApi, so an observer can't tell from this channel which
     * request produced a result.
     */
    val verifyResultLiveData: MutableLiveData<ApiResponse<Any?>> by lazy {
        MutableLiveData()
    }
    val thirdPartyVerifyResultLiveData: MutableLiveData<ApiResponse<Any?>> by lazy {
        MutableLiveData()
    }

    val getSmsResultLiveData: MutableLiveData<ApiResponse<Any?>> by lazy {
        MutableLiveData()
    }
    /**
     * Holds only the data payload of a successful validation, because failures return before it is
     * set.
     */
    val verify2FAResultLiveData: MutableLiveData<Any?> by lazy {
        MutableLiveData()
    }

    /**
     * Each phone field falls back to UserSession when paramLiveData has no value; for example,
     * with no param data, phoneCountryCode comes from UserSession.getCountryCode(). The password
     * has no fallback and can be null.
     */
    fun getTelSmsApi(recaptcha: String = "") {
        val map = hashMapOf<String?, Any?>()
        map["phoneCountryCode"] = paramLiveData.value?.countryCode() ?: UserSession.getCountryCode()
        map["phoneCode"] = paramLiveData.value?.phoneCode() ?: UserSession.getCountryNum()
        map["phoneNumber"] = paramLiveData.value?.phoneNumber() ?: UserSession.getUserTel()
        map["bizType"] = "10"
        map["recaptcha"] = recaptcha
        // The stored SMS code id is read with an empty default and passed through
        // StringUtils.ifNull.
        map["smsCodeId"] = StringUtils.ifNull(SpManager.getSmsCodeId(""))
        map["smsSendType"] = smsSendType
        map["userPassword"] = paramLiveData.value?.password()
        // The request payload is sent encrypted
        val e = CryptoUtil.encrypt(GsonUtil.toJson(map), "YOUR_ENCRYPTION_KEY")
        requestNetWithLoading({
            // The ciphertext is serialized again by GsonUtil, so this body is the JSON encoding of
            // the encrypted string, unlike thirdLoginApi, which sends the raw ciphertext.
            val strRet = GsonUtil.toJson(e)
            val body = strRet.toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.hgwApi().sendVerificationCode(body)
        }, {
            getSmsResultLiveData.setValue(it as ApiResponse<Any?>)
        }, showLoading = true)
    }

    /**
     * When type() is 0, countryCode and code are filled, with fallbacks, and count is the phone
     * number. For any other type, for example 1, countryCode and code are null and count is the
     * email.
     */
    fun loginNewApi(
        code: String?,
        recaptcha: String = "",
        ) {
        val map = hashMapOf<String?, Any?>()
        map["countryCode"] =
            if (paramLiveData.value?.type() == 0) paramLiveData.value?.countryCode() ?: UserSession.getCountryCode() else null
        map["code"] =
            if (paramLiveData.value?.type() == 0) paramLiveData.value?.phoneCode() ?: UserSession.getCountryNum() else null
        map["count"] =
            if (paramLiveData.value?.type() == 0) paramLiveData.value?.phoneNumber() else paramLiveData.value?.email()
        // Unlike getTelSmsApi and thirdBindApi, the password falls back to the one stored in
        // UserSession.
        map["userPassword"] =
            paramLiveData.value?.password() ?: UserSession.getUserPassword()
        map["recaptcha"] = recaptcha
        map["type"] = "16"
        map["validateCode"] = code
        val e = CryptoUtil.encrypt(GsonUtil.toJson(map), "YOUR_ENCRYPTION_KEY")
        // The encrypted payload is sent as form-style parameters under the single key "data".
        val mapParam = hashMapOf<String, String?>()
        mapParam["data"] = e

        requestNetWithLoading({
            ApiClient.networkApi().loginNew(mapParam as HashMap<String, Any>)
        }, {
            verifyResultLiveData.setValue(it as ApiResponse<Any?>)
        }, showLoading = true)
    }

    fun thirdBindApi(code: String?, recaptcha: String = "") {
        val map = hashMapOf<String?, Any?>()
        map["userPassword"] =
            paramLiveData.value?.password()
        map["recaptcha"] = recaptcha
        map["validateCode"] = code
        map["type"] = "16"
        // Type 0 sends phone fields; any other type, including a null param, sends userEmail.
        if (paramLiveData.value?.type() == 0) {
            map["code"] = paramLiveData.value?.phoneCode()
            map["userTel"] = paramLiveData.value?.phoneNumber()
        } else {
            map["userEmail"] = paramLiveData.value?.email()
        }
        // Stored authorize data selects the payload shape. If it is present, thirdpartyType is
        // fixed to "4" and its fields are sent. If it is absent, the generic third-party id, type,
        // account, nickname and avatar from SpManager are sent.
        val bean = SpManager.getTelegramAuthorizeData()
        if(bean != null){
            map["thirdpartyType"] = "4"
            map["telegramId"] = StringUtils.ifNull(bean.id)
            map["first_name"] = StringUtils.ifNull(bean?.first_name)
            map["last_name"] = StringUtils.ifNull(bean?.last_name)
            map["auth_date"] = StringUtils.ifNull(bean?.auth_date)
            map["hash"] = StringUtils.ifNull(bean?.hash)
            map["username"] = StringUtils.ifNull(bean?.username)
            map["photo_url"] = StringUtils.ifNull(bean?.photo_url)
        } else {
            map["thirdpartyId"] = SpManager.getThirdpartyId()
            map["thirdpartyType"] = SpManager.getThirdpartyType()
            map["thirdpartyAccount"] = SpManager.getThirdpartyAccount()
            map["nickName"] = SpManager.getNickName()
            map["headImage"] = SpManager.getHeadImage()
        }
        val e = CryptoUtil.encrypt(GsonUtil.toJson(map), "YOUR_ENCRYPTION_KEY")
        val mapParam = hashMapOf<String, String?>()
        mapParam["data"] = e

        requestNetWithLoading({
            ApiClient.networkApi().bindThirdPartyAccountV2(mapParam)
        }, {
            verifyResultLiveData.setValue(it as ApiResponse<Any?>)
        }, showLoading = true)
    }

    /**
     * Sends no contact or password fields, only the code, type "16" and the stored third-party
     * identity, chosen the same way as in thirdBindApi.
     */
    fun thirdLoginApi(
        code: String?, recaptcha: String = "",
    ) {
        val map = hashMapOf<String?, Any?>()
        map["validateCode"] =  StringUtils.ifNull(code)
        map["type"] = "16"


        val bean = SpManager.getTelegramAuthorizeData()
        if(bean != null){
            map["thirdpartyType"] = "4"
            map["telegramId"] = StringUtils.ifNull(bean.id)
            map["first_name"] = StringUtils.ifNull(bean?.first_name)
            map["last_name"] = StringUtils.ifNull(bean?.last_name)
            map["auth_date"] = StringUtils.ifNull(bean?.auth_date)
            map["hash"] = StringUtils.ifNull(bean?.hash)
            map["username"] = StringUtils.ifNull(bean?.username)
            map["photo_url"] = StringUtils.ifNull(bean?.photo_url)
        } else {
            map["thirdpartyId"] = SpManager.getThirdpartyId()
            map["thirdpartyType"] = SpManager.getThirdpartyType()
            map["thirdpartyAccount"] = SpManager.getThirdpartyAccount()
            map["nickName"] = SpManager.getNickName()
            map["headImage"] = SpManager.getHeadImage()
        }
        // Recaptcha is included only when non-blank, whereas the other request methods always send
        // it.
        if (recaptcha.isNotBlank()) {
            map["recaptcha"] = StringUtils.ifNull(recaptcha)
        }

        val e = CryptoUtil.encrypt(GsonUtil.toJson(map), "YOUR_ENCRYPTION_KEY")
        val body = e.toRequestBody("application/json".toMediaTypeOrNull())

        requestNetWithLoading({
            ApiClient.hgwApi().thirdPartyLoginAccount(body)
        }, {
            thirdPartyVerifyResultLiveData.setValue(it as ApiResponse<Any?>)
        }, showLoading = true)
    }


    /**
     * Validates the code against the current session token. For example, pageFrom "withdrawals"
     * maps to use type "3", and null or any unlisted page maps to "4".
     */
    fun twoFactorValidateCodeApi(authCode: String?, pageFrom: String?) {
        requestNetWithLoading({
            // Maps the entry page to the server's use type
            val useType = when (pageFrom) {
                "change_tfa" -> "1"
                "withdrawals" -> "3"
                "kyc_update_email" -> "5"
                else -> "4"
            }
            ApiClient.networkApi().validateTwoFactorCode(authCode, UserSession.getToken(), useType)
        }, {
            // A failed response shows the server message and skips the LiveData update, so
            // observers receive only successful results.
            if (!it.isSuccess()) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            verify2FAResultLiveData.setValue(it.data)
        }, showLoading = true)
    }

}
