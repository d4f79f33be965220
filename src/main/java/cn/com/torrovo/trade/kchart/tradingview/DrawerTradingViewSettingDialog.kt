/*
 * Reuses the parent TradingView setting drawer and, after the parent's onCreate, paints the
 * content root with a color from the current theme. The Builder adds nothing to the parent's
 * Builder.
 */
package cn.com.torrovo.trade.kchart.tradingview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import unnamed.ThemeUtils
import unnamed.TradingViewChartBridge

@SuppressLint("ViewConstructor")
class DrawerTradingViewSettingDialog(context: Context, bridge: TradingViewChartBridge?) :
    DrawerTradingViewSettingDialogMain(context, bridge){

    /**
     * Resolved from the theme attribute on first use, which is in onCreate, so it follows the
     * theme of the dialog's context.
     */
    private val color_cffffff_c1e1e1e by lazy { ThemeUtils.getAttrColor(context, R.attr.color_cffffff_c1e1e1e)  }

    override fun onCreate() {
        super.onCreate()
        mContentBinding.root.setBackgroundColor(color_cffffff_c1e1e1e)
    }
    

     class Builder(activity: Activity) : DrawerTradingViewSettingDialogMain.Builder(activity) {

    }
}
