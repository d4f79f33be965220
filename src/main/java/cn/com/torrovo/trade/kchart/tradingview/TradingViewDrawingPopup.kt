/*
 * Draws the drawing popup after the base setup has bound its layout, then paints the background
 * view with a colour taken from the theme attribute.
 */
package cn.com.torrovo.trade.kchart.tradingview

import android.content.Context
import cn.com.torrovo.R
import unnamed.ThemeUtils

class TradingViewDrawingPopup(context: Context) : TradingViewDrawingPopupMain(context) {
    override fun onCreate() {
        super.onCreate()

        binding?.background?.setBackgroundColor(
            ThemeUtils.getAttrColor(
                context,
                R.attr.color_cffffff_c1e1e1e
            )
        )
    }
}
