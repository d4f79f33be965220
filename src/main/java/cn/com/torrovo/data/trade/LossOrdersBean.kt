/*
 * Holds a nullable list of closed orders. Each order carries its prices, open and close times,
 * profit, charges and volume, mostly as nullable strings.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class LossOrdersBean(val obj:List<Obj>?):BaseBean(){

    /**
     * closeTime is a non-null Long while openTime may be null. checkState and flexState are
     * mutable and default to false, and as data class properties they count in equals and
     * hashCode.
     */
    @Keep
    data class Obj(val closePrice: String?,
                    val closeTime: Long,
                    val closeTimeStr: String?,
                    val cmd: Int?,
                    val comment: String?,
                    val commission: String?,
                    val openPrice: String?,
                    val openTime: Long?,
                    val openTimeStr: String?,
                    val orderNo: String?,
                    val profit: String?,
                    val stopLoss: String?,
                    val swap: String?,
                    val symbol: String?,
                    val takeProfit: String?,
                    val taxes: String?,
                    val volume: String?,
                    var checkState:Boolean = false,
                    var flexState:Boolean = false )

}
