/*
 * Screen for turning fingerprint card payment on or off and for showing whether password-exempt
 * (frictionless) payment is enabled. The fingerprint switch starts from two checks: whether the
 * device has an enrolled fingerprint, and whether a key exists for the current user. Turning it on
 * first calls the binding-apply API. A successful answer, with binding not already enabled, starts
 * local key generation and then `bindKeyApi`. Any other answer is routed through OTP verification.
 * That result returns over EventBus and later resumes the bind flow through
 * `bindingApplyOtpCollectOnce`. Key bind and unbind results arrive as tagged `DataEvent`s on
 * `paySettingViewModel.eventFlow`, which set the switch and the stored key state.
 */
package cn.com.torrovo.page.security

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.card.CardInfoData
import cn.com.torrovo.data.card.CardPaySettingData
import cn.com.torrovo.data.card.OtpNoticeBean
import cn.com.torrovo.ui.card.otp.data.UserLiveInformationBindingApplyData
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.widget.dialog.BottomActionDialog
import cn.com.torrovo.widget.dialog.BottomActionWithIconDialog
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BiometricSigner
import unnamed.FingerprintKeyStore
import unnamed.FingerprintStatus
import unnamed.OtpVerifyManager
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.VmCardPaySettingBinding
import unnamed.ifNull
import unnamed.toSecurityVerify

/**
 * 支付方式设置（卡密设置）
 */
class CardPaySettingActivity : BaseMvvmBindingActivity<VmCardPaySettingBinding>() {

    /**
     * Supplies the loading state, the pay-setting LiveData and the event flow, and runs the
     * settings request plus the bind and unbind key calls.
     */
    private val paySettingViewModel by viewModels<CardPaySettingViewModel>()
    /**
     * Runs the binding-apply request, takes in OTP results and emits the follow-up that restarts
     * the bind flow.
     */
    private val bindingApplyViewModel by viewModels<CardPaySettingBindingApplyViewModel>()

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CardPaySettingActivity::class.java))
        }
    }

    /**
     * Registration here is paired with the unregister in `onDestroy`; `onMsgEvent` receives the
     * posted events.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        // The switch is on only when a fingerprint is enrolled and a key is stored for the current
        // user id; if either is missing, it shows off.
        binding.switchFingerprint.setState(
            status = BiometricSigner.INSTANCE.getFingerprintStatus(this@CardPaySettingActivity)
                        == FingerprintStatus.HAS_FINGER
                    && FingerprintKeyStore.hasKey(UserSession.getUserId())
        )
        // An empty stored JSON string counts as no card info, so the settings layout keeps its
        // default visibility. If the JSON parses to null, `== true` fails and the layout is
        // hidden.
        val cardInfo = SpManager.getCardInfoJson().ifEmpty { null }
        cardInfo?.let {
            val cardInfoData = GsonUtil.fromJson<CardInfoData>(it, CardInfoData::class.java)
            binding.paymentSettingsLayout.visibility =
                if (cardInfoData?.showPaymentSettingsMenu == true) View.VISIBLE else View.GONE
        }
    }

    override fun onInitListener() {
        paySettingViewModel.run {
            loadingChange.showDialog.observe(this@CardPaySettingActivity) { loadingChange ->
                handleLoadingState(this@CardPaySettingActivity, loadingChange)
            }
            paySettingLiveData.observe(this@CardPaySettingActivity) { setting ->
                handlePaySettingData(this@CardPaySettingActivity, setting)
            }
        }
        bindingApplyViewModel.bindingApplyLiveData.observe(this) { response ->
            handleBindingApplyResponse(this@CardPaySettingActivity, response)
        }
        // `repeatOnLifecycle(RESUMED)` restarts this collection on every resume and cancels it on
        // pause, so OTP follow-ups only start the bind flow while the screen is in the foreground.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                bindingApplyViewModel.bindingApplyOtpCollectOnce { internalFrom ->
                    bindingApplyOtp(this@CardPaySettingActivity, internalFrom)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(data: DataEvent) {
        // Reloading the settings refreshes the frictionless views through the `paySettingLiveData`
        // observer. For the binding-apply tag, the payload is passed on only if it is an
        // `OtpNoticeBean`; otherwise null is passed.
        if (data.tag == "notice_card_password_exempt_change") {
            paySettingViewModel.requestPaySettingApi()
        } else if (data.tag == "EVENT_TYPE_BINDING_APPLY") {
            bindingApplyViewModel.handleBindingApplyOtpResult(data.data as? OtpNoticeBean)
        }
    }

    override fun onAfterInit() {
        binding.passwordExemptPayLayout.setOnClickListener {
            onPaySettingClick(this@CardPaySettingActivity, it)
        }
        binding.switchFingerprint.setOnLoadingListener {
            onFingerLoadingRequested(this@CardPaySettingActivity)
        }
        // Unlike the collector in `onInitListener`, this one is not tied to RESUMED and keeps
        // collecting for the whole `lifecycleScope`.
        lifecycleScope.launch {
            paySettingViewModel.eventFlow.collect { event ->
                // only DataEvent items are handled
                if (event !is DataEvent) return@collect
                when (event.tag) {
                    "EVENT_KEY_USER_BIND_RESULT" -> {
                        // A missing or non-Boolean payload counts as false, so the switch turns
                        // off even when a fingerprint is enrolled.
                        val success = event.data as? Boolean ?: false
                        binding.switchFingerprint.setState(
                            status = success && BiometricSigner.INSTANCE.getFingerprintStatus(
                                this@CardPaySettingActivity
                            ) == FingerprintStatus.HAS_FINGER
                        )
                    }

                    "EVENT_KEY_BIND_RESULT_OK" -> {
                        ToastUtils.showToast(getString(R.string.set_successful))
                        // The flag is saved before the switch changes. On false, the local key is
                        // also deleted, so a later `hasKey` check and the switch agree.
                        SpManager.setCardFingerprintEnabled(event.data as? Boolean ?: false)
                        if (event.data as? Boolean ?: false) {
                            binding.switchFingerprint.setState(true)
                        } else {
                            binding.switchFingerprint.setState(false)
                            FingerprintKeyStore.deleteKey(UserSession.getUserId())
                        }
                    }

                    "EVENT_KEY_BIND_RESULT_FAIL" -> {
                        // Handles the switch and key the same way as the success case, but shows
                        // no toast and does not change the saved fingerprint flag.
                        if (event.data as? Boolean ?: false) {
                            binding.switchFingerprint.setState(true)
                        } else {
                            binding.switchFingerprint.setState(false)
                            FingerprintKeyStore.deleteKey(UserSession.getUserId())
                        }
                    }

                    "EVENT_KEY_BINDING_APPLY_FAIL" -> {
                        binding.switchFingerprint.setState(false)
                    }
                }
            }
        }
    }

    /**
     * `internalFrom` becomes the `businessId` later sent with `bindKeyApi`.
     */
    private fun bindingApplyOtp(context: CardPaySettingActivity, internalFrom: String?) {
        context.startBindFlow(internalFrom)
    }

    private fun handleBindingApplyResponse(
        context: CardPaySettingActivity,
        response: ApiResponse<UserLiveInformationBindingApplyData>
    ) {
        // The bind flow starts only on a successful response whose data is null or not enabled; a
        // null `enabled` counts as false. For example, success with `enabled = true`, or any
        // failed response, takes the else branch instead.
        val data = response.data()
        if (response.isSuccess() &&
            (data == null || !data.enabled.ifNull(false))
        ) {
            context.startBindFlow(null)
        } else {
            context.binding.switchFingerprint.setState(false)
            // This rebuilds the response with the same code and message, with its data converted
            // by `toSecurityVerify`. If `OtpVerifyManager.checkResponse` accepts it, verification
            // is dispatched under the tag that `onMsgEvent` handles.
            val response = ApiResponse(
                null,
                response.code(),
                msgInfo = null,
                msg = response.message(),
                data = data?.toSecurityVerify(),
                obj = null
            )
            if (OtpVerifyManager.checkResponse(response)) {
                OtpVerifyManager.dispatchVerifyBean(
                    bean = response.data(),
                    businessId = "",
                    eventTag = "EVENT_TYPE_BINDING_APPLY"
                )
            }
        }
    }

    private fun handleLoadingState(activity: CardPaySettingActivity, loadingChange: Boolean) {
        if (loadingChange) {
            activity.showLoading()
        } else {
            activity.hideLoading()
        }
    }

    /**
     * Thin adapter between the LiveData observer and `updateFrictionlessView`.
     */
    private fun handlePaySettingData(activity: CardPaySettingActivity, data: CardPaySettingData?) {
        activity.updateFrictionlessView(data)
    }

    private fun onPaySettingClick(activity: CardPaySettingActivity, it: View) {
        activity.showExemptPayDialog()
    }

    /**
     * Runs when the switch asks to change state. With no enrolled fingerprint, it forces the
     * switch off, shows a prompt dialog and stops. With a stored key, the user is turning the
     * feature off, so a successful authentication calls `unBindKeyApi`. Without a key, it begins
     * the binding-apply step.
     */
    private fun onFingerLoadingRequested(activity: CardPaySettingActivity) {
        var fingerprintStatus =
            BiometricSigner.INSTANCE.getFingerprintStatus(activity)
        if (fingerprintStatus != FingerprintStatus.HAS_FINGER) {
            activity.binding.switchFingerprint.setState(false)
            BottomActionWithIconDialog.Builder(activity)
                .setDrawableRes(R.drawable.draw_bitmap_img_source_card_finger_ca61e1e1e_c61ffffff)
                .setTitle(activity.getString(R.string.setting_touch_id))
                .setContent(activity.getString(R.string.please_authorize_touch_then_card_settings))
                .setSingleButton(true)
                .setSingleButtonText(activity.getString(R.string.confirm))
                .setIconSize(60, 60)
                .build().show()
            return
        }
        if (FingerprintKeyStore.hasKey(UserSession.getUserId())) {
            BiometricSigner.INSTANCE.authenticateWithKey(activity,
                { signature ->
                    activity.paySettingViewModel.unBindKeyApi()
                },
                {
                    // The status is read again at callback time rather than reusing the earlier
                    // value, so the switch reflects the state after the authentication attempt.
                    fingerprintStatus = BiometricSigner.INSTANCE.getFingerprintStatus(activity)
                    activity.binding.switchFingerprint.setState(
                        fingerprintStatus == FingerprintStatus.HAS_FINGER
                                && FingerprintKeyStore.hasKey(UserSession.getUserId())
                    )
                }
            )
        } else {
            activity.bindingApplyViewModel.userLiveInformationBindingApplyApi()
        }
    }

    fun showExemptPayDialog() {
        // Does nothing until the pay settings have loaded; only `allowEnableFrictionless == true`
        // opens the password-exempt screen, and false or null shows the notice instead.
        paySettingViewModel.paySettingLiveData.value?.let { data ->
            if (data.allowEnableFrictionless == true) {
                CardPasswordExemptPayActivity.start(this, data)
            } else {
                val title =
                    this.getString(R.string.you_need_to_password_for_with_confirmation_be_requested)
                val info =
                    this.getString(R.string.password_exempt_pay_for_be_requested)
                // The two separators leave one blank line between the title text and the info
                // text.
                val content = title + System.lineSeparator() + System.lineSeparator() + info
                BottomActionDialog.Builder(this)
                    .setTitle(this.getString(R.string.attention))
                    .setContent(content)
                    .setSingleButton(true)
                    .setLinkStyle(false)
                    .setSingleButtonText(this.getString(R.string.confirm))
                    .setCancelable(false)
                    .build().showDialog()
            }
        }
    }

    /**
     * Null data leaves both views unchanged. Only `isFrictionless == 1` shows the enabled view;
     * any other value shows the disabled view.
     */
    fun updateFrictionlessView(data: CardPaySettingData?) {
        data?.let {
            if (it.isFrictionless == 1) {
                binding.frictionlessDisabledView.visibility = View.GONE
                binding.frictionlessEnabledView.visibility = View.VISIBLE
            } else {
                binding.frictionlessDisabledView.visibility = View.VISIBLE
                binding.frictionlessEnabledView.visibility = View.GONE
            }
        }
    }

    /**
     * The key is generated only inside the first callback, after authentication. Its alias and
     * `businessId` (null on the direct path) go to `bindKeyApi`. If generation fails, the switch
     * turns off. The second callback sets the switch again from the enrolled-fingerprint and
     * stored-key checks.
     */
    private fun startBindFlow(businessId: String?) {
        BiometricSigner.INSTANCE.authenticateWithKey(
            this,
            { signature ->
                if (FingerprintKeyStore.generateKey(UserSession.getUserId())) {
                    val alias = FingerprintKeyStore.getKeyAlias(UserSession.getUserId())
                    paySettingViewModel.bindKeyApi(alias, businessId)
                } else {
                    binding.switchFingerprint.setState(
                        status = false
                    )
                }
            },
            {
                binding.switchFingerprint.setState(
                    status = BiometricSigner.INSTANCE.getFingerprintStatus(
                        this@CardPaySettingActivity
                    ) == FingerprintStatus.HAS_FINGER
                            && FingerprintKeyStore.hasKey(UserSession.getUserId())
                )
            }
        )
    }
}
