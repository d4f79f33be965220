/*
 * Adds an optional nested data object, holding a nullable String obj, to BaseBean.
 */
package cn.com.torrovo.data

import androidx.annotation.Keep

@Keep
data class DataObjStringBean(
    val data: Data? = null
) : BaseBean() {
    @Keep
    data class Data(
        val obj: String? = null
    )
}
