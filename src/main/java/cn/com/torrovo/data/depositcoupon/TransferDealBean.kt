/*
 * Extends BaseBean with a nullable TransferDealData payload that is null until set.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
class TransferDealBean(
    var data: TransferDealData? = null
) : BaseBean()
