/*
 * As a plain class, it gets no generated equals or toString, and it wraps a mutable UploadFileObj.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
class UploadFileData(
    var obj: UploadFileObj? = null
)
