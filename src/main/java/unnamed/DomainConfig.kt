package unnamed

import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.util.domain.data.DomainH5Type
import cn.com.torrovo.util.domain.data.DomainHttpType
import cn.com.torrovo.util.domain.data.DomainWssType

/**
 * 各业务域名的默认地址与当前使用地址。
 *
 * 默认地址由服务器地址拼出：系统属性 `torrovo.server`（如 "https://host:port"）可以指定，
 * 否则取已保存的地址；当前地址在切换域名后写入 SpManager，启动时读回。
 */
object DomainConfig {

    private const val SERVER_PROPERTY = "torrovo.server"
    private const val DEFAULT_SERVER = "https://localhost"

    private val server: String
        get() = (System.getProperty(SERVER_PROPERTY)?.takeIf { it.isNotBlank() } ?: DEFAULT_SERVER).trimEnd('/')

    private val wsServer: String
        get() = server.replaceFirst("https://", "wss://").replaceFirst("http://", "ws://")

    /** 非交易接口默认地址 */
    val nontradeUrl: String get() = "$server/um/"

    /** 跟单交易接口默认地址 */
    val stHttpsUrl: String get() = "$server/stTradeApp/"

    /** 交易接口默认地址 */
    val tradeUrl: String get() = "$server/"

    /** 交易接口 v2 默认地址 */
    val trade2Url: String get() = "$server/"

    /** 行情订阅 WebSocket 默认地址 */
    val trade2WsUrl: String get() = "$wsServer/quote/subscribe"

    /** 跟单 WebSocket 默认地址 */
    val stWsUrl: String get() = "$wsServer/websocket"

    /** H5 页面默认地址 */
    fun getH5Url(): String = "$server/"

    var currentNontradeUrl: String = stored(DomainHttpType.NONTRADE_HTTPS, nontradeUrl)
    var currentStUrl: String = stored(DomainHttpType.ST_HTTPS, stHttpsUrl)
    var currentTradeUrl: String = stored(DomainHttpType.TRADE_HTTPS, tradeUrl)
    var currentTrade2Url: String = stored(DomainHttpType.TRADE2_HTTPS, trade2Url)
    var currentTrade2WsUrl: String = stored(DomainWssType.TRADE2_WSS, trade2WsUrl)
    var currentStWsUrl: String = stored(DomainWssType.ST_WSS, stWsUrl)
    /**
     * Not read from storage, so it starts at the default H5 address on every launch.
     */
    var currentH5GlobalUrl: String = getH5Url()
    private var currentH5Url: String = stored(DomainH5Type.H5_HTTPS, getH5Url())

    /** 是否允许打开 TradingView 图表（Android 10 及以上） */
    var initialized: Boolean = false

    fun getCurrentH5Url(): String = currentH5Url

    fun setCurrentH5Url(url: String) {
        currentH5Url = url
    }

    /** 服务器地址由系统属性指定时，已保存的地址不再使用 */
    private fun stored(type: Any, default: String): String {
        // A set property wins over anything saved. Otherwise a blank saved value under the key
        // built from the type's string form falls back to the default.
        if (!System.getProperty(SERVER_PROPERTY).isNullOrBlank()) return default
        return SpManager.getValue("current_type_url_$type", "").ifBlank { default }
    }

    /** 是否从 Google Play 安装 */
    fun isGoogleChannel(): Boolean {
        val context = VauApplication.context
        @Suppress("DEPRECATION")
        return context.packageManager.getInstallerPackageName(context.packageName) == "com.android.vending"
    }

    /** 登出或切换账户后，各地址恢复为默认地址 */
    fun clear() {
        currentNontradeUrl = nontradeUrl
        currentStUrl = stHttpsUrl
        currentTradeUrl = tradeUrl
        currentTrade2Url = trade2Url
        currentTrade2WsUrl = trade2WsUrl
        currentStWsUrl = stWsUrl
        currentH5Url = getH5Url()
        // Writes the defaults back so that stored() reads them on the next launch.
        SpManager.setCurrentTypeUrl(DomainHttpType.NONTRADE_HTTPS, currentNontradeUrl)
        SpManager.setCurrentTypeUrl(DomainHttpType.ST_HTTPS, currentStUrl)
        SpManager.setCurrentTypeUrl(DomainHttpType.TRADE_HTTPS, currentTradeUrl)
        SpManager.setCurrentTypeUrl(DomainHttpType.TRADE2_HTTPS, currentTrade2Url)
        SpManager.setCurrentTypeUrl(DomainWssType.TRADE2_WSS, currentTrade2WsUrl)
        SpManager.setCurrentTypeUrl(DomainWssType.ST_WSS, currentStWsUrl)
        SpManager.setCurrentTypeUrl(DomainH5Type.H5_HTTPS, currentH5Url)
    }
}
