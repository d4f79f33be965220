/*
 * The filter screen. Intent building, selection state and result handling come from
 * FiltersActivityMain. This class adds only applyButtonStyle on the four priority buttons, after
 * the base class has attached the country list.
 */
package cn.com.torrovo.signals.activity

import android.content.Context
import android.content.Intent
import cn.com.torrovo.signals.viewModel.FiltersViewModel
import unnamed.ActivityFiltersBinding
import unnamed.applyButtonStyle

class FiltersActivity : FiltersActivityMain<ActivityFiltersBinding, FiltersViewModel>() {
    companion object {
        /**
         * Delegates to the base factory, whose Intent targets FiltersActivity.
         */
        fun createIntent(context: Context?, areaCode: String?, importance: String?): Intent {
            return FiltersActivityMain.Companion.createIntent(context, areaCode, importance)
        }
    }

    override fun initView() {
        super.initView()
        with(binding) {
            allButton.applyButtonStyle()
            highButton.applyButtonStyle()
            mediumButton.applyButtonStyle()
            lowButton.applyButtonStyle()
        }
    }
}
