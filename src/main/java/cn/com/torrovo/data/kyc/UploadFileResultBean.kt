/*
 * Wraps an upload result in one obj string, null by default.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
class UploadFileResultBean(
    var obj: String? = null
)
