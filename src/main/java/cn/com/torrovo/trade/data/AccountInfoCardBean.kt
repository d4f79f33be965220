/*
 * Holds an account's raw summary numbers beside their display strings, each string a placeholder
 * until formatted. changedFields marks the groups still needing formatting, which
 * AccountInfoDiffer can compute and AccountInfoUiUpdater.updateUi applies one type at a time.
 */
package cn.com.torrovo.trade.data

import androidx.annotation.Keep

/**
 * marginCall and marginStopOut have no display string of their own; AccountInfoDiffer counts
 * changes to them under the MarginLevel group.
 */
@Keep
data class AccountInfoCardBean(
    var equity: Double=0.0,              var equityUi:String = "...",
    var profit: Double=0.0,               var profitUi:String = "...",
    var marginLevel: Double = 0.0,       var marginLevelUi:String = "...",
    var marginCall: String? = null,      var marginStopOut:String? = null,
    var credit: Double=0.0,             var creditUi:String = "...",
    var margin: Double=0.0,               var marginUi:String = "...",
    var freeMargin: Double=0.0,        var freeMarginUi:String = "...",
    var balance: Double=0.0,               var balanceUi:String = "..."
) {

    // Every summary type starts out as changed so the first render fills all of them
    var changedFields: Set<AccountSummaryType> = mutableSetOf<AccountSummaryType>()
        .also { it.addAll(setOf(
            AccountSummaryType.Equity,
            AccountSummaryType.FloatingPnL,
            AccountSummaryType.MarginLevel,
            AccountSummaryType.Credit,
            AccountSummaryType.MarginAndFreeMargin,
            AccountSummaryType.Balance
        )) }
}
