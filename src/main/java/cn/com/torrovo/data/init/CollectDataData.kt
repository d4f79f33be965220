/*
 * Links CollectDataBean to CollectDataObj by holding one nullable obj.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class CollectDataData(
    val obj: CollectDataObj?
)
