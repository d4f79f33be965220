/*
 * Sends each OkHttp request through a domain fallback chain whenever DomainManager reports domain
 * switching as enabled. The request first goes to its own host up to three times. If that fails,
 * backup domains from DomainManager are tried, each up to three times. A request carrying a
 * non-blank accountRegion header that differs from the trade domain tries that region's backups
 * before its own host. The first backup that returns a 2xx/3xx status is saved in DomainConfig and
 * SpManager as the current URL for domainType. Failures are reported to DomainReportManager, and
 * when every domain fails, the stored URL is reset to its default and a domain update is
 * requested.
 */
package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.util.domain.DomainManager
import cn.com.torrovo.util.domain.data.DomainHttpType
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class DomainSwitchInterceptor(val domainType: DomainHttpType) : Interceptor {

    /**
     * Counts successful responses that took longer than 5000 ms, across all requests through this
     * instance; nothing in this class resets it.
     */
    val retryCount = AtomicInteger(0)

    private val networkErrorText by lazy {
        AppContextProvider.getContext().getString(R.string.slow_or_no_internet_connection)
    }
    private val dataErrorText by lazy {
        AppContextProvider.getContext().getString(R.string.data_exception_please_try_again_later)
    }

    /**
     * When switching is disabled, any earlier switched URL is put back to the default and the
     * request goes out once, stripped of accountRegion, with no retry or reporting.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!DomainManager.isDomainEnabled()) {
            resetToDefaultDomain()
            return chain.proceed(
                removeRequestHeader(
                    chain.request(),
                    "accountRegion"
                )
            )
        }

        return proceedWithDomainRetry(chain)
    }

    private fun proceedWithDomainRetry(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val host = originalRequest.url.port.let {
            if (it != HttpUrl.defaultPort(originalRequest.url.scheme)) ":$it" else ""
        }.let {
            "${originalRequest.url.scheme}://${originalRequest.url.host}$it/"
        }
        // The full original URL, used only in logs and failure reports.
        val request = originalRequest.url.toString()
        val accountRegion = originalRequest.headers["accountRegion"]
        if (!accountRegion.isNullOrBlank() && accountRegion != DomainRegions.getTradeDomain()) {
            LogUtil.log(
                "DomainManager",
                "type ----> $domainType ---- 拼接获取的备用域名 accountRegion ----> $accountRegion"
            )
            // If the region backups fail for any reason other than cancellation, the error is
            // logged and the normal attempts against the original host still run.
            try {
                return requestWithBackupDomains(accountRegion, host, chain)
            } catch (e: IOException) {
                // OkHttp uses the message "Canceled" for a cancelled call, so it is rethrown at
                // once instead of starting more attempts.
                if (e.message == "Canceled") {
                    throw e
                }
                LogUtil.log("DomainManager", "type ----> $domainType ---- 拼接获取的备用域名 异常 ----> $e")
            }
        }
        // 重试机制，切换域名，每个域名重试3次，3次失败后换下一个域名重试
        for (url in 1..3) {
            // 请求域名
            if (!isNetworkConnected()) {
                // This throw sits outside the try, so it is neither reported nor retried and
                // leaves intercept directly.
                throw IOException(networkErrorText)
            }
            val scheme = "https"
            // The accountRegion header is only used locally and is never sent to the server.
            val newRequest = removeRequestHeader(originalRequest, "accountRegion")
            //获取服务器返回结果
            try {
                val startTime = System.currentTimeMillis()
                val response = chain.proceed(newRequest)
                val code = response.code
                // Any status outside 200..399 is turned into an IOException below, so the catch
                // treats a bad status the same way as a transport error.
                if (code in 200..399) {
                    val endTime = System.currentTimeMillis()
                    // For example, a 6200 ms success increments the counter. Because the counter
                    // only grows, the 11th slow success and every later one call
                    // requestDomainUpdate.
                    if (endTime - startTime > 5000) {
                        val count = retryCount.incrementAndGet()
                        if (count > 10) {
                            DomainManager.requestDomainUpdate()
                        }
                    }
                    LogUtil.log("DomainManager", "type ----> $domainType ---- ---- 原生请求成功 ----> $request")
                    return response
                } else {
                    LogUtil.log(
                        "DomainManager",
                        "type ----> $domainType ---- 响应码异常 ---- 响应码 ----> $code"
                    )
                    // The body is closed before the next attempt so the connection is released.
                    response.close()
                    // 未拿到response，走下面的域名顺序逻辑
                    throw IOException(dataErrorText)
                }
            } catch (e: IOException) {
                if (e.message == "Canceled") {
                    throw e
                }
                // 原生域名拿不到数据上报
                DomainReportManager.reportRequestFailure(
                    DomainRegions.getDomainForType(domainType), domainType.bizName, host, scheme,
                    request, if (isDefaultDomain(host)) "0" else "1"
                )
                // The report sends "0" when host equals one of the four DomainConfig defaults and
                // "1" otherwise. The loop variable is only the attempt number; each attempt
                // resends the same request.
                LogUtil.log(
                    "DomainManager", "type ----> $domainType ---- ---- 原生请求失败 ---- " +
                            "请求次数----> $url  请求url ----> $request"
                )
            }
        }
        try {
            // This is the second backup pass, without a region. Any non-cancel failure ends in
            // createDomainFailure, which also resets the stored URL and requests a domain update.
            return requestWithBackupDomains(host = host, chain = chain)
        } catch (e: IOException) {
            if (e.message == "Canceled") {
                throw e
            }
            throw createDomainFailure()
        }
    }

    /**
     * accountRegion 新域名
     * host 当前旧域名
     */
    private fun requestWithBackupDomains(
        accountRegion: String? = null,
        host: String,
        chain: Interceptor.Chain
    ): Response {
        //获取所有新域名
        val domains = DomainManager.getDomainUrls(domainType, accountRegion = accountRegion)
        //域名为空则走异常逻辑，否则删除当前原生域名
        if (domains == null) {
            // With no backup list at all, the call fails right away, resetting the stored URL and
            // requesting an update.
            throw createDomainFailure()
        } else {
            val res = GsonUtil.toJson(domains)
            LogUtil.log("DomainManager", "type ----> $domainType ---- 获取的备用域名 ----> $res")
            LogUtil.log(
                "DomainManager",
                "type ----> $domainType ---- 拼接获取的原生使用域名 ----> $host"
            )
            // Removes the host already tried so it is not attempted again. This needs a mutable
            // list and an exact string match with host. If nothing is left, the loop is skipped
            // and the network error below is thrown.
            domains.remove(host)
            //调用新域名接口
            for (url in domains) {
                try {
                    return requestWithNewDomain(chain, url)
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (e.message == "Canceled" || e.message == networkErrorText) {
                        throw e
                    }
                    LogUtil.log(
                        "DomainManager",
                        "type ----> $domainType ---- 新域名请求失败，换下一个新域名重新请求 ---- 当前尝试域名 ----> $url"
                    )
                }
            }
        }
        // 如果请求不通，走异常逻辑
        throw IOException(networkErrorText)
    }

    private fun requestWithNewDomain(chain: Interceptor.Chain, url: String): Response {
        // Each backup domain gets up to three attempts, checking connectivity before each one.
        for (i in 1..3) {
            if (!isNetworkConnected()) {
                throw IOException(networkErrorText)
            }
            val scheme = "https"
            //重写请求
            val newRequest = rewriteRequestHost(chain, url)
            //获取服务器返回结果
            try {
                LogUtil.log(
                    "DomainManager",
                    "type ----> $domainType ---- 使用新域名开始进行请求 ---- 尝试次数 ----> $i ---- 当前使用接口 ----> ${newRequest.url}"
                )
                val startTime = System.currentTimeMillis()
                val response = chain.proceed(newRequest)
                val code = response.code
                if (code in 200..399) {
                    val endTime = System.currentTimeMillis()
                    if (endTime - startTime > 5000) {
                        val count = retryCount.incrementAndGet()
                        if (count > 10) {
                            DomainManager.requestDomainUpdate()
                        }
                    }
                    // Persists the working domain so later requests start from it. The
                    // type-specific path is appended first, both in memory and in SpManager.
                    when (domainType) {
                        DomainHttpType.NONTRADE_HTTPS -> {
                            DomainConfig.currentNontradeUrl = domainType.appendDomainPath(url)
                            SpManager.setCurrentTypeUrl(domainType, DomainConfig.currentNontradeUrl)
                        }

                        DomainHttpType.ST_HTTPS -> {
                            DomainConfig.currentStUrl = domainType.appendDomainPath(url)
                            SpManager.setCurrentTypeUrl(domainType, DomainConfig.currentStUrl)
                        }

                        DomainHttpType.TRADE_HTTPS -> {
                            DomainConfig.currentTradeUrl = domainType.appendDomainPath(url)
                            SpManager.setCurrentTypeUrl(domainType, DomainConfig.currentTradeUrl)
                        }

                        DomainHttpType.TRADE2_HTTPS -> {
                            DomainConfig.currentTrade2Url = domainType.appendDomainPath(url)
                            SpManager.setCurrentTypeUrl(domainType, DomainConfig.currentTrade2Url)
                        }
                    }
                    LogUtil.log(
                        "DomainManager",
                        "type ----> $domainType ---- 新接口请求成功 ----> ${newRequest.url}"
                    )
                    return response
                }
                LogUtil.log(
                    "DomainManager",
                    "type ----> $domainType ---- 响应码异常 ---- 响应码 ----> $code"
                )
                response.close()
                //未拿到response，走下面的重试逻辑
                throw IOException(dataErrorText)

            } catch (e: IOException) {
                if (e.message == "Canceled") {
                    throw e
                }
                DomainReportManager.reportRequestFailure(
                    DomainRegions.getDomainForType(domainType), domainType.bizName, url, scheme,
                    newRequest.url.toString(), if (isDefaultDomain(url)) "0" else "1"
                )
                LogUtil.log(
                    "DomainManager",
                    "type ----> $domainType ---- 使用新域名进行请求失败 ---- 尝试次数 ----> $i ---- 当前使用接口 ----> ${newRequest.url}"
                )
            }
        }
        // The domain URL is appended to the message so that this failure can be told apart from
        // the no-network message the caller rethrows.
        throw IOException("$dataErrorText ----> $url")
    }

    private fun rewriteRequestHost(chain: Interceptor.Chain, domain: String): Request {
        val originalRequest = chain.request()
        // Only the scheme, host and port are taken from the backup domain; the original path and
        // query are kept, so any path in the domain string is ignored.
        val newUrl = originalRequest.url
        if (domain.isNotEmpty()) {
            // An unparseable domain returns the original request unchanged.
            val httpUrl = domain.toHttpUrlOrNull() ?: return originalRequest
            val url = newUrl.newBuilder()
                .scheme(httpUrl.scheme)
                .host(httpUrl.host)
                .port(httpUrl.port)
                .build()
            return originalRequest.newBuilder().url(url).build()
        }
        LogUtil.log(
            "DomainManager",
            "type ----> $domainType ---- 新域名为null或空字符串，使用旧域名重试"
        )
        return removeRequestHeader(originalRequest, "accountRegion")
    }

    private fun removeRequestHeader(request: Request, headerKey: String): Request {
        return request.newBuilder().removeHeader(headerKey).build()
    }

    private fun DomainHttpType.appendDomainPath(protocol: String): String {
        return when (this) {
            DomainHttpType.NONTRADE_HTTPS -> "${protocol}um/"
            DomainHttpType.ST_HTTPS -> "${protocol}stTradeApp/"
            DomainHttpType.TRADE_HTTPS, DomainHttpType.TRADE2_HTTPS -> protocol
        }
    }

    /**
     * Each branch writes to SpManager only when the current URL differs from its default, so
     * repeated calls on the disabled path do not rewrite storage.
     */
    private fun resetToDefaultDomain() {
        when (domainType) {
            DomainHttpType.NONTRADE_HTTPS -> {
                if (DomainConfig.currentNontradeUrl != DomainConfig.nontradeUrl) {
                    SpManager.setCurrentTypeUrl(domainType, DomainConfig.nontradeUrl)
                    DomainConfig.currentNontradeUrl = DomainConfig.nontradeUrl
                }
            }

            DomainHttpType.ST_HTTPS -> {
                if (DomainConfig.currentStUrl != DomainConfig.stHttpsUrl) {
                    SpManager.setCurrentTypeUrl(domainType, DomainConfig.stHttpsUrl)
                    DomainConfig.currentStUrl = DomainConfig.stHttpsUrl
                }
            }

            DomainHttpType.TRADE_HTTPS -> {
                if (DomainConfig.currentTradeUrl != DomainConfig.tradeUrl) {
                    SpManager.setCurrentTypeUrl(domainType, DomainConfig.tradeUrl)
                    DomainConfig.currentTradeUrl = DomainConfig.tradeUrl
                }
            }

            DomainHttpType.TRADE2_HTTPS -> {
                if (DomainConfig.currentTrade2Url != DomainConfig.trade2Url) {
                    SpManager.setCurrentTypeUrl(domainType, DomainConfig.trade2Url)
                    DomainConfig.currentTrade2Url = DomainConfig.trade2Url
                }
            }
        }
    }

    /**
     * Returns rather than throws the exception, so callers decide where to throw it. The reset and
     * update request run as soon as it is built.
     */
    private fun createDomainFailure(): IOException {
        resetToDefaultDomain()
        DomainManager.requestDomainUpdate()
        return IOException(networkErrorText)
    }

    /**
     * Checks against all four defaults whatever domainType is, so a default of another type also
     * reports "0".
     */
    private fun isDefaultDomain(domain: String): Boolean {
        return (domain == DomainConfig.nontradeUrl || domain == DomainConfig.stHttpsUrl
                || domain == DomainConfig.tradeUrl || domain == DomainConfig.trade2Url)
    }

    private fun isNetworkConnected(): Boolean {
        return NetworkStatusHolder.isConnected()
    }
}
