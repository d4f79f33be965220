package unnamed

import cn.com.torrovo.util.domain.DomainManager

/**
 * Fetches the domain configuration (JSON) from the given servers, one after another, and returns
 * the first non-empty answer, or null when none answers. An entry without a scheme is a host and
 * is asked at https://{host}/domain/config.
 */
class FetchDomainsTask(private val urls: List<String>?) {

    fun fetch(): String? {
        for (entry in urls.orEmpty()) {
            if (entry.isBlank()) continue
            val url = if (entry.startsWith("http")) entry else "https://${entry.trimEnd('/')}/domain/config"
            try {
                DomainManager.newUrlCall(url).execute().use { response ->
                    val body = response.body?.string()
                    if (response.isSuccessful && !body.isNullOrEmpty()) {
                        return body
                    }
                    LogUtil.w("DomainManager", "FetchDomainsTask $url -> ${response.code}")
                }
            } catch (e: Exception) {
                LogUtil.w("DomainManager", "FetchDomainsTask $url failed: ${e.message}")
            }
        }
        return null
    }
}
