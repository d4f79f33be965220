package unnamed

import android.net.Uri
import cn.com.torrovo.util.domain.data.DomainGlobalType
import cn.com.torrovo.util.domain.data.DomainH5Type
import cn.com.torrovo.util.domain.data.DomainHttpType
import cn.com.torrovo.util.domain.data.DomainWssType
import cn.com.torrovo.util.domain.data.SortedBizDomainBean
import cn.com.torrovo.util.domain.data.SortedDomainBean
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 默认域名：都取自 [DomainConfig] 的服务器地址（未配置时为本机），在没有缓存与线上配置时使用
 */
object DefaultDomains {

    @Volatile
    private var currentList: CopyOnWriteArrayList<SortedBizDomainBean?>? = null

    private fun serverHost(): String = Uri.parse(DomainConfig.tradeUrl).let { uri ->
        if (uri.port > 0) "${uri.host}:${uri.port}" else uri.host.orEmpty()
    }

    /** The server to request the domain configuration from: the list last set, else the configured server. */
    @JvmStatic
    fun getDefaultList(): CopyOnWriteArrayList<SortedBizDomainBean?> =
        currentList ?: CopyOnWriteArrayList<SortedBizDomainBean?>().apply { add(SortedBizDomainBean(serverHost())) }

    @JvmStatic
    fun setCurrentList(list: CopyOnWriteArrayList<SortedBizDomainBean?>) {
        currentList = list
    }

    /**
     * Every business type on the configured server, with switching off (enable false), so the
     * current addresses stay until an update brings a sorted list.
     */
    @JvmStatic
    fun getDefaultSortedDomains(): SortedDomainBean {
        val host = serverHost()
        val types = listOf(
            DomainHttpType.NONTRADE_HTTPS, DomainHttpType.TRADE_HTTPS, DomainHttpType.TRADE2_HTTPS,
            DomainHttpType.ST_HTTPS, DomainH5Type.H5_HTTPS, DomainWssType.TRADE2_WSS, DomainWssType.ST_WSS
        )
        return SortedDomainBean(
            refreshInterval = null,
            lastUpdateTime = 0L,
            enable = false,
            data = types.associateTo(HashMap()) { DomainRegions.buildDomainUrl(it) to mutableListOf(SortedBizDomainBean(host)) },
            resourceData = mapOf(DomainRegions.buildDomainUrl(DomainGlobalType.H5_HTTPS) to listOf(SortedBizDomainBean(host)))
        )
    }
}
