package cn.com.torrovo.trade.viewmodel

import kotlinx.coroutines.CoroutineScope as CoroutineScope2

/**
 * Margin uses the model's current inputVolume and inputPrice, so set them before calling.
 */
fun CoroutineScope2.refreshMarginAndFees(model: OrderViewModel) {
    model.getMargin(model.inputVolume, model.inputPrice)
    model.getFees()
    model.initTpSlRange()
}
