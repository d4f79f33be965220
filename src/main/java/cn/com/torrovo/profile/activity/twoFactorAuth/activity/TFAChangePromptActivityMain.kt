/*
 * Drives the prompt for changing the two-factor device. It loads account data so that an optional
 * message can be shown. On a button tap it asks the view model whether a change is allowed. The
 * view model answers through eventFlow: false opens the verification screen with "change_tfa", and
 * a String is shown as an error dialog.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.activity

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.account.TFASettingData
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import kotlinx.coroutines.launch
import unnamed.TfaChangePromptBinding
import unnamed.clickNoRepeat

open class TFAChangePromptActivityMain<VB : TfaChangePromptBinding, VM : TFAViewModel> :
    BaseMvvmActivity<VB, VM>() {

    override fun initView() {
        binding.changeDeviceButton.clickNoRepeat {
            // 请求检查接口是否可以执行更换设备的操作。
            viewModel.twoFactorJudgeUserChangeDeviceApi()
        }
    }

    override fun onInitListener() {
        super.onInitListener()

        // Runs on each emission; a null object or a blank message leaves the text view unchanged.
        viewModel.tfaSettingLiveData.observe(this, ::updateChangeMessage)

        lifecycleScope.launch {
            viewModel
                .eventFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collect {
                    // The flow carries mixed types, so false is matched by value; true and any
                    // value that is not a String are ignored.
                    if (it == false) {
                        // 检查结果通过则跳转二次验证页面。
                        TFAVerifyActivity.start(
                            this@TFAChangePromptActivityMain,
                            "change_tfa"
                        )
                    } else if (it is String) {
                        // 展示返回的错误信息。
                        CenterActionDialog.CenterActionDialogBuilder(this@TFAChangePromptActivityMain)
                            .setContent(it)
                            .setSingleButton(true)
                            .setSingleButtonText(getString(R.string.ok))
                            .build()
                            .showDialog()
                    }
                }
        }
    }

    private fun updateChangeMessage(obj: TFASettingData.Obj?) {
        val text = obj?.twoFactorChangeMsg
        if (text.isNullOrBlank()) return
        binding.messageText.apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    override fun initData2() {
        super.initData2()

        viewModel.getUserAccountDataApi()
    }
}
