/*
 * Wraps an account margin snapshot in a BaseBean response, with the payload in a nullable data
 * field.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class StAccMarginSimplifiedBean(
    val data:Data?
):BaseBean(){
    /**
     * Every amount except wholeHistoryProfit arrives as a String, so callers must parse it before
     * doing any arithmetic.
     */
    @Keep
    data class Data(
        val balance:String?,
        val closeProfit:String?,
        val credit:String?,
        val currencyType:String?,
        val equity:String?,
        val followBalance:String?,
        val followEquity:String?,
        val followFloatingPl:String?,
        val freeMargin:String?,
        val leverage:String?,
        val margin:String?,
        val marginCall:String?,
        val marginStopOut:String?,
        val wholeHistoryProfit:Double?,
    )

}
