/*
 * Wraps a nullable StrategyRecommendAllData payload, null by default, in a BaseBean subclass.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class StrategyRecommendAllBean(
    var data: StrategyRecommendAllData? = null
) : BaseBean()
