/*
 * Pairs a non-null firstTab string with an Int sort; both are mutable and have no defaults.
 */
package cn.com.torrovo.data.msg

import androidx.annotation.Keep

@Keep
data class NoticeMarketSettingBean(
    var firstTab: String,
    var sort: Int
)
