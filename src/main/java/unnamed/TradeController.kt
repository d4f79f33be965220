/*
 * Drives the k-line page's order bar from the product in the view model. onAttach applies the
 * saved order mode and draws the quotes; each product update redraws the prices, button state and
 * margin. Volumes are kept within the product's minimum and maximum and move by its step. The
 * range is checked on each edit and again before a one-tap order is sent. Margin figures come from
 * the copy-trading or the normal account in ShareMarketManager.
 */
package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.enums.EnumTradeType
import cn.com.torrovo.data.enums.OneTapState
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.page.setting.viewmodel.KLineOneTapOrderViewModel
import cn.com.torrovo.trade.data.KlineOneTapOrderBean
import cn.com.torrovo.trade.fragment.kchart.KLineChartNewFragmentMain

/**
 * K 线页底部的下单区：买卖价与点差、标准 / 一键下单模式、一键下单的手数（加减、快捷手数、范围检查）、
 * 可用保证金与保证金比例，以及一键下单。产品取自 [viewModel] 的 K 线产品，随行情刷新。
 */
class TradeController(
    private val fragment: KLineChartNewFragmentMain,
    private val binding: KLineChartNewFragmentBinding,
    private val viewModel: KLineOneTapOrderViewModel,
) : Performance() {

    private val orderView get() = binding.orderView

    /**
     * Read on each use, so every method sees the view model's current product; methods return
     * early or fall back to defaults when it is null.
     */
    private val product: ShareProductData? get() = viewModel.productData

    override fun onAttach() {
        orderView.applyOrderStyle(SpManager.getOneTapOrderSwitch() == OneTapState.ONE_TAP.value)
        onProductRefresh()
    }

    override fun onProductDataChanged() {
        onProductRefresh()
    }

    /** 行情刷新：买卖价、点差、按钮是否可用和保证金信息 */
    fun onProductRefresh() {
        // Without a product nothing is redrawn.
        val product = product ?: return
        // The socket's preformatted text is used when it is not blank, else the raw value
        // formatted with the product's digits.
        orderView.setBidAskSpread(
            product.bidUI.ifBlank { NumberFormatUtils.format(product.bid.toString(), product.digits) },
            product.askUI.ifBlank { NumberFormatUtils.format(product.ask.toString(), product.digits) },
            product.spreadUI.ifBlank { product.spread.toString() },
        )
        orderView.setTradeButtonsEnabled(isTradable(product))
        updateMargin()
    }

    /** 休市、不可交易（enable 为 "0"）与只可平仓（"1"）的产品不能开新单 */
    private fun isTradable(product: ShareProductData): Boolean =
        !product.marketClose && product.enable != "0" && product.enable != "1"

    /**
     * A missing or blank minimum becomes 0.01, and stepVolume falls back to this minimum in the
     * same way.
     */
    private fun minVolume(): String = product?.minVolume?.ifBlank { null } ?: "0.01"

    private fun stepVolume(): String = product?.stepVolume?.ifBlank { null } ?: minVolume()

    private fun formatVolume(value: String): String = NumberFormatUtils.format(value, 2, true)

    /** 手数不在产品的最小、最大手数之间时返回提示 */
    private fun volumeError(volume: String): String? {
        // Blank input gets the same message as an input below the minimum.
        if (volume.isBlank()) return fragment.getString(R.string.the_amount_of_higher_than_x, minVolume())
        if (NumberFormatUtils.compare(volume, minVolume()) < 0) {
            return fragment.getString(R.string.the_amount_of_higher_than_x, minVolume())
        }
        // A product without a maximum has no upper check.
        val max = product?.maxVolume.orEmpty()
        if (max.isNotBlank() && NumberFormatUtils.compare(volume, max) > 0) {
            return fragment.getString(R.string.the_amount_of_less_than_x, max)
        }
        return null
    }

    /** 一键下单的手数区与保证金区都已加载：快捷手数为最小手数的 1、10、50、100 倍（不超过最大手数），手数从最小手数开始 */
    fun onOneTapViewInflated() {
        val min = minVolume()
        val max = product?.maxVolume.orEmpty()
        // Multiples of the minimum that pass the maximum are dropped: minimum 0.01 with maximum
        // 0.5 keeps 0.01, 0.1 and 0.5 and drops 1. distinct removes equal values.
        val quickLots = listOf("1", "10", "50", "100")
            .map { formatVolume(NumberFormatUtils.multiply(min, it)) }
            .filter { max.isBlank() || NumberFormatUtils.compare(it, max) <= 0 }
            .distinct()
        orderView.setQuickLotsDataList(quickLots)
        // The text "null" counts as empty, so the field starts at the minimum.
        if (orderView.getInputVolume().isBlank() || orderView.getInputVolume() == "null") {
            orderView.setInputVolume(formatVolume(min))
        }
        // Rechecks the starting volume so that the hint matches it.
        onVolumeChanged()
        updateMargin()
    }

    fun addVolume() {
        val current = orderView.getInputVolume()
        // Empty input starts at the minimum, else the step is added, e.g. 0.05 + 0.01 = 0.06. A
        // result above the maximum is set to the maximum.
        var volume = if (current.isBlank()) minVolume() else NumberFormatUtils.add(current, stepVolume())
        val max = product?.maxVolume.orEmpty()
        if (max.isNotBlank() && NumberFormatUtils.compare(volume, max) > 0) volume = max
        orderView.setInputVolume(formatVolume(volume))
        orderView.vibrate()
    }

    fun subVolume() {
        val current = orderView.getInputVolume()
        var volume = if (current.isBlank()) minVolume() else NumberFormatUtils.subtract(current, stepVolume())
        // Going below the minimum stops at the minimum, e.g. 0.01 - 0.01 = 0 gives 0.01.
        if (NumberFormatUtils.compare(volume, minVolume()) < 0) volume = minVolume()
        orderView.setInputVolume(formatVolume(volume))
        orderView.vibrate()
    }

    /**
     * 手数输入变化：超出范围时显示提示（下单时再次检查）。买卖按钮与手数输入框只随产品能否交易停用，
     * 否则输入途中（如 "0."）就会停用输入框，手数无法再改。
     */
    fun onVolumeChanged() {
        val error = volumeError(orderView.getInputVolume())
        // Shows the hint with its message when out of range, and clears it with empty text
        // otherwise.
        orderView.setQuickHint(Pair(error != null, error.orEmpty()))
    }

    /** 还没选过下单模式时记为标准模式，之后不再出现首次选择 */
    fun saveOneTapSetting() {
        // Acts only the first time, while nothing has been chosen; a mode already saved is kept.
        if (SpManager.getOneTapOrderSwitch() == OneTapState.NO_SETTING.value) {
            SpManager.setOneTapOrderSwitch(OneTapState.STANDARD.value)
        }
    }

    /** 切换并保存下单模式 */
    fun switchOrderState(state: OneTapState) {
        // NO_SETTING is never stored, yet the view still gets the standard style.
        if (state != OneTapState.NO_SETTING) {
            SpManager.setOneTapOrderSwitch(state.value)
        }
        orderView.applyOrderStyle(state == OneTapState.ONE_TAP)
        // Entering one-tap mode rechecks the volume so the hint is right at once.
        if (state == OneTapState.ONE_TAP) onVolumeChanged()
    }

    /** 以输入的手数按市价一键下单；手数不在范围内时只显示提示 */
    fun placeOneTapOrder(tradeType: EnumTradeType, isFromGuide: Boolean) {
        val volume = orderView.getInputVolume()
        // The order goes out only with an in-range volume and a tradable product. Only the range
        // error is shown; the other failures return silently.
        val error = volumeError(volume)
        if (error != null) {
            orderView.setQuickHint(Pair(true, error))
            return
        }
        val product = product ?: return
        if (!isTradable(product)) return
        orderView.vibrate()
        // Set before the request is sent.
        viewModel.isRequestOneTapOrder = true
        viewModel.submitOneTapOrder(tradeType, formatVolume(volume), isFromGuide)
    }

    /** 账户的可用保证金与保证金比例 */
    private fun updateMargin() {
        // Both branches build the same bean; the margin level is formatted with two decimals and
        // then "%" is appended.
        val bean = if (UserSession.isStAccount()) {
            val info = ShareMarketManager.getStAccountInfo()
            KlineOneTapOrderBean(
                freeMargin = info.freeMargin,
                freeMarginUi = NumberFormatUtils.formatAmount(info.freeMargin),
                marginLevel = info.marginLevel,
                marginLevelUi = NumberFormatUtils.format(info.marginLevel.toString(), 2) + "%",
                marginCall = info.marginCall,
                marginStopOut = info.marginStopOut,
            )
        } else {
            val info = ShareMarketManager.getAccountInfo()
            KlineOneTapOrderBean(
                freeMargin = info.freeMargin,
                freeMarginUi = NumberFormatUtils.formatAmount(info.freeMargin),
                marginLevel = info.marginLevel,
                marginLevelUi = NumberFormatUtils.format(info.marginLevel.toString(), 2) + "%",
                marginCall = info.marginCall,
                marginStopOut = info.marginStopOut,
            )
        }
        // Refreshed on each product update, and again when the one-tap views are inflated.
        orderView.updateMarginInfo(bean)
    }
}
