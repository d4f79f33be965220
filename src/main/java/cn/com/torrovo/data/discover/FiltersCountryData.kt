/*
 * Wraps a nullable list of FiltersCountryObj entries, null by default.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class FiltersCountryData(
    var obj: List<FiltersCountryObj>? = null
)
