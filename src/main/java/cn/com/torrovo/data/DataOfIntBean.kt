/*
 * Data-class equality here compares only data, ignoring the inherited BaseBean fields.
 */
package cn.com.torrovo.data

import androidx.annotation.Keep

@Keep
data class DataOfIntBean(
    val data: DataOfInt? = null
) : BaseBean()
