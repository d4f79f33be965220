/*
 * A paged result holding rows together with the records and total counts, all nullable.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class Obj(
    val records: Int?,
    val rows: List<Row>?,
    val total: Int?
)
