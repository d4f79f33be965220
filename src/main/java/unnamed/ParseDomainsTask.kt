package unnamed

import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.util.domain.data.DomainBean

/**
 * Reads the fetched domain configuration into a [DomainBean]; null when the JSON does not parse.
 */
class ParseDomainsTask(private val json: String?) {

    fun parseDomains(): DomainBean? =
        runCatching { GsonUtil.fromJson(json, DomainBean::class.java) }.getOrNull()
}
