package cn.com.torrovo.data.strategy

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

/**
 * The least amount that copying a strategy needs, per account currency ("other" for the rest).
 */
@Keep
data class StMinInvestmentBean(
    var data: Map<String, Double>? = null
) : BaseBean()
