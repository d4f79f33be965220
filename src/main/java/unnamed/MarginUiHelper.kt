/*
 * Rebuilds the display text for margin level (two decimals) and free margin on a one-tap order
 * bean. It compares against the previous bean so that unchanged values keep their old text, and
 * returns true when either string was rebuilt.
 */
package unnamed

import cn.com.torrovo.trade.data.KlineOneTapOrderBean

fun refreshMarginUi(
    bean: KlineOneTapOrderBean,
    oldBean: KlineOneTapOrderBean?
): Boolean {
    if (oldBean == null) {
        bean.marginLevelUi = bean.marginLevel.formatDecimal(2, false).toDisplayText(decimalScale = 2)
        bean.freeMarginUi = bean.freeMargin.formatAmount().toDisplayText(decimalScale = -1)
        return true
    }

    var isMarginLevelChange = false
    // A change in margin call or stop-out also rebuilds the level text, even when the level itself
    // is unchanged.
    if (bean.marginLevel != oldBean.marginLevel ||
        bean.marginCall != oldBean.marginCall ||
        bean.marginStopOut != oldBean.marginStopOut) {
        bean.marginLevelUi = bean.marginLevel.formatDecimal(2, false).toDisplayText(decimalScale = 2)
        isMarginLevelChange = true
    }

    var isFreeMarginChange = false
    if (bean.freeMargin != oldBean.freeMargin) {
        bean.freeMarginUi = bean.freeMargin.formatAmount().toDisplayText(decimalScale = -1)
        isFreeMarginChange = true
    }

    return isMarginLevelChange || isFreeMarginChange
}
