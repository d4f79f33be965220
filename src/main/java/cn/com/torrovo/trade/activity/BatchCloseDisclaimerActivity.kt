/*
 * Shows the batch-close disclaimer screen on the shared MVVM base with a plain view model, and
 * only sets the title bar text.
 */
package cn.com.torrovo.trade.activity

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import unnamed.BatchCloseDisclaimerBinding

class BatchCloseDisclaimerActivity : BaseMvvmActivity<BatchCloseDisclaimerBinding, BaseViewModel>() {

    override fun initView() {
        binding.titleBar.setTitle(getString(R.string.disclaimer))
    }

}
