/*
 * Wraps a non-null list of Row entries in the property obj.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class LiveListData(
    val obj: List<Row>
)
