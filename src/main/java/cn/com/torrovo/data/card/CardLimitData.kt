/*
 * Holds one card's limit snapshot: the maximum daily, monthly and yearly amounts next to the
 * amounts already traded in each period, all as nullable strings.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class CardLimitData(
    var cardId: String? = null,
    var cardLevel: String? = null,
    var userId: String? = null,
    var curDate: String? = null,
    var maxDailyAmt: String? = null,
    var maxMonthlyAmt: String? = null,
    var maxYearlyAmt: String? = null,
    var dailyTradeAmt: String? = null,
    var monthlyTradeAmt: String? = null,
    var yearlyTradeAmt: String? = null,
)
