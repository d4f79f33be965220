package unnamed

import cn.com.torrovo.util.domain.DomainManager
import cn.com.torrovo.util.domain.data.DomainType

/**
 * 某类域名请求失败时换用下一个：失败的最快域名移到队尾，新的队首生效
 */
object DomainRetryManager {

    @JvmStatic
    fun retry(type: DomainType) {
        val list = DomainManager.getDomainList(type)?.toMutableList() ?: return
        if (list.size < 2) return
        list.add(list.removeAt(0))
        DomainManager.putDomainList(type, list)
        DomainManager.applyDomainForType(type, list.first())
    }
}
