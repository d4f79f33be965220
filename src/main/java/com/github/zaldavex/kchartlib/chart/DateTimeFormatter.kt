package com.github.zaldavex.kchartlib.chart

import java.util.Date

/** Formats the time of a chart item for the time axis and the cross label. */
interface DateTimeFormatter {
    fun format(date: Date?): String
}
