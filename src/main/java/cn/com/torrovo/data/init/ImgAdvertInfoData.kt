/*
 * Holds the banners object, ImgAdvertInfoObj, under obj, defaulting to null.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class ImgAdvertInfoData(
    var obj: ImgAdvertInfoObj? = null,
)
