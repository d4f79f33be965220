package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

/**
 * 开户条件是否开启
 */
@Keep
data class OpenConditionBean(var data: OpenConditionData) : BaseBean()
