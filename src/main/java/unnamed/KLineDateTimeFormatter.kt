package unnamed

import com.github.zaldavex.kchartlib.chart.DateTimeFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The time labels of the k-line chart's axis and picked bar: "MM/dd HH:mm" in local time. */
class KLineDateTimeFormatter : DateTimeFormatter {
    private val format = SimpleDateFormat("MM/dd HH:mm", Locale.ENGLISH)

    override fun format(date: Date?): String = if (date == null) "" else format.format(date)
}
