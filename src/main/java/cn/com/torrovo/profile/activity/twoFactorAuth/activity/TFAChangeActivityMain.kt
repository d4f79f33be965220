/*
 * Runs the multi-page flow for changing two-factor authentication, hosting a navigation graph in
 * R.id.changeNav and coordinating a TFAViewModel with an activity-scoped SendCodeViewModel. The
 * page number from currentPageLiveData sets the title bar and tab strip, and tagged events from
 * eventFlow move the graph between pages. When the auth config for "modify-auth-2fa" arrives, its
 * validateType picks one of three paths: go straight to the verify page, send an SMS code or send
 * an email code. Sending a code may first need a captcha, and a successful send opens the matching
 * code-entry activity. onRestoreData must hand the request bean to both view models before
 * initView and the observers read it.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivity
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import cn.com.torrovo.util.KeyboardUtil
import com.netease.nis.captcha.Captcha
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.CaptchaManager
import unnamed.ActivityStack
import unnamed.StringUtils
import unnamed.ThemeUtils
import unnamed.ViewClickUtils
import unnamed.ActivityTfaChangeBinding
import org.greenrobot.eventbus.EventBus

/**
 * Generic over the binding and view model so that subclasses can supply their own types, while the
 * page, tab and back-navigation logic stays here.
 */
open class TFAChangeActivityMain<VB : ActivityTfaChangeBinding, VM : TFAViewModel> : BaseMvvmActivity<VB, VM>() {

    /**
     * Resolved on first use, so the layout holding changeNav must already be set; the first access
     * happens in initView.
     */
    private val navControllerLazy by lazy { findChangeNavController(this) }
    /**
     * Theme-dependent values are lazy because they need the activity's theme, which is only usable
     * after the activity is created.
     */
    open val activeTextColor by lazy { resolveActiveColorStateList(this) }
    private val inactiveTextColor by lazy { resolveInactiveColorStateList(this) }
    private val phoneOtpSelectImage by lazy { resolvePhoneOtpSelectImage(this) }
    private val phoneOtpUnselectImage by lazy { resolvePhoneOtpUnselectImage(this) }
    private val emailOtpSelectImage by lazy { resolveEmailOtpSelectImage(this) }
    private val emailOtpUnselectImage by lazy { resolveEmailOtpUnselectImage(this) }
    private val unselectImage by lazy { resolveUnselectImage(this) }
    private val selectImage by lazy { resolveSelectImage(this) }
    /**
     * Scoped to this activity, so it survives configuration changes together with the captcha and
     * send-code state it carries.
     */
    private val sendCodeViewModelLazy: SendCodeViewModel by viewModels()

    /**
     * Kept so that onDestroy can release the last instance created by showCaptcha.
     */
    private var captcha: Captcha? = null

    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.apply {
            // May be null; every later use goes through ?. so a missing extra turns bean updates
            // into no-ops.
            signUpRequestBean = intent.getParcelableExtra("signUpRequestBean")
            // SendCodeViewModel is given the same bean, so fields written in sendEmailCode and
            // sendPhoneCode reach the code-entry screens.
            sendCodeViewModelLazy.signUpRequestBean = signUpRequestBean
            pageType = "change"
            tCode = StringUtils.ifNull(intent.getStringExtra("tCode"))
        }
    }

    override fun initView() {
        observeLoading(sendCodeViewModelLazy)

        binding.titleBar.setBackClickListener {
            checkPageOnBack()
        }

        binding.titleBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }

        // Entry from the KYC OTP flow with a CHANGE_TOTP type jumps straight to the verify page;
        // initData2 also skips the account fetch for this entry.
        if (viewModel.signUpRequestBean?.fromPage == "from_page_kyc_otp") {
            if (viewModel.signUpRequestBean?.verifySmsCodeType == VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_TOTP
                || viewModel.signUpRequestBean?.verifyEmailCodeType == VerifyEmailCodeActivity.VerifyEmailCodeType.CHANGE_TOTP
            ) {
                navControllerLazy.navigate(R.id.action_global_change_verify)
            }
        }
    }

    override fun onInitListener() {
        super.onInitListener()

        viewModel.currentPageLiveData.observe(this) { page ->
            updatePageUi(page)
        }

        lifecycleScope.launch {
            // Collection runs only while the activity is resumed, and collectLatest drops an
            // unfinished handler when a newer event arrives.
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { dataEvent ->
                    if (dataEvent !is DataEvent) return@collectLatest
                    // Only tags "1", "3" and "4" navigate; any other tag is ignored.
                    when (dataEvent.tag) {
                        "1" -> {
                            // Relabels the first tab as email OTP before the OTP page shows; other
                            // verificationType values keep the layout's label.
                            if (viewModel.verificationType == 1) {
                                binding.firstTabText.text = getString(R.string.email_otp)
                            }
                            navControllerLazy.navigate(R.id.action_global_otp)
                        }
                        "3" -> navControllerLazy.navigate(R.id.action_global_change_verify)
                        "4" -> navControllerLazy.navigate(R.id.action_global_change_result)
                    }
                }

        }

        sendCodeViewModelLazy.apply {
            showCaptchaLiveData.observe(this@TFAChangeActivityMain) { captchaType ->
                showCaptcha(captchaType)
            }

            // The emitted value is unused; sendCodeNavigate chooses the screen from the bean's
            // sendCodeType instead.
            sendCodeSuccessLiveData.observe(this@TFAChangeActivityMain) {
                sendCodeNavigate(it)
            }
        }

        viewModel.getAuthConfigSuccessLiveData.observe(this) {
            val validateType = it?.second?.validateType
            // Copied into the bean so that the code-entry activity launched later sees the same
            // validation type.
            sendCodeViewModelLazy.signUpRequestBean?.validateType = validateType
            when (it.first) {
                "modify-auth-2fa" -> {
                    // Example: validateType 2 leads to an SMS code, 0 goes straight to verify, and
                    // any other value, including null, sends an email code.
                    when (validateType) {
                        0 -> {
                            navControllerLazy.navigate(R.id.action_global_change_verify)
                        }
                        2 -> {
                            sendCodeViewModelLazy.signUpRequestBean?.verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_TOTP
                            // Both send paths use the same business type "18", which is passed
                            // through unchanged to the send APIs.
                            sendPhoneCode("18")
                        }
                        else -> {
                            sendCodeViewModelLazy.signUpRequestBean?.verifyEmailCodeType = VerifyEmailCodeActivity.VerifyEmailCodeType.CHANGE_TOTP
                            sendEmailCode("18")
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy so that any focused input releases the window as the activity
        // is torn down.
        KeyboardUtil.clearWindowFocus(window)
        // 销毁Captcha实例
        captcha?.destroy()
    }

    override fun initData2() {
        super.initData2()
        // The KYC OTP entry has already navigated in initView, so the account data request is made
        // only for other entries.
        if (viewModel.signUpRequestBean?.fromPage != "from_page_kyc_otp") {
            viewModel.getUserAccountDataApi()
        }
    }

    /**
     * Example: page 3 shows the tabs, sets the title bar flag and selects the first tab; null
     * shows the tabs, clears the flag and leaves the title as it is.
     */
    private fun updatePageUi(page: Int?) {
        binding.tabContainer.visibility =
            if (page == 1 || page == 5) View.GONE else View.VISIBLE
        binding.titleBar.setTitleBarFlag(page == 4 || page == 3)

        if (page == 1) {
            binding.titleBar.setTitle(getString(R.string.change_new_authentication))
        } else if (page == 3) {
            binding.titleBar.setTitle(getString(R.string.change_new_authentication))
            updateTabSelection(true)
        } else if (page == 4) {
            binding.titleBar.setTitle(getString(R.string.change_new_authentication))
            updateTabSelection(false)
        } else if (page == 5) {
            // Page 5 forces the title bar visible; a null result or a failed one gets the
            // enable_authenticator title.
            binding.titleBar.visibility = View.VISIBLE
            if (viewModel.tfaChangeResult?.isSuccess() == true) {
                binding.titleBar.setTitle(getString(R.string.two_factor_authentication))
            } else {
                binding.titleBar.setTitle(getString(R.string.enable_authenticator))
            }
        }

        // Checked last, so wallet eligibility hides the tabs whatever the page set above.
        if (SpManager.isEligibleForWallet()) {
            binding.tabContainer.visibility = View.GONE
        }
    }

    /**
     * The first tab's icon follows verificationType through the getters below, while the second
     * tab always uses the generic select and unselect icons.
     */
    private fun updateTabSelection(isFirstTab: Boolean) {
        if (isFirstTab) {
            binding.firstTabImage.setImageResource(firstTabSelectedImage)
            binding.firstTabText.setTextColor(activeTextColor)
            binding.secondTabImage.setImageResource(unselectImage)
            binding.secondTabText.setTextColor(inactiveTextColor)
        } else {
            binding.firstTabImage.setImageResource(firstTabUnselectedImage)
            binding.firstTabText.setTextColor(inactiveTextColor)
            binding.secondTabImage.setImageResource(selectImage)
            binding.secondTabText.setTextColor(activeTextColor)
        }
    }

    // Pages 1 and 5 leave the flow; pages 3 and 4 step back inside the navigation graph
    private fun checkPageOnBack(): Job =
        MainScope().launch {
            ViewClickUtils.noRepeat {
                // Pages other than 1, 3, 4 and 5, including null, leave back presses without any
                // effect.
                when (viewModel.currentPageLiveData.value) {
                    1, 5 -> {
                        // Finishes every activity in the 2FA and code-verification chain by class.
                        // Launch opens TFAChangeActivity, which is in this list, so the current
                        // screen closes too.
                        ActivityStack.getInstance().finishActivity(TFAChangePromptActivity::class.java)
                        ActivityStack.getInstance().finishActivity(TFAResetActivity::class.java)
                        ActivityStack.getInstance().finishActivity(TFASettingActivity::class.java)
                        ActivityStack.getInstance().finishActivity(TFABindActivity::class.java)
                        ActivityStack.getInstance().finishActivity(TFAChangeActivity::class.java)
                        ActivityStack.getInstance().finishActivity(TFAVerifyActivity::class.java)
                        ActivityStack.getInstance().finishActivity(VerifySmsCodeActivity::class.java)
                        ActivityStack.getInstance().finishActivity(VerifySmsCodeNewActivity::class.java)
                        ActivityStack.getInstance().finishActivity(VerifyEmailCodeActivity::class.java)
                        // Posted after the stack is cleared so that security-settings listeners
                        // can reload their state.
                        EventBus.getDefault().post("notice_security_refresh")
                    }

                    3 -> navControllerLazy.navigate(R.id.action_global_change_link)

                    4 -> {
                        // From the KYC entry there is no earlier OTP page in the graph, so back
                        // closes the activity instead.
                        if (viewModel.signUpRequestBean?.fromPage == "from_page_kyc_otp") {
                            finish()
                        } else {
                            navControllerLazy.navigate(R.id.action_global_otp)
                        }
                    }
                }
            }
        }

    /**
     * sendCodeType is set here because showCaptcha and sendCodeNavigate read it later to choose
     * between email and phone; a missing config leaves email null.
     */
    private fun sendEmailCode(businessType:String) {
        sendCodeViewModelLazy.signUpRequestBean?.email = viewModel.getAuthConfigSuccessLiveData.value?.second?.email
        sendCodeViewModelLazy.signUpRequestBean?.sendCodeType = SendCodeType.EMAIL
        sendCodeViewModelLazy.sendEmailCodeApi(businessType)
    }

    private fun sendPhoneCode(businessType:String) {
        // All three phone fields come from the same auth config as the email; if no config was
        // loaded, each one is written as null.
        sendCodeViewModelLazy.signUpRequestBean?.countryCode = viewModel.getAuthConfigSuccessLiveData.value?.second?.phoneCountryCode
        sendCodeViewModelLazy.signUpRequestBean?.countryNum = viewModel.getAuthConfigSuccessLiveData.value?.second?.phoneCode
        sendCodeViewModelLazy.signUpRequestBean?.mobile = viewModel.getAuthConfigSuccessLiveData.value?.second?.phone
        sendCodeViewModelLazy.signUpRequestBean?.sendCodeType = SendCodeType.PHONE
        sendCodeViewModelLazy.sendPhoneCodeApi(businessType)
    }

    private fun showCaptcha(captchaType: String?) {
        // A new instance is created on every captcha request; its callback re-sends through the
        // same channel, passing the captcha type (null becomes "") and the validation result.
        captcha = CaptchaManager.createCaptcha(this) {
            if (sendCodeViewModelLazy.signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
                sendCodeViewModelLazy.sendEmailCodeApi(captchaType.orEmpty(), it)
            } else {
                sendCodeViewModelLazy.sendPhoneCodeApi(captchaType.orEmpty(), it)
            }
        }
        captcha?.validate()
    }

    private fun sendCodeNavigate(it: String?) {
        // Only EMAIL opens the email screen; any other value, including null, opens the SMS
        // screen.
        if (sendCodeViewModelLazy.signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
            VerifyEmailCodeActivity.launch(this, sendCodeViewModelLazy.signUpRequestBean)
        } else {
            VerifySmsCodeActivity.launch(this,  sendCodeViewModelLazy.signUpRequestBean)
        }
    }

    /**
     * A getter rather than a lazy value, so it re-reads verificationType each time a tab is
     * updated.
     */
    private val firstTabSelectedImage get() =
        if (viewModel.verificationType == 1) {
            emailOtpSelectImage
        } else {
            phoneOtpSelectImage
        }

    private val firstTabUnselectedImage get() =
        if (viewModel.verificationType == 1) {
            emailOtpUnselectImage
        } else {
            phoneOtpUnselectImage
        }

    companion object Launcher {
        fun launch(context: Context, tCode: String?, signUpRequestBean: SignUpRequestBean?) {
            // Starts TFAChangeActivity using the extra keys that onRestoreData reads back.
            val intent = Intent(context, TFAChangeActivity::class.java)
            intent.putExtra("tCode", tCode)
            intent.putExtra("signUpRequestBean", signUpRequestBean)
            context.startActivity(intent)
        }

        private fun findChangeNavController(activity: TFAChangeActivityMain<*, *>) =
            Navigation.findNavController(activity, R.id.changeNav)

        private fun resolveEmailOtpSelectImage(activity: TFAChangeActivityMain<*, *>): Int =
            ThemeUtils.getAttrResId(activity, R.attr.img2faEmailOtpSelect)

        private fun resolveEmailOtpUnselectImage(activity: TFAChangeActivityMain<*, *>): Int =
            ThemeUtils.getAttrResId(activity, R.attr.img2faEmailOtpUnselect)

        private fun resolvePhoneOtpSelectImage(activity: TFAChangeActivityMain<*, *>): Int =
            ThemeUtils.getAttrResId(activity, R.attr.img2faPhoneOtpSelect)

        private fun resolvePhoneOtpUnselectImage(activity: TFAChangeActivityMain<*, *>): Int =
            ThemeUtils.getAttrResId(activity, R.attr.img2faPhoneOtpUnselect)

        private fun resolveSelectImage(activity: TFAChangeActivityMain<*, *>): Int =
            ThemeUtils.getAttrResId(activity, R.attr.img2faSelect)

        private fun resolveUnselectImage(activity: TFAChangeActivityMain<*, *>): Int =
            ThemeUtils.getAttrResId(activity, R.attr.img2faUnselect)

        /**
         * Wraps a single theme color into a ColorStateList, so the text keeps one color in every
         * view state.
         */
        private fun resolveActiveColorStateList(activity: TFAChangeActivityMain<*, *>): ColorStateList =
            ColorStateList.valueOf(
                ThemeUtils.getAttrColor(activity, R.attr.color_c1e1e1e_cebffffff)
            )

        private fun resolveInactiveColorStateList(activity: TFAChangeActivityMain<*, *>): ColorStateList =
            ColorStateList.valueOf(
                ThemeUtils.getAttrColor(activity, R.attr.color_c731e1e1e_c61ffffff)
            )
    }

    override fun onAfterInit() {
        // Enabled from the start and bound to this lifecycle, so the system back button always
        // goes through checkPageOnBack instead of the default finish.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                checkPageOnBack()
            }
        })
    }

}
