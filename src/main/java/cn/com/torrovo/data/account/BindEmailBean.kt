/*
 * Extends BaseBean with a mutable, nullable data field that has no default, so it must always be
 * passed.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class BindEmailBean(
    var data: BindEmailData?
) : BaseBean()
