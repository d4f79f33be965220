package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * imgType is a nullable Int, so it may be absent.
 */
@Keep
data class ImageXX(
    val imgSize: String?,
    val imgType: Int?,
    val imgUrl: String?
)
