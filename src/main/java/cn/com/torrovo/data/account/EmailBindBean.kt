/*
 * Wraps the signed-in user as data.obj of a BaseBean reply; both levels nullable.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class EmailBindBean(
    var data: Data? = null
) : BaseBean() {
    @Keep
    data class Data(
        var obj: EmailBindObj? = null,
    )
}
