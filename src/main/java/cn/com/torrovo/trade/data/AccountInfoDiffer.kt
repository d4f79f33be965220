/*
 * Works out which summary groups must be reformatted when a new card replaces an old one, by
 * comparing raw values rather than display strings.
 */
package cn.com.torrovo.trade.data

class AccountInfoDiffer {
    fun diff(
        oldCard: AccountInfoCardBean?,
        newCard: AccountInfoCardBean
    ): Set<AccountSummaryType> {

        // With no earlier card there is nothing to compare, so everything from getAll is reported.
        if (oldCard == null) return AccountSummaryType.getAll()

        val changed = mutableSetOf<AccountSummaryType>()

        // Doubles are compared exactly, so even a change of 0.0001 marks the group.
        if (oldCard.equity != newCard.equity)
            changed += AccountSummaryType.Equity

        if (oldCard.profit != newCard.profit)
            changed += AccountSummaryType.FloatingPnL

        // A change to the call or stop-out string alone also marks MarginLevel.
        if (oldCard.marginLevel != newCard.marginLevel ||
            oldCard.marginCall != newCard.marginCall ||
            oldCard.marginStopOut != newCard.marginStopOut
        )
            changed += AccountSummaryType.MarginLevel

        if (oldCard.credit != newCard.credit)
            changed += AccountSummaryType.Credit

        if (oldCard.margin != newCard.margin ||
            oldCard.freeMargin != newCard.freeMargin
        )
            changed += AccountSummaryType.MarginAndFreeMargin

        if (oldCard.balance != newCard.balance)
            changed += AccountSummaryType.Balance

        return changed
    }
}
