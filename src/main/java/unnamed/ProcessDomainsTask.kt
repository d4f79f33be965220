package unnamed

import cn.com.torrovo.util.domain.data.BizDomainBean
import cn.com.torrovo.util.domain.data.RegionDomain
import cn.com.torrovo.util.domain.data.SortedBizDomainBean

/**
 * Turns the business domain lists of the configuration into the map the domain manager keeps:
 * key "{bizName}_{protocol}_{region}" (region "global" for the global domains), value the
 * domains of that key with their health check paths.
 */
class ProcessDomainsTask(private val data: List<BizDomainBean>?) {

    fun process(): HashMap<String, MutableList<SortedBizDomainBean>> = process(Protocol.HTTPS.code())

    internal fun process(httpsProtocol: String): HashMap<String, MutableList<SortedBizDomainBean>> {
        val result = HashMap<String, MutableList<SortedBizDomainBean>>()
        for (biz in data.orEmpty()) {
            val bizName = biz.bizName ?: continue
            val regions = biz.regionDomains.orEmpty().map { it.region.orEmpty().ifBlank { "global" } to it } +
                listOfNotNull(biz.globalDomains?.let { "global" to it })
            for ((region, domains) in regions) {
                add(result, "${bizName}_${httpsProtocol}_$region", domains.https, domains)
                add(result, "${bizName}_${Protocol.WSS.code()}_$region", domains.wss, domains)
            }
        }
        return result
    }

    private fun add(
        result: HashMap<String, MutableList<SortedBizDomainBean>>,
        key: String,
        hosts: List<String>?,
        region: RegionDomain
    ) {
        if (hosts.isNullOrEmpty()) return
        val list = result.getOrPut(key) { ArrayList() }
        hosts.filter { it.isNotBlank() }.forEach {
            list.add(SortedBizDomainBean(it, region.healthCheckHttpsPath, region.healthCheckWssPath))
        }
    }
}
