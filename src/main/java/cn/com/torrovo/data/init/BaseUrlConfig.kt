/*
 * Holds a single nullable countrysName value, null unless set.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class BaseUrlConfig(
    var countrysName: String? = null
)
