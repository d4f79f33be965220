/*
 * Holds a cell's type code, display text and likeDate string; the text-only constructor sets type
 * -2.
 */
package cn.com.torrovo.ui.common

import androidx.annotation.Keep

@Keep
data class DateEntity constructor(
    var type: Int = -1,
    var dateContent: String,
    var likeDate: String
) {
    constructor(dateContent: String):this(-2,dateContent,"")
    constructor(type: Int,dateContent: String):this(type,dateContent,"")
}
