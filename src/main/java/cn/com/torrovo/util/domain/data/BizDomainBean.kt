/*
 * Groups one business name's domains per region, alongside a separate global entry.
 */
package cn.com.torrovo.util.domain.data

import androidx.annotation.Keep

@Keep
data class BizDomainBean (
    var bizName: String? = null,
    var regionDomains: List<RegionDomain>? = null,
    var globalDomains: RegionDomain? = null,
)
