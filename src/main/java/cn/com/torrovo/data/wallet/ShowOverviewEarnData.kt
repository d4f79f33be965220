package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

/**
 * 用户是否显示总资产下的理财入口
 */

@Keep
data class ShowOverviewEarnData(
    val show: Boolean? = null
)
