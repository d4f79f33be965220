/*
 * Adds an optional nested data object, holding a nullable Boolean obj, to BaseBean.
 */
package cn.com.torrovo.data

import androidx.annotation.Keep

@Keep
data class DataObjBooleanBean(
    val data: Data? = null
) : BaseBean() {
    @Keep
    data class Data(
        val obj: Boolean? = null
    )
}
