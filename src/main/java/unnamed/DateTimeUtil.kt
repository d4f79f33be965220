package unnamed

import java.util.Calendar

/** Dates for the date pickers, in milliseconds since the epoch. */
object DateTimeUtil {

    /** Now, [years] years ago. */
    @JvmStatic
    fun yearsAgoMillis(years: Int): Long = Calendar.getInstance().apply { add(Calendar.YEAR, -years) }.timeInMillis

    /** [millis] moved by [days] days (back when negative). */
    @JvmStatic
    fun offsetMillis(millis: Long, days: Int): Long =
        Calendar.getInstance().apply {
            timeInMillis = millis
            add(Calendar.DAY_OF_YEAR, days)
        }.timeInMillis
}
