/*
 * Polls the server for pending card payment orders and drives the authorization of each one.
 * looperOrder starts a coroutine that collects orderPollingFlow, stores each order it yields in
 * order, and passes it to handleOrder, which chooses a path by authForm: OOB orders report the
 * device, show the pay dialog and poll the verify state, while OTP orders show a verification code
 * dialog. The dialogs and the OTP screen answer through EventBus DataEvent tags, and onMsgEvent
 * turns those into submit, reject or reset calls. All paths share mutable state: order,
 * verifyMethod, switchBarAuthToken, payDialog, timeoutJob and the isNeedLoopOrder flag, which
 * pauses polling while a dialog is open. checkPrivateKey separately reconciles the server's touch
 * ID binding with the local keystore key.
 */
package cn.com.torrovo.common.vm

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.card.CardBindData
import cn.com.torrovo.data.card.CardInfoData
import cn.com.torrovo.data.card.CardPayDialogParams
import cn.com.torrovo.data.card.CardPayOrderData
import cn.com.torrovo.data.card.CardVerifyStateData
import cn.com.torrovo.data.card.DeviceReportResult
import cn.com.torrovo.data.card.OtpNoticeBean
import cn.com.torrovo.page.security.CardPaySettingActivity
import cn.com.torrovo.ui.card.main.CardPayResultActivity
import cn.com.torrovo.ui.card.otp.activity.OTPActivity
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.widget.dialog.BottomActionWithIconDialog
import cn.com.torrovo.widget.dialog.BottomPayDialogFragment
import cn.com.torrovo.widget.dialog.BottomPayVerificationCodeDialogFragment
import java.security.Signature
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppConfig
import unnamed.AppContextProvider
import unnamed.ActivityStack
import unnamed.ApiClient
import unnamed.BiometricSigner
import unnamed.BusinessCode
import unnamed.ClipboardUtils
import org.greenrobot.eventbus.EventBus
import unnamed.HashUtils
import unnamed.KeyStoreHelper
import unnamed.ListUtils
import unnamed.LogUtil
import unnamed.OtpVerifyManager
import unnamed.ResourceHelper
import unnamed.StringUtils
import org.greenrobot.eventbus.Subscribe
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetDefaults
import java.util.UUID

/**
 * Takes its context from AppContextProvider instead of a constructor argument. It registers with
 * EventBus in init and unregisters in onCleared, so the subscriber lives exactly as long as the
 * view model.
 */
class CardViewModel : AndroidViewModel(AppContextProvider.getContext()) {

    /**
     * Holds the collecting coroutine started by looperOrder. It is cancelled before a restart and
     * in stopLoopOrder, so this instance never keeps two pollers.
     */
    private var job: Job? = null

    /**
     * When this is false, the polling loop keeps running but makes no requests, and looperOrder
     * and stopLoopOrder both return early. It is cleared when a pay or code dialog is shown. It is
     * set again on the pay dismiss event or in dismissVerificationCodeDialog.
     */
    private var isNeedLoopOrder = true

    /**
     * Holds the result of verify-state polling. In orderVerifySubmit it chooses between switch-bar
     * hash signing and the biometric or OTP path, and it is also sent in the submit body.
     */
    private var verifyMethod: Int? = null
    /**
     * Holds the token returned with verifyMethod. It serves as the second argument to
     * HashUtils.sha256 when the sign for VERIFY_STATE_SWITCH_BAR is built.
     */
    private var switchBarAuthToken: String? = null
    /**
     * Keeps looperOrderVerifyStateApi recursing while true. It is cleared as soon as a final
     * answer, a failed response or a logout is seen.
     */
    private var isNeedLoopOrderVerifyState = false

    /**
     * Holds the wall-clock time compared by checkAndReset. A value of 0 counts as already passed.
     */
    private var timeoutMillis = 0L
    private var timeoutJob: Job? = null

    /**
     * This class never creates the dialog itself; the reference arrives through the
     * "notice_card_pay_show" event.
     */
    private var payDialog: BottomPayDialogFragment? = null

    /**
     * Holds the order currently being authorized, or null if there is none. Most handlers return
     * early or dismiss when it is null.
     */
    private var order: CardPayOrderData? = null

    /**
     * Counts "notice_card_failed" events for the current order. dataAndViewReset sets it back to
     * 0, and at 3 the order is rejected.
     */
    private var optTryCount = 0

    init {
        EventBus.getDefault().register(this)
        if (AppConfig.isCardEnabled()) {
            cardAppWalletHomeCardInfoApi()
        }
    }

    private fun cardAppWalletHomeCardInfoApi() {
        requestNetDefaults<CardInfoData>(
            request = { ApiClient.hgwApi().getWalletHomeCardInfo() },
            onSuccess = { result ->
                if (!result.isSuccess) {
                    LogUtil.w(TAG, "cardAppWalletHomeCardInfoApi failed: ${result.message()}")
                    return@requestNetDefaults
                }
                val cardInfo = result.data() as? CardInfoData
                LogUtil.d(TAG, "putCardApplyStatus:${cardInfo?.cardApplyStatus}")
                SpManager.setCardOpenState((result.data() as? CardInfoData)?.cardApplyStatus == "5")
            },
            onError = { e ->
                LogUtil.e(TAG, "cardAppWalletHomeCardInfoApi error!", true)
            }
        )
    }

    /**
     * looperOrder calls this before restarting. If the pay dialog is still showing and
     * timeoutMillis has passed, it rejects the order on the server and dismisses the dialog. A
     * timeoutMillis of 0 always passes this time check.
     */
    private fun checkAndReset() {
        if (payDialog?.isDialogShowing() == true && timeoutMillis <= System.currentTimeMillis()) {
            orderRejectApi()
            payDialog?.dismiss()
        }
    }

    /**
     * Runs only when the server reports touch ID as bound. If no local key exists but the local
     * flag still says bound, it undoes the binding and asks the user to bind again.
     */
    private fun checkLocalPrivateKey() {
        if (!KeyStoreHelper.hasKey(UserSession.getKeyAlias())) {
            if (SpManager.getBindTouchId()) {
                performUnbindKey()
                return
            }
        }

        if (!KeyStoreHelper.hasKey(UserSession.getKeyAlias())) return

        val localPrivateKey = KeyStoreHelper.getPrivateKey(UserSession.getKeyAlias())

        // Creating a signer acts as a probe. If initSign throws for the stored key, the key is
        // treated as unusable: it is deleted and the binding is undone.
        val signature = try {
            Signature.getInstance("SHA256withECDSA").also {
                it.initSign(localPrivateKey)
            }
        } catch (e: Exception) {
            LogUtil.i("checkPrivateKey", "创建与密钥关联的签名对象时出现异常: $e")
            null
        }

        if (signature == null) {
            KeyStoreHelper.removePrivateKey(UserSession.getKeyAlias())
            LogUtil.e("checkPrivateKey", "指纹等发生变化，无法验证，需重新设置", true)
            performUnbindKey()
        } else {
            LogUtil.w("checkPrivateKey", "密钥存在")
        }
    }

    /**
     * Clears everything tied to one order: the dialog, order, verifyMethod with its token, and the
     * OTP failure count. It leaves isNeedLoopOrder untouched.
     */
    private fun dataAndViewReset() {
        payDialog?.closeDialog()
        order = null
        resetVerifyMethod()
        optTryCount = 0
    }

    /**
     * Asks the code dialog to close through EventBus. It resumes polling directly, because this
     * path never goes through the pay dismiss event.
     */
    private fun dismissVerificationCodeDialog() {
        LogUtil.d(TAG, "dismissVerificationCodeDialog")
        EventBus.getDefault().post(DataEvent("notice_card_pay_verification_code_dismiss"))
        isNeedLoopOrder = true
        order = null
    }

    /**
     * Returns the topmost activity, which hosts every dialog and result screen, or null when the
     * stack is empty. Callers skip their UI in that case.
     */
    private fun getLastActivityOfStack(): Activity? {
        return ListUtils.lastOrNull(ActivityStack.getInstance().getActivityList()) as Activity?
    }

    /**
     * This suspends inside the flow collector, so an OOB order holds up the next poll until
     * reportDeviceInfoApi finishes, including its verify-state loop.
     */
    private suspend fun handleOrder(
        orderData: CardPayOrderData,
    ) {
        //判断authForm是OTP 还是 OOB，或者为空
        if (orderData.authForm == null) {
            LogUtil.w(TAG, "handleOrder order.authForm is null")
            return
        }
        when (orderData.authForm) {
            AUTH_FORM_OOB -> {
                reportDeviceInfoApi(orderData)
            }

            AUTH_FORM_OTP -> {
                showPayVerificationCodeDialog(orderData)
            }

            else -> {
                LogUtil.w(TAG, "handleOrder order.authForm(${orderData.authForm}) is illegal")
            }
        }
    }

    /**
     * With performCopy false, as on the close button, nothing is copied to the clipboard, but the
     * order is still marked as read. A missing order or missing otpCode only dismisses the dialog.
     */
    private fun handleVerificationCodeCopy(performCopy: Boolean = true) {
        val orderLocal = order
        if (orderLocal == null) {
            LogUtil.w(TAG, "copyVerificationCode order is null")
            dismissVerificationCodeDialog()
            return
        }
        val otpCodeLocal = orderLocal.otpCode
        if (otpCodeLocal == null) {
            LogUtil.w(TAG, "copyVerificationCode order.otpCode is null")
            dismissVerificationCodeDialog()
            return
        }
        if (performCopy) {
            LogUtil.d(TAG, "copyVerificationCode performCopy")
            ClipboardUtils.copy(
                otpCodeLocal,
                ResourceHelper.getString(R.string.copy_successful_only)
            )
        }
        LogUtil.d(TAG, "copyVerificationCode requestThreeDsAppOrderReadApi")
        requestThreeDsAppOrderReadApi(
            orderNo = order?.orderNo,
        )
    }

    /**
     * Returns a pair of verifyMethod and authToken, or null if order was cleared. For example, two
     * VERIFY_STATE_WAIT answers followed by 2 with token T return (2, T) after about two seconds.
     * A data-less success returns (null, null), and once the flag is off it returns
     * (VERIFY_STATE_WAIT, null).
     */
    private suspend fun looperOrderVerifyStateApi(
        orderNo: String?,
    ): kotlin.Pair<Int?, String?>? {
        try {
            if (order == null) return null
            if (!isNeedLoopOrderVerifyState) return Pair(VERIFY_STATE_WAIT, null)
            // A logout does not stop the current request. It only makes the next recursion return
            // VERIFY_STATE_WAIT.
            if (!UserSession.isLoggedIn()) {
                isNeedLoopOrderVerifyState = false
            }
            val params = hashMapOf(
                Pair("orderNo", orderNo)
            )
            try {
                val result =
                    ApiClient.hgwApi().getThreeDsAuthStatus(GsonUtil.getGson().toJsonTree(params).asJsonObject)
                if (result.isSuccess) {
                    val data = result.data as? CardVerifyStateData
                    if (data != null && data.verifyMethod == VERIFY_STATE_WAIT) {
                        // 继续轮询
                    } else {
                        isNeedLoopOrderVerifyState = false
                        return Pair(data?.verifyMethod, data?.authToken)
                    }
                } else {
                    isNeedLoopOrderVerifyState = false
                    // A failed response ends polling with a state of its own:
                    // AUTHENTICATION_TIMED_OUT maps to VERIFY_STATE_TIME_OUT, and any other code
                    // maps to VERIFY_STATE_REJECT.
                    val code = result.code()
                    return Pair(if (code == AUTHENTICATION_TIMED_OUT) VERIFY_STATE_TIME_OUT else VERIFY_STATE_REJECT, null)
                }
            } catch (e: Exception) {
                // A request exception is swallowed here, and the loop retries after the usual
                // one-second delay.
                e.printStackTrace()
            }
            delay(1000L)
            return looperOrderVerifyStateApi(orderNo)
        } catch (e: Exception) {
            // Cancellation must propagate so that cancelling viewModelScope stops this recursion.
            if (e is CancellationException) throw e
            e.printStackTrace()
            return looperOrderVerifyStateApi(orderNo)
        }
    }

    private fun openPayResultActivity(state: Int) {
        getLastActivityOfStack()?.let { CardPayResultActivity.start(it, state) }
    }

    /**
     * Builds an endless cold flow that waits ORDER_LOOPER_DELAY between iterations. Only
     * successful responses emit; failed responses and exceptions are skipped. The null emitted
     * while logged out is ignored by the collector.
     */
    private fun orderPollingFlow(): Flow<CardPayOrderData?> = flow {
        while (true) {
            LogUtil.d(
                "LoopOrder",
                "polling isNeedLoopOrder=${isNeedLoopOrder}, cardApplyStates=${SpManager.getCardOpenState()}"
            )
            if (!isNeedLoopOrder) {
                //支付订单+otp中界面不轮询
                delay(ORDER_LOOPER_DELAY)
                continue
            }
            if (!SpManager.getCardOpenState()) {
                //未开卡时不轮询
                delay(ORDER_LOOPER_DELAY)
                continue
            }
            if (!UserSession.isLoggedIn()) {
                emit(null)
                delay(ORDER_LOOPER_DELAY)
                continue;
            }
            try {
                ApiClient.hgwApi().getPendingOrders().let {
                    if (it.isSuccess) {
                        //返回订单数据流
                        emit(it.data as? CardPayOrderData)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            delay(ORDER_LOOPER_DELAY)
        }
    }

    /**
     * Cancels the timeout first so that its timer cannot also open a result screen. The request
     * reads order.orderNo when it runs. Success and error both reset the order state.
     */
    private fun orderRejectApi() {
        timeoutJob?.cancel()
        requestNetDefaults<CardPayOrderData>(
            request = {
                val map = hashMapOf(
                    Pair("orderNo", order?.orderNo)
                )
                val params = GsonUtil.getGson().toJsonTree(map).asJsonObject
                ApiClient.hgwApi().rejectThreeDsAuth(params)
            },
            onSuccess = { result ->
                dataAndViewReset()
                if (!result.isSuccess) {
                    ToastUtils.showToast(result.message())
                    return@requestNetDefaults
                }
            },
            onError = {
                dataAndViewReset()
            }
        )
    }

    /**
     * Takes srcId on the OTP path and sign on the signature paths. On the result screen, a failed
     * response opens state 3, a network error opens state 2 and success opens state 1. order and
     * verifyMethod are cleared on success and on error.
     */
    private fun orderSubmitApi(
        status: Int,
        srcId: String? = null,
        sign: String? = null,
    ) {
        timeoutJob?.cancel()
        payDialog?.startLoading()
        requestNetDefaults<CardPayOrderData>(
            request = {
                val map = hashMapOf(
                    Pair("orderNo", order?.orderNo),
                    Pair("verifyMethod", verifyMethod),
                    Pair("status", status),
                    Pair("srcId", srcId),
                    Pair("sign", sign),
                )
                val params = GsonUtil.getGson().toJsonTree(map).asJsonObject
                ApiClient.hgwApi().verifyThreeDsAuth(params)
            },
            onSuccess = { result ->
                payDialog?.closeDialog()
                if (!result.isSuccess) {
                    openPayResultActivity(3)
                    return@requestNetDefaults
                }
                openPayResultActivity(1)
                order = null
                resetVerifyMethod()
            },
            onError = {
                openPayResultActivity(2)
                payDialog?.closeDialog()
                order = null
                resetVerifyMethod()
            }
        )
    }

    /**
     * The tag passed here is the same one onMsgEvent handles. OTP completion therefore returns as
     * a "notice_card_payment" event carrying an OtpNoticeBean with the srcId to submit.
     */
    private fun orderSubmitWithOtp() {
        OtpVerifyManager.requestVerify(
            BusinessCode.PAYMENT_AUTH_CARD,
            StringUtils.ifNull(order?.orderNo),
            "notice_card_payment"
        )
    }

    /**
     * Runs on the "notice_card_pay_complete" event.
     */
    private fun orderVerifySubmit() {
        if (order == null) return
        if (verifyMethod != null && verifyMethod == VERIFY_STATE_SWITCH_BAR) {
            val orderNoLocal = order?.orderNo
            val switchBarAuthTokenLocal = switchBarAuthToken
            // The string to hash joins order number, token and device id. For example, "A1", "T"
            // and "D" give "A1TD", which is hashed with "T". If either is missing, a warning is
            // logged, and sign is null whenever the token is null.
            val s = if ((orderNoLocal != null && switchBarAuthTokenLocal != null)) {
                orderNoLocal + switchBarAuthTokenLocal + ThemeHelper.getDeviceId()
            } else {
                LogUtil.w(
                    TAG,
                    "orderVerifySubmit VERIFY_STATE_SWITCH_BAR $orderNoLocal, $switchBarAuthTokenLocal"
                )
                ""
            }
            orderSubmitApi(
                status = SUBMIT_STATE_SUCCESS,
                sign = switchBarAuthTokenLocal?.let {
                    HashUtils.sha256(StringUtils.trim(s).toString(), it)
                }
            )
        } else {
            // With a stored key, a biometric prompt signs the order number. Success submits that
            // signature, and the failure callback falls back to OTP. A null key from getPrivateKey
            // leads to no action.
            if (KeyStoreHelper.hasKey(UserSession.getKeyAlias())) {
                val privateKey = KeyStoreHelper.getPrivateKey(UserSession.getKeyAlias())
                privateKey?.let { key ->
                    BiometricSigner.INSTANCE.authenticateWithSignature(
                        getLastActivityOfStack() as FragmentActivity?,
                        key,
                        StringUtils.ifNull(order?.orderNo),
                        { signature ->
                            orderSubmitApi(
                                status = SUBMIT_STATE_SUCCESS,
                                sign = signature
                            )
                        },
                        { _, _ ->
                            LogUtil.log("orderSubmitWithOtp")
                            orderSubmitWithOtp()
                        },
                        null
                    )
                }
            } else {
                orderSubmitWithOtp()
            }
        }
    }

    /**
     * Clears the server binding and the local flag, then shows the rebind prompt.
     */
    private fun performUnbindKey() {
        unBindKeyApi()
        SpManager.setBindTouchId(false)
        showRebindTouchIdDialog()
    }

    /**
     * Sends the device report for an OOB order and, depending on the answer, either polls the
     * verify state behind the pay dialog or shows a result screen.
     */
    private suspend fun reportDeviceInfoApi(
        orderData: CardPayOrderData?,
    ) {
        if (orderData == null) return
        val result = runCatching {
            val map = hashMapOf(
                Pair("orderNo", orderData.orderNo),
                Pair("deviceId", ThemeHelper.getDeviceId()),
                Pair("deviceType", "APP"),
            )
            ApiClient.hgwApi()
                .reportDevice(GsonUtil.getGson().toJsonTree(map).asJsonObject)
        }
        // A network failure returns with no dialog and no reset, and order stays set.
        if (result.isFailure) {
            return
        }
        val headerCode = result.getOrThrow()
        // For AUTHENTICATION_FAILED or AUTHENTICATION_TIMED_OUT, the pay dialog is shown for
        // DIALOG_DISMISS_DELAY_MILLIS before the reset. Failed opens state 3 and timed out opens
        // state 4. Any other failure only resets.
        if (!headerCode.isSuccess || headerCode.data == null) {
            val code = headerCode.code()
            //认证超时 || 认证失败
            if (code == AUTHENTICATION_TIMED_OUT || code == AUTHENTICATION_FAILED) {
                showPayDialog(getLastActivityOfStack(), orderData)
                delay(DIALOG_DISMISS_DELAY_MILLIS)
                dataAndViewReset()
                openPayResultActivity(if (code == AUTHENTICATION_FAILED) 3 else 4)
            } else {
                dataAndViewReset()
            }
            return
        }

        showPayDialog(getLastActivityOfStack(), orderData)

        val status = (headerCode.data as? DeviceReportResult)?.status

        // Status "0" arms the expiry timer and waits on the verify state. Status "1" opens state
        // 3, status "2" opens state 4, and any other value only resets after the delay.
        if (status == "0") {
            orderData.expireAt?.let {
                // Computes the remaining time on the server's clock when serverTime is present.
                // For example, an expireAt of 1_000_120_000 and a serverTime of 1_000_000_000 give
                // a 120000 ms timer.
                startTimeoutTask(it - (orderData.serverTime ?: System.currentTimeMillis()))
            }
            isNeedLoopOrderVerifyState = true
            looperOrderVerifyStateApi(orderNo = orderData.orderNo)?.let {
                verifyMethod = it.first
                switchBarAuthToken = it.second
                if (verifyMethod == VERIFY_STATE_TIME_OUT) {
                    openPayResultActivity(4)
                    orderRejectApi()
                    return
                }
                if (verifyMethod == VERIFY_STATE_REJECT) {
                    timeoutJob?.cancel()
                    dataAndViewReset()
                    openPayResultActivity(3)
                    return
                }
                // Any other method is handed to the dialog, which later fires
                // "notice_card_pay_complete" to reach orderVerifySubmit.
                payDialog?.onVerifyResult(verifyMethod)
            }
        } else {
            delay(DIALOG_DISMISS_DELAY_MILLIS)
            dataAndViewReset()
            if (status == "1") {
                openPayResultActivity(3)
            } else if (status == "2") {
                openPayResultActivity(4)
            }
        }
    }

    private fun requestThreeDsAppOrderReadApi(
        orderNo: String?,
    ) {
        val map = hashMapOf(
            Pair("orderNo", orderNo)
        )
        requestNetDefaults<Any>(
            request = {
                ApiClient.hgwApi()
                    .readThreeDsOrder(GsonUtil.getGson().toJsonTree(map).asJsonObject)
            },
            onSuccess = { result ->
                LogUtil.log(
                    TAG,
                    "threeDsAppOrdersReadApi onSuccess ${result.isSuccess}, ${result.message()}"
                )
                if (result.isSuccess) {
                    dismissVerificationCodeDialog()
                } else {
                    ToastUtils.showToast(result.message())
                }
            },
            onError = {
                LogUtil.w(TAG, "threeDsAppOrdersReadApi onError")
            }
        )
    }

    internal fun resetVerifyMethod() {
        verifyMethod = null
        switchBarAuthToken = null
    }

    /**
     * Pauses polling before the activity check, so polling stays paused even when no activity can
     * host the dialog. Every caller here leaves verifyMethod at null.
     */
    private fun showPayDialog(
        activity: Activity?,
        orderData: CardPayOrderData,
        verifyMethod: Int? = null,
    ) {
        isNeedLoopOrder = false
        payDialog?.closeDialog()
        activity ?: return
        BottomPayDialogFragment.show(
            activity = activity,
            params = CardPayDialogParams(
                cardPayData = orderData,
                verifyMethod = verifyMethod
            ),
        )
    }

    /**
     * Requires otpCode. As in showPayDialog, polling is paused before the activity lookup.
     */
    private fun showPayVerificationCodeDialog(orderData: CardPayOrderData) {
        orderData.otpCode ?: run {
            LogUtil.w(TAG, "copyVerificationCode order.otpCode is null")
            return
        }
        isNeedLoopOrder = false
        LogUtil.d(TAG, "showPayVerificationCodeDialog")
        BottomPayVerificationCodeDialogFragment.show(
            getLastActivityOfStack() ?: return,
            CardPayDialogParams(cardPayData = orderData, verifyMethod = null)
        )
    }

    /**
     * The single button opens CardPaySettingActivity. The "maybe later" link has no listener set
     * here.
     */
    private fun showRebindTouchIdDialog() {
        BottomActionWithIconDialog.Builder(getLastActivityOfStack() ?: return)
            .setLottieRes(R.raw.lottie_dialog_warning)
            .setTitle(AppContextProvider.getContext().getString(R.string.unable_to_process_touch_id))
            .setContent(AppContextProvider.getContext().getString(com.brand.config.R.string.your_biometric_information_for_please_id_recognition))
            .setSingleButton(true)
            .setSingleButtonText(AppContextProvider.getContext().getString(R.string.reset_touch_id))
            .setLinkText(AppContextProvider.getContext().getString(R.string.maybe_later))
            .setOnSingleButtonListener {
                getLastActivityOfStack()?.let { CardPaySettingActivity.start(it) }
            }
            .build()
            .show()
    }

    /**
     * Replaces any earlier timer. After millis it sets timeoutMillis, closes the dialog, opens
     * state 4 and clears the order. A non-positive millis, such as an already-expired order, fires
     * at once, because delay returns immediately for such values.
     */
    private fun startTimeoutTask(millis: Long) {
        timeoutJob?.cancel()
        timeoutJob = viewModelScope.launch {
            delay(millis)
            timeoutMillis = System.currentTimeMillis() + millis
            payDialog?.closeDialog()
            openPayResultActivity(4)
            order = null
            resetVerifyMethod()
        }
    }

    /**
     * Generates a fresh random requestId on each call, and the server's answer is ignored.
     */
    private fun unBindKeyApi() {
        val map = hashMapOf(
            Pair("userId", UserSession.getUserId()),
            Pair("deviceId", ThemeHelper.getDeviceId()),
            Pair("deviceType", 0),
            Pair("touchIdBind", false),
            Pair("encryptKey", ""),
            Pair("requestId", UUID.randomUUID().toString()),
        )
        requestNetDefaults<Any?>(
            request = {
                @Suppress("UNCHECKED_CAST")
                ApiClient.hgwApi()
                    .saveUserLiveInformationBinding(GsonUtil.getGson().toJsonTree(map).asJsonObject) as ApiResponse<Any?>
            },
            onSuccess = { result ->
                //不需要处理绑定结果
            },
        )
    }

    /**
     * When the server reports touch ID as bound, the local key is checked. When it is not bound
     * but the local flag says bound, the binding is cleared quietly, without the rebind dialog
     * that performUnbindKey shows.
     */
    fun checkPrivateKey() {
        requestNetDefaults<CardBindData>(
            request = {
                val map = hashMapOf(
                    Pair("userId", UserSession.getUserId()),
                    Pair("deviceId", ThemeHelper.getDeviceId()),
                )
                ApiClient.hgwApi()
                    .selectByUserIdAndDeviceId(GsonUtil.getGson().toJsonTree(map).asJsonObject)
            },
            onSuccess = { result ->
                if (!result.isSuccess) return@requestNetDefaults
                if ((result.data as? CardBindData?)?.touchIdBind == true) {
                    checkLocalPrivateKey()
                } else {
                    if (SpManager.getBindTouchId()) {
                        unBindKeyApi()
                        SpManager.setBindTouchId(false)
                    }
                }
            }
        )
    }

    /**
     * The order of steps is to cancel the old job, run checkAndReset, then check login, so an
     * expired dialog is cleaned up even when the user is logged out.
     */
    fun looperOrder() {
        if (!AppConfig.isCardEnabled()) return
        LogUtil.d("LoopOrder", "start isNeedLoopOrder=$isNeedLoopOrder")
        if (!isNeedLoopOrder) return
        job?.cancel()
        checkAndReset()
        if (!UserSession.isLoggedIn()) return
        job = viewModelScope.launch { // 默认运行在主线程
            orderPollingFlow()
                .catch { e ->
                    //捕获异常
                    e.printStackTrace()
                }
                .collect { orderData ->
                    LogUtil.d(
                        "LoopOrder",
                        "collect isNeedLoopOrder=$isNeedLoopOrder, orderData=$orderData"
                    )
                    // order is set before handleOrder runs, so the event handlers triggered by its
                    // dialogs see the new order.
                    orderData?.let {
                        order = it
                        handleOrder(orderData = it)
                    }
                }
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, which is the same thread the collector and result callbacks
     * use to mutate this state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(data: DataEvent) {
        when (data.tag) {
            "notice_card_payment" -> {
                orderSubmitApi(
                    status = SUBMIT_STATE_SUCCESS,
                    srcId = (data.data as OtpNoticeBean).srcId,
                )
            }

            "notice_card_pay_dismiss" -> {
                isNeedLoopOrder = true
                timeoutMillis = 0
                payDialog?.stopLoading()
            }

            "notice_card_pay_show" -> {
                // Accepts only null or a BottomPayDialogFragment; null clears the stored
                // reference.
                if (data.data == null || data.data is BottomPayDialogFragment)
                    payDialog = data.data as? BottomPayDialogFragment
            }

            "notice_card_pay_complete" -> {
                orderVerifySubmit()
            }

            "notice_card_pay_verification_code_click_close" -> {
                handleVerificationCodeCopy(false)
            }

            "notice_card_pay_verification_code_complete" -> {
                handleVerificationCodeCopy()
            }

            "notice_card_failed" -> {
                // Counts only failures whose payload equals the current orderNo. On the third
                // match, the order is rejected, the OTP screen is closed and state 2 is shown.
                if (order != null && data.data == order?.orderNo) {
                    optTryCount++
                } else {
                    return
                }
                if (optTryCount >= 3) {
                    orderRejectApi()
                    //Close the otp screen when otp fails three times
                    ActivityStack.getInstance().finishActivity(OTPActivity::class.java)
                    openPayResultActivity(2)
                }
            }

            "notice_card_pay_reject" -> {
                orderRejectApi()
            }
        }
    }

    /**
     * Does nothing while a dialog has polling paused, so an order in progress is not wiped.
     * Otherwise it cancels the poller and resets.
     */
    fun stopLoopOrder() {
        LogUtil.d("LoopOrder", "stop isNeedLoopOrder=$isNeedLoopOrder")
        if (!isNeedLoopOrder) return
        job?.cancel()
        dataAndViewReset()
    }

    companion object {
        /**
         * Read once when the companion is initialized, so later changes in SpManager do not reach
         * a running process.
         */
        private val ORDER_LOOPER_DELAY = SpManager.getOrderLooperDelay()

        private const val DIALOG_DISMISS_DELAY_MILLIS = 2000L

        /**
         * Compared against orderData.authForm in handleOrder.
         */
        private const val AUTH_FORM_OTP = "1"
        private const val AUTH_FORM_OOB = "0"

        /**
         * Compared with result.code() in the verify-state and device-report handlers.
         */
        private const val AUTHENTICATION_FAILED = "72003"
        private const val AUTHENTICATION_TIMED_OUT = "72004"

        private const val TAG = "CardViewModel"

        const val VERIFY_STATE_BIOMETRIC = 0
        const val VERIFY_STATE_SWITCH_BAR = 2

        /**
         * VERIFY_STATE_WAIT comes from the server, while VERIFY_STATE_TIME_OUT is only produced
         * locally from AUTHENTICATION_TIMED_OUT.
         */
        const val VERIFY_STATE_WAIT = -1
        const val VERIFY_STATE_TIME_OUT = -2
        const val VERIFY_STATE_REJECT = 4

        const val SUBMIT_STATE_SUCCESS = 0
        const val SUBMIT_STATE_FAIL = 1

        const val MAX_TIMEOUT_MILLIS = 1000L * 60L * 4L

    }
}
