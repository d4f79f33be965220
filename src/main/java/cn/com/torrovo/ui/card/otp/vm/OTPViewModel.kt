package cn.com.torrovo.ui.card.otp.vm

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.ui.card.otp.data.OTPSendRequestBean
import cn.com.torrovo.ui.card.otp.data.OTPVerifyResponseBean
import cn.com.torrovo.ui.card.otp.data.SecurityVerifyBean
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.BusinessCode
import unnamed.SwitchMethodItem
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * The one-time-code page (OTPActivity) and the security check that leads to it (OtpVerifyManager):
 * which ways of verifying the server asks for, sending a code and its countdown, checking the
 * typed code, and the hint bubble shown when the user stays idle.
 */
class OTPViewModel : BaseViewModel() {

    /** The verification in progress: its id, the ways left, the chosen way and the typed code. */
    var otpSendRequestBean: OTPSendRequestBean? = null
    /** The way the page was opened with. */
    var currentType: OTPVerifyType? = null

    /** Asks the page for a captcha before a code can be sent. */
    val showCaptchaLiveData by lazy { MutableLiveData<Unit>() }
    /** Whether the last send went out; only a sent code starts the countdown. */
    val sendCodeResultLiveData by lazy { MutableLiveData<Boolean>() }
    /** Seconds left before a code can be sent again; 0 when it can. */
    val countdownLiveData by lazy { MutableLiveData<Int>() }
    val verifyCodeSuccessLiveData by lazy { MutableLiveData<OTPVerifyResponseBean?>() }
    /** A result to show: whether it succeeded, and its text. */
    val showCustomToastDialogLiveData by lazy { MutableLiveData<Pair<Boolean, String>>() }
    /** The idle hint bubble. */
    val showBubbleLiveData by lazy { MutableLiveData<Boolean>() }

    private var requestJob: Job? = null
    private var countdownJob: Job? = null
    private var showViewTimerJob: Job? = null
    private var leftTime = DEFAULT_COUNTDOWN_SECONDS

    /** The ways of verifying that the server left for this check ("$"-separated names). */
    private val verifyTypes: List<OTPVerifyType>
        get() = otpSendRequestBean?.verifyList.orEmpty().mapNotNull { getOTPVerifyType(it) }

    val isHasPhone: Boolean get() = verifyTypes.contains(OTPVerifyType.PHONE)
    val isHasVoice: Boolean get() = verifyTypes.contains(OTPVerifyType.VOICE)

    /** The phone the code goes to, all but its last four digits hidden. */
    val showPhone: String
        get() {
            val tel = UserSession.getUserTel()
            val masked = if (tel.length > 4) "*".repeat(tel.length - 4) + tel.takeLast(4) else tel
            val code = UserSession.getCountryNum()
            return if (code.isBlank()) masked else "+$code $masked"
        }

    /** The e-mail the code goes to, its name hidden but for the first two letters. */
    val showEmail: String
        get() {
            val email = UserSession.getEmail()
            val at = email.indexOf('@')
            if (at <= 0) return email
            val name = email.substring(0, at)
            return name.take(2) + "*".repeat((name.length - 2).coerceAtLeast(1)) + email.substring(at)
        }

    val showGoogle: String get() = getString(R.string.authenticator_verification)

    /**
     * The name that the server uses for a way of verifying, e.g. "EMAIL" or "SMS" (a text
     * message), to its type; null for a name this page does not know.
     */
    fun getOTPVerifyType(name: String?): OTPVerifyType? {
        val key = name?.trim()?.uppercase() ?: return null
        if (key == "SMS") return OTPVerifyType.PHONE
        return OTPVerifyType.entries.firstOrNull { it.name == key }
    }

    /**
     * The way to verify with first out of a "$"-separated list of names, in the order that
     * [OTPVerifyType] lists them; null or "" when the list holds none this page knows.
     */
    fun sortVerificationMethods(verifyList: String?): String? {
        val names = verifyList?.split("$")?.filter { it.isNotEmpty() }.orEmpty()
        return names.minByOrNull { getOTPVerifyType(it)?.ordinal ?: Int.MAX_VALUE }
            ?.takeIf { getOTPVerifyType(it) != null }
    }

    /** The other ways the user may switch to, the current one ticked. */
    fun switchMethodDataList(context: Context): MutableList<SwitchMethodItem> {
        val current = otpSendRequestBean?.sendCodeType
        return verifyTypes.distinct().filter { it != OTPVerifyType.VOICE }.map { type ->
            val title = when (type) {
                OTPVerifyType.EMAIL -> context.getString(R.string.send_otp_via_email)
                OTPVerifyType.PHONE -> context.getString(R.string.send_otp_via_sms)
                OTPVerifyType.WHATSAPP -> context.getString(R.string.send_otp_via_whatsapp)
                OTPVerifyType.GOOGLE -> context.getString(R.string.authenticator_verification)
                OTPVerifyType.ZALO -> "Zalo " + context.getString(R.string.verification)
                OTPVerifyType.VOICE -> context.getString(R.string.voice_call)
            }
            SwitchMethodItem(title, type == current, otpType = type)
        }.takeIf { it.size > 1 }?.toMutableList() ?: mutableListOf()
    }

    /** Switches to a way that needs no code sent (the authenticator app). */
    fun switchType(type: OTPVerifyType?) {
        otpSendRequestBean?.sendCodeType = type
        countdownJob?.cancel()
        countdownLiveData.value = 0
    }

    /**
     * Asks the server which checks [businessCode] needs; the answer goes to [success] as it
     * came, a failure to [fail].
     */
    fun applySecurityVerifyApi(
        businessCode: BusinessCode,
        businessId: String,
        success: (ApiResponse<SecurityVerifyBean>) -> Unit,
        fail: (Throwable) -> Unit
    ) {
        val params = mapOf(
            "businessCode" to businessCode.name,
            "businessId" to businessId,
            "deviceId" to ThemeHelper.getDeviceId()
        )
        requestJob = requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().applySecurityVerify(GsonUtil.getGson().toJsonTree(params).asJsonObject) },
            onSuccess = success,
            onError = fail,
            showLoading = false
        )
    }

    /** Sends a code the chosen way; [captchaToken] answers a captcha the server asked for. */
    fun sendCode(captchaToken: String? = null) {
        val bean = otpSendRequestBean ?: return
        val params = mutableMapOf<String, Any?>(
            "srcId" to bean.srcId,
            "sendType" to bean.sendCodeType?.let { if (it == OTPVerifyType.PHONE) "SMS" else it.name },
            "businessId" to bean.businessId
        )
        if (!captchaToken.isNullOrEmpty()) params["recaptcha"] = captchaToken
        requestJob = requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().sendOtpMessage(GsonUtil.getGson().toJsonTree(params).asJsonObject) },
            onSuccess = {
                when {
                    it.code() == CODE_NEED_CAPTCHA -> showCaptchaLiveData.value = Unit
                    it.isSuccess() && it.data?.sendStatus != false -> {
                        it.data?.srcId?.takeIf { id -> id.isNotBlank() }?.let { id -> bean.srcId = id }
                        leftTime = it.data?.leftTime?.takeIf { time -> time > 0 } ?: DEFAULT_COUNTDOWN_SECONDS
                        sendCodeResultLiveData.value = true
                    }
                    else -> {
                        ToastUtils.showToast(it.message())
                        sendCodeResultLiveData.value = false
                    }
                }
            },
            onError = { sendCodeResultLiveData.value = false }
        )
    }

    /** Counts down from the time the server gave for the last code, a second at a time. */
    fun handleCountdown() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            for (seconds in leftTime downTo 0) {
                countdownLiveData.value = seconds
                if (seconds > 0) delay(1000)
            }
        }
    }

    /** Checks the typed code (otpSendRequestBean.validCodes) the chosen way. */
    fun verifyCode() {
        val bean = otpSendRequestBean ?: return
        val params = mapOf(
            "srcId" to bean.srcId,
            "verifyType" to bean.sendCodeType?.let { if (it == OTPVerifyType.PHONE) "SMS" else it.name },
            "validCodes" to bean.validCodes,
            "businessId" to bean.businessId
        )
        requestJob = requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().standardVerify(GsonUtil.getGson().toJsonTree(params).asJsonObject) },
            onSuccess = {
                if (it.isSuccess() && it.data?.authFlag != false) {
                    it.data?.srcId?.takeIf { id -> id.isNotBlank() }?.let { id -> bean.srcId = id }
                    showCustomToastDialogLiveData.value = Pair(true, getString(R.string.verified))
                    verifyCodeSuccessLiveData.value = it.data
                } else {
                    showCustomToastDialogLiveData.value = Pair(false, it.message())
                }
            }
        )
    }

    /** Shows the hint bubble once the user has done nothing for a while. */
    fun startShowViewTimer() {
        showViewTimerJob?.cancel()
        showViewTimerJob = viewModelScope.launch {
            delay(SHOW_VIEW_DELAY_MS)
            showBubbleLiveData.value = true
        }
    }

    /** Any action of the user hides the bubble and starts the wait again (once it was started). */
    fun resetShowViewTimer() {
        if (showViewTimerJob == null) return
        showBubbleLiveData.value = false
        startShowViewTimer()
    }

    fun cancelRequest() {
        requestJob?.cancel()
        requestJob = null
    }

    /** How the one-time code is sent; passed in a Parcel by its position. */
    enum class OTPVerifyType : Parcelable {
        EMAIL,
        PHONE,
        VOICE,
        GOOGLE,
        WHATSAPP,
        ZALO;

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(ordinal)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<OTPVerifyType> {
                override fun createFromParcel(parcel: Parcel): OTPVerifyType = entries[parcel.readInt()]
                override fun newArray(size: Int): Array<OTPVerifyType?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        /** The server asks for a captcha before it sends a code. */
        private const val CODE_NEED_CAPTCHA = "1010100028"
        private const val DEFAULT_COUNTDOWN_SECONDS = 60
        private const val SHOW_VIEW_DELAY_MS = 30_000L
    }
}
