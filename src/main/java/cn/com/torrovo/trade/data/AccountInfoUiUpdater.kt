/*
 * Rewrites the display strings of an AccountInfoCardBean for one summary group per call, mutating
 * the card in place from its raw numbers.
 */
package cn.com.torrovo.trade.data

import unnamed.formatSign
import unnamed.toDecimalUi
import unnamed.toScaledDecimalUi

sealed class AccountInfoUiUpdater {
    companion object {
        @JvmStatic
        fun updateUi(card: AccountInfoCardBean, type: AccountSummaryType) {
            // Each branch writes only the fields of its own group, so calling this just for
            // changed types leaves the other strings as they were.
            when (type) {
                AccountSummaryType.Equity -> {
                    card.equityUi = card.equity
                        .toDecimalUi()
                        .formatSign(-1)
                }
                AccountSummaryType.FloatingPnL -> {
                    card.profitUi = card.profit
                        .toDecimalUi()
                        .formatSign(-1)
                }
                // Margin level alone goes through toScaledDecimalUi with 2 and false and passes 2
                // to formatSign; every other branch uses toDecimalUi and -1.
                AccountSummaryType.MarginLevel -> {
                    card.marginLevelUi = card.marginLevel
                        .toScaledDecimalUi(2, false)
                        .formatSign(2)
                }
                AccountSummaryType.Credit -> {
                    card.creditUi = card.credit
                        .toDecimalUi()
                        .formatSign(-1)
                }
                // Margin and free margin form one group, so both strings are refreshed together,
                // matching the single MarginAndFreeMargin flag from AccountInfoDiffer.
                AccountSummaryType.MarginAndFreeMargin -> {
                    card.marginUi = card.margin
                        .toDecimalUi()
                        .formatSign(-1)
                    card.freeMarginUi = card.freeMargin
                        .toDecimalUi()
                        .formatSign(-1)
                }
                AccountSummaryType.Balance -> {
                    card.balanceUi = card.balance
                        .toDecimalUi()
                        .formatSign(-1)
                }
            }
        }
    }
}
