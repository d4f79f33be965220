/*
 * Wraps the per-platform titles and contents as a response's nullable data field.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class PlatformTypeTitleData(
    var data: PlatformTypeObj? = null,
) : BaseBean()
