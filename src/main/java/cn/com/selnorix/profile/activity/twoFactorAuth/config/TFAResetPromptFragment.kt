/*
 * Shows a two-factor message and offers a reset button. Once observers are set up it sets the
 * shared TFAViewModel step to 13, then waits on settingResult: each non-null result has its obj
 * field decrypted, parsed into TFASettingBean.Obj, and its twoFactorMsg shown. Tapping reset
 * navigates with the global reset action and logs an analytics event.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import cn.com.selnorix.R
import cn.com.selnorix.data.account.TFASettingBean
import cn.com.selnorix.util.GsonUtil
import unnamed.AnalyticsTracker2
import unnamed.BaseFragment
import unnamed.CryptoUtils
import unnamed.FragmentTfaResetPromptBinding
import unnamed.TFAViewModel
import unnamed.nullToEmpty

class TFAResetPromptFragment : BaseFragment() {
    /**
     * Scoped to the host activity, so the step value and results are shared with any other
     * fragment of that activity that uses activityViewModels, such as TFAResultFragment.
     */
    private val viewModel by activityViewModels<TFAViewModel>()

    /**
     * Inflated once on first access, so onCreateView hands back the same root view each time it
     * runs.
     */
    private val binding by lazy { FragmentTfaResetPromptBinding.inflate(layoutInflater) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = binding.root

    override fun observeLiveData() {
        super.observeLiveData()

        viewModel.stepSource.value = 13

        viewModel.settingResult.observe(this) {
            it?.let { data ->
                // obj holds an encrypted JSON string
                val dataStr = CryptoUtils.decrypt(data.data.obj.nullToEmpty(), "YOUR_ENCRYPT_KEY")
                // If fromJson yields null, the text below is set to null but the view is still
                // made visible.
                val obj = GsonUtil.fromJson(dataStr, TFASettingBean.Obj::class.java)
                binding.tvTwoFactorMsg.text = obj?.twoFactorMsg
                binding.tvTwoFactorMsg.visibility = View.VISIBLE
            }
        }
    }

    override fun initListener() {
        super.initListener()
        binding.btnReset.setOnClickListener {
            // Navigation runs before the click is tracked.
            findNavController().navigate(R.id.action_global_reset_TFAResultFragment)
            AnalyticsTracker2.getInstance().trackEvent("profile_account_security_2FA_reset_button_click")
        }
    }
}
