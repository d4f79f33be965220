package zendesk.guidekit.android.internal.rest.adapter

import `j$`.time.LocalDateTime
import `j$`.time.format.DateTimeFormatter

import unnamed.FromJson
import unnamed.ToJson

class LocalDateTimeJsonAdapter {

    @JvmField
    val formatter: DateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME

    @FromJson
    fun fromJson(dateTimeString: String): LocalDateTime {
        return LocalDateTime.parse(dateTimeString, formatter)
    }

    @ToJson
    fun toJson(dateTime: LocalDateTime): String {
        return dateTime.format(formatter)
    }
}
