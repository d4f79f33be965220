/*
 * Hosts a navigation graph of two-factor binding fragments and keeps its title bar, step indicator
 * and back behaviour in line with the shared view model's bindState. When bindState changes,
 * onStateChanged restyles the chrome. Back presses go through navigateByStatus, which picks a
 * fragment or closes the screen depending on the same state. finish is overridden to open the
 * account manager, post events or show a confirm dialog, depending on the caller's from-type and
 * the current state.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.bind

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.AnalyticsTracker2
import unnamed.EventNotifier
import unnamed.PreferenceHelper
import unnamed.ThemeManager
import unnamed.TFABindBinding
import unnamed.TFABindViewModel
import unnamed.UserSession
import unnamed.runDelayed

class TFABindActivity : BaseMvvmActivity<TFABindBinding, TFABindViewModel>() {
    /**
     * The single view model instance; createViewModel hands this same object to the base class, so
     * the base class and this activity share its LiveData.
     */
    val viewModel: TFABindViewModel by viewModels()

    override fun createViewModel(): TFABindViewModel = viewModel

    override fun getLayoutId(): Int = R.layout.activity_two_factor_auth_bind

    override fun initData() {
        super.initData()
        viewModel.fromType.value = intent.getStringExtra(KEY_FROM_TYPE)
        viewModel.setFlowType("bind")
        // The per-account flag is written as soon as this screen initializes, under a key built by
        // appending "_user_2fa_binded" to the account number.
        PreferenceHelper.setPreference(
            UserSession.getAccountNumber() + "_user_2fa_binded",
            true
        )
    }

    override fun initViews() {
        super.initViews()
        mBinding.titleBar.tvTitle.text = getString(R.string.two_factor_authentication)
        mBinding.titleBar.ivBack.setOnClickListener {
            navigateByStatus()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        mBinding.titleBar.ivRight.setOnClickListener {
            openActivity(CustomServiceActivity::class.java)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        AnalyticsTracker2.default.track(
            "profile_account_security_2FA_enable_page_view",
            Bundle().apply {
                // Maps the caller's from-type to an analytics position; "fb_login", null and any
                // unknown value fall to the else branch and report "Log-in".
                putString(
                    "Position",
                    when (viewModel.fromType.value) {
                        "login" -> "Log-in"
                        "setting" -> "Account_security"
                        "withdrawals" -> "Withdrawal"
                        else -> "Log-in"
                    }
                )
            }
        )
    }

    /**
     * Each call launches a fresh coroutine on the main dispatcher and routes on bindState. States
     * 11 and 5 clear pinBean and close the screen; 1 goes to the prompt; 2 and 4 clear both pin
     * results before going to the link or password fragment. Any other value, for example 0, 3 or
     * null, matches no branch, so a back press in those states does nothing.
     */
    fun navigateByStatus() = MainScope().launch {
        runDelayed {
            // Either closes the page or moves to the fragment for the current bind state
            when (viewModel.bindState.value) {
                11, 5 -> {
                    viewModel.pinBean.value = null
                    finish()
                }
                1 -> navController.navigate(R.id.action_global_TFABindPromptFragment)
                2 -> {
                    viewModel.validPinBean.value = null
                    viewModel.pinBean.value = null
                    navController.navigate(R.id.action_global_TFABindLinkFragment)
                }
                4 -> {
                    viewModel.validPinBean.value = null
                    viewModel.pinBean.value = null
                    navController.navigate(R.id.action_global_bind_TFAPwdFragment)
                }

            }
        }

    }

    /**
     * Resolved on first use from the nav host with id fragment, which must already be in the
     * content view by then.
     */
    val navController by lazy { findNavController(R.id.fragment) }

    companion object {
        private const val KEY_FROM_TYPE = "from_type"

        /**
         * fromType may be null; initData reads it back into the view model under KEY_FROM_TYPE.
         */
        fun start(context: Context, fromType: String?) {
            context.startActivity(Intent(context, TFABindActivity::class.java).apply {
                putExtra(KEY_FROM_TYPE, fromType)
            })
        }
    }

    /**
     * The checks are independent ifs, so more than one can run. For example, with fromType
     * "fb_login" and bindState 4, the account manager opens, both events are sent and the screen
     * closes.
     */
    override fun finish() {
        if (viewModel.fromType.value == "login") {
            openAccountManager()
        }

        if (viewModel.fromType.value == "fb_login") {
            openAccountManager()
            EventNotifier.getDefault().sendLowerEvent("refresh_personal_info_data")
        }
        if (viewModel.bindState.value == 4) {
            EventNotifier.getDefault().sendLowerEvent("tfa_bind_success")
            super.finish()
        }
        // In the withdrawal flow at state 0, the screen does not close yet; the user is asked to
        // confirm. Only the bottom text closes it, and it calls super.finish so this override is
        // not entered again to show the dialog a second time.
        if (viewModel.fromType.value == "withdrawals" && viewModel.bindState.value == 0) {
            GenericDialog.Builder()
                .setTitle(getString(R.string.are_you_sure_up_2fa))
                .setDetailString(getString(R.string.you_will_not_up_2fa))
                .setOneButton(true)
                .setOneButtonString(getString(R.string.setup_2fa))
                .setBottomText(getString(R.string.use_other_payment_method))
                .setBottomTextColor(ContextCompat.getColor(this, R.color.cd2fc61))
                .setBottomClick { super.finish() }
                .show(this@TFABindActivity)
        } else {
            // Every case other than withdrawal-at-state-0 reaches this close.
            super.finish()
        }
    }

    fun openAccountManager() {
        val bundle = Bundle()
        // The account manager receives is_from = 1 in its bundle.
        bundle.putInt("is_from", 1)
        openActivityWithBundle(AccountManagerActivity::class.java, bundle)
    }

    /**
     * Sets the visibility of the step indicator and the right-hand icon first; each branch may
     * then override the icon. For state 3 no branch matches, so the steps are visible, the icon is
     * shown, both steps stay muted and the title is left as it was.
     */
    private fun onStateChanged(newState: Int?) {
        mBinding.layoutStep.visibility =
            if (newState == 11 || newState == 1 || newState == 5) View.GONE else View.VISIBLE
        mBinding.titleBar.ivRight.visibility =
            if (newState == 2 || newState == 3) View.VISIBLE else View.GONE

        // Resets both steps to the muted colour before a branch highlights one. Without this,
        // moving from state 4 back to 2 would leave step two highlighted.
        applyTints()
        when (newState) {
            11 -> {
                // Arriving from a login flow hides the whole title bar in state 11; other callers
                // see it.
                mBinding.titleBar.root.visibility =
                    if (viewModel.fromType.value != "login" &&
                        viewModel.fromType.value != "fb_login"
                    ) View.VISIBLE else View.GONE
                mBinding.titleBar.tvTitle.text =
                    getString(R.string.two_factor_authentication)
                mBinding.titleBar.ivRight.visibility = View.GONE
            }
            1 -> {
                mBinding.titleBar.root.visibility = View.VISIBLE
                mBinding.titleBar.tvTitle.text = getString(R.string.link_authenticator)
                mBinding.titleBar.ivRight.visibility = View.GONE
            }
            4 -> {
                mBinding.titleBar.ivRight.visibility = View.VISIBLE
                mBinding.titleBar.root.visibility = View.VISIBLE
                mBinding.titleBar.tvTitle.text = getString(R.string.enable_authenticator)
                // State 4 highlights step two only, and state 2 highlights step one only.
                mBinding.ivStepTwo.imageTintList = tintColor
                mBinding.tvStepTwo.setTextColor(tintColor)
            }
            2 -> {
                mBinding.titleBar.ivRight.visibility = View.VISIBLE
                mBinding.titleBar.root.visibility = View.VISIBLE
                mBinding.titleBar.tvTitle.text = getString(R.string.enable_authenticator)
                mBinding.ivStepOne.imageTintList = tintColor
                mBinding.tvStepOne.setTextColor(tintColor)
            }
            5 -> {

                mBinding.titleBar.ivRight.visibility = View.GONE
                mBinding.titleBar.root.visibility = View.VISIBLE

                val pinBean = viewModel.pinBean.value
                // A null pinBean, or any result code other than "V00000", gives the "enable"
                // title.
                if (pinBean?.resultCode == "V00000") {
                    mBinding.titleBar.tvTitle.text =
                        getString(R.string.two_factor_authentication)
                } else {
                    mBinding.titleBar.tvTitle.text = getString(R.string.enable_authenticator)
                }
            }
        }
    }

    /**
     * Resolved from the theme attribute once and then cached for the life of the activity; this is
     * the highlight colour applied to the active step.
     */
    val tintColor by lazy {
        ColorStateList.valueOf(
            ThemeManager.default.getColor(
                this,
                R.attr.color_c1d1d1d_cd2fc61
            )
        )
    }

    /**
     * Applies the muted icon tint and text colour to both steps.
     */
    fun applyTints() {
        val tintList = ColorStateList.valueOf(
            ThemeManager.default.getColor(this, R.attr.color_c661d1d1d_c66ffffff)
        )
        mBinding.ivStepOne.imageTintList = tintList
        mBinding.ivStepTwo.imageTintList = tintList
        mBinding.tvStepOne.setTextColor(
            ThemeManager.default.getColor(
                this,
                R.attr.color_cb81d1d1d_c99ffffff
            )
        )
        mBinding.tvStepTwo.setTextColor(
            ThemeManager.default.getColor(
                this,
                R.attr.color_cb81d1d1d_c99ffffff
            )
        )
    }

    /**
     * Does not call super, so system back never closes the screen directly; navigateByStatus
     * decides what happens.
     */
    override fun onBackPressed() {
        navigateByStatus()
    }

    override fun onDestroy() {
        KeyboardUtils.o(window)
        super.onDestroy()
    }

    override fun observeData() {
        super.observeData()
        // The observer is attached before validPin runs; once the activity is started, LiveData
        // delivers the current bindState to it.
        viewModel.bindState.observe(this) { onStateChanged(it) }
        viewModel.validPin()
    }
}
