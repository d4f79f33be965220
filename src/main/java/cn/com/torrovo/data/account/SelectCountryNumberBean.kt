/*
 * BaseBean subclass whose data holds nullable SelectCountryNumberObj groups.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class SelectCountryNumberBean(
    var data: List<SelectCountryNumberObj>? = null
) : BaseBean()
