/*
 * Recalculates margin from the model's input volume and price, then recalculates fees and the
 * TP/SL range.
 */
package cn.com.torrovo.trade.viewmodel

import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.refreshMarginAndFees(model: OrderViewModel) {
    model.getMargin(model.inputVolume, model.inputPrice)
    model.getFees()
    model.initTpSlRange()
}
