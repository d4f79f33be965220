/*
 * Holds one adjustable K-line indicator parameter: a title, a default value that num starts from,
 * min and max bounds, a color, a visibility mode and a random UUID id. Two items with the same
 * settings compare equal even though each gets its own id.
 */
package com.github.zaldavex.kchartlib.helper.bean

import androidx.annotation.Keep
import java.util.UUID
import unnamed.VisibilityMode

@Keep
data class KlineIndicatorValueItem(

    var title: String? = null,

    val default: Int = 0,

    var minNum: Int = 1,

    var maxNum: Int = 1000,

    var num: Int = default,

    var color: Int,
    var check: VisibilityMode? = VisibilityMode.HIDE,
    var id: String = UUID.randomUUID().toString()
) {

    // id is left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KlineIndicatorValueItem) return false
        if (title != other.title) return false
        if (default != other.default) return false
        if (minNum != other.minNum) return false
        if (maxNum != other.maxNum) return false
        if (num != other.num) return false
        if (check != other.check) return false
        if (color != other.color) return false
        return true
    }

    /**
     * Combines default, minNum, maxNum, num, color, check and title with multiplier 31, counting a
     * null check or title as 0. These are the fields equals compares, so equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = default
        result = 31 * result + minNum
        result = 31 * result + maxNum
        result = 31 * result + num
        result = 31 * result + color
        result = 31 * result + (check?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }
}
