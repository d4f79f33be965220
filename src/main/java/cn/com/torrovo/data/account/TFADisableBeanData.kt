/*
 * Adds an optional TFADisableBeanObj payload to BaseBean; data defaults to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class TFADisableBeanData(
    val data: TFADisableBeanObj? = null,
) : BaseBean() {
}
