/*
 * Keeps the sorted domain lists for each business and region, and switches the app's current base
 * URLs (HTTPS, WSS, H5 and resource) to the first entry of the matching list. The lists live in
 * sortedDomains. They are loaded from the cache or the built-in defaults when the object is first
 * used, replaced whole by replaceAllDomains or per type by putDomainList, and guarded by a
 * read-write lock. Updates start at requestDomainUpdate, which queues updateDomains on a single
 * background thread; that method gathers candidate domains and runs DomainUpdateTask with them.
 * The replace methods write each chosen URL both to DomainConfig and to SpManager, while
 * syncDomainPrefs sets every current URL back to its configured value. Lookups such as
 * getDomainUrls and getWssUrl read the same lists to build full URLs, and two lazily built OkHttp
 * clients serve the probe calls.
 */
package cn.com.torrovo.util.domain

import android.text.TextUtils
import android.util.Base64
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.util.domain.data.DomainGlobalType
import cn.com.torrovo.util.domain.data.DomainH5Type
import cn.com.torrovo.util.domain.data.DomainHttpType
import cn.com.torrovo.util.domain.data.DomainType
import cn.com.torrovo.util.domain.data.DomainWssType
import cn.com.torrovo.util.domain.data.SortedBizDomainBean
import cn.com.torrovo.util.domain.data.SortedDomainBean
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import unnamed.CrashReporter
import unnamed.DefaultDomains
import unnamed.DnsProvider
import unnamed.DomainCache
import unnamed.DomainConfig
import unnamed.DomainRegions
import unnamed.DomainRetryManager
import unnamed.DomainUpdateTask
import unnamed.LogUtil
import unnamed.Protocol
import unnamed.UserSession
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Kotlin object, so one shared instance holds the domain state for the whole process.
 */
object DomainManager {
    /**
     * Set while updateDomains runs; requestDomainUpdate reads it to drop new requests. Volatile
     * makes the write from the executor thread visible to callers on other threads.
     */
    @Volatile
    private var updating = false

    /**
     * Built when the object is first touched. The cached JSON is parsed, and a null parse result
     * falls back to the built-in defaults. Any exception thrown on the way leaves the field null,
     * which loadCachedDomains and updateDomains later treat as not yet loaded.
     */
    private var sortedDomains: SortedDomainBean? = runCatching<SortedDomainBean> { 
        val data = DomainCache.getSortedDomainsJson()
        val cached = GsonUtil.fromJson(data, SortedDomainBean::class.java)
        cached ?: DefaultDomains.getDefaultSortedDomains()
     }.getOrNull()

    /**
     * Lookups take the read lock, so several can run together. replaceAllDomains,
     * loadCachedDomains and putDomainList take the write lock to swap or change the lists.
     */
    private val domainLock = ReentrantReadWriteLock()
    /**
     * One worker thread, so queued updateDomains runs execute one after another and never overlap.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * lazy defers building each client until first use, and the default synchronized lazy builds
     * it only once even when several threads ask at the same time.
     */
    private val longTimeoutClient = lazy { createLongTimeoutClient() }
    private val shortTimeoutClient = lazy { createShortTimeoutClient() }

    /**
     * Three-second connect, read and write limits for quick probes such as health checks; the
     * logging and DNS setup is the same as in the long client.
     */
    private fun createShortTimeoutClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .dns(DnsProvider.getDns())
            .connectTimeout(3000L, TimeUnit.MILLISECONDS)
            .readTimeout(3000L, TimeUnit.MILLISECONDS)
            .writeTimeout(3000L, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Five-second limits; this is also the client that getDefaultClient returns.
     */
    private fun createLongTimeoutClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .dns(DnsProvider.getDns())
            .connectTimeout(5000L, TimeUnit.MILLISECONDS)
            .readTimeout(5000L, TimeUnit.MILLISECONDS)
            .writeTimeout(5000L, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Switches one HTTPS business type to the given entry, and a null entry does nothing. Types
     * other than these five, such as the WSS or global types, fall through untouched. Types are
     * compared by identity, so they must be these exact constant instances. The name built from
     * the current regions is passed on only for the logs.
     */
    fun applyDomainForType(type: DomainType, best: SortedBizDomainBean?) {
        if (best == null) {
            return
        }
        if (type === DomainHttpType.NONTRADE_HTTPS) {
            replaceNontradeDomain(DomainRegions.buildDomainUrl(type), best)
        } else if (type === DomainHttpType.ST_HTTPS) {
            replaceStDomain(DomainRegions.buildDomainUrl(type), best)
        } else if (type === DomainH5Type.H5_HTTPS) {
            replaceH5Domain(DomainRegions.buildDomainUrl(type), best)
        } else if (type === DomainHttpType.TRADE_HTTPS) {
            replaceTradeDomain(DomainRegions.buildDomainUrl(type), best)
        } else if (type === DomainHttpType.TRADE2_HTTPS) {
            replaceTrade2Domain(DomainRegions.buildDomainUrl(type), best)
        }
    }

    fun replaceH5Domain(bizName: String?, best: SortedBizDomainBean) {
        val config = DomainConfig
        LogUtil.d("DomainManager", "bizName ----> $bizName    ========  替换最快域名  ========  替换前：" + config.getCurrentH5Url())
        config.setCurrentH5Url("https://" + best.domain?.trimEnd('/') + "/")
        SpManager.setCurrentTypeUrl(DomainH5Type.H5_HTTPS, config.getCurrentH5Url())
        LogUtil.d("DomainManager", "bizName ----> $bizName    ========  替换最快域名  ========  替换后：" + config.getCurrentH5Url())
    }

    fun replaceNontradeDomain(bizName: String?, best: SortedBizDomainBean) {
        val config = DomainConfig
        LogUtil.d("DomainManager", "bizName ----> $bizName    ========  替换最快域名  ========  替换前：" + config.currentNontradeUrl)
        config.currentNontradeUrl = "https://" + best.domain?.trimEnd('/') + "/um/"
        SpManager.setCurrentTypeUrl(DomainHttpType.NONTRADE_HTTPS, config.currentNontradeUrl)
        LogUtil.d("DomainManager", "bizName ----> $bizName    ========  替换最快域名  ========  替换后：" + config.currentNontradeUrl)
    }

    /**
     * Appends "/stTradeApp/", the same suffix that getDomainUrl adds when it picks an ST domain by
     * region.
     */
    fun replaceStDomain(bizName: String?, best: SortedBizDomainBean) {
        val config = DomainConfig
        LogUtil.d("DomainManager", "bizName ----> $bizName    ========  替换最快域名  ========  替换前：" + config.currentStUrl)
        config.currentStUrl = "https://" + best.domain?.trimEnd('/') + "/stTradeApp/"
        SpManager.setCurrentTypeUrl(DomainHttpType.ST_HTTPS, config.currentStUrl)
        LogUtil.d("DomainManager", "bizName ----> $bizName    ======== 替换最快域名  ========  替换后：" + config.currentStUrl)
    }

    /**
     * Builds a wss URL with the "/websocket" path, which getDomainUrls and getWssUrl also use for
     * every WSS type except TRADE2_WSS.
     */
    fun replaceStWssDomain(bizName: String?, best: SortedBizDomainBean) {
        val config = DomainConfig
        LogUtil.d("DomainManager", "bizName ----> $bizName    ========  替换第一个域名  ========  替换前：" + config.currentStWsUrl)
        config.currentStWsUrl = "wss://" + best.domain?.trimEnd('/') + "/websocket"
        SpManager.setCurrentTypeUrl(DomainWssType.ST_WSS, config.currentStWsUrl)
        LogUtil.d("DomainManager", "bizName ----> $bizName    ========  替换第一个域名  ========  替换后：" + config.currentStWsUrl)
    }

    /**
     * Takes a whole new set of sorted lists. Under the write lock it swaps sortedDomains. For each
     * business key whose list passes isUsableEntry, it applies the first entry through
     * applyDomainEntry, and for each resource key it applies the first entry as the global H5 URL.
     * A null argument keeps the current lists. Because the write lock is held throughout, no
     * lookup that takes the read lock sees the new lists before the current URLs are switched.
     */
    fun replaceAllDomains(sortedDomainBean: SortedDomainBean?) {
        if (sortedDomainBean == null) {
            return
        }
        try {
            domainLock.writeLock().lock()
            sortedDomains = sortedDomainBean
            LogUtil.d("DomainManager", "全部替换成功，并设置region最快域名")
            // isUsableEntry runs first, so applyDomainEntry, which reads value.first(), is never
            // handed an empty list from here.
            sortedDomains?.data?.let { data ->
                for ((key, value) in data) {
                if (isUsableEntry(key, value)) {
                        applyDomainEntry(key, value)
                    }
                }
            }
            // Resource lists skip isUsableEntry and the enable check, and their first entry is
            // applied directly. Every key writes the same global H5 URL, so with several keys the
            // last one iterated wins.
            sortedDomains?.resourceData?.let { resourceData ->
                for ((key, value) in resourceData) {
                    val best = value.firstOrNull()
                    if (best != null) {
                        replaceResourceDomain(key, best)
                    }
                }
            }
        } finally {
            domainLock.writeLock().unlock()
        }
    }

    /**
     * Builds the global H5 URL from the domain as it is, with no trimming, and persists it under
     * DomainGlobalType.H5_HTTPS.
     */
    fun replaceResourceDomain(bizName: String?, best: SortedBizDomainBean) {
        val config = DomainConfig
        LogUtil.d(
            "DomainManager",
            "bizName ----> " + bizName + "  ========  替换最快域名  ========  替换前：" + config.currentH5GlobalUrl
        )
        config.currentH5GlobalUrl = "https://${best.domain}/"
        SpManager.setCurrentTypeUrl(DomainGlobalType.H5_HTTPS, config.currentH5GlobalUrl)
        LogUtil.d(
            "DomainManager",
            "bizName ----> " + bizName + "  ======== 替换最快域名  ========  替换后：" + config.currentH5GlobalUrl
        )
    }

    fun replaceTrade2Domain(bizName: String?, best: SortedBizDomainBean) {
        val config = DomainConfig
        LogUtil.d("DomainManager", "bizName ----> $bizName    ========  替换最快域名  ========  替换前：" + config.currentTrade2Url)
        config.currentTrade2Url = "https://" + best.domain?.trimEnd('/') + "/"
        SpManager.setCurrentTypeUrl(DomainHttpType.TRADE2_HTTPS, config.currentTrade2Url)
        LogUtil.d("DomainManager", "bizName ----> $bizName    ========  替换最快域名  ========  替换后：" + config.currentTrade2Url)
    }

    /**
     * Uses the "/quote/subscribe" path, the one that getDomainUrls and getWssUrl keep for
     * TRADE2_WSS keys.
     */
    fun replaceTrade2WssDomain(bizName: String?, best: SortedBizDomainBean) {
        val config = DomainConfig
        LogUtil.d("DomainManager", "bizName ----> $bizName ========  替换第一个域名  ========  替换前：" + config.currentTrade2WsUrl)
        config.currentTrade2WsUrl = "wss://" + best.domain?.trimEnd('/') + "/quote/subscribe"
        SpManager.setCurrentTypeUrl(DomainWssType.TRADE2_WSS, config.currentTrade2WsUrl)
        LogUtil.d("DomainManager", "bizName ----> $bizName  ========  替换第一个域名  ========  替换后：" + config.currentTrade2WsUrl)
    }

    /**
     * Same as replaceTrade2Domain but for TRADE_HTTPS: root path, stored under that type.
     */
    fun replaceTradeDomain(bizName: String?, best: SortedBizDomainBean) {
        val config = DomainConfig
        LogUtil.d("DomainManager", "bizName ----> $bizName    ========  替换最快域名  ========  替换前：" + config.currentTradeUrl)
        config.currentTradeUrl = "https://" + best.domain?.trimEnd('/') + "/"
        SpManager.setCurrentTypeUrl(DomainHttpType.TRADE_HTTPS, config.currentTradeUrl)
        LogUtil.d("DomainManager", "bizName ----> $bizName    ========  替换最快域名  ========  替换后：" + config.currentTradeUrl)
    }

    /**
     * Re-applies the first entry of the non-trade list and of the H5 list for the current regions.
     * It does nothing while isDomainEnabled is false. A missing or empty list leaves that URL as
     * it is.
     */
    fun refreshPrimaryDomains() {
        if (!isDomainEnabled()) {
            return
        }
        try {
            // The business names are built before the lock is taken, so DomainRegions is not
            // called while the lock is held.
            val nontradeBizName = DomainRegions.buildDomainUrl(DomainHttpType.NONTRADE_HTTPS)
            val h5BizName = DomainRegions.buildDomainUrl(DomainH5Type.H5_HTTPS)
            domainLock.readLock().lock()
            val nontradeList: MutableList<SortedBizDomainBean>? = sortedDomains?.data?.get(nontradeBizName)
            if (nontradeList != null) {
                val best = nontradeList.firstOrNull()
                if (best != null) {
                    replaceNontradeDomain(nontradeBizName, best)
                }
            }
            val h5List = sortedDomains?.data?.get(h5BizName)
            if (h5List != null) {
                val best = h5List.firstOrNull()
                if (best != null) {
                    replaceH5Domain(h5BizName, best)
                }
            }
        } finally {
            domainLock.readLock().unlock()
        }
    }

    /**
     * Maps one key of the sorted data to the replace method whose expected key it equals, and
     * ignores keys that match none. The value must not be empty, since first() throws on an empty
     * list; replaceAllDomains checks this through isUsableEntry. An entry with a null or empty
     * domain is skipped.
     */
    fun applyDomainEntry(key: String, value: List<SortedBizDomainBean>) {
        if (!isDomainEnabled()) {
            return
        }
        val best = value.first()
        val domain = best.domain
        if (domain == null || domain.isEmpty()) {
            return
        }
        // A blank region becomes "global", so the expected keys then end in "_global" and match
        // the global lists. Non-trade and H5 keys use the user region, and all trade, ST and WSS
        // keys use the account region.
        val nontradeRegion = DomainRegions.getNontradeDomain().ifBlank { "global" }
        val tradeRegion = DomainRegions.getTradeDomain().ifBlank { "global" }
        // Keys have the form bizName + "_" + protocol code + "_" + region. Comparisons run in this
        // order, and the first equal one applies its domain and returns.
        if (key == DomainHttpType.NONTRADE_HTTPS.bizName + "_" + Protocol.HTTPS.code() + "_" + nontradeRegion) {
            replaceNontradeDomain(key, best)
            return
        }
        if (key == DomainHttpType.TRADE_HTTPS.bizName + "_" + Protocol.HTTPS.code() + "_" + tradeRegion) {
            replaceTradeDomain(key, best)
            return
        }
        if (key == DomainHttpType.TRADE2_HTTPS.bizName + "_" + Protocol.HTTPS.code() + "_" + tradeRegion) {
            replaceTrade2Domain(key, best)
            return
        }
        if (key == DomainHttpType.ST_HTTPS.bizName + "_" + Protocol.HTTPS.code() + "_" + tradeRegion) {
            replaceStDomain(key, best)
            return
        }
        if (key == DomainH5Type.H5_HTTPS.bizName + "_" + Protocol.HTTPS.code() + "_" + nontradeRegion) {
            replaceH5Domain(key, best)
            return
        }
        if (key == DomainWssType.TRADE2_WSS.bizName + "_" + Protocol.WSS.code() + "_" + tradeRegion) {
            replaceTrade2WssDomain(key, best)
            return
        }
        if (key == DomainWssType.ST_WSS.bizName + "_" + Protocol.WSS.code() + "_" + tradeRegion) {
            replaceStWssDomain(key, best)
            return
        }
    }

    /**
     * Runs on the executor thread. It marks an update in progress and loads the cached sorted
     * lists if none are held. It then collects candidate domains from the cached config list, or
     * from the built-in defaults, and records them as the current list. Last, it runs
     * DomainUpdateTask synchronously with their domain strings. Any exception is reported to
     * CrashReporter with a prefixed message, and the flag is cleared in finally.
     */
    fun updateDomains() {
        try {
            if (!updating) {
                updating = true
                val str = DomainCache.getSortedDomainsJson()
                LogUtil.d("DomainManager", "缓存的上次的排序域名信息：$str")
                // Only fills sortedDomains when the startup load left it null; loadCachedDomains
                // checks this again under the write lock.
                if (str.isNotEmpty() && sortedDomains == null) {
                    loadCachedDomains(str)
                }
                val domains = ArrayList<SortedBizDomainBean?>()
                val opsDomainsJson = DomainCache.getDomainListJson()
                LogUtil.d("DomainManager", "缓存的上次请求配置的URLs：$opsDomainsJson")
                var opsDomains: CopyOnWriteArrayList<SortedBizDomainBean?>? = null
                if (!TextUtils.isEmpty(opsDomainsJson)) {
                    opsDomains = parseDomainList(opsDomainsJson)
                }
                // A parse that yields null and one that yields an empty list both fall back to
                // DefaultDomains.getDefaultList.
                if (opsDomains == null || opsDomains.isEmpty()) {
                    opsDomains = DefaultDomains.getDefaultList()
                }
                opsDomains?.let {
                    if (!it.isEmpty()) {
                        DefaultDomains.setCurrentList(it)
                        domains.addAll(it)
                    }
                }
                // Second fallback, for when the list taken above is still null or empty.
                if (domains.isEmpty()) {
                    domains.addAll(DefaultDomains.getDefaultList())
                }
                // Null entries and entries whose domain is null are both dropped before the task
                // gets the strings.
                DomainUpdateTask(domains.mapNotNull { it?.domain }).run()
            }
        } catch (e: Exception) {
            CrashReporter.recordException(Exception(("domain UpdateDomainsRunnable:" + e.message)))
        } finally {
            updating = false
        }
    }

    /**
     * Hands the type to DomainRetryManager; this object keeps no retry state of its own.
     */
    fun retryDomainType(type: DomainType) {
        DomainRetryManager.retry(type)
    }

    /**
     * Queues an update on the executor unless one is already running. With forceUpdate false, the
     * request is also dropped when lastUpdateTime is recent. A lastUpdateTime ten minutes ago
     * gives 600000 ms, which is below 1800000, so the request returns; forty minutes gives
     * 2400000, so the update runs. A null lastUpdateTime, or no lists at all, never blocks the
     * request on age.
     */
    fun requestDomainUpdate(forceUpdate: Boolean = true) {
        if (updating) {
            return
        }

        if (!forceUpdate) {
            // Skip when the sorted domains were refreshed within the last 30 minutes
            val lastUpdateTime = sortedDomains?.lastUpdateTime
            if (lastUpdateTime != null && (System.currentTimeMillis() - lastUpdateTime) < 1800000L) {
                return
            }
        }

        // These logs only record the stored regions and do not affect the update.
        LogUtil.i("DomainManager", "缓存的userRegion: ${SpManager.getRegionUser()}")
        LogUtil.i("DomainManager", "缓存的accountRegion: ${SpManager.getRegionAccount()}")
        LogUtil.i("DomainManager", "缓存的deviceRegion: ${SpManager.getRegionDevice()}")
        executor.execute {
            updateDomains()
        }
    }

    /**
     * Builds the call but does not start it; the caller executes or enqueues it. Uses the
     * three-second client.
     */
    fun newHealthCheckCall(target: SortedBizDomainBean): Call {
        val url = buildHealthCheckUrl(target)
        val request = Request.Builder().url(url).build()
        return getShortTimeoutClient().newCall(request)
    }

    /**
     * Same as newHealthCheckCall for any URL; Request.Builder.url throws IllegalArgumentException
     * for a string that is not a valid http, https, ws or wss URL.
     */
    fun newUrlCall(url: String): Call {
        val request = Request.Builder().url(url).build()
        return getShortTimeoutClient().newCall(request)
    }

    /**
     * Turns every entry of the list for the type and regions into a full URL, keeping list order,
     * so index 0 is the entry the replace methods would apply. Returns null when the list is
     * missing or empty. When the key names neither protocol, every entry is skipped and the list
     * comes back empty rather than null. The default arguments read DomainRegions at call time.
     */
    fun getDomainUrls(
        type: DomainType,
        userRegion: String? = DomainRegions.getNontradeDomain(),
        accountRegion: String? = DomainRegions.getTradeDomain()
    ): MutableList<String>? {
        try {
            // A null or blank region falls back to the region held in DomainRegions.
            val userRegionR = if (userRegion.isNullOrBlank()) DomainRegions.getNontradeDomain() else userRegion
            val accountRegionR = if (accountRegion.isNullOrBlank()) DomainRegions.getTradeDomain() else accountRegion
            LogUtil.i("DomainManager", "type ----> $type ---- userRegion ----> $userRegionR ---- accountRegion ----> $accountRegionR")
            val bizName = DomainRegions.buildDomainUrl(type, userRegionR, accountRegionR)
            domainLock.readLock().lock()
            LogUtil.d("DomainManager", "type ----> $type ---- 拼接业务名称 ----> $bizName")
            val list = sortedDomains?.data?.get(bizName)
            if (list == null || list.isEmpty()) {
                return null
            }
            val result = ArrayList<String>()
            for (item in list) {
                when {
                    bizName.contains(Protocol.HTTPS.code()) -> result.add("https://${item.domain}/")
                    bizName.contains(Protocol.WSS.code()) -> {
                        if (bizName.contains(DomainWssType.TRADE2_WSS.bizName)) {
                            result.add("wss://${item.domain?.trimEnd('/')}/quote/subscribe")
                        } else {
                            result.add("wss://${item.domain?.trimEnd('/')}/websocket")
                        }
                    }
                }
            }
            return result
        } finally {
            domainLock.readLock().unlock()
        }
    }

    /**
     * The root URL of the trade (v2) domain that serves an account of [baseUrlRegion], for a trade
     * login made before that account is the current one. The region alone picks the domain;
     * [baseUrlServer] is the account's trade server, which the domain list is not keyed by. With no
     * domain listed for the region, or domain switching off, the current trade domain.
     */
    fun resolveDomain(baseUrlRegion: String?, baseUrlServer: String?): String =
        getDomainUrls(DomainHttpType.TRADE2_HTTPS, accountRegion = baseUrlRegion)?.firstOrNull()?.takeIf { isDomainEnabled() }
            ?: DomainConfig.currentTrade2Url

    /**
     * The base URL of the copy-trading domain that serves an account of [region] on [server];
     * picked by region as in [resolveDomain], else the current copy-trading domain.
     */
    fun getDomainUrl(region: String?, server: String?): String =
        getDomainUrls(DomainHttpType.ST_HTTPS, accountRegion = region)?.firstOrNull()
            ?.let { it.trimEnd('/') + "/stTradeApp/" }?.takeIf { isDomainEnabled() }
            ?: DomainConfig.currentStUrl

    /**
     * Works like getDomainUrls but for resource lists. Both regions are fixed to "global", the
     * lookup reads resourceData instead of data, and keys naming the RESOURCE protocol also
     * produce https URLs.
     */
    fun getResourceUrls(type: DomainGlobalType): MutableList<String>? {
        try {
            val userRegion = "global"
            val accountRegion = "global"
            val bizName = DomainRegions.buildDomainUrl(type, userRegion, accountRegion)
            domainLock.readLock().lock()
            val list = sortedDomains?.resourceData?.get(bizName)
            if (list == null || list.isEmpty()) {
                return null
            }
            val result = ArrayList<String>()
            for (item in list) {
                when {
                    bizName.contains(Protocol.HTTPS.code()) || bizName.contains(Protocol.RESOURCE.code()) -> result.add("https://${item.domain}/")
                    bizName.contains(Protocol.WSS.code()) -> {
                        if (bizName.contains(DomainWssType.TRADE2_WSS.bizName)) {
                            result.add("wss://${item.domain?.trimEnd('/')}/quote/subscribe")
                        } else {
                            result.add("wss://${item.domain?.trimEnd('/')}/websocket")
                        }
                    }
                }
            }
            return result
        } finally {
            domainLock.readLock().unlock()
        }
    }

    /**
     * Both getters build their client on the first call and return the same instance afterwards.
     */
    fun getShortTimeoutClient(): OkHttpClient = shortTimeoutClient.value

    fun getLongTimeoutClient(): OkHttpClient = longTimeoutClient.value

    /**
     * The default is the five-second client.
     */
    fun getDefaultClient(): OkHttpClient = getLongTimeoutClient()

    /**
     * Builds a Base64 string from the user region, account region, session id and country code.
     * Each argument that is null or blank is replaced by the stored value; the defaults already
     * read those values, so the check covers callers that pass null or blank themselves. For
     * example ur=A, ar=B, sid=C and cc=D give the Base64 of "ur=A&ar=B&sid=C&cc=D".
     */
    fun buildHeaderQueryString(
        userRegion: String? = SpManager.getRegionUser(),
        accountRegion: String? = SpManager.getRegionAccount(),
        deviceId: String? = UserSession.getSid(),
        cc: String? = UserSession.getCountryCode()
    ): String {
        val source = "ur=${userRegion.takeUnless { it.isNullOrBlank() } ?: SpManager.getRegionUser()}" +
            "&ar=${accountRegion.takeUnless { it.isNullOrBlank() } ?: SpManager.getRegionAccount()}" +
            "&sid=${deviceId.takeUnless { it.isNullOrBlank() } ?: UserSession.getSid()}" +
            "&cc=${cc.takeUnless { it.isNullOrBlank() } ?: UserSession.getCountryCode()}"
        LogUtil.d("DomainManager", "getHeaderQueryString: $source")
        // toByteArray uses UTF-8, and NO_WRAP keeps line breaks out of the output.
        return Base64.encodeToString(source.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * The health-check path is appended right after the domain, with no separator added.
     */
    fun buildHealthCheckUrl(target: SortedBizDomainBean): String {
        return "https://${target.domain}${target.healthCheckHttpsPath}"
    }

    /**
     * Picks the WSS URL to try next: the entry after the one whose domain appears in
     * preferredDomain, else the first entry. For a list [a, b, c], a preferred URL containing b
     * gives c. One containing c, the last entry, gives null here and so falls back to a, and one
     * containing none of them gives a. Returns null when the list is missing or empty, when the
     * chosen domain is blank, or when the type's key is not a WSS key.
     */
    fun getWssUrl(type: DomainType, preferredDomain: String?): String? {
        try {
            val bizName = DomainRegions.buildDomainUrl(type)
            domainLock.readLock().lock()
            val list = sortedDomains?.data?.get(bizName) ?: return null
            val domain = preferredDomain?.takeIf { it.isNotBlank() }

            // Take the domain after the one matching the current URL, else fall back to the first one
            var nextDomain: String? = null
            if (domain != null) {
                // Matching is by substring, so preferredDomain can be a full URL; the first entry
                // whose domain it contains wins.
                val index = list.indexOfFirst { !it.domain.isNullOrBlank() && domain.contains(it.domain!!) }
                // On an empty list, index is -1 and size - 1 is also -1, so this test fails, and
                // the first-entry fallback below finds nothing either.
                nextDomain = if (index < list.size - 1) {
                    if (index == -1) list.firstOrNull()?.domain else list.getOrNull(index + 1)?.domain
                } else {
                    null
                }
            }
            if (nextDomain == null) {
                nextDomain = list.firstOrNull()?.domain
            }
            if (nextDomain.isNullOrBlank() || !bizName.contains(Protocol.WSS.code())) {
                return null
            }
            return if (bizName.contains(DomainWssType.TRADE2_WSS.bizName)) {
                "wss://${nextDomain.trimEnd('/')}/quote/subscribe"
            } else {
                "wss://${nextDomain.trimEnd('/')}/websocket"
            }
        } finally {
            domainLock.readLock().unlock()
        }
    }

    /**
     * Returns the list stored in the map itself, not a copy, so any change made through it happens
     * outside the lock.
     */
    fun getDomainList(type: DomainType): MutableList<SortedBizDomainBean>? {
        try {
            domainLock.readLock().lock()
            return sortedDomains?.data?.get(DomainRegions.buildDomainUrl(type))
        } finally {
            domainLock.readLock().unlock()
        }
    }

    /**
     * Reads the field without taking the lock.
     */
    fun getSortedDomains(): SortedDomainBean? = sortedDomains

    /**
     * Parses the cached JSON into sortedDomains only while it is still null. The check runs under
     * the write lock, so lists set in the meantime by replaceAllDomains are not overwritten.
     */
    fun loadCachedDomains(cachedValue: String) {
        try {
            domainLock.writeLock().lock()
            if (sortedDomains == null) {
                LogUtil.i("DomainManager", "缓存的上次的排序域名信息：$cachedValue")
                sortedDomains = GsonUtil.fromJson(cachedValue, SortedDomainBean::class.java)
            }
        } finally {
            domainLock.writeLock().unlock()
        }
    }

    /**
     * Switching needs both the enable flag of the loaded lists and the local switch in SpManager;
     * with no lists loaded, it is false.
     */
    fun isDomainEnabled(): Boolean {
        return sortedDomains?.enable == true && SpManager.getSwitchDomainEnabled()
    }

    /**
     * Decides whether replaceAllDomains applies a key's list, and rejects null or empty lists. WSS
     * keys that contain the current trade region pass without further checks. Any other list
     * passes only if at least one entry has a timeToken below Long.MAX_VALUE, so a list where
     * every entry holds Long.MAX_VALUE is not applied.
     */
    fun isUsableEntry(
        key: String,
        entries: List<SortedBizDomainBean>?
    ): Boolean {
        if (entries.isNullOrEmpty()) {
            return false
        }
        if (key.contains(Protocol.WSS.code()) && key.contains(DomainRegions.getTradeDomain())) {
            return true
        }
        for (entry in entries) {
            if (entry.timeToken < Long.MAX_VALUE) {
                return true
            }
        }
        return false
    }

    /**
     * Blank input and a null result from GsonUtil both give an empty list, so callers always get a
     * list back. The TypeToken keeps the element type, so Gson builds SortedBizDomainBean elements
     * rather than maps.
     */
    fun parseDomainList(json: String): CopyOnWriteArrayList<SortedBizDomainBean?> {
        if (json.isBlank()) {
            return CopyOnWriteArrayList()
        }
        val type = object : TypeToken<CopyOnWriteArrayList<SortedBizDomainBean?>?>() { }.type
        return GsonUtil.fromJson(json, type) ?: CopyOnWriteArrayList()
    }

    /**
     * Under the write lock, replaces the list for the type's key, built from the current regions,
     * and returns the shared bean. When sortedDomains or its data map is null, nothing is stored.
     */
    fun putDomainList(type: DomainType, entries: MutableList<SortedBizDomainBean>): SortedDomainBean? {

        try {
            domainLock.writeLock().lock()
            sortedDomains?.data?.set(DomainRegions.buildDomainUrl(type), entries)
            return sortedDomains
        } finally {
            domainLock.writeLock().unlock()
        }
    }

    /**
     * Resets DomainRegions and cancels its jobs, then sets every current URL back to its
     * configured value. Each of the seven URL kinds is persisted and updated only when it differs,
     * and the persisted value is written before the in-memory one. The sorted lists themselves are
     * kept.
     */
    fun syncDomainPrefs() {
        DomainRegions.resetDomains()
        DomainRegions.cancelJobs()
        if (DomainConfig.currentNontradeUrl != DomainConfig.nontradeUrl) {
            SpManager.setCurrentTypeUrl(DomainHttpType.NONTRADE_HTTPS, DomainConfig.nontradeUrl)
            DomainConfig.currentNontradeUrl = DomainConfig.nontradeUrl
        }
        if (DomainConfig.currentStUrl != DomainConfig.stHttpsUrl) {
            SpManager.setCurrentTypeUrl(DomainHttpType.ST_HTTPS, DomainConfig.stHttpsUrl)
            DomainConfig.currentStUrl = DomainConfig.stHttpsUrl
        }
        if (DomainConfig.currentTradeUrl != DomainConfig.tradeUrl) {
            SpManager.setCurrentTypeUrl(DomainHttpType.TRADE_HTTPS, DomainConfig.tradeUrl)
            DomainConfig.currentTradeUrl = DomainConfig.tradeUrl
        }
        if (DomainConfig.currentTrade2Url != DomainConfig.trade2Url) {
            SpManager.setCurrentTypeUrl(DomainHttpType.TRADE2_HTTPS, DomainConfig.trade2Url)
            DomainConfig.currentTrade2Url = DomainConfig.trade2Url
        }
        if (DomainConfig.currentTrade2WsUrl != DomainConfig.trade2WsUrl) {
            SpManager.setCurrentTypeUrl(DomainWssType.TRADE2_WSS, DomainConfig.trade2WsUrl)
            DomainConfig.currentTrade2WsUrl = DomainConfig.trade2WsUrl
        }
        if (DomainConfig.currentStWsUrl != DomainConfig.stWsUrl) {
            SpManager.setCurrentTypeUrl(DomainWssType.ST_WSS, DomainConfig.stWsUrl)
            DomainConfig.currentStWsUrl = DomainConfig.stWsUrl
        }
        if (DomainConfig.getCurrentH5Url() != DomainConfig.getH5Url()) {
            SpManager.setCurrentTypeUrl(DomainH5Type.H5_HTTPS, DomainConfig.getH5Url())
            DomainConfig.setCurrentH5Url(DomainConfig.getH5Url())
        }
    }

    /**
     * Applies the first entry of the TRADE, TRADE2, TRADE2_WSS, ST and ST_WSS lists for the
     * current regions, under the read lock. It does nothing while switching is off, and a missing
     * or empty list leaves that URL unchanged. The replace calls write DomainConfig and SpManager
     * while the read lock is held.
     */
    fun applyTradeDomains() {
        if (!isDomainEnabled()) {
            return
        }
        try {
            val tradeBizName = DomainRegions.buildDomainUrl(DomainHttpType.TRADE_HTTPS)
            val tradeV2BizName = DomainRegions.buildDomainUrl(DomainHttpType.TRADE2_HTTPS)
            val stBizName = DomainRegions.buildDomainUrl(DomainHttpType.ST_HTTPS)
            val stWssBizName = DomainRegions.buildDomainUrl(DomainWssType.ST_WSS)
            val tradeV2WssBizName = DomainRegions.buildDomainUrl(DomainWssType.TRADE2_WSS)
            domainLock.readLock().lock()
            val tradeList = sortedDomains?.data?.get(tradeBizName)
            if (tradeList != null) {
                val best = tradeList.firstOrNull()
                if (best != null) {
                    replaceTradeDomain(tradeBizName, best)
                }
            }
            val tradeV2List = sortedDomains?.data?.get(tradeV2BizName)
            if (tradeV2List != null) {
                val best = tradeV2List.firstOrNull()
                if (best != null) {
                    replaceTrade2Domain(tradeV2BizName, best)
                }
            }
            val tradeV2WssList = sortedDomains?.data?.get(tradeV2WssBizName)
            if (tradeV2WssList != null) {
                val best = tradeV2WssList.firstOrNull()
                if (best != null) {
                    replaceTrade2WssDomain(tradeV2WssBizName, best)
                }
            }
            val stList = sortedDomains?.data?.get(stBizName)
            if (stList != null) {
                val best = stList.firstOrNull()
                if (best != null) {
                    replaceStDomain(stBizName, best)
                }
            }
            val stWssList = sortedDomains?.data?.get(stWssBizName)
            if (stWssList != null) {
                val best = stWssList.firstOrNull()
                if (best != null) {
                    replaceStWssDomain(stWssBizName, best)
                }
            }
        } finally {
            domainLock.readLock().unlock()
        }
    }
}
