/*
 * Sits between ServerBaseUrlBean and ServerBaseUrlObj, and obj stays null unless set.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class ServerBaseUrlData(
    var obj: ServerBaseUrlObj? = null,
)
