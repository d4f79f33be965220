/*
 * Picks the colour for a return rate: a fixed resource colour for positive values, a theme
 * attribute colour for exactly zero, and another resource colour otherwise, including NaN, which
 * fails both checks.
 */
package cn.com.torrovo.signals.stsignal.viewmodel

import android.content.Context
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import unnamed.ThemeUtils

class StStrategyDetailsViewModel : StStrategyDetailsViewModelMain() {

    override fun getReturnRateColor(
        context: Context,
        value: Double
    ) = when {
        value > 0 -> ContextCompat.getColor(context, R.color.c00c79c)
        value == 0.0 -> ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
        else -> ContextCompat.getColor(context, R.color.cf44040)
    }

}
