/*
 * Carries proof-of-address data; poaFileList holds one PoaFileItemBean per attached file, and
 * every field may be null.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class PoaDataResultObjBean(
    var nationalityId: String?,
    var nationalityName: String?,
    var countryName: String?,
    var countryId: String?,
    var poaType: Int?,
    var address: String?,
    var suburb: String?,
    var poaFileList: List<PoaFileItemBean>?
)
