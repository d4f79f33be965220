/*
 * Holds five mutable nullable strings that default to null, so an instance can start empty and be
 * filled later.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StStrategyCopySubmitBean(
    var reviewDeadline: String? = null,
    var userId: String? = null,
    var nextLevel: String? = null,
    var titleString: String? = null,
    var descriptionString: String? = null
)
