/*
 * Hosts the two-factor binding flow in a navigation fragment host. Pages report a numeric position
 * through viewModel.currentPageLiveData, and that position drives the header title, the step bar
 * and back behaviour. Intent extras are copied into the view model in onRestoreData. Fragment
 * progress arrives as DataEvent tags on viewModel.eventFlow and is turned into navigation actions.
 * sendCodeViewModel runs a captcha-then-email-code path that ends in VerifyEmailCodeActivity. The
 * header back icon and the system back button both go through backAction, and finish() picks
 * follow-up screens and EventBus notices from the entry source and the current position.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.Navigation
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import com.netease.nis.captcha.Captcha
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.ActivityTfaBindBinding
import org.greenrobot.eventbus.EventBus
import unnamed.ThemeUtils
import unnamed.CaptchaManager
import unnamed.AnalyticsTracker
import unnamed.UserSession
import unnamed.ifNull
import unnamed.ViewClickUtils

open class TFABindActivityMain<VB : ActivityTfaBindBinding, VM : TFAViewModel> : BaseMvvmActivity<VB, VM>() {

    companion object {
        /**
         * Builds the launch intent for TFABindActivity, not for this class. The login URL extra is
         * added only when it is non-empty, so readers get null when it was null or empty.
         */
        fun start(
            context: Context,
            pageFrom: String?,
            paramBundle: SignUpRequestBean?,
            needLoginUrl: String?
        ) {
            val intent = Intent(context, TFABindActivity::class.java).apply {
                putExtra("from_type", pageFrom)
                putExtra("signUpRequestBean", paramBundle)
                if (!needLoginUrl.isNullOrEmpty()) {
                    putExtra("param_need_login_url", needLoginUrl)
                }
            }
            context.startActivity(intent)
        }
    }

    /**
     * Resolved lazily on first use, so it works only once the content view containing
     * R.id.fragment exists.
     */
    val navController: NavController by lazy {
        Navigation.findNavController(this, R.id.fragment)
    }

    /**
     * Open so a subclass can supply a different colour for the highlighted step; setSelectionUi
     * reads it.
     */
    open val primaryTextColors: ColorStateList by lazy {
        ColorStateList.valueOf(ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff))
    }

    val secondaryTextColors: ColorStateList by lazy {
        ColorStateList.valueOf(ThemeUtils.getAttrColor(this, R.attr.color_c731e1e1e_c61ffffff))
    }

    //email auth code
    private val sendCodeViewModel by viewModels<SendCodeViewModel>()

    /**
     * show captcha
     */
    var captcha: Captcha? = null

    /**
     * Each call builds a fresh captcha and replaces the field, so onDestroy releases only the
     * latest one. On success the validation token goes straight into the email code request.
     */
    private fun showCaptcha() {
        captcha = CaptchaManager.createCaptcha(this) { validate ->
            //send email code
            sendEmailCode(validate)
        }
        captcha?.validate()
    }

    /**
     * email auth code
     */
    private fun sendEmailCode(validate: String) {
        // Marks the sign-up bean as an email send before the API call; this step is skipped when
        // the bean is null.
        sendCodeViewModel.signUpRequestBean?.let {
            it.sendCodeType = SendCodeType.EMAIL
        }
        sendCodeViewModel.sendEmailCodeApi(
            "27",
            validate
        )
    }

    /**
     * Copies the intent extras into the view model. A missing sign-up bean is replaced by an empty
     * one, so later reads and sendCodeViewModel never get null there. pageType is fixed to bind
     * for this screen.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.pageFromLiveData.setValue(intent.getStringExtra("from_type"))
        viewModel.pageType = "bind"
        viewModel.signUpRequestBean = intent.getParcelableExtra("signUpRequestBean")
        viewModel.needLoginUrl = intent.getStringExtra("param_need_login_url")
        if (viewModel.signUpRequestBean == null) {
            viewModel.signUpRequestBean = SignUpRequestBean()
        }
        sendCodeViewModel.signUpRequestBean = viewModel.signUpRequestBean
        // Sets the TFA flag for the current user id each time this screen's data is restored.
        val acc = UserSession.getUserId()
        SpManager.putTfaFlag(acc, true)
    }

    override fun initView() {
        observeLoading(sendCodeViewModel)
        binding.headerBar.setBackClickListener {
            backAction()
        }
        binding.headerBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }

        val bundle = Bundle()
        // Maps the entry source to the analytics position. For example, setting gives
        // Account_security, telegram_bind gives Log-in, and an unknown or null source also falls
        // back to Log-in.
        val position = when(viewModel.pageFromLiveData.value) {
            "setting" -> "Account_security"
            "login", "telegram_login", "telegram_bind" -> "Log-in"
            "withdrawals" -> "Withdrawal"
            else -> "Log-in"
        }
        bundle.putString("Position", position)
        AnalyticsTracker.logEvent("profile_account_security_2FA_enable_page_view", bundle)
    }

    /**
     * Shared by the header back icon and the system back callback. The work runs in a new
     * main-thread coroutine, wrapped in ViewClickUtils.noRepeat.
     */
    fun backAction(): Job {
        return MainScope().launch {
            ViewClickUtils.noRepeat {
                refreshCurrentPage()
            }
        }
    }

    /**
     * Back handling depends on the current position. 11 or 5 closes the activity through finish(),
     * 2 and 1 navigate with global actions, and 4 pops the fragment back stack. Any other value,
     * including 3 or null, does nothing.
     */
    private fun refreshCurrentPage() {
        val currentPagePosition = viewModel.currentPageLiveData.value as Int?

        if (currentPagePosition == 11 ||
            currentPagePosition == 5) {
            finish()
            return
        } else if (currentPagePosition == 2) {
            navController.navigate(R.id.action_global_bind_TFALinkFragment)
        } else if (currentPagePosition == 1) {
            navController.navigate(R.id.action_global_TFABindPromptFragment)
        } else if (currentPagePosition == 4) {
            navController.popBackStack()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // Collected only while the activity is resumed, and collectLatest cancels an unfinished
        // handler when a newer event arrives. Tag 2 goes to the verify fragment and tag 4 to the
        // result fragment; other tags and non-DataEvent values are ignored.
        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest {
                    when(it) {
                        is DataEvent -> {
                            when(it.tag) {
                                "2" -> {
                                    navController.navigate(R.id.action_global_bind_TFAVerifyFragment)
                                }
                                "4" -> {
                                    navController.navigate(R.id.action_global_bind_TFAResultFragment)
                                }
                            }
                        }
                    }
                }
        }

        // The captcha must be passed before the email code is sent. A successful send then opens
        // VerifyEmailCodeActivity with the view model's sign-up bean.
        sendCodeViewModel.showCaptchaLiveData.observe(this) {
            showCaptcha()
        }

        sendCodeViewModel.sendCodeSuccessLiveData.observe(this@TFABindActivityMain) {
            VerifyEmailCodeActivity.launch(this@TFABindActivityMain, viewModel.signUpRequestBean)
        }
    }

    override fun finish() {
        // Login and Telegram entries first schedule the account manager screen, and Telegram
        // entries also post a request to reload personal info.
        if (viewModel.pageFromLiveData.value == "login") {
            startAccountManager()
        }

        if (viewModel.pageFromLiveData.value == "telegram_login"
            || viewModel.pageFromLiveData.value == "telegram_bind") {
            startAccountManager()
            //refresh personal info
            EventBus.getDefault().post("refresh_personal_info_data")
        }

        // refresh binding status
        val currentPagePosition = viewModel.currentPageLiveData.value as Int?
        if (currentPagePosition == 5) {
            // At position 5 the security refresh notice is always posted. For every source except
            // kyc_update_email, a tfa_bind_success event also reports whether the bind result code
            // equals V00000.
            if (viewModel.pageFromLiveData.value == "kyc_update_email") {
                EventBus.getDefault().post("notice_security_refresh")
            } else {
                EventBus.getDefault().post(DataEvent("tfa_bind_success", viewModel.tfaBindResult?.code() == "V00000"))
                EventBus.getDefault().post("notice_security_refresh")
            }
            super.finish()
        }

        //withdrawal
        if (viewModel.pageFromLiveData.value == "withdrawals" &&
            viewModel.currentPageLiveData.value as Int? == 11) {

            // Leaving the withdrawal flow at position 11 asks for confirmation first. Only the
            // start button, which offers another payment method, has a listener here, and that
            // listener closes the activity.
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this@TFABindActivityMain)
                .setTitle(getString(R.string.are_you_sure_up_2fa))
                .setContent(getString(R.string.you_will_not_up_2fa))
                .setVerticalButtons(true)
                .setEndText(getString(R.string.setup_2fa))
                .setStartText(getString(R.string.use_other_payment_method))
                .setOnStartListener {
                    super.finish()
                }
                .build()
            .show()

        } else{
            super.finish()
        }
    }

    /**
     * Opens the account manager after a delay, passing needLoginUrl through ifNull as the login
     * URL extra.
     */
    fun startAccountManager() {
        startActivityDelayed(
            AccountManagerActivity::class.java,
            bundleOf("param_need_login_url" to viewModel.needLoginUrl.ifNull())
        )
    }

    override fun initData2() {
        super.initData2()
        // The header and step bar follow every value of currentPageLiveData, and
        // getUserAccountDataApi then requests the account data.
        viewModel.currentPageLiveData.observe(this@TFABindActivityMain) { position ->
            updatePageUi(position)
        }
        viewModel.getUserAccountDataApi()
    }

    private fun updatePageUi(position: Int?) {
        // The step bar is hidden at positions 11, 1 and 5. The title-bar flag starts true only for
        // 2 and 3, and the branches below override it, so position 3 keeps true and its title is
        // left unchanged.
        binding.stepBar.visibility =
            if (position == 11
                || position == 1
                || position == 5) View.GONE else View.VISIBLE
        binding.headerBar.setTitleBarFlag(position == 2
                || position == 3)

        when(position) {
            11 -> {

                // At position 11 the header is hidden when the flow was entered from login or from
                // either Telegram source.
                val pageFrom = viewModel.pageFromLiveData.value
                binding.headerBar.visibility =
                    if (pageFrom == "login"
                        || pageFrom == "telegram_login"
                        || pageFrom == "telegram_bind") View.GONE else View.VISIBLE
                binding.headerBar.setTitle(getString(R.string.two_factor_authentication))
                binding.headerBar.setTitleBarFlag(false)
            }
            1 -> {
                binding.headerBar.visibility = View.VISIBLE
                binding.headerBar.setTitle(getString(R.string.link_authenticator))
                binding.headerBar.setTitleBarFlag(false)
            }
            2 -> {
                binding.headerBar.visibility = View.VISIBLE
                binding.headerBar.setTitle(getString(R.string.enable_authenticator))
                binding.headerBar.setTitleBarFlag(true)
                setSelectionUi(true)
            }
            4 -> {
                binding.headerBar.visibility = View.VISIBLE
                binding.headerBar.setTitle(getString(R.string.enable_authenticator))
                binding.headerBar.setTitleBarFlag(true)
                setSelectionUi(false)
            }
            5 -> {
                binding.headerBar.visibility = View.VISIBLE
                binding.headerBar.setTitleBarFlag(false)
                // The result page title depends on whether tfaBindResult reports success; a null
                // result gets the enable title.
                if (viewModel.tfaBindResult?.isSuccess() == true) {
                    binding.headerBar.setTitle(getString(R.string.two_factor_authentication))
                } else {
                    binding.headerBar.setTitle(getString(R.string.enable_authenticator))
                }
            }
        }
        // Applied last, so the stored preference hides the step bar whatever the position.
        if (SpManager.isTfaStepHidden()) {
            binding.stepBar.visibility = View.GONE
        }
    }

    /**
     * true highlights the password step and dims the authenticator step, and false does the
     * reverse. The active step gets the selected icon and the primary colour.
     */
    fun setSelectionUi(isChoosePwd: Boolean) {
        if (isChoosePwd) {
            binding.ivPwdStep.setImageResource(ThemeUtils.getAttrResId(this, R.attr.img2faPwdSelect))
            binding.tvPwdStep.setTextColor(primaryTextColors)
            binding.ivAuthStep.setImageResource(ThemeUtils.getAttrResId(this, R.attr.img2faUnselect))
            binding.tvAuthStep.setTextColor(secondaryTextColors)
        } else {
            binding.ivPwdStep.setImageResource(ThemeUtils.getAttrResId(this, R.attr.img2faPwdUnselect))
            binding.tvPwdStep.setTextColor(secondaryTextColors)
            binding.ivAuthStep.setImageResource(ThemeUtils.getAttrResId(this, R.attr.img2faSelect))
            binding.tvAuthStep.setTextColor(primaryTextColors)
        }
    }

    override fun onAfterInit() {
        // An enabled callback that sends the system back button through the same position logic as
        // the header back icon.
        onBackPressedDispatcher.addCallback(this@TFABindActivityMain, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backAction()
            }
        })
    }

    /**
     * Hides the soft keyboard and releases the most recent captcha.
     */
    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtil.hideSoftInput(window)
        captcha?.destroy()
    }
}
