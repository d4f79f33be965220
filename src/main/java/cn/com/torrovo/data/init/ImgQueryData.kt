/*
 * A response payload that nests the picture address one level down, under obj.imgUrl.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * The start-up picture.
 */
@Keep
data class ImgQueryData(
    var obj: Obj? = null,
) {
    @Keep
    data class Obj(
        var imgUrl: String? = null,
    )
}
