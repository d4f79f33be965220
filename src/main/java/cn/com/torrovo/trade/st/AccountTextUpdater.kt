/*
 * Writes account figures into the homepage fragment's bound text views, adds "+" before positive
 * gain and profit, and colors the gain by its sign.
 */
package cn.com.torrovo.trade.st

import unnamed.ViewClickUtils

internal fun updateAccountText(
    main: StHomepageFragmentMain<*, *>,
    invested: String,
    details: String,
    today: String,
    gain: Double,
    gainText: String,
    total: String,
) {
    ViewClickUtils.updateText(main.getBinding().tvInvested, invested)
    ViewClickUtils.updateText(main.getBinding().tvDetails, details)
    ViewClickUtils.updateText(main.getBinding().tvToday, today)
    // Only strictly positive values get "+", so a gain of 0.0 shows gainText unchanged.
    ViewClickUtils.updateText(main.getBinding().tvGain, if (gain > 0) "+$gainText" else gainText)
    ViewClickUtils.updateTextColor(main.getBinding().tvGain, StHomepageFragmentMain.getSignedValueColor(main, gain))
    // The sign test uses the account data's profit rather than gain, so the total and gain
    // prefixes can differ.
    ViewClickUtils.updateText(
        main.getBinding().tvTotal,
        if (main.getAccountData().profit > 0) "+$total" else total,
    )
}
