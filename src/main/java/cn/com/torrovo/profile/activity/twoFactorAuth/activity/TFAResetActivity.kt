/*
 * Hosts the authenticator reset flow, with the view model set to "reset" mode and given the
 * parameters passed to start. The title bar follows currentPageLiveData. Pages 2 and 3 show the
 * back icon, while 13 and 5 hide it and set their own titles. Back, from either the title bar or
 * the system key, closes the screen only on page 13 or 5, after posting a security refresh notice.
 * Finishing on page 5 also closes the verify and setting screens and posts a reset-success event.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import cn.com.torrovo.util.KeyboardUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.ActivityStack
import org.greenrobot.eventbus.EventBus
import unnamed.TfaParamData
import unnamed.TfaResetBinding

class TFAResetActivity: BaseMvvmActivity<TfaResetBinding, TFAViewModel>() {

    companion object {
        fun start(
            context: Context,
            vp: TfaParamData? = null,
        ) {
            val intent = Intent(context, TFAResetActivity::class.java)
            intent.putExtra("data", vp)
            context.startActivity(intent)
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.pageType = "reset"

        // A missing extra, or one of another type, gives null because the cast uses as?.
        viewModel.paramLiveData.value = intent.getSerializableExtra("data") as? TfaParamData
    }

    override fun initView() {
        binding.titleBar.setTitle(getString(R.string.two_factor_authentication))

        binding.titleBar.setBackClickListener {
            launchFinishWatcher()
        }

        binding.titleBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }
    }

    override fun onInitListener() {
        super.onInitListener()

        viewModel.currentPageLiveData.observe(this) {
            // Set before the when so that pages 13 and 5 can override it to hidden; any other page
            // hides it unless it is 2 or 3.
            binding.titleBar.setStartBackIconVisible(it == 2 || it == 3)
            when (it) {
                13 -> {
                    binding.titleBar.setTitle(getString(R.string.two_factor_authentication))
                    binding.titleBar.setStartBackIconVisible(false)
                }

                5 -> {
                    binding.titleBar.setTitle(
                        getString(R.string.reset_authenticator)
                    )
                    binding.titleBar.setStartBackIconVisible(false)
                }
            }
        }
    }

    override fun onBackPressed() {
        // 不调用 super，返回键交给 launchFinishWatcher 处理。
        launchFinishWatcher()
    }

    /**
     * Runs on a new main scope; on any page other than 13 or 5 it does nothing, so back is ignored
     * there.
     */
    private fun launchFinishWatcher() = MainScope().launch {
        val currentPage = viewModel.currentPageLiveData.value
        if (currentPage == 13 || currentPage == 5) {
            EventBus.getDefault().post("notice_security_refresh")
            finish()
        }
    }

    override fun finish() {
        val currentPage = viewModel.currentPageLiveData.value
        // Placed in finish so that every close on page 5, by whatever path, also closes the
        // earlier screens and reports success.
        if (currentPage == 5) {
            ActivityStack.getInstance().finishActivity(TFAVerifyActivity::class.java)
            ActivityStack.getInstance().finishActivity(TFASettingActivity::class.java)
            EventBus.getDefault().post(DataEvent("tfa_reset_success", false))
        }

        super.finish()
    }

    override fun onDestroy() {
        KeyboardUtil.hideSoftInput(window) // 确保当前键盘关闭。

        super.onDestroy()
    }

    override fun initData2() {
        super.initData2()

        viewModel.getUserAccountDataApi()
    }
}
