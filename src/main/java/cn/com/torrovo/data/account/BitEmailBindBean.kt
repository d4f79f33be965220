/*
 * Extends BaseBean with a mutable EmailBindObj payload in data that defaults to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class BitEmailBindBean(
    var data: EmailBindObj? = null
) : BaseBean()
