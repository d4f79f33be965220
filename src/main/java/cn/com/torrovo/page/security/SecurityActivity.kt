/*
 * Drives the account security settings screen: it renders a security level, per-row status icons
 * and email/phone details from view model data, and turns row taps into navigation or verification
 * flows. Profile data arrives through a LiveData, other results through a DataEvent flow, and
 * String and DataEvent posts through EventBus. Most verification paths share one mutable
 * SignUpRequestBean on the send-code view model. An auth-config lookup picks SMS or email, a
 * send-code call may first demand a captcha, and a send success opens the matching code-entry
 * screen. When the KYC level is not yet known (-1), a tap is finished later by a level query whose
 * answer comes back as a DataEvent.
 */
package cn.com.torrovo.page.security

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.BottomLoginDetailsDialog
import cn.com.torrovo.data.account.SecurityStatusData
import cn.com.torrovo.data.init.BasicMyProfileObj
import cn.com.torrovo.data.init.CollectDataObj
import cn.com.torrovo.data.profile.AuthConfigObjBean
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivityMain
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import cn.com.torrovo.page.setting.activity.DeviceHistoryActivity
import cn.com.torrovo.page.setting.activity.SecurityCodeSettingActivity
import cn.com.torrovo.profile.activity.changeLoginPWD.ChangeLoginPwdActivity
import cn.com.torrovo.profile.activity.fundspwd.ChangeFundsPwdActivity
import cn.com.torrovo.profile.activity.fundspwd.SetFundsPwdAsicActivity
import cn.com.torrovo.profile.activity.kycLink.BindEmailKycActivity
import cn.com.torrovo.profile.activity.kycLink.BindPhoneKycActivity
import cn.com.torrovo.profile.activity.kycLink.ChangeLoginPwdKycActivity
import cn.com.torrovo.profile.activity.kycLink.UpdatePhoneKycActivity
import cn.com.torrovo.profile.activity.passkey.PasskeySettingActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFASettingActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAVerifyActivity
import cn.com.torrovo.util.KycVerifyHelper
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import com.netease.nis.captcha.Captcha
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivitySecurityBinding
import unnamed.ThemeUtils
import unnamed.CaptchaManager
import unnamed.CollectDataManager
import unnamed.AnalyticsTracker
import unnamed.HistoryItem
import unnamed.LoginDetailsAccountAdapter
import com.lxj.xpopup.XPopup
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.clickNoRepeat
import unnamed.dp2px
import unnamed.ifNull

class SecurityActivity : BaseMvvmActivity<ActivitySecurityBinding, SecurityViewModel>() {

    /**
     * Kept so onDestroy can release it; it is replaced on each captcha request.
     */
    private var captcha: Captcha? = null
    /**
     * The adapter behind the login details dialog; onEmailList fills it with history items before
     * the login details row is shown.
     */
    private val loginDetailsDialogArgs by lazy {
        LoginDetailsAccountAdapter()
    }

    // Status icons, passkey arrow/lock icons and passkey title colors
    private val tickIconRes by lazy { R.drawable.icon2_cb_tick_circle_c15b374 }
    private val infoIconRes by lazy { R.drawable.draw_bitmap2_info_2_16x16_c1e1e1e_cebffffff }
    private val lockIconRes by lazy { R.drawable.draw_bitmap_img_source_lock_ca61e1e1e_c99ffffff }
    private val arrowIconRes by lazy { R.drawable.draw_bitmap2_arrow_end10x10_c1e1e1e_cebffffff }

    /**
     * Title colors for the passkey row, read from theme attributes on first use rather than at
     * construction; the locked color applies while needShowLock() is true.
     */
    private val lockedTitleColor by lazy { ThemeUtils.getAttrColor(this, R.attr.color_ca61e1e1e_c99ffffff) }
    private val normalTitleColor by lazy { ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff) }
    /**
     * Taken from the "is_from" extra; only the value "main" changes what finish() does.
     */
    private var fromPage: String = ""

    private val authConfigViewModel: AuthConfigViewModel by viewModels()
    private val sendCodeViewModel: SendCodeViewModel by viewModels()
    /**
     * Built on first access, which can be the dismiss call in onSendEmailResult as well as a show;
     * send taps go to onLoginDetailSend and account queries to onQueryAccountList.
     */
    private val loginDetailsDialog by lazy {
        BottomLoginDetailsDialog.Builder(this)
            .setAdapter(loginDetailsDialogArgs)
            .setOnSendClickListener { onLoginDetailSend(it) }
            .setOnQueryAccountListener { onQueryAccountList() }
            .build()
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        fromPage = intent.extras?.getString("is_from", "").ifNull()

        // A status object passed in by the caller is stored on the view model and drawn at once,
        // so the level and icons show before any request; without the key they wait for the
        // event_two_factor_status event.
        intent.extras?.let {
            if (it.containsKey("TwoFactorStatus")) {
                viewModel.securityStatusData = it.getParcelable("TwoFactorStatus")
                updateSecurityStatus(viewModel.securityStatusData)
            }
        }

        // One request bean is created per activity and then mutated by every verification flow
        // below; fields set by an earlier flow are not cleared, so each flow sets the type fields
        // it relies on before launching.
        sendCodeViewModel.signUpRequestBean = SignUpRequestBean()

        observeLoading(authConfigViewModel, sendCodeViewModel)
    }

    /**
     * 封装 prepare email request
     */
    private fun prepareEmailRequest() {
        // Copies the plain-text email from the latest profile snapshot, so email becomes null if
        // the profile has not loaded. The send type is then set to EMAIL, which is what
        // onShowCaptcha and onSendCodeSuccess check to choose the email path.
        sendCodeViewModel.signUpRequestBean?.apply {
            val basicMyProfileObj = viewModel.basicMyProfileObjLiveData.value
            email = basicMyProfileObj?.emailPlainText
        }
        sendCodeViewModel.signUpRequestBean?.apply {
            sendCodeType = SendCodeType.EMAIL
        }
    }

    /**
     * 封装 prepare phone request
     */
    private fun preparePhoneRequest() {
        // Fills country code, dial code and plain-text number from the current profile (null when
        // it has not loaded), then sets the send type to PHONE so later captcha and success
        // callbacks follow the SMS path.
        sendCodeViewModel.signUpRequestBean?.apply {
            val basicMyProfileObj = viewModel.basicMyProfileObjLiveData.value
            countryCode = basicMyProfileObj?.phoneCountryCode
            countryNum = basicMyProfileObj?.phoneCode
            mobile = basicMyProfileObj?.phonePlainText
        }

        sendCodeViewModel.signUpRequestBean?.apply {
            sendCodeType = SendCodeType.PHONE
        }
    }


    override fun initView() {
        binding.tvSecurityLevelTitle.text = "${getString(R.string.security_level)} : "
        // KYC accounts get a plain title, others a title about updating the number, which matches
        // onPhoneClick sending non-KYC users straight to UpdatePhoneKycActivity.
        if (viewModel.isKycAccount()) {
            binding.sivPhone.setTitleStr(getString(R.string.mobile_number))
        } else {
            binding.sivPhone.setTitleStr(getString(R.string.update_mobile_number))
        }

        binding.sivCardPay.isVisible = SpManager.isShowCardPay()
        // Sets the passkey row's initial lock or arrow state; it is redrawn when the KYC web page
        // closes.
        updateRightArrows()
    }

    override fun finish() {
        // Result code 4 is set before super.finish() so the caller receives it; when opened from
        // "main" the string "sync_security_level" is also posted on EventBus, a tag this
        // activity's own onMsgEvent ignores.
        setResult(4)
        if (fromPage == "main") {
            EventBus.getDefault().post("sync_security_level")
        }
        super.finish()
    }


    private fun updateRightArrows() {
        // Locked: the lock icon replaces the arrow at 12x12 dp, the title dims and the status icon
        // is hidden. Unlocked: the status icon returns and the arrow is 10 dp tall with width -2,
        // the platform's WRAP_CONTENT value.
        if (viewModel.needShowLock()) {
            binding.sivPasskey.setRightArrowResource(lockIconRes)
            binding.sivPasskey.setTitleColor(lockedTitleColor)
            binding.sivPasskey.setRightStatusVisible(false)
            binding.sivPasskey.setRightArrowSize(12.dp2px(), 12.dp2px())
        } else {
            binding.sivPasskey.setRightStatusVisible(true)
            binding.sivPasskey.setRightArrowResource(arrowIconRes)
            binding.sivPasskey.setTitleColor(normalTitleColor)
            binding.sivPasskey.setRightArrowSize(-2, 10.dp2px())
        }
    }



    override fun onInitListener() {
        super.onInitListener()
        initListener()
        // Profile updates drive the email and phone detail text; null emissions are dropped in
        // onProfileChanged.
        viewModel.basicMyProfileObjLiveData.observe(this) { data -> onProfileChanged(data) }

        // 使用 lifecycleScope 收集 Flow 数据
        lifecycleScope.launch {
            // Collection runs only while the activity is RESUMED and restarts on each resume;
            // events that are not DataEvent instances are dropped.
            viewModel.eventFlow.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { event ->
                    if (event is DataEvent) {
                        handleEvent(event)
                    }
                }
        }

        // These three observers carry the send-code chain: an auth-config result starts a send, a
        // captcha demand re-sends with the validation result, and a send success opens the
        // code-entry screen.
        sendCodeViewModel.showCaptchaLiveData.observe(this) { type ->
            onShowCaptcha(type) }
        sendCodeViewModel.sendCodeSuccessLiveData.observe(this) { type -> onSendCodeSuccess(type) }
        authConfigViewModel.getAuthConfigSuccessLiveData.observe(this) { data -> onAuthConfigSuccess(data) }

    }

    // Handles the events emitted by the view model's event flow
    private fun handleEvent(event: DataEvent) {
        // Dispatches on the tag string, and unknown tags do nothing. event_send_email_result
        // succeeds only on Boolean true, and event_fund_pwd means a password exists only when data
        // equals "YES". The two EVENT_CLICK_* tags answer userQueryUserLevelApi calls made when
        // the KYC level was -1, and repeat the level check the click handlers make.
        when (event.tag) {
            "event_send_email_result" -> onSendEmailResult(event.data == true)
            "event_get_email_list" -> onEmailList(event.data as? MutableList<HistoryItem>)
            "EVENT_CLICK_FUNDS_PASSWORD" -> {
                // A missing or non-Int payload counts as level 0, so the KYC dialog shows; data 2,
                // for example, passes the >= 1 check and requests the "add-fund-code" auth config.
                val kycLevel = (event.data as? Int) ?: 0
                if (kycLevel >= 1) {
                    // Sets fromPage to the add-funds-password marker in the bean's scope before
                    // the auth config request, as onFundsPwdClick does.
                    sendCodeViewModel.signUpRequestBean?.run {
                        fromPage = "from_page_add_funds_pwd"
                    }
                    authConfigViewModel.getAuthConfigApi("add-fund-code")
                } else {
                    KycVerifyHelper.showKycDialog(this, mapOf("code" to "1"))
                }
            }
            "event_fund_pwd" -> onFundPwdChanged(event.data == "YES")
            "event_collect_data_display" -> onCollectDataDisplay(event.data as? CollectDataObj)
            "event_two_factor_status" -> onTwoFactorStatus(event.data as? SecurityStatusData.Obj)
            "EVENT_CLICK_PASSKEY" -> {
                // Same level rule as the funds-password case: only level 1 or higher opens passkey
                // settings.
                val kycLevel = (event.data as? Int) ?: 0
                if (kycLevel >= 1) {
                    openActivity(PasskeySettingActivity::class.java)
                } else {
                    KycVerifyHelper.showKycDialog(this, mapOf("code" to "1"))
                }
            }
        }
    }

    override fun isEventBusEnabled(): Boolean = true

    private fun onProfileChanged(data: BasicMyProfileObj?) {
        if (data == null) return

        updateProfileDetails(data)
    }

    /**
     * Each captcha demand builds a new Captcha and starts validation at once. When validation
     * completes, the callback re-sends with the validation result, choosing email or SMS from the
     * bean's send type, so prepareEmailRequest or preparePhoneRequest must have run before the
     * send that triggered it. The type code passes through unchanged.
     */
    private fun onShowCaptcha(type: String) {
        captcha = CaptchaManager.createCaptcha(this) { validate ->
            val signUpRequestBean = sendCodeViewModel.signUpRequestBean
            if (signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
                sendCodeViewModel.sendEmailCodeApi(type, validate)
            } else {
                sendCodeViewModel.sendPhoneCodeApi(type, validate)
            }
        }
        captcha?.validate()
    }

    /**
     * The data argument is not read; the send type left in the shared bean picks the screen: EMAIL
     * opens email verification, and anything else, null included, opens SMS verification.
     */
    private fun onSendCodeSuccess(data: String) {
        val signUpRequestBean = sendCodeViewModel.signUpRequestBean
        if (signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
            openVerifyEmail()
        } else {
            openVerifySms()
        }
    }



    private fun openVerifyEmail() {
        VerifyEmailCodeActivity.launch(this, sendCodeViewModel.signUpRequestBean)
    }

    private fun openVerifySms() {
        VerifySmsCodeActivity.launch(this, sendCodeViewModel.signUpRequestBean)
    }

    /**
     * Routes an auth-config result by the key that was requested. The response's validateType is
     * copied into the bean and, for the two password keys, selects the channel: 0 skips sending
     * from here, 2 sends an SMS code, and any other value, null included, sends an email code.
     */
    private fun onAuthConfigSuccess(data: Pair<String, AuthConfigObjBean?>) {
        val kycLevel = data.second?.validateType

        sendCodeViewModel.signUpRequestBean?.validateType = kycLevel

        when (data.first) {
            "add-fund-code" -> {
                // For example validateType 2 sets the SMS verify type FUNDS_PWD_ADD_KYC and sends
                // with type code "5"; null falls to else and sends an email code instead.
                when (kycLevel) {
                    0 -> KycVerifyHelper.showKycDialog(this, mapOf("code" to "1"))
                    2 -> {
                        sendCodeViewModel.signUpRequestBean?.verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_ADD_KYC
                        sendPhoneCode("5")
                    }

                    else -> {
                        sendCodeViewModel.signUpRequestBean?.verifyEmailCodeType = VerifyEmailCodeActivity.VerifyEmailCodeType.FUNDS_PWD_ADD_KYC
                        sendEmailCode("5")
                    }
                }
            }

            "modify-email" -> {
                // The email change always starts on the email path with the address from the auth
                // config rather than the profile; totpBindStatus 1 goes to TOTP verification,
                // anything else, null included, to TOTP binding, both with the shared bean.
                sendCodeViewModel.signUpRequestBean?.verifyEmailCodeType = VerifyEmailCodeActivity.VerifyEmailCodeType.UPDATE_EMAIL_OLD_KYC
                sendCodeViewModel.signUpRequestBean?.sendCodeType = SendCodeType.EMAIL
                sendCodeViewModel.signUpRequestBean?.email = data.second?.email

                val totpBindStatus = data.second?.totpBindStatus

                when (totpBindStatus) {
                    1 -> {
                        TFAVerifyActivity.start(this, "kyc_update_email", bean = sendCodeViewModel.signUpRequestBean)
                    }

                    else -> {
                        TFABindActivity.launch(this, "kyc_update_email", bean = sendCodeViewModel.signUpRequestBean)
                    }
                }
            }

            "modify-password" -> {
                // validateType 0 opens the KYC password change screen directly with the bean; 2
                // and any other value first send a code with type "1".
                when (kycLevel) {
                    0 -> ChangeLoginPwdKycActivity.start(this, sendCodeViewModel.signUpRequestBean)
                    2 -> {
                        sendCodeViewModel.signUpRequestBean?.verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_LOGIN_PWD_KYC
                        sendPhoneCode("1")
                    }
                    else -> {
                        sendCodeViewModel.signUpRequestBean?.verifyEmailCodeType = VerifyEmailCodeActivity.VerifyEmailCodeType.CHANGE_LOGIN_PWD_KYC
                        sendEmailCode("1")
                    }
                }
            }
        }
    }

    private fun onSendEmailResult(success: Boolean) {

        // Failures do nothing here; on success the login details dialog is closed and a
        // confirmation with the account email is shown.
        if (!success) return

        loginDetailsDialog.dismissDialog()
        val middle = "${getString(R.string.send_email_success_prompt)}  "
        val builder =
            SpannableString("$middle${UserSession.getEmail()}")
        // Only the email is underlined, since the span starts after the prompt and its two
        // trailing spaces: with a 20-character prompt, middle is 22 long and the underline covers
        // index 22 to the end.
        builder.setSpan(UnderlineSpan(), middle.length, builder.length, 0)

        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setLottieIcon(R.raw.lottie_dialog_ok)
            .setTitle(getString(R.string.successfully_sent))
            .setContent(builder)
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.ok))
            .build().showDialog()
    }

    private fun onEmailList(data: List<HistoryItem>?) {
        // Null or empty lists hide the login details row, so the dialog cannot be opened without
        // accounts; otherwise the adapter is filled before the row appears.
        if (data.isNullOrEmpty()) {
            binding.sivLoginDetails.isVisible = false
        } else {

            loginDetailsDialogArgs.setList(data)

            binding.sivLoginDetails.isVisible = true
        }
    }

    /**
     * The title written here is also the state onFundsPwdClick reads to choose between setting and
     * changing.
     */
    private fun onFundPwdChanged(hasFundPwd: Boolean) {
        if (hasFundPwd) {
            binding.sivFundsPassword.setTitleStr(getString(R.string.change_funds_password))
        } else {
            binding.sivFundsPassword.setTitleStr(getString(R.string.set_funds_password))
        }
    }

    private fun onCollectDataDisplay(data: CollectDataObj?) {
        // Both views show only when display is exactly true; with display false they are hidden,
        // but a non-null object still updates the switch and CollectDataManager.
        val display = data?.display == true
        binding.layoutCollectData.isVisible = display
        binding.tvCollectDataTip.isVisible = display
        data?.let {
            binding.tvCollectDataTip.text = getString(R.string.x_app_will_our_marketing_purposes, getString(R.string.app_name))
            binding.switchCollectData.setSwitchState(it.currentSwitch.ifNull(true), false)
            // The switch and CollectDataManager take the same server value, so the local setting
            // matches what the server reported.
            CollectDataManager.setSwitch(it.currentSwitch.ifNull(true))
        }
    }

    private fun onTwoFactorStatus(data: SecurityStatusData.Obj?) {
        updateSecurityStatus(data)
    }

    /**
     * The level counts three independent protections: passkey, two-factor and a non-zero saved
     * security code state. For example passkey true, two-factor true and state 0 give 2, shown as
     * fair; 3 is strong, and 0 or 1 is weak.
     */
    private fun updateSecurityStatus(data: SecurityStatusData.Obj?) {
        if (data != null) {
            val twoFactorUser = data.twoFactorUser == true
            val isPasssKey = data.passKeyStatus == true
            // The security code state comes from local storage with default 0, not from the status
            // object.
            val isBankCard = SpManager.getSecurityCodeState(0) != 0

            // The security level depends on how many of the protections are enabled
            val count = listOf(isPasssKey, twoFactorUser, isBankCard).filter { it }.size

            when (count) {
                3 -> {
                    binding.tvSecurityLevel.text = getString(R.string.strong)
                    binding.tvSecurityLevel.setTextColor(getColor(R.color.c00c79c))
                }

                2 -> {
                    binding.tvSecurityLevel.text = getString(R.string.fair)
                    binding.tvSecurityLevel.setTextColor(getColor(R.color.cff8e5c))
                }

                else -> {
                    binding.tvSecurityLevel.text = getString(R.string.weak)
                    binding.tvSecurityLevel.setTextColor(getColor(R.color.cf44040))
                }
            }
            binding.layoutSecurityStatus.isVisible = true
            binding.sivTwoFactor.setRightStatusResource(if (twoFactorUser) tickIconRes else infoIconRes)
            binding.sivSecurityCode.setRightStatusResource(if (isBankCard) tickIconRes else infoIconRes)
            binding.sivPasskey.setRightStatusResource(if (isPasssKey) tickIconRes else infoIconRes)
        } else {
            // With no status object the level shows weak and the two-factor and security code rows
            // get the info icon; the status layout visibility and the passkey status icon are left
            // as they were.
            binding.tvSecurityLevel.text = getString(R.string.weak)
            binding.tvSecurityLevel.setTextColor(getColor(R.color.cf44040))
            binding.sivTwoFactor.setRightStatusResource(infoIconRes)
            binding.sivSecurityCode.setRightStatusResource(infoIconRes)
        }

        // Applied after both branches so the passkey status icon stays hidden whenever the lock
        // shows, in line with updateRightArrows.
        binding.sivPasskey.setRightStatusVisible(!viewModel.needShowLock())
    }

    private fun updateProfileDetails(data: BasicMyProfileObj) {
        // Status 2 shows the address; 1 and any other value show a red label, not verified for 1
        // and not linked otherwise. The span starts at the builder's current length, 0 here, and
        // ends after the appended label.
        when (data.emailStatus) {
            2 -> binding.sivEmail.setDetailStr(data.emailAddress.ifNull())
            1 -> {
                val builder = SpannableStringBuilder().apply {
                    val color = ForegroundColorSpan(
                        ContextCompat.getColor(
                            this@SecurityActivity,
                            R.color.ce35728
                        )
                    )
                    val start = length
                    append(getString(R.string.not_verified))
                    setSpan(color, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                // SpannedString copies the text and its spans into an immutable value before it
                // reaches the row.
                binding.sivEmail.setDetailStr(SpannedString(builder))
            }

            else -> {
                val builder = SpannableStringBuilder().apply {
                    val color = ForegroundColorSpan(
                        ContextCompat.getColor(
                            this@SecurityActivity,
                            R.color.ce35728
                        )
                    )
                    val start = length
                    append(getString(R.string.not_linked))
                    setSpan(color, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                binding.sivEmail.setDetailStr(SpannedString(builder))
            }
        }

        when (data.phoneStatus) {
            2 -> {
                // Only KYC accounts show the number. A number without a leading plus gets "+" and
                // phoneCode in front: phone "5551234" with phoneCode "61" shows "+615551234",
                // while "+615551234" is shown as is. For non-KYC accounts status 2 leaves the
                // detail unchanged.
                if (viewModel.isKycAccount()) {
                    val phone = data.phone
                    binding.sivPhone.setDetailStr(
                        (if (phone != null && !phone.startsWith("+")) {
                            "+" + data.phoneCode
                        } else {
                            ""
                        }) + data.phone.ifNull()
                    )
                }
            }
            1 -> {
                val builder = SpannableStringBuilder().apply {
                    val color = ForegroundColorSpan(
                        ContextCompat.getColor(
                            this@SecurityActivity,
                            R.color.ce35728
                        )
                    )
                    val start = length
                    append(getString(R.string.not_verified))
                    setSpan(color, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                binding.sivPhone.setDetailStr(SpannedString(builder))
            }

            else -> {
                val builder = SpannableStringBuilder().apply {
                    val color = ForegroundColorSpan(
                        ContextCompat.getColor(
                            this@SecurityActivity,
                            R.color.ce35728
                        )
                    )
                    val start = length
                    append(getString(R.string.not_linked))
                    setSpan(color, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                binding.sivPhone.setDetailStr(SpannedString(builder))
            }
        }
    }

    /**
     * The prepare step runs first so the bean carries the address and the EMAIL type before the
     * request; a captcha demand or success callback then reads that type.
     */
    private fun sendEmailCode(type: String) {
        prepareEmailRequest()
        sendCodeViewModel.sendEmailCodeApi(type)
    }

    private fun sendPhoneCode(type: String) {
        // Same order as sendEmailCode: the bean gets the number and PHONE type before the request
        // goes out.
        preparePhoneRequest()
        sendCodeViewModel.sendPhoneCodeApi(type)
    }

    private fun onProfileDataEventTag(tag: String) {
        // Both tags trigger a full reload through requestData(); other String posts,
        // sync_security_level included, are ignored.
        when (tag) {
            "notice_security_refresh",
            "network_available" -> {
                viewModel.requestData()
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(data: DataEvent) {
        // Closing the KYC web page can change the lock state, so the passkey arrow is redrawn
        // before the data is reloaded.
        when (data.tag) {
            "html_kyc_close" -> {
                updateRightArrows()
                viewModel.requestData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from EventBus and releases the captcha kept from the last request, if any.
        EventBus.getDefault().unregister(this)
        captcha?.destroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(tag: String) {
        onProfileDataEventTag(tag)
    }

    private fun onLoginDetailSend(wb: HistoryItem?) {
        // A missing item or a blank title shows a prompt instead of sending; otherwise the title
        // is sent to the view model and the tap is logged.
        if (wb == null || wb.title.isNullOrBlank()) {
            ToastUtils.showToast(getString(R.string.please_select_an_account))
        } else {
            viewModel.sendAccountEmailToCrmApi(wb.title)

            AnalyticsTracker.logEvent("profile_settings_login_details_send_now_button_click")
        }
    }

    private fun onQueryAccountList() {
        viewModel.queryAccountListOnSendEmailApi()
    }

    private fun initListener() {
        binding.sivPasskey.clickNoRepeat {
            onArrowClick(it)
        }

        binding.sivTwoFactor.clickNoRepeat {
            onSecurityClick(it)
        }

        binding.sivCardPay.clickNoRepeat {
            onPasswordClick(it)
        }

        binding.sivPhone.clickNoRepeat {
            onPhoneClick(it)
        }

        // The email row is shown only for KYC accounts; onEmailClick does nothing for other
        // accounts.
        binding.sivEmail.visibility = if (viewModel.isKycAccount()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.sivEmail.clickNoRepeat {
            onEmailClick(it)
        }
        binding.sivLoginPassword.clickNoRepeat {
            onLoginPwdClick(it)
        }
        binding.sivFundsPassword.clickNoRepeat {
            onFundsPwdClick(it)
        }
        binding.sivSecurityCode.clickNoRepeat {
            onCodeClick(it)
        }

        binding.sivLoginDetails.clickNoRepeat {
            onLoginDetailsClick(it)
        }
        binding.sivDeviceHistory.clickNoRepeat {
            onDeviceClick(it)
        }
        binding.switchCollectData.setStateChangeListener(this::onCollectDataSwitch)
        binding.layoutSecurityStatus.clickNoRepeat {
            onStatusClick(it)
        }
    }

    private fun onArrowClick(view: View) {
        // KYC accounts are gated by level: -1 means not yet known, so the level is queried and
        // handleEvent finishes the decision; 0 shows the KYC dialog. Non-KYC demo accounts get a
        // toast, and live ones open passkey settings directly.
        if (viewModel.isKycAccount()) {

            val kycLevel = viewModel.kycLevel()
            if (kycLevel == -1) {
                viewModel.userQueryUserLevelApi("EVENT_CLICK_PASSKEY")
            } else if (kycLevel >= 1) {
                openActivity(PasskeySettingActivity::class.java)
            } else {
                KycVerifyHelper.showKycDialog(this, mapOf("code" to "1"))
            }

        } else {
            if (UserSession.isDemo()) {
                ToastUtils.showToast(getString(R.string.only_live_account_setup_passkey))
                return
            } else
                openActivity(PasskeySettingActivity::class.java)
        }
    }

    private fun onSecurityClick(view: View) {
        val securityStatusData = viewModel.securityStatusData
        // Nothing happens until a status object exists; two-factor users go to settings, others to
        // binding with source "setting".
        securityStatusData?.let {
            if (it.twoFactorUser == true) {
                openActivity(TFASettingActivity::class.java)
            } else {
                TFABindActivity.launch(this, "setting")
            }
        }
    }

    private fun onPasswordClick(view: View) {
        CardPaySettingActivity.start(this)
    }

    private fun onPhoneClick(view: View) {
        if (viewModel.isKycAccount()) {
            // Phone handling needs a loaded profile; a non-blank verifyMsg is shown as a toast and
            // stops the tap before any flow or tracking.
            if (viewModel.basicMyProfileObjLiveData.value == null) return

            val verifyMsg = viewModel.basicMyProfileObjLiveData.value?.verifyMsg
            if (!verifyMsg.isNullOrBlank()) {
                ToastUtils.showToast(verifyMsg)
                return
            }

            when (viewModel.basicMyProfileObjLiveData.value?.phoneStatus) {
                // Status 1 launches SMS verification directly with the profile's number, without
                // sending from here; 2 sets UPDATE_PHONE_OLD_KYC and sends a code with type "3",
                // which continues through the captcha and success observers; any other status
                // opens phone binding.
                1 -> {
                    //未验证
                    sendCodeViewModel.signUpRequestBean?.verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.VERIFY_PHONE_KYC
                    sendCodeViewModel.signUpRequestBean?.otpSensorsScene = VerifySmsCodeViewModel.OTPSensorsScene.AUTHENTICATION_CENTER
                    preparePhoneRequest()
                    VerifySmsCodeNewActivityMain.launch(
                        this,
                        sendCodeViewModel.signUpRequestBean,
                    )
                }

                2 -> {
                    //已认证
                    sendCodeViewModel.signUpRequestBean?.verifySmsCodeType =
                        VerifySmsCodeActivity.VerifySmsCodeType.UPDATE_PHONE_OLD_KYC
                    sendPhoneCode("3")
                }

                else -> {
                    sendCodeViewModel.signUpRequestBean?.run {
                        verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.BIND_PHONE_KYC
                        sendCodeType = SendCodeType.PHONE
                        otpSensorsScene = VerifySmsCodeViewModel.OTPSensorsScene.BIND_PHONE_EMAIL_AUTH
                    }
                    BindPhoneKycActivity.start(
                        this,
                        sendCodeViewModel.signUpRequestBean
                    )
                }
            }

            // Tracked with the phone status as it was at tap time.
            viewModel.sensorsTrack(
                "Mobile",
                viewModel.basicMyProfileObjLiveData.value?.phoneStatus
            )
        } else {
            UpdatePhoneKycActivity.start(this)
        }
    }

    private fun onEmailClick(view: View) {
        if (viewModel.isKycAccount()) {
            // Same guards as onPhoneClick: a loaded profile is required and a non-blank verifyMsg
            // stops the tap.
            if (viewModel.basicMyProfileObjLiveData.value == null) return

            val verifyMsg = viewModel.basicMyProfileObjLiveData.value?.verifyMsg
            if (!verifyMsg.isNullOrBlank()) {
                ToastUtils.showToast(verifyMsg)
                return
            }

            // Status 1 goes straight to email verification; 2 first fetches the "modify-email"
            // auth config and continues in onAuthConfigSuccess; other values open email binding
            // with the send type set to EMAIL.
            when (viewModel.basicMyProfileObjLiveData.value?.emailStatus) {
                1 -> {
                    sendCodeViewModel.signUpRequestBean?.verifyEmailCodeType = VerifyEmailCodeActivity.VerifyEmailCodeType.VERIFY_EMAIL_KYC
                    prepareEmailRequest()
                    VerifyEmailCodeActivity.launch(this, sendCodeViewModel.signUpRequestBean)
                }

                2 -> {
                    //已认证
                    authConfigViewModel.getAuthConfigApi("modify-email")
                }

                else -> {
                    sendCodeViewModel.signUpRequestBean?.run {
                        sendCodeType = SendCodeType.EMAIL
                    }
                    BindEmailKycActivity.start(this, sendCodeViewModel.signUpRequestBean)
                }
            }

            viewModel.sensorsTrack(
                "E-mail",
                viewModel.basicMyProfileObjLiveData.value?.emailStatus
            )

        }
    }

    private fun onLoginPwdClick(view: View) {
        // KYC accounts go through the "modify-password" auth config, which picks the channel;
        // others open the plain change screen.
        if (viewModel.isKycAccount()) {
            authConfigViewModel.getAuthConfigApi("modify-password")
        } else {
            openActivity(ChangeLoginPwdActivity::class.java)
        }
    }

    /**
     * Set versus change is decided by comparing the row title with the set-funds-password string,
     * the title written by onFundPwdChanged. For setting, KYC accounts follow the same level rule
     * as passkeys, with -1 answered through handleEvent, and non-KYC accounts open the set screen
     * with the bean. Changing opens the change screen with the bean.
     */
    private fun onFundsPwdClick(view: View) {
        //设置资金密码
        if (binding.sivFundsPassword.getTitleText() == getString(R.string.set_funds_password)) {
            if (viewModel.isKycAccount()) {
                val kycLevel = viewModel.kycLevel()
                if (kycLevel == -1) {
                    viewModel.userQueryUserLevelApi("EVENT_CLICK_FUNDS_PASSWORD")
                } else if (kycLevel >= 1) {
                    sendCodeViewModel.signUpRequestBean?.run { 
                        fromPage = "from_page_add_funds_pwd" 
                    }
                    authConfigViewModel.getAuthConfigApi("add-fund-code")
                } else {
                    KycVerifyHelper.showKycDialog(this, mapOf("code" to "1"))
                }
            } else {
                sendCodeViewModel.signUpRequestBean?.run { 
                    fromPage = "from_page_add_funds_pwd" 
                }
                SetFundsPwdAsicActivity.launch(this, sendCodeViewModel.signUpRequestBean)
            }
        } else {
            //修改资金密码
            ChangeFundsPwdActivity.launch(this, sendCodeViewModel.signUpRequestBean)
        }
    }

    private fun onCodeClick(view: View) {
        openActivity(SecurityCodeSettingActivity::class.java)
    }

    private fun onLoginDetailsClick(view: View) {
        loginDetailsDialog.showDialog()
        AnalyticsTracker.logEvent("profile_settings_login_details_button_click")
    }

    private fun onDeviceClick(view: View) {
        openActivity(DeviceHistoryActivity::class.java)
    }

    private fun onCollectDataSwitch(isActive: Boolean) {
        // The new state is stored locally before the server is told; userCollectDataSwitchApi
        // takes no argument.
        CollectDataManager.setSwitch(isActive)
        viewModel.userCollectDataSwitchApi()
    }

    private fun onStatusClick(view: View) {
        // Uses the same three flags as updateSecurityStatus, so the dialog matches the shown
        // level; a missing status object counts as no passkey and no two-factor.
        val securityStatusData = viewModel.securityStatusData
        val isPasskey = securityStatusData?.passKeyStatus == true
        val isTwoFactor = securityStatusData?.twoFactorUser == true
        val isBankCard = SpManager.getSecurityCodeState(0) != 0

        val dialog = SecurityStatusDialog(
            this,
            passKey = isPasskey,
            twoFA = isTwoFactor,
            lock = isBankCard
        )
        XPopup.Builder(this).asCustom(dialog).show()
    }


}
