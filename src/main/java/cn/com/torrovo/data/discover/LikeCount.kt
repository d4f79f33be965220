package cn.com.torrovo.data.discover

import androidx.annotation.Keep

/**
 * Data class to represent the like count of a specific item.
 *
 * This data class is used to model the response containing the total number of likes
 * for an item.
 *
 * @property obj The total count of "likes" for the item.
 */
@Keep
data class LikeCount (
    val obj: Long
)
