/*
 * Shows the signed-in user's profile and sends taps on its rows into verification, binding and
 * editing flows. Profile data comes from the activity-scoped PersonalDetailsViewModel: initData
 * requests it, profileObjLiveData feeds fillPersonalInfo, and tagged DataEvents on eventFlow drive
 * Telegram, audit-status, retry and sign-content updates. The phone and email flows share one
 * SignUpRequestBean held by the fragment-scoped SendCodeViewModel. Click handlers fill that bean,
 * a send may raise a captcha whose token re-sends the code, and a send success opens the matching
 * code-entry screen. Two result launchers return edit and Telegram outcomes, and EventBus strings
 * re-request the profile while the fragment is registered.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.AuditStatusData
import cn.com.torrovo.data.account.PersonalInfoObj
import cn.com.torrovo.data.profile.AuthConfigObjBean
import cn.com.torrovo.data.profile.TelegramGetBotIdObjBean
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivityMain
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import cn.com.torrovo.profile.activity.authentication.AuthenticationActivity
import cn.com.torrovo.profile.activity.authentication.AuthenticationActivityMain
import cn.com.torrovo.profile.activity.kycAuth.KycAuthActivity
import cn.com.torrovo.profile.activity.kycLink.BindEmailKycActivity
import cn.com.torrovo.profile.activity.kycLink.BindPhoneKycActivity
import cn.com.torrovo.profile.activity.kycLink.UpdatePhoneKycActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAVerifyActivity
import cn.com.torrovo.signals.stsignal.activity.EditPersonalInfoActivity
import cn.com.torrovo.signals.stsignal.viewmodel.PersonalDetailsViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.netease.nis.captcha.Captcha
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.CaptchaManager
import unnamed.ClipboardUtils
import unnamed.EmptyViewBinding
import org.greenrobot.eventbus.EventBus
import unnamed.FragmentSignalInfoBinding
import unnamed.SensorsTracker
import unnamed.StringUtils
import org.greenrobot.eventbus.Subscribe
import unnamed.TelegramBindHelper
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.clickNoRepeat
import androidx.activity.result.contract.ActivityResultContracts

/**
 * 资料信息
 */
open class SignalInfoFragmentMain : BaseMvvmBindingFragment<FragmentSignalInfoBinding>() {

    // 委托属性：延迟初始化并缓存未绑定/未验证的提示色
    protected open val accentColor: Int by lazy { createAccentColor() }
    /**
     * Activity-scoped, so the profile, uid and eventFlow belong to the host activity's view model
     * instance, not to this fragment.
     */
    private val personalViewModel: PersonalDetailsViewModel by activityViewModels()
    /**
     * Fragment-scoped. Its signUpRequestBean is created in initView and then changed by the phone
     * and email handlers, so fields one flow sets stay in the bean until another flow overwrites
     * them.
     */
    private val signUpViewModel: SendCodeViewModel by viewModels()
    /**
     * Holds the latest captcha from showCaptcha so onDestroy can destroy it; each showCaptcha call
     * replaces the reference.
     */
    private var captcha: Captcha? = null
    /**
     * Stays null until bindEmptyView runs from binding.e's inflate listener; both retry wirings go
     * through it.
     */
    private var emptyBinding: EmptyViewBinding? = null

    /**
     * Lazy because requireContext throws before the fragment is attached; it is first read in
     * initView.
     */
    private val arrowDrawable: Drawable? by lazy { createArrowDrawable() }

    /**
     * Registered as a property initializer because AndroidX requires registerForActivityResult
     * before the fragment reaches STARTED. Within this class only launchEditInfo launches it.
     */
    private val editInfoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onPhoneActivityResult(it)
    }

    /**
     * Receives the result of the Telegram bind screen; only RESULT_OK leads to the server bind
     * call.
     */
    private val telegramLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onTelegramActivityResult(it)
    }

    companion object Factory {
        /**
         * Returns a new SignalInfoFragment with no arguments bundle.
         */
        fun createFragment(): SignalInfoFragment {
            return SignalInfoFragment()
        }
    }

    /**
     * Loads the end arrow and sets its bounds to its intrinsic size. It returns null if the
     * resource cannot be resolved.
     */
    private fun createArrowDrawable(): Drawable? {
        val icon = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.draw_bitmap2_arrow_end10x10_c1e1e1e_cebffffff
        )
        icon?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
        return icon
    }

    /**
     * Read once through the lazy accentColor and used for the not-verified and not-linked labels.
     */
    private fun createAccentColor(): Int {
        return ContextCompat.getColor(requireContext(), R.color.ce35728)
    }

    /**
     * Only wires observers. The handlers update the UI or start flows, while the requests
     * themselves go out from initData and the click handlers.
     */
    override fun initListener() {
        super.initListener()
        personalViewModel.profileObjLiveData.observe(this) {
            // A null profile leaves the current UI untouched.
            it ?: return@observe
            fillPersonalInfo(it)
        }

        // Collects for the fragment's lifecycle rather than the view's and dispatches on
        // DataEvent.tag. Emissions that are not DataEvents, and unknown tags, are ignored.
        lifecycleScope.launch {
            personalViewModel.eventFlow.collectLatest {
                if (it !is DataEvent) return@collectLatest
                when (it.tag) {
                    "EVENT_SHOW_TELEGRAM_UNBINDING" -> {
                        unbindTelegramSuccess()
                    }

                    "AUDIT_STATUS" -> {
                        val auditStatusObj = it.data as? AuditStatusData.Obj
                        if (auditStatusObj != null) {
                            // Missing statuses become "-1", which matches neither "1" nor "2" in
                            // updateVerifiedStatus, so that level counts as unverified.
                            val accountStatus = StringUtils.ifNull(auditStatusObj.accountAuditStatus, "-1")
                            val poiStatus = StringUtils.ifNull(auditStatusObj.poiAuditStatus, "-1")
                            updateVerifiedStatus(accountStatus, poiStatus)
                        } else {
                            // A missing or differently typed payload gives the Get Verified label.
                            updateVerifiedStatus("-1", "-1")
                        }
                    }

                    "EVENT_SHOW_TELEGRAM_BINDING" -> {
                        bindTelegramSuccess()
                    }
                    //显示重试
                    "EVENT_SHOW_RETRY" -> {
                        showContent()
                    }

                    "EVENT_SHOW_RECONNECT" -> {
                        // The listener below is set only if emptyBinding has already been bound.
                        // It then replaces the retry action that bindEmptyView installed, so a tap
                        // reloads the profile and, for logged-in users, the signal info. While
                        // emptyBinding is still null, the ?. chain does nothing.
                        binding.e.visibility = View.VISIBLE
                        emptyBinding?.b?.setBottomBtnViewClickListener {
                            reloadSignalInfo()
                        }
                    }

                    "EVENT_UPDATE_SIGN_CONTENT" -> {
                        binding.n.text = it.data.toString()
                    }

                    "EVENT_TELEGRAM_BOT_ID" -> {
                        // A payload of any other type passes null on to launchTelegramBind.
                        val bean = it.data as? TelegramGetBotIdObjBean
                        launchTelegramBind(bean)
                    }
                }
            }
        }

        // Fires when a code send needs a captcha. The captcha result re-sends the code with its
        // validation token through onCaptchaValidated.
        signUpViewModel.showCaptchaLiveData.observe(this) { type ->
            onShowCaptcha(type)
        }

        // Opens the email or SMS code screen chosen by the bean's sendCodeType at the moment the
        // success arrives.
        signUpViewModel.sendCodeSuccessLiveData.observe(this) { type ->
            onSendCodeSuccess(type)
        }

        // Completes the modify-email branch of onEmailClick.
        personalViewModel.getAuthConfigSuccessLiveData.observe(this) { pair ->
            onAuthConfigLoaded(pair)
        }
    }

    /**
     * onMsgEvent also calls this to re-request the profile.
     */
    override fun initData() {
        super.initData()
        //请求个人资料
        requestUserForum()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        //编辑个人简介
        binding.n.clickNoRepeat { onSignContentClick(it) }

        //复制UID
        binding.x.clickNoRepeat { onUidCopyClick(it) }

        //获取Verified跳转到Verified中心
        binding.z.clickNoRepeat { onVerifiedClick(it) }

        //手机跳转
        binding.r.clickNoRepeat { onPhoneClick(it) }

        //email跳转
        binding.k.clickNoRepeat { onEmailClick(it) }

        //telegram按钮跳转
        binding.v.clickNoRepeat { onTelegramClick(it) }
    }

    /**
     * Registration is guarded because EventBus throws on a second register of the same subscriber.
     * onDestroy undoes it.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Receives every String posted on the default EventBus, on the main thread. That includes the
     * "link_third_party" string this fragment posts itself, which matches no branch and is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        when (tag) {
            "notice_security_refresh", "network_available" -> {
                initData()
            }
        }
    }

    /**
     * Runs before profile data arrives, so the view model's cached uid and verified text show
     * until fillPersonalInfo or an AUDIT_STATUS event overwrites them.
     */
    override fun initView() {
        observeLoading(signUpViewModel)

        // A fresh bean on each initView call drops any state left by earlier phone or email flows.
        signUpViewModel.signUpRequestBean = SignUpRequestBean()

        binding.x.text = personalViewModel.uid
        binding.z.text = personalViewModel.verifiedStatus

        // Only KYC accounts get the end arrow on binding.k, which matches onEmailClick doing
        // nothing for other accounts.
        if (personalViewModel.isKycAccount()) {
            binding.k.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowDrawable, null)
        } else {
            binding.k.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }

        // bindEmptyView runs at inflation time, so emptyBinding stays null until binding.e
        // inflates.
        binding.e.setOnInflateListener { _, inflated ->
            bindEmptyView(inflated)
        }

        // binding.c is hidden only when the stored value is exactly "1", and nothing here makes it
        // visible again.
        if (SpManager.getSuperviseNum("") == "1") {
            //监管号为 1 时隐藏
            binding.c.visibility = View.GONE
        }
    }

    /**
     * The default retry only re-requests the profile. EVENT_SHOW_RECONNECT can replace it with
     * reloadSignalInfo.
     */
    private fun bindEmptyView(inflated: View) {
        emptyBinding = EmptyViewBinding.bind(inflated)
        emptyBinding?.b?.setBackgroundColor(
            ThemeUtils.getAttrColor(
                requireContext(),
                R.attr.mainLayoutBg
            )
        )
        emptyBinding?.b?.setHintMessage(getString(R.string.no_records_found))
        emptyBinding?.b?.setBottomBtnViewClickListener {
            onRetryRequested()
        }
    }

    private fun onRetryRequested() {
        requestUserForum()
    }

    /**
     * 请求个人资料
     */
    private fun requestUserForum() {
        personalViewModel.userformGetUserForumApi()
    }

    private fun onSignContentClick(view: View) {
        if (binding.p.text.isNullOrBlank()) {
            return
        }
        // The trimmed current sign content seeds the editor. The edited value comes back through
        // editInfoLauncher with result code 5.
        launchEditInfo(
            EditPersonalInfoActivity.getEditIntent(
                requireContext(), signContent = binding.n.text.toString().trim()
            )
        )
    }

    private fun onUidCopyClick(view: View) {
        ClipboardUtils.copy(personalViewModel.uid, getString(R.string.uid_copied))
        SensorsTracker.track("PersonalProfilePage_UIDCopy_Click")
    }

    private fun onVerifiedClick(view: View) {
        // Does nothing until a verified label has been set.
        if (binding.z.text.isNullOrBlank()) {
            return
        }
        if (personalViewModel.isKycAccount()) {
            // KYC accounts pass on the displayed label itself, that is whatever text initView or
            // updateVerifiedStatus put there.
            KycAuthActivity.start(requireActivity(), verifiedState = binding.z.text.toString())
        } else {
            AuthenticationActivity.start(requireActivity())
        }
    }

    /**
     * For KYC accounts, the profile's phoneStatus picks the flow. 1 verifies the existing number,
     * 2 starts a change by sending a code to the current number, and any other value, including
     * null, opens binding. A non-blank verifyMsg blocks all three and is shown as a toast instead.
     */
    private fun onPhoneClick(view: View) {
        val isKyc = personalViewModel.isKycAccount()
        if (isKyc) {
            //Kyc 手机号码验证
            if (personalViewModel.profileObjLiveData.value == null) return

            if (personalViewModel.profileObjLiveData.value?.verifyMsg.isNullOrBlank().not()) {
                ToastUtils.showToast(personalViewModel.profileObjLiveData.value?.verifyMsg)
                return
            }

            when (personalViewModel.profileObjLiveData.value?.phoneStatus) {
                1 -> {
                    //验证手机
                    signUpViewModel.signUpRequestBean?.verifySmsCodeType =
                        VerifySmsCodeActivity.VerifySmsCodeType.VERIFY_PHONE_KYC
                    signUpViewModel.signUpRequestBean?.otpSensorsScene =
                        VerifySmsCodeViewModel.OTPSensorsScene.PROFILE_PHONE_VERIFY
                    fillSignUpPhone()
                    // fillSignUpPhone has also set sendCodeType to PHONE before the bean is handed
                    // over.
                    VerifySmsCodeNewActivityMain.launch(requireContext(), signUpViewModel.signUpRequestBean)
                }

                2 -> {
                    // 两次验证修改手机号码
                    signUpViewModel.signUpRequestBean?.verifySmsCodeType =
                        VerifySmsCodeActivity.VerifySmsCodeType.UPDATE_PHONE_OLD_KYC
                    // Continues asynchronously through the observers in initListener. When
                    // sendCodeSuccessLiveData fires, onSendCodeSuccess opens VerifySmsCodeActivity
                    // because sendCodeType is PHONE.
                    sendPhoneCode()
                }

                else -> {
                    //绑定手机
                    signUpViewModel.signUpRequestBean?.verifySmsCodeType =
                        VerifySmsCodeActivity.VerifySmsCodeType.BIND_PHONE_KYC
                    signUpViewModel.signUpRequestBean?.sendCodeType = SendCodeType.PHONE
                    signUpViewModel.signUpRequestBean?.otpSensorsScene =
                        VerifySmsCodeViewModel.OTPSensorsScene.BIND_PHONE_EMAIL_USER
                    BindPhoneKycActivity.start(requireContext(), signUpViewModel.signUpRequestBean)
                }
            }

            // Runs after whichever branch started, with the raw status. It is reached only for KYC
            // accounts whose tap passed the checks above.
            personalViewModel.sensorsTrack("Mobile",personalViewModel.profileObjLiveData.value?.phoneStatus)
        } else {
            //非Kyc 修改手机号码
            UpdatePhoneKycActivity.start(requireContext())
        }
    }

    /**
     * 发送短信验证码
     */
    private fun sendPhoneCode() {
        // Comes before the send, so the bean holds the profile's number and the PHONE type when
        // sendPhoneCodeApi runs.
        fillSignUpPhone()
        signUpViewModel.sendPhoneCodeApi("3")
    }

    private fun fillSignUpPhone() {
        // Copies the number fields from the current profile; with no profile loaded they become
        // null. If the bean is null nothing is written.
        signUpViewModel.signUpRequestBean?.let {
            val profileObj = personalViewModel.profileObjLiveData.value
            it.countryCode = profileObj?.phoneCountryCode
            it.countryNum = profileObj?.phoneCode
            it.mobile = profileObj?.phoneStr
            it.sendCodeType = SendCodeType.PHONE
        }
    }

    private fun onEmailClick(view: View) {
        // Returns when no profile is loaded or the profile has no emailStatus. Non-KYC accounts
        // then fall through without any action.
        if (personalViewModel.profileObjLiveData.value?.emailStatus == null) return

        val isKyc = personalViewModel.isKycAccount()

        if (isKyc) {
            if (personalViewModel.profileObjLiveData.value == null) return

            if (personalViewModel.profileObjLiveData.value?.verifyMsg.isNullOrBlank().not()) {

                ToastUtils.showToast(personalViewModel.profileObjLiveData.value?.verifyMsg)

                return
            }

            // Uses the same status scheme as the phone row: 1 verifies, 2 changes the address
            // after an auth-config lookup, and any other value binds.
            when (personalViewModel.profileObjLiveData.value?.emailStatus) {
                1 -> {
                    //验证邮箱
                    signUpViewModel.signUpRequestBean?.verifyEmailCodeType =
                        VerifyEmailCodeActivity.VerifyEmailCodeType.VERIFY_EMAIL_KYC
                    fillEmailToSignUp()
                    VerifyEmailCodeActivity.launch(requireContext(), signUpViewModel.signUpRequestBean)
                }

                // The result returns through getAuthConfigSuccessLiveData to onAuthConfigLoaded,
                // which picks the 2FA screen.
                2 -> {
                    // 两次验证修改邮箱
                    personalViewModel.getAuthConfigApi("modify-email")
                }

                else -> {
                    //绑定邮箱
                    signUpViewModel.signUpRequestBean?.sendCodeType = SendCodeType.EMAIL
                    BindEmailKycActivity.start(requireContext(), signUpViewModel.signUpRequestBean)
                }
            }

            personalViewModel.sensorsTrack("E-Mail",personalViewModel.profileObjLiveData.value?.emailStatus)
        }

    }

    /**
     * 处理 getAuthConfigSuccessLiveData 的结果
     * kycType: 当前操作涉及到的kyc类型，如修改邮箱为modify-email
     * authConfigObjBean: 从API回调返回的认证配置信息数据
     */
    private fun onAuthConfigLoaded(pair: Pair<String?, AuthConfigObjBean?>?) {
        // validateType is copied for any kycType, but only "modify-email" goes on to a screen. A
        // null config bean clears validateType and, since totpBindStatus cannot be checked, leads
        // to TFABindActivity.
        pair ?: return
        val kycType = pair.first
        val authConfigBean = pair.second
        signUpViewModel.signUpRequestBean?.validateType = authConfigBean?.validateType
        if ("modify-email" == kycType) {
            signUpViewModel.signUpRequestBean?.verifyEmailCodeType =
                VerifyEmailCodeActivity.VerifyEmailCodeType.UPDATE_EMAIL_OLD_KYC
            signUpViewModel.signUpRequestBean?.sendCodeType = SendCodeType.EMAIL
            signUpViewModel.signUpRequestBean?.email = authConfigBean?.email
            //确定用户是否已绑定 2FA，并决定显示哪个界面
            if (authConfigBean != null && (authConfigBean.totpBindStatus == 1)) {
                //已绑定 2FA
                TFAVerifyActivity.start(
                    requireContext(),
                    "kyc_update_email",
                    bean = signUpViewModel.signUpRequestBean
                )
            } else {
                //未绑定 2FA
                TFABindActivity.launch(
                    requireContext(),
                    "kyc_update_email",
                    signUpViewModel.signUpRequestBean
                )
            }
        }
    }

    /**
     * Telegram 的绑定和解绑逻辑
     */
    private fun onTelegramClick(view: View) {
        // A null telegramStatus (no profile yet) ignores the tap. Status 2 means linked and offers
        // unlinking. Any other value starts binding: telegramGetBotIdApi answers with
        // EVENT_TELEGRAM_BOT_ID, launchTelegramBind opens the bind screen, RESULT_OK calls
        // telegramBindingApi, and EVENT_SHOW_TELEGRAM_BINDING then sets status 2.
        if (personalViewModel.profileObjLiveData.value?.telegramStatus == null) return
        //判断 Telegram 的绑定状态
        if (personalViewModel.profileObjLiveData.value?.telegramStatus == 2) {
            //已绑定, 显示解绑对话框
            CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                .setTitle(getString(R.string.unlink_telegram_account))
                .setContent(getString(R.string.you_will_no_quick_login))
                .setStartText(getString(R.string.cancel))
                .setEndText(getString(R.string.unlink))
                .setOnEndListener { onTelegramUnlinkConfirm(it) }
                .build()
                .show()
        } else {
            //未绑定, 获取 botId 并启动绑定流程
            personalViewModel.telegramGetBotIdApi()
            //神策打点
            val jsonObject = JSONObject()
            jsonObject.put("position", "profile_page")
            SensorsTracker.track("Login_Telegram_Click",jsonObject)
        }
    }

    private fun onTelegramUnlinkConfirm(view: TextView) {
        // The cached status flips to 1 only when EVENT_SHOW_TELEGRAM_UNBINDING arrives, not here.
        personalViewModel.telegramUnbindingApi()
        //神策打点
        SensorsTracker.track("Unlink_Telegram_Click")
    }

    /**
     * 打开编辑资料页，结果由 editInfoLauncher 处理
     */
    private fun launchEditInfo(intent: Intent) {
        // Launches a copy of the intent, so the caller's instance is not the one handed to the
        // launcher.
        editInfoLauncher.launch(Intent(intent))
    }

    private fun fillPersonalInfo(dataObj: PersonalInfoObj?) {
        dataObj ?: return
        // Hides binding.e whenever profile data arrives.
        binding.e.visibility = View.GONE
        //uid
        binding.x.text = dataObj.crmUserId

        // 个人简介
        binding.n.text = dataObj.signcontent

        // 国家
        binding.o.apply {
            if (dataObj.country?.length == 0) {
                visibility = View.GONE
            }else{
                visibility = View.VISIBLE
                text = dataObj.country
            }
        }

        // A null status is treated as 0 and shows the not-linked label.
        updatePhoneStatus(dataObj.phoneNumDesensitization, dataObj.phoneStatus ?: 0)

        updateEmailStatus(dataObj.email, dataObj.emailStatus ?: 0)

        // telegram status
        updateTelegramStatus(dataObj.telegramStatus == 2)

        //出生日期
        binding.i.text = if (dataObj.birthday.isNullOrEmpty().not()) {
            dataObj.birthday
        } else {
            "—"
        }

        //地址
        if (dataObj.country.isNullOrEmpty() && dataObj.userAddr1.isNullOrEmpty() && dataObj.userAddr2.isNullOrEmpty()) {
            binding.t.text = "—"
        } else if (dataObj.country == dataObj.userAddr1) {
            // Country already equals userAddr1, so it is not appended again. For example, country
            // "Land", userAddr1 "Land" and userAddr2 "Main St" give "Main St Land"; if userAddr2
            // is also "Land", the text is just "Land".
            if (dataObj.userAddr1 == dataObj.userAddr2) {
                binding.t.text = dataObj.userAddr2
            } else {
                binding.t.text = (dataObj.userAddr2.orEmpty() + " " + dataObj.userAddr1).trim()
            }
        } else {
            // Example: userAddr2 "Main St", userAddr1 "City" and country "Land" give "Main St City
            // Land". When userAddr2 is null, trim removes the leading space.
            binding.t.text =
                (dataObj.userAddr2.orEmpty() + " " + dataObj.userAddr1 + " " + dataObj.country).trim()
        }

        //名字
        binding.p.text = if (dataObj?.username.isNullOrEmpty().not()) {
            dataObj.username
        } else {
            "—"
        }

        binding.f.text = if (dataObj?.userAddr3.isNullOrEmpty().not()) {
            dataObj.userAddr3
        } else {
            "—"
        }

        // Stores the raw username in UserSession, while binding.p falls back to "—".
        UserSession.setUserName(dataObj.username)

        // Broadcast after each profile fill; this fragment's own onMsgEvent ignores it.
        EventBus.getDefault().post("link_third_party")

    }

    private fun updateSignContent(personalInfo: String?) {
        // Sends the stored nick together with the new sign content; a null description goes out as
        // an empty string. binding.n is not changed here, only by EVENT_UPDATE_SIGN_CONTENT or the
        // next profile fill.
        personalViewModel.userformUpdateApi(UserSession.getUserNick(),personalInfo ?: "")
    }

    /**
     * 显示空数据/重试视图
     */
    private fun showContent() {
        // Used for EVENT_SHOW_RETRY. Unlike EVENT_SHOW_RECONNECT, it keeps the retry action that
        // bindEmptyView installed.
        binding.e.visibility = View.VISIBLE
        binding.e.setBackgroundColor(
            ThemeUtils.getAttrColor(
                requireContext(),
                R.attr.mainLayoutBg
            )
        )
    }

    /**
     * 更新telegram相关资料
     */
    private fun updateTelegramStatus(isBinding: Boolean) {
        binding.v.apply {
            text = requireContext().getString(if (isBinding) R.string.linked else R.string.not_linked)

            // Index 2 of compoundDrawables is the right-hand drawable. It is kept while the left
            // icon is swapped to show the link state.
            val end = compoundDrawables[2]
            val icon = if (isBinding) {
                R.drawable.img_telegram_liked
            } else {
                // The not-linked icon is resolved from a theme attribute; the linked icon is a
                // fixed drawable.
                ThemeUtils.getAttrResId(requireContext(), R.attr.imgTelegramNotLinked)
            }
            setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    requireContext(),
                    icon
                ), null, end, null
            )
        }

        // Tells other EventBus subscribers the new link state through a DataEvent.
        EventBus.getDefault().post(DataEvent("refresh_telegram_binding_result", isBinding))
    }

    /**
     * Telegram 绑定成功的后续操作（更新UI和数据）
     */
    private fun bindTelegramSuccess() {
        // Patches the cached profile in place without a LiveData emission, so fillPersonalInfo
        // does not rerun. The next onTelegramClick still reads the new status.
        personalViewModel.profileObjLiveData.value?.telegramStatus = 2
        updateTelegramStatus(true)
    }

    /**
     * Telegram 解绑成功的后续操作（更新UI和数据）
     */
    private fun unbindTelegramSuccess() {
        personalViewModel.profileObjLiveData.value?.telegramStatus = 1
        updateTelegramStatus(false)
    }

    /**
     * 根据邮箱状态更新邮箱显示文本
     * @param email 用户的邮箱地址字符串。
     * @param emailStatus 邮箱的当前状态。
     */
    protected open fun updateEmailStatus(email: String?, emailStatus: Int) {
        // Status 0 or 1 shows an accent-coloured label, and 2 shows the address or "—". Any other
        // value leaves the previous text. The method is open so subclasses can change the
        // presentation.
        when (emailStatus) {
            // The span covers the whole appended label, and wrapping it in SpannedString makes the
            // text immutable.
            1 -> binding.k.text = SpannedString(SpannableStringBuilder()
                .append(getString(R.string.not_verified), ForegroundColorSpan(accentColor), Spanned.SPAN_INCLUSIVE_EXCLUSIVE))
            0 -> binding.k.text = SpannedString(SpannableStringBuilder()
                .append(getString(R.string.not_linked), ForegroundColorSpan(accentColor), Spanned.SPAN_INCLUSIVE_EXCLUSIVE))
            // 2: 已验证, 显示邮箱地址
            2 -> binding.k.text = if (email.isNullOrEmpty().not()) email else "—"
        }
    }

    /**
     * 根据电话状态更新手机号码的显示文本。
     * @param phone 电话号码
     * @param phoneStatus 电话的当前状态。
     */
    protected open fun updatePhoneStatus(phone: String?, phoneStatus: Int) {
        // Follows the same rules as updateEmailStatus, applied to binding.r. For example,
        // phoneStatus 2 with a null phone shows "—", and phoneStatus 3 changes nothing.
        when (phoneStatus) {
            1 -> binding.r.text = SpannedString(SpannableStringBuilder()
                .append(getString(R.string.not_verified), ForegroundColorSpan(accentColor), Spanned.SPAN_INCLUSIVE_EXCLUSIVE))
            0 -> binding.r.text = SpannedString(SpannableStringBuilder()
                .append(getString(R.string.not_linked), ForegroundColorSpan(accentColor), Spanned.SPAN_INCLUSIVE_EXCLUSIVE))

            2 -> binding.r.text = if (phone.isNullOrEmpty().not()) phone else "—"
        }
    }

    private fun updateVerifiedStatus(lv1Status: String?, lv2Status: String?) {
        val ctx = requireContext()
        // Examples: ("1","2") gives Verified, ("1","0") or ("-1","2") gives Semi-Verified, and
        // ("-1","-1") gives Get Verified.
        binding.z.text = when {
            lv1Status == "1" && lv2Status == "2" ->
                AuthenticationActivityMain.getStatusText(ctx, "Verified")
            lv1Status == "1" || lv2Status == "2" ->
                AuthenticationActivityMain.getStatusText(ctx, "Semi-Verified")
            else ->
                AuthenticationActivityMain.getStatusText(ctx, "Get Verified")
        }
    }

    private fun launchTelegramBind(bean: TelegramGetBotIdObjBean?) {
        // TelegramBindHelper builds the intent from the bot-id bean, which may be null.
        val intent = TelegramBindHelper.getBindIntent(requireContext(), bean)
        telegramLauncher.launch(intent)
    }

    /**
     * 处理 editInfoLauncher 返回的结果
     */
    private fun onPhoneActivityResult(result: ActivityResult) {
        // 用户已更改手机号码
        if (result.resultCode == 3) {
            // Result code 3 with changedPhone true rebuilds the label from UserSession; country
            // number 44 and tel 7700900 give "+44 7700900". Other codes, such as RESULT_OK or
            // RESULT_CANCELED, are ignored.
            val intent = result.data
            if (intent != null) {
                if (intent.getBooleanExtra("changedPhone", false)) {
                    binding.r.text = "+" + UserSession.getCountryNum() + " " + UserSession.getUserTel()
                }
            }
        } else if (result.resultCode == 5) {
            val intent = result.data
            //取来携带的字符串数据
            if (intent != null) {
                // A null description is passed on and becomes an empty string in
                // updateSignContent.
                updateSignContent(intent.getStringExtra("description"))
            }
        }
    }

    /**
     * 处理Telegram Activity结果
     */
    private fun onTelegramActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Any other result, such as a cancel, leaves the Telegram status unchanged.
            personalViewModel.telegramBindingApi()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onRestoreData; the captcha is released as well.
        EventBus.getDefault().unregister(this)
        captcha?.destroy()
    }

    /**
     * 将数据填充到 SignUpRequestBean 中
     */
    private fun fillEmailToSignUp() {
        signUpViewModel.signUpRequestBean?.apply {
            // The email comes from the current profile and is null when no profile is loaded.
            email = personalViewModel.profileObjLiveData.value?.emailStr
        }
        signUpViewModel.signUpRequestBean?.sendCodeType = SendCodeType.EMAIL
    }

    /**
     * 显示验证码验证界面
     */
    private fun onShowCaptcha(type: String?) {
        showCaptcha(type)
    }

    /**
     * 显示行为验证码
     */
    private fun showCaptcha(type: String?) {
        // The callback runs once the user completes the captcha and passes the validation token on
        // with the original send type.
        captcha = CaptchaManager.createCaptcha(requireContext()) { validate ->
            onCaptchaValidated(type, validate)
        }
        captcha?.validate()
    }

    /**
     * 验证码验证成功后发送验证码请求
     *
     * @param type     验证码类型
     * @param validate 行为验证结果
     */
    private fun onCaptchaValidated(type: String?, validate: String?) {
        //验证码返回成功，调用相应的发送接口
        if (SendCodeType.EMAIL == signUpViewModel.signUpRequestBean?.sendCodeType) {
            // The branch follows the bean's sendCodeType, which fillEmailToSignUp and
            // fillSignUpPhone set. A null type is sent as an empty string.
            signUpViewModel.sendEmailCodeApi(type.orEmpty(), validate)
        } else {
            signUpViewModel.sendPhoneCodeApi(type.orEmpty(), validate)
        }
    }

    /**
     * 处理发送验证码成功后跳转
     * @param type 验证码类型
     *
     */
    private fun onSendCodeSuccess(type: String?) {
        // Chooses the screen from sendCodeType. The phone branch opens VerifySmsCodeActivity, not
        // VerifySmsCodeNewActivityMain, which status 1 uses.
        if (signUpViewModel.signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
            VerifyEmailCodeActivity.launch(requireContext(), signUpViewModel.signUpRequestBean)
        } else {
            VerifySmsCodeActivity.launch(requireContext(), signUpViewModel.signUpRequestBean)
        }
    }

    private fun reloadSignalInfo() {
        requestUserForum()

        // The profile request always goes out; signal info is requested only for logged-in users.
        if (UserSession.isLoggedIn()) {
            personalViewModel.getSignalInfoApi()
        }
    }

}
