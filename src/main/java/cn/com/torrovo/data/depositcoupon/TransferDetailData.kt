/*
 * Wraps a TransferDetailObj; unlike the deal wrappers, obj is non-null here.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
data class TransferDetailData(var obj: TransferDetailObj)
