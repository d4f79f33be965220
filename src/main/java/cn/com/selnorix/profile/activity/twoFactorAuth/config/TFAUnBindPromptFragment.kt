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
import unnamed.FragmentTfaUnbindPromptBinding
import unnamed.StringUtils
import unnamed.TFAUnBindViewModel
import unnamed.click

class TFAUnBindPromptFragment : BaseFragment() {

    /**
     * This is scoped to the activity, so state changes here reach the activity's observer.
     */
    val viewModel by activityViewModels<TFAUnBindViewModel>()
    val binding by lazy {
        FragmentTfaUnbindPromptBinding.inflate(layoutInflater)
    }

    override fun createObserver() {
        super.createObserver()
        // State 12 makes the activity hide the step bar and use the default title. Setting value
        // directly needs the main thread.
        viewModel.stateLiveData.value =12

        viewModel.settingLoadedLiveData.observe(this) {
            it?.let {
                // The payload is turned into JSON, decrypted, then parsed. A null bean still shows
                // the prompt view, with empty text.
                val s = CryptoUtils.decrypt(StringUtils.toJson(it.data.obj), "YOUR_DECRYPT_KEY")
                val toBean = GsonUtil.fromJson<TFASettingBean.Obj>(
                    s,
                    TFASettingBean.Obj::class.java
                )
                binding.tvPrompt.text = toBean?.twoFactorMsg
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
        binding.tvDisable.click {
            // The analytics event is sent after navigation starts.
            findNavController().navigate(R.id.action_global_unbind_TFAResultFragment)
            //点击关闭二次验证 点击事件上报
            AnalyticsTracker2.instance().track("profile_account_security_2FA_disable_button_click")
        }
    }
}
