/*
 * First step of binding two-factor authentication. When it is created it tells the activity-scoped
 * TFAViewModel that the prompt page is showing. Its buttons either go on to the link page or open
 * the disclaimer.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.DisclaimerActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import unnamed.AnalyticsTracker
import unnamed.FragmentTfaBindPromptBinding

/**
 * 两步验证绑定第1步: offers to set up an authenticator app; enabling goes on to the link page.
 */
class TFABindPromptFragment : BaseMvvmBindingFragment<FragmentTfaBindPromptBinding>() {

    /**
     * activityViewModels returns the host activity's instance, the same one the other 2FA
     * fragments use, which is how currentPageLiveData reaches them.
     */
    private val viewModel: TFAViewModel by activityViewModels()

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)

        // Publishes this fragment's page value to the shared view model.
        viewModel.currentPageLiveData.value = TFAViewModel.PAGE_BIND_PROMPT
    }

    override fun initView() {
        binding.tvEnable.setOnClickListener {
            // Uses a global action, so it does not depend on where this destination sits in the
            // graph; the analytics event is logged after navigating.
            findNavController().navigate(R.id.action_global_bind_TFALinkFragment)
            AnalyticsTracker.logEvent("profile_account_security_2FA_enable_button_click")
        }
        binding.tvDisclaimer.setOnClickListener {
            openActivity(DisclaimerActivity::class.java)
        }
    }
}
