/*
 * Holds proof-of-identity details; only firstName and lastName are non-null.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class PoiResultBean(
    var firstName: String,
    var lastName: String,
    var idType: Int?,
    var idNumber: String?,
    var poiIssuedDate: Long?,
    var poiValidUntil: Long?
)
