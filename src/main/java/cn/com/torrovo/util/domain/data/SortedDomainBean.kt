/*
 * Data holder kept from code shrinking by @Keep: refresh timing, media URLs, an enable switch
 * defaulting to false, and two string-keyed maps of SortedBizDomainBean lists.
 */
package cn.com.torrovo.util.domain.data

import androidx.annotation.Keep

@Keep
data class SortedDomainBean(
    var refreshInterval: Long?,
    var lastUpdateTime: Long?,
    var mediaUrls: List<String>? = null,
    var enable: Boolean = false,
    var data: MutableMap<String, MutableList<SortedBizDomainBean>>? = null,
    var resourceData: Map<String, List<SortedBizDomainBean>>? = null,
)
