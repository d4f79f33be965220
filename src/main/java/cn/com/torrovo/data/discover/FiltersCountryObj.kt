/*
 * Holds one area's code and name; parentCode is untyped, and every field defaults to null.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class FiltersCountryObj(
    var parentCode: Any? = null,
    var areaCode: String? = null,
    var areaName: String? = null
)
