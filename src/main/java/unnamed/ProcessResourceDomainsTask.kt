package unnamed

import cn.com.torrovo.util.domain.data.BizDomainBean
import cn.com.torrovo.util.domain.data.SortedBizDomainBean

/**
 * The resource (H5) domains of the configuration, keyed like [ProcessDomainsTask] with the
 * "resource" protocol in place of "https".
 */
class ProcessResourceDomainsTask(private val data: List<BizDomainBean>?) {

    fun process(): HashMap<String, MutableList<SortedBizDomainBean>> =
        ProcessDomainsTask(data).process(Protocol.RESOURCE.code())
}
