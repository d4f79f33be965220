/*
 * Supplies MiniKChartViewMain with a theme-attribute color, looked up once on first request and
 * then cached by the lazy.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet
import cn.com.torrovo.R
import unnamed.ThemeUtils

class MiniKChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MiniKChartViewMain(
    context, attrs, defStyleAttr
) {
    private val colorLazy = lazy { ThemeUtils.getAttrColor(context, R.attr.color_cffffff_c1e1e1e) }

    override fun getColor_cebffffff_c1e1e1e(): Int {
        return colorLazy.value
    }
}
