/*
 * Holds two mutable nullable strings, imgFile and imgFileoos, both defaulting to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class UploadFileObj(
    var imgFile: String? = null,
    var imgFileoos: String? = null
)
