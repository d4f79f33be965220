package unnamed

import android.text.SpannedString

/**
 * A profit or loss figure of a history row: signed and coloured, "--" where there is none.
 */
object PnlFormatter {
    fun format(value: String?): SpannedString = HistoryTextFormatter.formatPnl(value.toDisplayText())
}
