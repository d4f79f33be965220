/*
 * Models a nested response shape, data then obj then st, with every level nullable and BaseBean as
 * the base type.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class ServerTimeBean(

    val data: Data?,


    ) : BaseBean() {
    @Keep
    data class Data(

        val obj: Obj?,

        )

    @Keep
    data class Obj(

        val st: String?,
    )
}
