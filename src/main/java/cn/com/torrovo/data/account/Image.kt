package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * imgSize is a String, not a number, so parse it before doing arithmetic.
 * imgType is a nullable Int, so it may be absent.
 */
@Keep
data class Image(
    val imgSize: String?,
    val imgType: Int?,
    val imgUrl: String?
)
