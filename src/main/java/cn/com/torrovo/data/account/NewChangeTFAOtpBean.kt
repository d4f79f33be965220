/*
 * Response bean wrapping an optional NewChangeTFAOtpData, which is null unless supplied.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class NewChangeTFAOtpBean(
    val data: NewChangeTFAOtpData? = null
) : BaseBean()
