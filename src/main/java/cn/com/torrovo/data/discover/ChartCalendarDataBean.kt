/*
 * One chart's calendar points; obj has no default and is declared non-null.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class ChartCalendarDataBean(
    val obj: List<ChartCalendarObjData>
)
