/*
 * Wraps an optional ServerBaseUrlData in a BaseBean response, with data defaulting to null.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class ServerBaseUrlBean(
    var data: ServerBaseUrlData? = null,
) : BaseBean()
