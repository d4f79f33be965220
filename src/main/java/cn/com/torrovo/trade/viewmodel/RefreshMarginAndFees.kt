package cn.com.torrovo.trade.viewmodel

import unnamed.CoroutineScope2

/**
 * Margin uses the model's current inputVolume and inputPrice, so set them before calling.
 */
fun CoroutineScope2.refreshMarginAndFees(model: OrderViewModel) {
    model.getMargin(model.inputVolume, model.inputPrice)
    model.getFees()
    model.initTpSlRange()
}
