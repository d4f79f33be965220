/*
 * Decides which stored region string the app's domains use, and reacts when a region changes.
 * SpManager keeps three regions: device, user and account. When logged in, nontrade lookups read
 * the user region and trade lookups read the account region; when logged out, both read the device
 * region. The update methods lowercase and store a new region, ask DomainManager to refresh, then
 * cancel and relaunch a retry coroutine on Dispatchers.IO for each affected domain type.
 */
package unnamed

import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.util.domain.DomainManager
import cn.com.torrovo.util.domain.data.DomainGlobalType
import cn.com.torrovo.util.domain.data.DomainH5Type
import cn.com.torrovo.util.domain.data.DomainHttpType
import cn.com.torrovo.util.domain.data.DomainType
import cn.com.torrovo.util.domain.data.DomainWssType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

object DomainRegions {
    /**
     * Each field holds only the latest retry coroutine for its type; every launch creates a fresh
     * CoroutineScope, so these references are the only way to cancel those coroutines.
     */
    private var tradeJob: Job? = null
    private var trade2Job: Job? = null
    private var stJob: Job? = null
    private var nontradeJob: Job? = null
    private var h5Job: Job? = null

    /**
     * 判断url是否包含当前的交易/非交易域名
     */
    fun matchesDomain(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        // The nontrade branch must stay first, because any URL containing "nontrade" also contains
        // "trade" and would otherwise be compared against the trade region. A blank region returns
        // false instead of matching every URL, since contains("") is always true.
        return when {
            url.contains("nontrade") || url.contains("h5") ->
                getNontradeDomain().isNotBlank() && url.contains(getNontradeDomain())

            url.contains("trade") || url.contains("trade_v2") || url.contains("st") ->
                getTradeDomain().isNotBlank() && url.contains(getTradeDomain())

            else -> false
        }
    }

    /**
     * 构建域名
     */
    fun buildDomainUrl(
        type: DomainType,
        nontradeDomain: String? = getNontradeDomain(),
        tradeDomain: String? = getTradeDomain()
    ): String {
        // Default arguments read the current regions at call time; explicit null or blank
        // arguments fall back to the same getters, and a region that is still blank becomes
        // "global".
        val actualNontradeDomain = if (nontradeDomain.isNullOrBlank()) getNontradeDomain() else nontradeDomain
        val actualTradeDomain = if (tradeDomain.isNullOrBlank()) getTradeDomain() else tradeDomain
        // Keys take the form bizName_protocol_region: TRADE_HTTPS with account region "eu" gives
        // bizName_protocol_eu, and with an empty region gives bizName_protocol_global.
        return when {
            type == DomainHttpType.NONTRADE_HTTPS || type == DomainH5Type.H5_HTTPS ->
                "${type.bizName}_${type.protocol}_${actualNontradeDomain.ifBlank { "global" }}"

            type == DomainHttpType.TRADE_HTTPS || type == DomainHttpType.TRADE2_HTTPS || type == DomainHttpType.ST_HTTPS
                || type == DomainWssType.TRADE2_WSS || type == DomainWssType.ST_WSS ->
                "${type.bizName}_${type.protocol}_${actualTradeDomain.ifBlank { "global" }}"

            // DomainGlobalType.H5_HTTPS maps to the global key whatever the stored regions are.
            type == DomainGlobalType.H5_HTTPS ->
                "${type.bizName}_${type.protocol}_global"

            else -> {
                // Unknown types are logged and return an empty string, so callers must handle a
                // blank key.
                LogUtil.log("------type 类型有误")
                ""
            }
        }
    }

    /**
     * 获取域名
     */
    fun getDomainForType(type: DomainType): String {
        // Groups types the same way as buildDomainUrl, except DomainGlobalType.H5_HTTPS, which
        // falls to the else branch here and returns an empty string.
        return when (type) {
            DomainHttpType.NONTRADE_HTTPS, DomainH5Type.H5_HTTPS -> getNontradeDomain()

            DomainHttpType.TRADE_HTTPS, DomainHttpType.TRADE2_HTTPS,
            DomainWssType.TRADE2_WSS, DomainHttpType.ST_HTTPS, DomainWssType.ST_WSS ->
                getTradeDomain()

            else -> {
                LogUtil.log("------type 类型有误")
                ""
            }
        }
    }

    /**
     * 获取交易域名
     */
    fun getTradeDomain(): String {
        return if (UserSession.isLoggedIn()) {
            SpManager.getRegionAccount()
        } else {
            SpManager.getRegionDevice()
        }
    }

    /**
     * 获取非交易域名
     */
    fun getNontradeDomain(): String {
        // When logged in, this reads the user region, which stays empty after resetDomains until
        // setNontradeDomain stores a new value.
        return if (UserSession.isLoggedIn()) {
            SpManager.getRegionUser()
        } else {
            SpManager.getRegionDevice()
        }
    }

    /**
     * 清空域名
     */
    fun resetDomains() {
        // The device region is kept, so logged-out lookups still work; logged-in lookups return
        // blank, and buildDomainUrl turns that into "global".
        SpManager.setRegionUser("")
        SpManager.setRegionAccount("")
    }

    /**
     * 取消所有正在运行的任务
     */
    fun cancelJobs() {
        tradeJob?.cancel()
        trade2Job?.cancel()
        stJob?.cancel()
        nontradeJob?.cancel()
        h5Job?.cancel()
    }

    /**
     * 更新设备域名
     */
    fun updateDomain(domain: String) {
        // When DomainManager reports domains disabled, nothing is stored or retried.
        if (!DomainManager.isDomainEnabled()) return
       // 这里一定不为空
        if (domain.lowercase(Locale.ROOT) != SpManager.getRegionDevice()) {
            // Both the comparison and the stored value are lowercased with Locale.ROOT, so "EU"
            // arriving after "eu" counts as unchanged and starts no refresh.
            SpManager.setRegionDevice(domain.lowercase(Locale.ROOT))
            // The device region feeds both getters while logged out, so primary and trade domains
            // are both refreshed and all five retries restart.
            DomainManager.refreshPrimaryDomains()
            DomainManager.applyTradeDomains()
            // 1.更新非交易域名
            cancelJobs()
            // Each type retries in its own IO coroutine, so the five retries run concurrently with
            // no fixed order between them.
            nontradeJob = CoroutineScope(Dispatchers.IO).launch {
                DomainManager.retryDomainType(DomainHttpType.NONTRADE_HTTPS)
            }
            h5Job = CoroutineScope(Dispatchers.IO).launch {
                DomainManager.retryDomainType(DomainH5Type.H5_HTTPS)
            }
            // 2.更新交易域名
            tradeJob = CoroutineScope(Dispatchers.IO).launch {
                DomainManager.retryDomainType(DomainHttpType.TRADE_HTTPS)
            }
            // 3.更新交易域名
            trade2Job = CoroutineScope(Dispatchers.IO).launch {
                DomainManager.retryDomainType(DomainHttpType.TRADE2_HTTPS)
            }
            stJob = CoroutineScope(Dispatchers.IO).launch {
                DomainManager.retryDomainType(DomainHttpType.ST_HTTPS)
            }
        }
    }

    /**
     * 更新非交易域名
     */
    fun setNontradeDomain(domain: String?, showExplicitDomain: Boolean = false) {
        if (!DomainManager.isDomainEnabled()) return

        if (domain.isNullOrBlank()) {
            return
        } else {
            // Passing showExplicitDomain as true forces the store, refresh and retries even when
            // the lowercased domain equals the stored user region.
            if (!showExplicitDomain && domain.lowercase(Locale.ROOT) == SpManager.getRegionUser()) {
                return
            }
            // 1.更新非交易域名
            SpManager.setRegionUser(domain.lowercase(Locale.ROOT))
            DomainManager.refreshPrimaryDomains()
            // Only the nontrade and H5 jobs are replaced; trade retries that are already running
            // carry on.
            nontradeJob?.cancel()
            h5Job?.cancel()
            nontradeJob = CoroutineScope(Dispatchers.IO).launch {
                DomainManager.retryDomainType(DomainHttpType.NONTRADE_HTTPS)
            }
            h5Job = CoroutineScope(Dispatchers.IO).launch {
                DomainManager.retryDomainType(DomainH5Type.H5_HTTPS)
            }
        }
    }

    /**
     * 更新交易域名
     */
    fun setTradeDomain(domain: String?, showExplicitDomain: Boolean = false) {
        if (!DomainManager.isDomainEnabled()) return

        if (domain.isNullOrBlank()) {
            return
        } else {
            // Uses the same unchanged-value guard as setNontradeDomain, checked against the
            // account region.
            if (!showExplicitDomain && domain.lowercase(Locale.ROOT) == SpManager.getRegionAccount()) {
                return
            }

            // 1.更新交易域名
            SpManager.setRegionAccount(domain.lowercase(Locale.ROOT))
            // Only trade-side state is refreshed here, and each job is cancelled just before its
            // replacement is launched.
            DomainManager.applyTradeDomains()
            tradeJob?.cancel()
            tradeJob = CoroutineScope(Dispatchers.IO).launch {
                DomainManager.retryDomainType(DomainHttpType.TRADE_HTTPS)
            }

            // 2.更新交易域名
            trade2Job?.cancel()
            trade2Job = CoroutineScope(Dispatchers.IO).launch {
                DomainManager.retryDomainType(DomainHttpType.TRADE2_HTTPS)
            }

            // 3.更新交易域名
            stJob?.cancel()
            stJob = CoroutineScope(Dispatchers.IO).launch {
                DomainManager.retryDomainType(DomainHttpType.ST_HTTPS)
            }
        }
    }
}
