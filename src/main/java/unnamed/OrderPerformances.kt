/*
 * Drives the shared controls of two order-editing dialogs: the pending-order edit dialog (entry
 * price, a limit price for stop-limit orders, take profit, stop loss) and the position
 * take-profit/stop-loss dialog. OrderEditViews maps either binding to one set of views, and
 * OrderEditModel reads the order, product and digits from either view model, deriving the market
 * price, one point and the stop distance from them. Each price-input performance fills its field
 * on attach and re-checks it on every edit and product update, reporting validity through its
 * callback. NextPerformance keeps one flag per input; its setters only store the flag, so
 * updateNextState must follow them before the button changes.
 */
package unnamed

import android.text.Editable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.databinding.DialogBottomDialogModifyOrderBinding
import cn.com.torrovo.trade.view.OrderInputView
import cn.com.torrovo.trade.viewmodel.BottomModifyOrderViewModel
import cn.com.torrovo.trade.viewmodel.TakeProfitStopLossViewModel
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 改单弹窗（挂单价格与止盈止损）和止盈止损弹窗（持仓）共用的视图；挂单价与限价输入框只有改单弹窗有。
 */
class OrderEditViews(
    val orderSymbol: TextView,
    val orderInfo: TextView,
    val currentPrice: TextView,
    val stopPriceInput: OrderInputView?,
    val stopPriceTip: TextView?,
    val limitPriceInput: OrderInputView?,
    val limitPriceTip: TextView?,
    val takeProfitInput: OrderInputView,
    val takeProfitTip: TextView,
    val stopLossInput: OrderInputView,
    val stopLossTip: TextView,
    val next: TextView,
) {
    /**
     * The edit dialog has all four price inputs.
     */
    constructor(binding: DialogBottomDialogModifyOrderBinding) : this(
        binding.tvOrderSymbol, binding.tvOrderInfo, binding.tvCurrentPrice,
        binding.stopPriceInput, binding.tvStopPriceTip,
        binding.limitPriceInput, binding.tvLimitPriceTip,
        binding.takeProfitInput, binding.tvTakeProfitTip,
        binding.stopLossInput, binding.tvStopLossTip,
        binding.tvNext,
    )

    /**
     * The take-profit/stop-loss dialog has no entry or limit price, so those views are null and
     * the performances built on them do nothing.
     */
    constructor(binding: DialogTakeProfitStopLossBinding) : this(
        binding.tvOrderSymbol, binding.tvOrderInfo, binding.tvCurrentPrice,
        null, null, null, null,
        binding.takeProfitInput, binding.tvTakeProfitTip,
        binding.stopLossInput, binding.tvStopLossTip,
        binding.tvNext,
    )

    /**
     * Any other binding throws, so every performance in this file fails at construction if it is
     * given the wrong dialog.
     */
    companion object {
        /** The views of either dialog's binding (the order-edit and the take-profit/stop-loss dialog). */
        fun of(binding: ViewBinding): OrderEditViews = when (binding) {
            is DialogBottomDialogModifyOrderBinding -> OrderEditViews(binding)
            is DialogTakeProfitStopLossBinding -> OrderEditViews(binding)
            else -> throw IllegalArgumentException("No order edit views in ${binding.javaClass.name}")
        }
    }
}

/**
 * 两种弹窗的 view model 中被编辑的订单、产品与价格精度，以及由它们算出的现价和价格间距。
 */
class OrderEditModel(val viewModel: BaseViewModel) {

    /**
     * Read from the view model on every access, so later changes to the view model's order are
     * seen; null for any other view model.
     */
    val order: ShareOrderData?
        get() = when (viewModel) {
            is BottomModifyOrderViewModel -> viewModel.orderBean
            is TakeProfitStopLossViewModel -> viewModel.orderBean
            else -> null
        }

    /**
     * The two view models name this field differently.
     */
    val product: ShareProductData?
        get() = when (viewModel) {
            is BottomModifyOrderViewModel -> viewModel.productBean
            is TakeProfitStopLossViewModel -> viewModel.productData
            else -> null
        }

    /**
     * For other view models it falls back to the product's digits, then to 0.
     */
    val digits: Int
        get() = when (viewModel) {
            is BottomModifyOrderViewModel -> viewModel.digits
            is TakeProfitStopLossViewModel -> viewModel.digits
            else -> product?.digits ?: 0
        }

    /** 改单弹窗编辑的是挂单；止盈止损弹窗编辑的是持仓 */
    val isPendingOrder: Boolean get() = viewModel is BottomModifyOrderViewModel

    /**
     * False when there is no order, because a null type is not a buy type.
     */
    val isBuy: Boolean get() = OrderTypes.isBuyOrder(order?.orderType)

    val isStopLimit: Boolean get() = OrderTypes.isStopLimitOrder(order?.orderType)

    /** 一个最小价格单位，例如 digits 为 2 时是 0.01 */
    fun point(): String =
        NumberFormatUtils.divide("1", "1" + "0".repeat(digits.coerceAtLeast(0)), digits.coerceAtLeast(0))

    /** 挂单价、止盈止损与现价至少要隔开的距离（产品的 stop level 个点） */
    fun stopDistance(): String = NumberFormatUtils.multiply(product?.stopLevel ?: "0", point())

    /**
     * All shown, compared and stepped prices go through this, so they share the product's
     * precision.
     */
    fun format(value: String): String = NumberFormatUtils.format(value, digits, true)

    /** 订单成交一侧的现价：买看 ask，卖看 bid；持仓则是平仓价：买单看 bid，卖单看 ask */
    fun marketPrice(): String {
        // With no product the price is empty, which callers treat as "no bound", so range checks
        // then pass.
        val product = product ?: return ""
        // Pending buy: isBuy is true, so ask. Open buy position: !true is false, so bid (the
        // closing side).
        val useAsk = if (isPendingOrder) isBuy else !isBuy
        return format((if (useAsk) product.ask else product.bid).toString())
    }

    /** 挂单价或限价输入变化的通知（只有改单弹窗有） */
    fun priceChanges(): Flow<String>? = (viewModel as? BottomModifyOrderViewModel)?.let {
        // Emits whenever either the entry-price or the limit-price text changes. The
        // take-profit/stop-loss dialog gets null, so it has nothing to re-validate on.
        merge(it.atPriceFlow, it.limitPriceFlow)
    }
}

/**
 * 价格输入框的功能块：标题、初始值、按精度截断输入、加减一个点，每次变化都按 [check] 检查，
 * 把错误显示在提示文字上，并通过 [onValidChanged] 告诉下一步按钮是否可用。
 */
abstract class PriceInputPerformance(
    protected val activity: FragmentActivity,
    protected val host: LifecycleOwner,
    binding: ViewBinding,
    viewModel: BaseViewModel,
    private val onValidChanged: ((Boolean) -> Unit)?,
) : Performance() {

    /**
     * Built at construction; OrderEditViews.of throws for an unknown binding.
     */
    protected val views = OrderEditViews.of(binding)
    protected val model = OrderEditModel(viewModel)

    /**
     * A null input (entry or limit price in the take-profit/stop-loss dialog) makes onAttach
     * return at once, so that performance never reports validity.
     */
    protected abstract val input: OrderInputView?
    protected abstract val tip: TextView?

    protected abstract fun title(): String

    /** 打开弹窗时输入框里的值；空为不填 */
    protected abstract fun initialValue(): String

    /** 输入为空时加减从这里开始 */
    protected abstract fun startValue(): String

    /** 返回错误提示；null 表示输入有效 */
    protected abstract fun check(text: String): String?

    protected open fun isShown(): Boolean = true

    override fun onAttach() {
        val input = input ?: return
        // A hidden input is reported valid so it cannot keep the next button disabled.
        if (!isShown()) {
            input.visibility = View.GONE
            tip?.visibility = View.GONE
            onValidChanged?.invoke(true)
            return
        }
        input.setInputTitleText(title())
        input.onTextChanged = { onTextChanged(it) }
        // The stepped value is written back into the field, which fires onTextChanged and so
        // validates it.
        input.onAddClick = { input.setEtInputValue(step(it, true)) }
        input.onSubClick = { input.setEtInputValue(step(it, false)) }
        // On losing focus the text is rewritten to the product precision if it differs from its
        // formatted form.
        input.onFocus = { hasFocus ->
            input.isSelected = hasFocus
            val text = input.getInputText()
            if (!hasFocus && text.isNotBlank() && text != model.format(text)) {
                input.setEtInputValue(model.format(text))
            }
        }
        val value = initialValue()
        // A value of 0 counts as unset, so an order without take profit or stop loss opens with an
        // empty field.
        if (value.isNotBlank() && NumberFormatUtils.compare(value, "0") != 0) {
            input.showInputView()
            input.setEtInputValue(model.format(value))
        }
        // Runs even without edits, so the tip and the next button match the initial value.
        validate()
    }

    /**
     * New quotes move the bounds, so the current text is re-checked; absent or hidden inputs are
     * skipped.
     */
    override fun onProductDataChanged() {
        if (input != null && isShown()) validate()
    }

    private fun onTextChanged(edt: Editable) {
        val text = edt.toString()
        val dot = text.indexOf('.')
        val digits = model.digits.coerceAtLeast(0)
        // 小数位超过产品精度时删掉多余的部分（删除会再次触发本方法）
        if (dot >= 0 && text.length - dot - 1 > digits) {
            edt.delete(if (digits == 0) dot else dot + 1 + digits, text.length)
            return
        }
        // The view model hears the text before it is validated.
        onInputChanged(text)
        validate()
    }

    protected open fun onInputChanged(text: String) {}

    private fun step(current: String, up: Boolean): String {
        // With an empty field the first tap jumps to startValue, usually the nearest allowed
        // price, instead of stepping from nothing.
        if (current.isBlank()) return startValue()
        return model.format(
            if (up) NumberFormatUtils.add(current, model.point())
            else NumberFormatUtils.subtract(current, model.point())
        )
    }

    /**
     * Public so that price-flow collectors and subclasses can re-check after a bound changes; an
     * empty field is checked as "".
     */
    fun validate() {
        val message = check(input?.getInputText().orEmpty())
        tip?.text = message
        tip?.visibility = if (message == null) View.GONE else View.VISIBLE
        onValidChanged?.invoke(message == null)
    }

    protected fun getString(resId: Int, vararg args: Any): String = activity.getString(resId, *args)

    /** 价格须在 [bound] 之上（[above]）或之下 */
    protected fun rangeError(text: String, bound: String, above: Boolean): String? {
        val result = NumberFormatUtils.compare(text, bound)
        val valid = if (above) result >= 0 else result <= 0
        // Equality passes. With bound 1.2000 above, 1.1999 compares as -1 and gets the range
        // message followed by " ≥ 1.2000".
        return if (valid) null else getString(R.string.error_at_price_range) + (if (above) " ≥ " else " ≤ ") + bound
    }
}

/**
 * 挂单价（止损限价单的触发价）：限价单须在现价的有利一侧，止损单和止损限价单在不利一侧，且与现价隔开 stop level。
 */
class StopPricePerformance(
    activity: FragmentActivity,
    host: LifecycleOwner,
    binding: ViewBinding,
    viewModel: BaseViewModel,
    onValidChanged: ((Boolean) -> Unit)?,
) : PriceInputPerformance(activity, host, binding, viewModel, onValidChanged) {

    /**
     * Null in the take-profit/stop-loss dialog, where this performance stays inert.
     */
    override val input: OrderInputView? get() = views.stopPriceInput
    override val tip: TextView? get() = views.stopPriceTip

    override fun title(): String =
        getString(if (model.isStopLimit) R.string.stop_price else R.string.pending_price)

    /**
     * For a stop-limit order this field edits the trigger price; the open price belongs to the
     * limit field.
     */
    override fun initialValue(): String {
        val order = model.order ?: return ""
        return if (model.isStopLimit) order.triggerPrice else order.openPrice
    }

    /** 卖限价、买止损与买止损限价单的价格在现价之上，其余在之下 */
    private fun isAbove(): Boolean = model.order?.orderType?.trim() in setOf("3", "4", "6")

    /**
     * With a sell limit ("3") the pending sell reads the bid. Bid 1.1000, digits 4 and stop level
     * 20 give a distance of 0.0020, so the bound is 1.1020 and the price must be at least that.
     */
    private fun bound(): String {
        val price = model.marketPrice()
        if (price.isBlank()) return ""
        return model.format(
            if (isAbove()) NumberFormatUtils.add(price, model.stopDistance())
            else NumberFormatUtils.subtract(price, model.stopDistance())
        )
    }

    /**
     * Falls back to the order's own price when there is no market price.
     */
    override fun startValue(): String = bound().ifBlank { model.format(initialValue()) }

    override fun check(text: String): String? {
        // The entry price is required, unlike take profit and stop loss.
        if (text.isBlank()) return getString(R.string.price_is_incorrect_enter)
        // Without a market price there is no bound, so any non-empty price passes.
        val bound = bound().ifBlank { return null }
        return rangeError(text, bound, isAbove())
    }

    override fun onInputChanged(text: String) {
        (model.viewModel as? BottomModifyOrderViewModel)?.notifyAtPriceTextChange(text)
    }
}

/**
 * 止损限价单的限价：买单不高于触发价减 stop level，卖单不低于触发价加 stop level；其他订单类型不显示。
 */
class LimitPricePerformance(
    activity: FragmentActivity,
    host: LifecycleOwner,
    binding: ViewBinding,
    viewModel: BaseViewModel,
    onValidChanged: ((Boolean) -> Unit)?,
) : PriceInputPerformance(activity, host, binding, viewModel, onValidChanged) {

    override val input: OrderInputView? get() = views.limitPriceInput
    override val tip: TextView? get() = views.limitPriceTip

    /**
     * Only stop-limit orders show this field; for the rest onAttach hides it and reports it valid.
     */
    override fun isShown(): Boolean = model.isStopLimit

    override fun title(): String = getString(R.string.limit_price)

    /**
     * For a stop-limit order the open price is the limit price, since the trigger is edited in the
     * entry field.
     */
    override fun initialValue(): String = model.order?.openPrice.orEmpty()

    /**
     * The bound follows the typed trigger, not the saved one. A buy with trigger 1.2000 and
     * distance 0.0020 gives a limit of at most 1.1980.
     */
    private fun bound(): String {
        val trigger = views.stopPriceInput?.getInputText().orEmpty()
        // With no trigger typed, the limit is not range-checked.
        if (trigger.isBlank()) return ""
        return model.format(
            if (model.isBuy) NumberFormatUtils.subtract(trigger, model.stopDistance())
            else NumberFormatUtils.add(trigger, model.stopDistance())
        )
    }

    override fun startValue(): String = bound().ifBlank { model.format(initialValue()) }

    override fun onAttach() {
        super.onAttach()
        // A hidden field does not listen for trigger changes. Otherwise each entry-price change
        // re-checks the limit, and collection stops once the host falls below CREATED.
        if (!isShown()) return
        // 触发价变化时重新检查限价
        host.lifecycleScope.launch {
            (model.viewModel as? BottomModifyOrderViewModel)?.atPriceFlow
                ?.flowWithLifecycle(host.lifecycle, Lifecycle.State.CREATED)
                ?.collect { validate() }
        }
    }

    override fun check(text: String): String? {
        if (text.isBlank()) return getString(R.string.price_is_incorrect_enter)
        val bound = bound().ifBlank { return null }
        // Buys must be at or below the bound, sells at or above it.
        return rangeError(text, bound, !model.isBuy)
    }

    override fun onInputChanged(text: String) {
        (model.viewModel as? BottomModifyOrderViewModel)?.notifyLimitPriceTextChange(text)
    }
}

/**
 * 止盈止损共用：参考价是挂单的成交价（止损限价单为限价），持仓则是现在的平仓价；
 * 止盈与止损须在参考价的两侧，并与它隔开 stop level。空值表示不设。
 */
abstract class TpSlPerformance(
    activity: FragmentActivity,
    host: LifecycleOwner,
    binding: ViewBinding,
    viewModel: BaseViewModel,
    onValidChanged: ((Boolean) -> Unit)?,
) : PriceInputPerformance(activity, host, binding, viewModel, onValidChanged) {

    /** 止盈：买单在参考价之上；止损：买单在参考价之下 */
    protected abstract val isTakeProfit: Boolean

    private fun referencePrice(): String {
        // A position is measured from its current closing price.
        if (!model.isPendingOrder) return model.marketPrice()
        val input = if (model.isStopLimit) views.limitPriceInput else views.stopPriceInput
        // For a pending order the reference is the typed limit (stop-limit) or entry price, or the
        // order's open price while that field is empty.
        return input?.getInputText().orEmpty().ifBlank { model.order?.openPrice.orEmpty() }
    }

    /**
     * Take profit on a buy and stop loss on a sell lie above the reference; the other two lie
     * below it.
     */
    protected fun isAbove(): Boolean = isTakeProfit == model.isBuy

    protected fun bound(): String {
        val price = referencePrice()
        // A blank or zero reference gives no bound, so the value is not range-checked.
        if (price.isBlank() || NumberFormatUtils.compare(price, "0") == 0) return ""
        return model.format(
            if (isAbove()) NumberFormatUtils.add(price, model.stopDistance())
            else NumberFormatUtils.subtract(price, model.stopDistance())
        )
    }

    /**
     * Can be empty, in which case tapping + or − on an empty field leaves it empty.
     */
    override fun startValue(): String = bound()

    override fun onAttach() {
        super.onAttach()
        // 挂单价或限价变化时参考价跟着变
        val changes = model.priceChanges() ?: return
        // Only the edit dialog has price flows; positions follow quotes through
        // onProductDataChanged instead.
        host.lifecycleScope.launch {
            changes.flowWithLifecycle(host.lifecycle, Lifecycle.State.CREATED).collect { validate() }
        }
    }

    override fun check(text: String): String? {
        // An empty field means no take profit or stop loss and is always valid.
        if (text.isBlank()) return null
        val bound = bound().ifBlank { return null }
        val result = NumberFormatUtils.compare(text, bound)
        // A buy position with bid 1.1000 and distance 0.0020 has a take-profit bound of 1.1020, so
        // 1.1010 compares as -1 and shows the "more than" message with 1.1020.
        return if (isAbove()) {
            if (result >= 0) null else getString(
                if (isTakeProfit) R.string.take_profit_price_to_be_more_x else R.string.stop_loss_price_to_be_more_x,
                bound
            )
        } else {
            if (result <= 0) null else getString(
                if (isTakeProfit) R.string.take_profit_price_to_be_less_x else R.string.stop_loss_price_to_be_less_x,
                bound
            )
        }
    }
}

class TakeProfitPerformance(
    activity: FragmentActivity,
    host: LifecycleOwner,
    binding: ViewBinding,
    viewModel: BaseViewModel,
    onValidChanged: ((Boolean) -> Unit)?,
) : TpSlPerformance(activity, host, binding, viewModel, onValidChanged) {

    /**
     * True makes buys' take profit lie above the reference.
     */
    override val isTakeProfit = true
    override val input: OrderInputView? get() = views.takeProfitInput
    override val tip: TextView? get() = views.takeProfitTip

    override fun title(): String = getString(R.string.take_profit)

    override fun initialValue(): String = model.order?.tp.orEmpty()
}

class StopLossPerformance(
    activity: FragmentActivity,
    host: LifecycleOwner,
    binding: ViewBinding,
    viewModel: BaseViewModel,
    onValidChanged: ((Boolean) -> Unit)?,
) : TpSlPerformance(activity, host, binding, viewModel, onValidChanged) {

    /**
     * False makes buys' stop loss lie below the reference.
     */
    override val isTakeProfit = false
    override val input: OrderInputView? get() = views.stopLossInput
    override val tip: TextView? get() = views.stopLossTip

    override fun title(): String = getString(R.string.stop_loss)

    override fun initialValue(): String = model.order?.sl.orEmpty()
}

/**
 * 订单信息：品种、订单类型、手数与开仓（挂单）价，以及随行情更新的现价。
 */
class OrderInfoPerformance(
    private val activity: FragmentActivity,
    private val host: LifecycleOwner,
    binding: ViewBinding,
    viewModel: BaseViewModel,
) : Performance() {

    private val views = OrderEditViews.of(binding)
    private val model = OrderEditModel(viewModel)

    override fun onAttach() {
        // Without an order the labels are left as they are.
        val order = model.order ?: return
        views.orderSymbol.text = order.symbol.orEmpty()
        // Stop-limit orders show their trigger price, like the entry field.
        val price = if (model.isStopLimit) order.triggerPrice else order.openPrice
        // Parts are joined by two spaces and blank ones are dropped, such as the empty name of an
        // unknown order type.
        views.orderInfo.text = listOf(
            OrderTypes.getOrderTypeName(order.orderType),
            "${order.volume.orEmpty()} ${activity.getString(R.string.lots)}",
            "@ ${model.format(price)}",
        ).filter { it.isNotBlank() }.joinToString("  ")
        updateCurrentPrice()
    }

    /**
     * Quote updates refresh only the current price line.
     */
    override fun onProductDataChanged() {
        updateCurrentPrice()
    }

    private fun updateCurrentPrice() {
        val price = model.marketPrice()
        // Shows nothing when there is no product.
        views.currentPrice.text = if (price.isBlank()) "" else "${activity.getString(R.string.current_price)} $price"
    }
}

/**
 * 下一步按钮：各输入都有效时才可点。改单弹窗点下时把新的价格组成请求体交给回调；
 * 止盈止损弹窗直接提交修改，成功后关闭弹窗。
 */
class NextPerformance(
    private val activity: FragmentActivity,
    private val host: LifecycleOwner,
    binding: ViewBinding,
    viewModel: BaseViewModel,
    private val onNext: ((JsonObject) -> Unit)? = null,
) : Performance() {

    private val views = OrderEditViews.of(binding)
    private val model = OrderEditModel(viewModel)

    /**
     * Flags start true, so inputs that never report (absent or inert) do not block the button.
     */
    private var stopPriceValid = true
    private var limitPriceValid = true
    private var takeProfitValid = true
    private var stopLossValid = true

    fun setStopPriceValid(valid: Boolean) {
        stopPriceValid = valid
    }

    fun setLimitPriceValid(valid: Boolean) {
        limitPriceValid = valid
    }

    fun setTakeProfitValid(valid: Boolean) {
        takeProfitValid = valid
    }

    fun setStopLossValid(valid: Boolean) {
        stopLossValid = valid
    }

    /**
     * Must be called after the setters, which only store their flag.
     */
    fun updateNextState() {
        val enabled = stopPriceValid && limitPriceValid && takeProfitValid && stopLossValid
        views.next.isEnabled = enabled
        // A disabled button is also dimmed to 40% opacity.
        views.next.alpha = if (enabled) 1f else 0.4f
    }

    override fun onAttach() {
        updateNextState()
        views.next.clickNoRepeat { onNextClick() }
        // Only the take-profit/stop-loss dialog submits here and waits for the result; the edit
        // dialog returns after wiring the click.
        val viewModel = model.viewModel as? TakeProfitStopLossViewModel ?: return
        // Both the regular and the ST update report success the same way: a message, then the host
        // is dismissed if it is a BaseDialog.
        val onSuccess: (String?) -> Unit = {
            viewModel.showSuccessMessage(activity.getString(R.string.modification_succeeded))
            (host as? BaseDialog)?.dismissDialog()
        }
        viewModel.dealSuccessLiveData.observe(host) { onSuccess(it) }
        viewModel.stDealSuccessLiveData.observe(host) { onSuccess(it) }
        viewModel.hintDataLiveData.observe(host) { ToastUtils.showToast(it) }
        viewModel.tokenErrorLiveData.observe(host) { ToastUtils.showToast(it) }
    }

    private fun onNextClick() {
        // Ignores clicks that arrive while the button is disabled.
        if (!views.next.isEnabled) return
        // Empty fields become "", the value for no take profit or stop loss.
        val takeProfit = formatted(views.takeProfitInput)
        val stopLoss = formatted(views.stopLossInput)
        when (val viewModel = model.viewModel) {
            is BottomModifyOrderViewModel -> {
                viewModel.hideSoftInput()
                // The limit price is sent only for stop-limit orders. The JSON goes to onNext
                // instead of being submitted here, so nothing happens when onNext is null.
                val json = viewModel.tradeOrdersUpdate(
                    formatted(views.stopPriceInput),
                    if (model.isStopLimit) formatted(views.limitPriceInput) else "",
                    takeProfit,
                    stopLoss
                )
                onNext?.invoke(json)
            }
            is TakeProfitStopLossViewModel -> {
                // The parameters are set before the call, which reads them from the view model.
                viewModel.tpParam = takeProfit
                viewModel.slParam = stopLoss
                // ST accounts use a separate position-update request.
                if (UserSession.isStAccount()) {
                    viewModel.stTradePositionUpdate()
                } else {
                    viewModel.tradeOrdersUpdate()
                }
            }
        }
    }

    private fun formatted(input: OrderInputView?): String {
        val text = input?.getInputText().orEmpty()
        return if (text.isBlank()) "" else model.format(text)
    }
}

/**
 * 止盈止损弹窗的埋点：弹窗打开，以及点进止盈或止损输入框。
 */
class TracePerformance(private val binding: DialogTakeProfitStopLossBinding) : Performance() {

    override fun onAttach() {
        SensorsTracker.track("TakeProfitStopLossPage_View")
        trackFocus(binding.takeProfitInput, "Take Profit")
        trackFocus(binding.stopLossInput, "Stop Loss")
    }

    /** 保留输入框已有的焦点回调，获得焦点时再记一次 */
    private fun trackFocus(input: OrderInputView, type: String) {
        // Keeps the handler installed by PriceInputPerformance.onAttach. That onAttach replaces
        // onFocus, so this must attach after the take-profit and stop-loss performances or the
        // tracking is lost.
        val previous = input.onFocus
        input.onFocus = { hasFocus ->
            previous?.invoke(hasFocus)
            if (hasFocus) {
                // Only gaining focus is tracked, with the field named in "type".
                SensorsTracker.track("TakeProfitStopLossPage_Input_Click", JSONObject().put("type", type))
            }
        }
    }
}
