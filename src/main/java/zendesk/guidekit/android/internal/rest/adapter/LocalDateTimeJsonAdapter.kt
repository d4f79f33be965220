/*
 * Lets Moshi read and write LocalDateTime values as ISO date-time JSON strings.
 */
package zendesk.guidekit.android.internal.rest.adapter

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class LocalDateTimeJsonAdapter {

    @JvmField
    val formatter: DateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME

    @FromJson
    fun fromJson(dateTimeString: String): LocalDateTime {
        // Text that carries an offset or zone still parses, but that part is dropped, not applied.
        return LocalDateTime.parse(dateTimeString, formatter)
    }

    @ToJson
    fun toJson(dateTime: LocalDateTime): String {
        return dateTime.format(formatter)
    }
}
