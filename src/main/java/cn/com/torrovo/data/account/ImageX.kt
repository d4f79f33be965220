package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * imgSize is a String, not a number, so parse it before doing arithmetic.
 */
@Keep
data class ImageX(
    val imgSize: String?,
    val imgType: Int?,
    val imgUrl: String?
)
