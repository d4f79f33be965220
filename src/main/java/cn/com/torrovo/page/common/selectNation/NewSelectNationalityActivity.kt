/*
 * Concrete nationality picker that reuses the shared screen logic and then hides the title bar's
 * end icon after the base view setup.
 */
package cn.com.torrovo.page.common.selectNation

import cn.com.torrovo.page.common.selectNation.viewmodel.SelectNationalityViewModel
import unnamed.ActivitySelectNationalityBinding

class NewSelectNationalityActivity :
    NewSelectNationalityActivityMain<ActivitySelectNationalityBinding, SelectNationalityViewModel>() {

    override fun initView() {
        super.initView()
        binding.titleBar.setEndIconVisible(false)
    }
}
