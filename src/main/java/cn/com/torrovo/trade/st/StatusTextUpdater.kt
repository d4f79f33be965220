/*
 * Puts the given text into the homepage fragment's status view.
 */
package cn.com.torrovo.trade.st

import unnamed.ViewClickUtils

internal fun updateStatusText(main: StHomepageFragmentMain<*, *>, text: String) {
    ViewClickUtils.updateText(main.getBinding().tvStatus, text)
}
