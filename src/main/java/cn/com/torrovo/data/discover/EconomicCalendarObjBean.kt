/*
 * Holds one economic calendar entry: text fields default to empty strings, dataId and star to
 * zero, and isRemind to -1.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
class EconomicCalendarObjBean(
    var actualVal: String? = "",
    var consensus: String? = "",
    var country: String? = "",
    var dataId: Int = 0,
    var previous: String? = "",
    var publishTime: String? = "",
    var star: Int = 0,
    var title: String? = "",
    var unit: String? = "",
    var importance: String? = "",
    var isRemind: Int = -1
)
