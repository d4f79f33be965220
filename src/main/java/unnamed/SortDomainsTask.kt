package unnamed

import cn.com.torrovo.util.domain.DomainManager
import cn.com.torrovo.util.domain.data.SortedBizDomainBean

/**
 * Health-checks every domain of the map and sorts each list fastest first: timeToken is the time
 * the check took in milliseconds, Long.MAX_VALUE when it failed.
 */
class SortDomainsTask(private val domains: Map<String, MutableList<SortedBizDomainBean>>?) {

    fun sort() {
        for (list in domains?.values.orEmpty()) {
            for (entry in list) {
                entry.timeToken = measure(entry)
            }
            list.sortBy { it.timeToken }
        }
    }

    private fun measure(entry: SortedBizDomainBean): Long {
        if (entry.domain.isNullOrBlank() || entry.healthCheckHttpsPath.isNullOrBlank()) return Long.MAX_VALUE
        val start = System.currentTimeMillis()
        return try {
            DomainManager.newHealthCheckCall(entry).execute().use { response ->
                if (response.isSuccessful) System.currentTimeMillis() - start else Long.MAX_VALUE
            }
        } catch (e: Exception) {
            Long.MAX_VALUE
        }
    }
}
