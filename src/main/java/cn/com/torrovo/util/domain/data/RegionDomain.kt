/*
 * Holds one region's https and wss domain lists, with a health-check path for each protocol.
 */
package cn.com.torrovo.util.domain.data

import androidx.annotation.Keep

@Keep
data class RegionDomain(
    var region: String? = null,
    val healthCheckHttpsPath: String? = null,
    val healthCheckWssPath: String? = null,
    var https: List<String>? = null,
    var wss: List<String>? = null,
)
