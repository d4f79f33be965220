/*
 * Extends BaseBean with one optional financial payload, data, which defaults to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class BffUserFinancialBean(
    val data: BffUserFinancialData? = null,
) : BaseBean()
