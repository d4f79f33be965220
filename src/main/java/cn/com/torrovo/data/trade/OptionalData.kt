/*
 * Holds a list of OptionalObj entries that defaults to null, not to empty.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
data class OptionalData(var obj: List<OptionalObj>? = null)
