package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * Image, ImageX and ImageXX have the same shape but are distinct types, so they never compare
 * equal.
 */
@Keep
data class Image(
    val imgSize: String?,
    val imgType: Int?,
    val imgUrl: String?
)
