/*
 * Response bean extending BaseBean whose data field defaults to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class SaveProcessData(
    var data: SaveProcessObj? = null
) : BaseBean()
