/*
 * Extends BaseBean with an optional LiveInfoBean in data, which defaults to null.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class LiveInfoData (
    val data: LiveInfoBean? = null
) : BaseBean()
