/*
 * Response bean whose mutable data field holds a batch-close result, null until assigned.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
class TradeBatchCloseBean : BaseBean() {
    var `data`: BatchCloseBean? = null
}
