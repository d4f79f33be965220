/*
 * Pairs a nullable year-month label with a mutable list of DateEntity cells.
 */
package cn.com.torrovo.ui.common

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class CalendarPopData(var yearMonth: String?,
                           var dateList: ArrayList<DateEntity>)
