/*
 * Plain data holder for one guide entry, where every field is nullable and defaults to empty or
 * zero.
 */
package cn.com.torrovo.common.view.popup

import androidx.annotation.Keep

@Keep
data class NewVersionGuideBean(
    val description : String? = "",
    val id : Int? = 0,
    val imgUrl : String? = "",
    val name : String? = "",
    val seq : Int? = 0,
)
