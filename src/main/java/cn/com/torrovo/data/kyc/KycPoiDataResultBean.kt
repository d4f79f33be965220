/*
 * Groups a nullable POI audit status, nationality id, wallet file items, and first and last name.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class KycPoiDataResultBean(
    var walletPoiAuditStatus: String?,
    var nationalityId: Int?,
    var idWalletFileList: List<PoiWalletFileItemBean>?,
    var firstName: String?,
    var lastName: String?
)
