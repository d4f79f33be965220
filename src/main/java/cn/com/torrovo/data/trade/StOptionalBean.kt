package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

/**
 * @Description 自选
 */
@Keep
data class StOptionalBean(
    var data: List<String>? = null
) : BaseBean()
