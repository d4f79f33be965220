/*
 * Extends BaseBean with a non-null, reassignable StrategyBean data field.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class StrategyDetailBean(
    var data: StrategyBean,
): BaseBean()
