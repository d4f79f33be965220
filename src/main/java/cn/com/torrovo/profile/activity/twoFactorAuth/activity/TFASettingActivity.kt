/*
 * Shows the two-factor setting entries: one tap opens the device-change prompt, and the other
 * opens the reset screen with no parameters.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.activity

import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import unnamed.TfaSettingBinding
import unnamed.clickNoRepeat

class TFASettingActivity : BaseMvvmBindingActivity<TfaSettingBinding>() {
    override fun initView() {

        binding.run {
            changePromptView.clickNoRepeat {
                openActivity(TFAChangePromptActivity::class.java)
            }

            resetPromptView.clickNoRepeat {
                TFAResetActivity.start(
                    context = this@TFASettingActivity
                )
            }
        }
    }
}
