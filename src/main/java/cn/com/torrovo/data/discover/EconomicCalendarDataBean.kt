/*
 * Wraps the economic calendar object as obj; null when absent.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class EconomicCalendarDataBean(
    var obj: EconomicCalendarObjBean? = null,
)
