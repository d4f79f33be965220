/*
 * Six fixed account summary kinds as singleton objects, with a helper that returns all of them
 * together.
 */
package cn.com.torrovo.trade.data

sealed class AccountSummaryType {
    data object Equity: AccountSummaryType()
    data object FloatingPnL: AccountSummaryType()
    data object MarginLevel: AccountSummaryType()
    data object Credit: AccountSummaryType()
    data object MarginAndFreeMargin: AccountSummaryType()
    data object Balance: AccountSummaryType()

    companion object {
        /**
         * Builds a new set on each call, holding each of the six objects once.
         */
        fun getAll(): Set<AccountSummaryType> {
            return setOf(
                Equity,
                FloatingPnL,
                MarginLevel,
                Credit,
                MarginAndFreeMargin,
                Balance
            )
        }
    }
}
