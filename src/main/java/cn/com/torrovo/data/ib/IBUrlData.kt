package cn.com.torrovo.data.ib

import androidx.annotation.Keep

/**
 * The address of the introducing-broker portal.
 */
@Keep
data class IBUrlData(
    var obj: String? = null,
)
