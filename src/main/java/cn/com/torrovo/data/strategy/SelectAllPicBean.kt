/*
 * Holds a nested, nullable list of pictures, each with an id and url; every field defaults to
 * null.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class SelectAllPicBean(
    val data: Data? = null
): BaseBean() {
    @Keep
    data class Data(
        val obj: List<Obj>? = null
    )
    @Keep
    data class Obj(
        val id: Int? = null,
        val url: String? = null
    )
}
