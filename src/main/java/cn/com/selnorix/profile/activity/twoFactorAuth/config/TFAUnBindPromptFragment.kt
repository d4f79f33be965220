/*
 * Shows the prompt page that comes before disabling two-factor authentication, sharing the
 * activity's TFAUnBindViewModel. On init it sets the shared state to 12, which makes the activity
 * hide the step row and help icon and lets back close it. It then waits for the loaded setting,
 * decrypts its payload, parses it into TFASettingData.Obj and shows twoFactorMsg. The disable
 * button navigates to the result fragment and logs an analytics event.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFragment
import cn.com.torrovo.data.account.TFASettingData
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAUnBindViewModel
import cn.com.torrovo.util.GsonUtil
import unnamed.AnalyticsTracker
import unnamed.CryptoUtil
import unnamed.FragmentTfaUnbindPromptBinding
import unnamed.StringUtils
import unnamed.clickNoRepeat

class TFAUnBindPromptFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the state written here reaches the activity's observer.
     */
    val viewModel by activityViewModels<TFAUnBindViewModel>()
    /**
     * Inflated once per fragment instance on first access, and onCreateView returns that same
     * root.
     */
    val binding by lazy {
        FragmentTfaUnbindPromptBinding.inflate(layoutInflater)
    }

    override fun initData() {
        super.initData()
        // Setting state to 12 makes the activity hide its steps and allows back to finish.
        viewModel.stateLiveData.value =12

        viewModel.settingLoadedLiveData.observe(this) {
            it?.let {
                // The encrypted payload is decrypted, then parsed. A null bean still shows
                // the prompt view, with empty text.
                val s = CryptoUtil.decrypt(StringUtils.ifNull(it.data?.obj), "YOUR_DECRYPT_KEY")
                val toBean = GsonUtil.fromJson<TFASettingData.Obj>(
                    s,
                    TFASettingData.Obj::class.java
                )
                binding.tvPrompt.text = toBean?.twoFactorMsg
                // The prompt becomes visible only after a non-null setting result arrives.
                binding.tvPrompt.visibility = View.VISIBLE
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = binding.root

    override fun initListener() {
        super.initListener()
        binding.tvDisable.clickNoRepeat {
            // Navigation runs first, and the click event is logged after it.
            findNavController().navigate(R.id.action_global_unbind_TFAResultFragment)
            //点击关闭二次验证 点击事件上报
            AnalyticsTracker.logEvent("profile_account_security_2FA_disable_button_click")
        }
    }
}
