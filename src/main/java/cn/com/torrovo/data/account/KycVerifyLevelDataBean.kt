/*
 * Adds a nullable KycVerifyLevelObj payload to the fields inherited from BaseBean.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class KycVerifyLevelDataBean(
    val data: KycVerifyLevelObj? = null
) : BaseBean()
