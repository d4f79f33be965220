/*
 * The economic-calendar detail screen. It reuses all loading, follow and chart handling from
 * EconomicCalendarActivityMain and replaces only bindDetail. The detail text is bound the same way
 * as in the base class, but the importance badge gets its own text colours and background
 * drawables.
 */
package cn.com.torrovo.signals.activity

import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.data.discover.EconomicCalendarObjBean
import cn.com.torrovo.signals.viewModel.EconomyCalendarViewModel
import unnamed.ActivityEconomicCalendarBinding
import unnamed.ThemeUtils

class EconomicCalendarActivity : EconomicCalendarActivityMain<ActivityEconomicCalendarBinding, EconomyCalendarViewModel>() {
    override fun bindDetail(dataBean: EconomicCalendarObjBean) {
        // Any importance other than "medium" or "high", including null, is labelled low. The label
        // is stored in the view model as well as shown in importanceView.
        viewModel.importance = when (dataBean.importance) {
            "medium" -> {
                getString(R.string.medium)
            }

            "high" -> {
                getString(R.string.high)
            }

            else -> {
                getString(R.string.low)
            }
        }
        with(binding) {
            publishTimeView.text = dataBean.publishTime
            countryView.text = dataBean.country
            titleView.text = dataBean.title
            previousView.text = dataBean.previous
            consensusView.text = dataBean.consensus
            actualView.text = dataBean.actualVal

            importanceView.text = viewModel.importance
            // The same three-way split on the raw importance string picks the badge style, so both
            // when blocks must keep the same keys to stay in step.
            when (dataBean.importance) {
                "medium" -> {
                    importanceView.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.cff8e5c))
                    importanceView.background = ContextCompat.getDrawable(this@EconomicCalendarActivity, R.drawable.draw_shape_cfcebe5_c3e3535_r100)
                }

                "high" -> {
                    importanceView.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.cffffff))
                    importanceView.background = ContextCompat.getDrawable(this@EconomicCalendarActivity, R.drawable.shape_cf44040_r100)
                }

                else -> {
                    // The low text colour comes from a theme attribute resolved against this
                    // activity. The other two branches use fixed colours read through
                    // VauApplication.context.
                    importanceView.setTextColor(ThemeUtils.getAttrColor(this@EconomicCalendarActivity, R.attr.color_c1a1d20_cffffff))
                    importanceView.background = ContextCompat.getDrawable(this@EconomicCalendarActivity, R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100)
                }
            }
        }
    }
}
