/*
 * Carries the pro-client flag at data.proClient of a BaseBean reply; either level may be null.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class QueryUserIsProclientData(
    var data: Obj? = null
) : BaseBean() {
    @Keep
    data class Obj(
        var proClient: Boolean? = null,
    )
}
