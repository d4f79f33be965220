/*
 * Builds Retrofit service proxies for each business domain and caches them. Each public accessor
 * calls create with a DomainHttpType. create reads that type's current base URL from DomainConfig
 * and caches the proxy under the interface name plus that URL, so a changed URL produces a new
 * proxy on the next call while the old entry stays in the map. OkHttpClients are cached per type
 * only, so one client serves every URL of its type.
 */
package unnamed

import cn.com.torrovo.common.http.CustomDNS
import cn.com.torrovo.common.http.HttpCodeInterceptor
import cn.com.torrovo.util.domain.data.DomainHttpType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求入口：按业务域名创建 Retrofit 接口。
 *
 * 每个接口使用 [DomainConfig] 中该业务的当前地址；地址变化（切换域名、恢复默认）后，
 * 下一次取接口时按新地址重新创建。
 */
object ApiClient {

    /**
     * Used for the connect, read and write timeouts alike.
     */
    private const val TIMEOUT_SECONDS = 30L

    /**
     * One client per DomainHttpType, built on first use and never rebuilt.
     */
    private val clients = ConcurrentHashMap<DomainHttpType, OkHttpClient>()
    /**
     * Keys look like "interface name|base url"; values are the Retrofit proxies.
     */
    private val services = ConcurrentHashMap<String, Any>()

    /** 非交易接口（登录、账户、消息等） */
    @JvmStatic
    fun networkApi(): NetworkApi = create(NetworkApi::class.java, DomainHttpType.NONTRADE_HTTPS)

    /** 网关接口（钱包、卡、KYC 等） */
    @JvmStatic
    fun hgwApi(): HgwApiService = create(HgwApiService::class.java, DomainHttpType.NONTRADE_HTTPS)

    /** 交易接口（Rx） */
    @JvmStatic
    fun apiService(): ApiService = create(ApiService::class.java, DomainHttpType.TRADE_HTTPS)

    /** 交易接口 v2 */
    @JvmStatic
    fun tradeApi(): TradeApi = create(TradeApi::class.java, DomainHttpType.TRADE2_HTTPS)

    /** 跟单交易接口 */
    @JvmStatic
    internal fun strategyTradeApi(): StrategyTradeApi = create(StrategyTradeApi::class.java, DomainHttpType.ST_HTTPS)

    /**
     * The when must cover every DomainHttpType, so a new constant fails to compile until it gets a
     * branch here.
     */
    private fun baseUrl(type: DomainHttpType): String = when (type) {
        DomainHttpType.NONTRADE_HTTPS -> DomainConfig.currentNontradeUrl
        DomainHttpType.ST_HTTPS -> DomainConfig.currentStUrl
        DomainHttpType.TRADE_HTTPS -> DomainConfig.currentTradeUrl
        DomainHttpType.TRADE2_HTTPS -> DomainConfig.currentTrade2Url
    }

    /**
     * On concurrent first calls the builder may run more than once, but getOrPut keeps only the
     * value already in the map. DomainSwitchInterceptor is added first, so it sees each request
     * before HttpCodeInterceptor.
     */
    private fun client(type: DomainHttpType): OkHttpClient = clients.getOrPut(type) {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .dns(CustomDNS())
            .addInterceptor(DomainSwitchInterceptor(type))
            .addInterceptor(HttpCodeInterceptor())
            .build()
    }

    /**
     * The cast holds because each key's value was created from the interface class named in that
     * key.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> create(service: Class<T>, type: DomainHttpType): T {
        val baseUrl = baseUrl(type)
        // NetworkApi and HgwApiService share NONTRADE_HTTPS but get separate entries through their
        // names. If currentNontradeUrl moves from A to B, "…NetworkApi|B" is a new key, so a proxy
        // for B is built.
        return services.getOrPut(service.name + "|" + baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client(type))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service) as Any
        } as T
    }
}
