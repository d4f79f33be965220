/*
 * Response bean extending BaseBean that carries an optional SameNameQueryObj in data.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class SameNameQueryBean(
    var data: SameNameQueryObj?
) : BaseBean()
