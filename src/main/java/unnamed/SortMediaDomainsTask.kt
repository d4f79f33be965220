/*
 * Calls each non-blank address in turn and times it from the call to its response. Only successful
 * answers are kept; failures are logged and dropped. The kept addresses come back ordered by that
 * time, and a null or empty list gives an empty result.
 */
package unnamed

import cn.com.torrovo.util.domain.DomainManager

/**
 * Checks each media address and returns those that answer, fastest first.
 */
class SortMediaDomainsTask(private val mediaUrls: List<String>?) {

    fun sort(): List<String> {
        val timed = ArrayList<Pair<String, Long>>()
        for (url in mediaUrls.orEmpty()) {
            if (url.isBlank()) continue
            val start = System.currentTimeMillis()
            try {
                DomainManager.newUrlCall(url).execute().use { response ->
                    if (response.isSuccessful) timed.add(url to System.currentTimeMillis() - start)
                }
            } catch (e: Exception) {
                LogUtil.w("DomainManager", "SortMediaDomainsTask $url failed: ${e.message}")
            }
        }
        return timed.sortedBy { it.second }.map { it.first }
    }
}
