/*
 * Describes one proof-of-identity file by path, name and type, all nullable.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class PoiWalletFileItemBean(
    var filePath: String?,
    var fileName: String?,
    var fileType: String?
)
