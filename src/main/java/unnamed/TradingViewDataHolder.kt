package unnamed

import cn.com.torrovo.common.view.popup.bean.TradingViewSettingData

/** State of the TradingView landscape chart, kept while the app runs. */
object TradingViewDataHolder {
    /** The TradingView chart settings, loaded once and saved when the landscape chart closes. */
    var settingData: TradingViewSettingData? = null

    /** Chart session values handed to the web page when it starts loading. */
    val chartSessionData: MutableMap<String, Any?> = HashMap()

    /** The order picked in the landscape order list ("0" when none). */
    var selectedOrderId = "0"

    var landscapeClosed = false
}

/** The shared TradingView settings under the names the setting dialogs use. */
object TradingViewSettingCache {
    val setting: TradingViewSettingData?
        get() = TradingViewDataHolder.settingData
}

object TradingViewSettingHolder {
    val cachedData: TradingViewSettingData?
        get() = TradingViewDataHolder.settingData
}
