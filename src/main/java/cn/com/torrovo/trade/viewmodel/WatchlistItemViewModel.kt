/*
 * Holds the watchlist's product list and request counter, and reports a symbol click to the
 * analytics tracker with the symbol and the current trade view mode.
 */
package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.init.ShareProductData
import org.json.JSONObject
import unnamed.SensorsTracker

class WatchlistItemViewModel : BaseViewModel() {

    val dataList = arrayListOf<ShareProductData>()
    var requestNum = 1

    fun sensorsTradesProductClick(symbolName: String, position: Int, buttonName: String) {
        val bundle = JSONObject().apply {
            put("symbol_name", symbolName)
            // A stored mode of 0 is reported as Classic, and any other value as BuySell.
            put("view_mode", if (SpManager.getTradeSwitchMode() == 0) "Classic" else "BuySell")
        }
        SensorsTracker.track("Markets_Symbol_Click", bundle)
    }
}
