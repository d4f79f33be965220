/*
 * Holds one optional PlatformTypeObj, null by default, in a class that @Keep shields from
 * shrinking.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class PlatformTypeTitleDataObj(
    var obj: PlatformTypeObj? = null
)
