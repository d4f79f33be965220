/*
 * Carries the country code, user region, account region and server id from a region error; each
 * defaults to empty.
 */
package cn.com.torrovo.common.event

import androidx.annotation.Keep

@Keep
data class RegionErrorData(
    val countryCode: String? = "",
    val userRegion: String? = "",
    val accountRegion: String? = "",
    val serverId: String? = "",
)
