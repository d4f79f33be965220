/*
 * Closes itself as soon as its view is initialised, so it shows nothing.
 */
package cn.com.torrovo.page.setting.activity

import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity

class DebugConfigActivity : BaseMvvmBindingActivity<Nothing>() {

    override fun initView() {
        finish()
    }

}
