/*
 * Holds three nullable flags with no defaults, so each must be passed.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class CollectDataObj(
    val switch: Boolean?,
    val display: Boolean?,
    val currentSwitch: Boolean?
)
