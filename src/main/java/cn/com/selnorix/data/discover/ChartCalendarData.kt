/*
 * Response wrapper whose data holds actual values paired with their publish times.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.discover.ChartCalendarDataBean

@Keep
data class ChartCalendarData(
    val data: ChartCalendarDataBean
) : BaseBean()
