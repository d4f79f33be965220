/*
 * Pairs a single domain with its health-check paths and a timeToken that starts at zero.
 */
package cn.com.torrovo.util.domain.data

import androidx.annotation.Keep

@Keep
data class SortedBizDomainBean (
    var domain: String? = null,
    val healthCheckHttpsPath: String? = null,
    val healthCheckWssPath: String? = null,
    var timeToken: Long = 0
)
