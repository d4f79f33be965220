package unnamed

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Formats and parses dates and times with SimpleDateFormat patterns, in the device's time zone
 * and with English month names and digits.
 */
object DateFormatter {

    @JvmStatic
    fun createFormat(pattern: String): SimpleDateFormat = SimpleDateFormat(pattern, Locale.ENGLISH)

    /**
     * [time] (a Date, Calendar, epoch milliseconds, or epoch milliseconds as text) in [pattern];
     * "" when it is null or not a time.
     */
    @JvmStatic
    fun format(time: Any?, pattern: String): String {
        val date = when (time) {
            null -> return ""
            is Date -> time
            is Calendar -> time.time
            is Number -> Date(time.toLong())
            else -> Date(time.toString().trim().toLongOrNull() ?: return "")
        }
        return createFormat(pattern).format(date)
    }

    /** The present moment in [pattern]. */
    @JvmStatic
    fun formatNow(pattern: String): String = createFormat(pattern).format(Date())

    /** [text], read with [fromPattern], written in [toPattern]; "" when it does not match. */
    @JvmStatic
    fun convert(text: String?, fromPattern: String, toPattern: String): String =
        parse(text, fromPattern)?.let { createFormat(toPattern).format(it) } ?: ""

    /** [text] read with [pattern]; null when it is empty or does not match. */
    @JvmStatic
    fun parse(text: String?, pattern: String): Date? {
        if (text.isNullOrEmpty()) return null
        return try {
            createFormat(pattern).parse(text)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * [text] read with [pattern], in epoch milliseconds; -1 when it does not match. Read with a
     * pattern that has only hours and minutes, times of one day compare by clock time.
     */
    @JvmStatic
    fun parseTime(text: String?, pattern: String): Long = parse(text, pattern)?.time ?: -1L

    /** The day of the week of [timeMillis], counted from Sunday = 0 to Saturday = 6. */
    @JvmStatic
    fun getDayIndex(timeMillis: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
    }

    /** Epoch milliseconds of this moment [years] years ago (the latest birth date of that age). */
    @JvmStatic
    fun yearsAgoTimestamp(years: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -years)
        return calendar.timeInMillis
    }

    /**
     * The start, in epoch seconds, of the [count] bars of [periodMinutes] minutes each that end at
     * [toTimeSeconds].
     */
    @JvmStatic
    @JvmOverloads
    fun calcFromTime(periodMinutes: Int, toTimeSeconds: Long, count: Int = 300): Long =
        toTimeSeconds - periodMinutes * 60L * count
}
