package unnamed

import java.util.Calendar

/**
 * 账户动态页的日期文字
 */
class DateFormatHelper private constructor() {

    /** The day [year]-[month]-[day] (month 1 to 12) in [pattern], as "03 05, 2024" for "MM dd, yyyy". */
    fun formatDate(year: Int, month: Int, day: Int, pattern: String): String {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, day)
        return DateFormatter.format(calendar.timeInMillis, pattern)
    }

    /** A stored day key "dd/MM/yyyy" shown as "MM dd, yyyy"; an unreadable key is shown as it is. */
    fun formatDisplay(date: String): String {
        val time = DateFormatter.parseTime(date, "dd/MM/yyyy")
        return if (time < 0) date else DateFormatter.format(time, "MM dd, yyyy")
    }

    companion object {
        private val instance = DateFormatHelper()

        @JvmStatic
        fun getInstance(): DateFormatHelper = instance
    }
}
