/*
 * Holds one deposit or withdrawal order as obj; null when absent.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
data class ManageFundsDetailsBean(
    var obj: ManageFundsDetailsObj? = null
)
