/*
 * Wraps one nullable DepositDataObj; obj cannot be reassigned after construction.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
class DepositDataData(
    val obj: DepositDataObj?,
)
