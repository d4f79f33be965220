/*
 * Shows the two-factor reset prompt, filling its content text from the shared view model's setting
 * data and navigating to the result screen when the button is tapped. The class is open and
 * generic over the binding type, so a subclass can restyle the same layout after calling
 * super.initView.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.account.TFASettingData
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import unnamed.AnalyticsTracker
import unnamed.FragmentTfaResetPromptBinding

open class TFAResetPromptFragmentMain<VB : FragmentTfaResetPromptBinding> : BaseMvvmBindingFragment<VB>() {

    private val viewModel: TFAViewModel by activityViewModels()

    override fun initData() {
        super.initData()

        viewModel.tfaSettingLiveData.observe(this){ data ->
            showTwoFactorMsg(data)
        }
    }

    /**
     * When the data or its message is null or blank, the content view keeps whatever state the
     * layout gave it. Otherwise the text is set and the view is made visible; a later blank value
     * does not hide it again.
     */
    private fun showTwoFactorMsg(obj: TFASettingData.Obj?){
        val twoFactorMsg = obj?.twoFactorMsg

        if (!twoFactorMsg.isNullOrBlank()) {
            binding.vTvContent.apply {
                text = twoFactorMsg
                visibility = View.VISIBLE
            }
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)

        // Publishes page value 13 to every observer of the shared currentPageLiveData.
        viewModel.currentPageLiveData.value = 13
    }

    override fun initView() {
        binding.vEmail.setOnClickListener { view ->
            findNavController().navigate(R.id.action_global_reset_TFAResultFragment)

            AnalyticsTracker.logEvent("profile_account_security_2FA_reset_button_click")
        }
    }
}
