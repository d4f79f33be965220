/*
 * Describes one attached proof-of-address file by path, name and type.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class PoaFileItemBean(
    var filePath: String?,
    var fileName: String?,
    var fileType: String?
)
