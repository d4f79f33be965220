/*
 * Holds the trading serial number carried inside TransferDealData's obj field.
 */
package cn.com.selnorix.data.depositcoupon

import androidx.annotation.Keep

@Keep
class TransferDealObj(
    /**
     * 交易流水号
     */
    var tradingCode: String? = null
)
