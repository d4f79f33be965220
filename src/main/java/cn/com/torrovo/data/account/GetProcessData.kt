/*
 * Adds a nullable GetProcessObj payload, defaulting to null, to whatever BaseBean carries.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class GetProcessData(var data: GetProcessObj? = null) : BaseBean()
