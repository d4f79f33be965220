/*
 * Wraps one mutable, nullable BindEmailObj in obj, which has no default and must be passed.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class BindEmailData(
    var obj: BindEmailObj?
)
