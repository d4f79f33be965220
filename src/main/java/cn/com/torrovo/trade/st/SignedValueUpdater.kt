package cn.com.torrovo.trade.st

import unnamed.ViewClickUtils

// Positive values get a leading "+" and a color chosen by the value's sign.
internal fun updateSignedValue(main: StHomepageFragmentMain<*, *>, value: Double, content: String) {
    // Only values above zero get "+". Zero and negative values show content unchanged.
    ViewClickUtils.updateText(main.getBinding().tvSignedValue, if (value > 0) "+$content" else content)
    ViewClickUtils.updateTextColor(main.getBinding().tvSignedValue, StHomepageFragmentMain.getSignedValueColor(main, value))
}
