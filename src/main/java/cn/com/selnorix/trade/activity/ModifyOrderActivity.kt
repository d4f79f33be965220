/*
 * Screen for editing a pending order's entry price, stop-limit price, take-profit and stop-loss,
 * backed by ModifyOrderPresenter. readIntentData puts the serialized ShareOrderData on the
 * presenter. initViews fills the fields and button labels from it, and refreshProductData
 * recomputes the allowed ranges, margin figures and profit estimates from the matching quote in
 * ProductDataManager. The order's cmd string sets the direction of every step and range: cmd "7",
 * "5" and "3" use the bid and the branch marked sell, and all others use the ask and the branch
 * marked buy. Step buttons and text watchers edit the fields, and submitModification checks them
 * against the range labels before handing them to the presenter.
 */
package cn.com.selnorix.trade.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.BottomListDialog
import cn.com.selnorix.common.view.popup.InfoBottomListXPopup
import cn.com.selnorix.common.view.popup.bean.HintLocalData
import cn.com.selnorix.data.init.ShareOrderData
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.trade.model.ModifyOrderModel
import cn.com.selnorix.trade.presenter.ModifyOrderPresenter
import cn.com.selnorix.ui.common.activity.AccountErrorDialogActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import unnamed.ActivityStack
import unnamed.ColoredTextSetter
import unnamed.ConfirmDialog
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.FeatureFlags
import unnamed.ModifyOrderBinding
import unnamed.ModifyOrderView
import unnamed.NumberUtils
import unnamed.PopupBuilder
import unnamed.ProductDataManager
import unnamed.SimpleTextWatcher
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.setClRound
import unnamed.setTextColorDiff

@SuppressLint("SetTextI18n")
class ModifyOrderActivity : BaseFrameActivity<ModifyOrderPresenter, ModifyOrderModel>(), ModifyOrderView,
    EventSubscriber {

    /**
     * Inflated on first access; onCreate touches binding.root, so every later view lookup goes to
     * that same inflated instance.
     */
    private val binding by lazy { ModifyOrderBinding.inflate(layoutInflater) }

    // 涨跌颜色与背景
    private val buyColor by lazy { ContextCompat.getColor(context, R.color.c13b16f) }
    /**
     * Lazy because a context is needed; both colours and both backgrounds are applied only in
     * refreshProductData, chosen by the quote's askType or bidType.
     */
    private val sellColor by lazy { ContextCompat.getColor(context, R.color.ce91545) }
    private val upBackground by lazy { ContextCompat.getDrawable(context, R.drawable.draw_order_trade_type_bg_select_up) }
    private val downBackground by lazy { ContextCompat.getDrawable(context, R.drawable.draw_order_trade_type_bg_select_down) }


    /**
     * Decimal places used by every formatDigits call and by the three text watchers. It is 0 until
     * refreshProductData finds the product, so a watcher running before that cuts all decimals.
     */
    var digits = 0
        private set
    /**
     * Size of one point as a string. It is rebuilt once from digits in refreshProductData, and
     * until then every step adds or subtracts zero.
     */
    private var priceStep = "0.0"
    /**
     * The three watchers are kept in fields only so onDestroy can detach the same instances that
     * bindListeners attached.
     */
    private var takeProfitWatcher: TextWatcher? = null
    private var stopLossWatcher: TextWatcher? = null
    private var priceWatcher: TextWatcher? = null
    /**
     * Guards the one-time setup in refreshProductData: fixing digits and priceStep and pre-filling
     * take-profit and stop-loss happen on the first quote only, so later quotes don't overwrite
     * what the user typed.
     */
    private var dataInitialized = false

    /**
     * @param price 调整的点数
     */
    fun addToAtPrice(price: String) {
        // Moves the entry price by price points: the step is priceStep times price. cmd "2", "5"
        // and "7" subtract it and the rest add it, matching the signs that updateAtPriceButtons
        // shows. With digits 2 (priceStep "0.01"), price "100" and a field of 1.50, cmd "2" gives
        // 0.50 and cmd "4" gives 2.50.
        var num = binding.layoutAtPrice.etAtPrice.text.toString()
        val newNum = when (presenter.orderData?.cmd) {
            "2", "5", "7" -> {// 这些挂单类型按点数递减 否则为加
                NumberUtils.subtract(num, NumberUtils.multiply(priceStep, price))
            }
            else -> {
                NumberUtils.add(num, NumberUtils.multiply(priceStep, price))
            }
        }
        // The field is changed only when the result is below 1000000; at or above that the click
        // does nothing, so the nine integer digits the watcher allows can't be exceeded this way.
        if (NumberUtils.compare(newNum, "1000000") == -1){
            num = NumberUtils.formatDigits(newNum, digits, false)
            binding.layoutAtPrice.etAtPrice.setText(num)
        }
    }


    /**
     * Same as addToAtPrice but for the stop-limit field and with the opposite rule: cmd "7", "5"
     * and "3" add, others subtract. This matches updateStopLimitButtons, whose "0","2","4","6"
     * case shows minus labels.
     */
    fun addToStopLimitPrice(state: Int) {
        var num = binding.etStopLimitPrice.text.toString()
        val newNum = when (presenter.orderData?.cmd) {
            "7", "5", "3" -> {// 这些挂单类型按点数递增 否则为减
                NumberUtils.add(num, NumberUtils.multiply(priceStep, state.toString()))
            }
            else -> {
                NumberUtils.subtract(num, NumberUtils.multiply(priceStep, state.toString()))
            }
        }
        // Results of 1000000 or more are dropped and the field is left as it was.
        if (NumberUtils.compare(newNum, "1000000") == -1){
            num = NumberUtils.formatDigits(newNum, digits, false)
            binding.etStopLimitPrice.setText(num)
        }
    }

    /**
     * Recomputes everything that depends on the live quote. It runs the buy or sell branch for the
     * range labels, the first-time setup, the bid/ask view, the required margin and margin level,
     * and then the two profit estimates. The estimates read the fields after the setup may have
     * filled them.
     */
    override fun refreshProductData() {
        val thisOrderData = presenter.orderData
        val list = ProductDataManager.getInstance().productList()
        // Matches on symbol alone; if the order's symbol is missing from the product list, or
        // orderData is null, nothing is found and the whole refresh is skipped.
        val thisOrderDataProductData = list.find {
            it.symbol == thisOrderData?.symbol
        }
        //根据产品行情更新价格区间
        if (thisOrderDataProductData == null) return
        // Shares the matched quote with the presenter before any label is drawn.
        presenter.productData = thisOrderDataProductData
        // Picks up digits early on the first call, so that the formatDigits calls below already
        // round to the product's precision before the setup block sets it again.
        if (!dataInitialized) digits = thisOrderDataProductData.digits

        binding.tvOrderDirection.setClRound(if (ColoredTextSetter.isBuyOrder(thisOrderData?.cmd)) "Buy" else "Sell")
        // Sell-side cmds "7", "5" and "3" show the bid; every other cmd shows the ask, both
        // rounded to the product's digits.
        ColoredTextSetter.setPriceText(
            binding.tvCurrentPrice,
            if (thisOrderData?.cmd == "7" || thisOrderData?.cmd == "5" || thisOrderData?.cmd == "3")
                NumberUtils.formatPrice(
                    thisOrderDataProductData.bid,
                    thisOrderDataProductData.digits,
                    false
                ) else NumberUtils.formatPrice(thisOrderDataProductData.ask, thisOrderDataProductData.digits, false)
        )
        // The label reads pendingTypeStr, then "=", then the quote. Both branches below replace
        // this text with the computed entry-price bound before the call ends.
        val priceStr = presenter.pendingTypeStr
        binding.layoutAtPrice.tvAtPriceRange.setClRound(
            if (thisOrderData?.cmd != "5" && thisOrderData?.cmd != "3" && thisOrderData?.cmd != "7")
                priceStr + "=" + thisOrderDataProductData.ask else priceStr + "=" + thisOrderDataProductData.bid)
        // Example: stopslevel 30 with digits 2 gives 30 / 100.0 = 0.3, kept to 3 decimals. This
        // distance is added to or subtracted from every base price to form the bounds below.
        val stopLevels = NumberUtils.divide(
            thisOrderDataProductData.stopslevel,
            Math.pow(10.0, thisOrderDataProductData.digits.toDouble()).toString(),
            thisOrderDataProductData.digits + 1
        )   // stopslevel 按 10^digits 换算为价格差
        // Entry price as typed, trimmed; it is the base for the take-profit and stop-loss bounds
        // unless the order is a stop-limit.
        val startAtPrice = binding.layoutAtPrice.etAtPrice.text.toString().trim()
        // Free margin comes from the account snapshot in ProductDataManager, not from this order.
        binding.tvFreeMargin.setClRound("${NumberUtils.formatMoney(ProductDataManager.getInstance().accountInfo().freeMargin)} ${UserSession.currencyType()}")
        // Buy side. For cmd "6" the take-profit and stop-loss bounds start from the stop-limit
        // price, otherwise from the entry price.
        if (thisOrderData?.cmd != "7" && thisOrderData?.cmd != "5" && thisOrderData?.cmd != "3") {// 买入
            val stopLimitPrice = binding.etStopLimitPrice.text.toString()
            // Example with base 1.50 and stopLevels 0.3: stop loss must be <=1.20 and take profit
            // >=1.80 once both are rounded to digits.
            val takeProfitAtPrice = NumberUtils.formatDigits(
                if (thisOrderData?.cmd == "6") {
                    NumberUtils.subtract(stopLimitPrice, stopLevels)
                } else {
                    NumberUtils.subtract(startAtPrice, stopLevels)
                }, digits, false
            )
            var takeProfitStopLossPriceStart = if (thisOrderData?.cmd == "6")
                NumberUtils.add(stopLimitPrice, stopLevels) else NumberUtils.add(startAtPrice, stopLevels)
            takeProfitStopLossPriceStart =
                NumberUtils.formatDigits(takeProfitStopLossPriceStart, digits, false)

            // Entry-price bound from the live ask: cmd "4", "5" and "6" use ask plus stopLevels,
            // the rest ask minus stopLevels. With ask 1.25 this gives 1.55 or 0.95.
            var stopLimitAtPrice = if (thisOrderData?.cmd == "4" || thisOrderData?.cmd == "5" || thisOrderData?.cmd == "6")
                NumberUtils.add(thisOrderDataProductData.ask.toString(), stopLevels)
            else NumberUtils.subtract(thisOrderDataProductData.ask.toString(), stopLevels)

            stopLimitAtPrice = NumberUtils.formatDigits(stopLimitAtPrice, digits, false)
            binding.layoutAtPrice.tvAtPriceRange.setClRound(priceStr + "=" + stopLimitAtPrice)
            // The stop-limit price must sit at least stopLevels below the entry price, for example
            // <=1.20 when the entry price is 1.50.
            val stopLossMin =
                NumberUtils.formatDigits(
                    NumberUtils.subtract(binding.layoutAtPrice.etAtPrice.text.toString(), stopLevels),
                    digits,
                    false
                )
            binding.tvStopLimitPriceRange.setClRound("<=$stopLossMin")
            binding.layoutTakeProfitStopLoss.tvTakeProfitRange.setClRound(">=${takeProfitStopLossPriceStart}")
            binding.layoutTakeProfitStopLoss.tvStopLossRange.setClRound("<=${takeProfitAtPrice}")

            // An askType of 1 selects the buy colour and the up background; any other value
            // selects the sell colour and the down background.
            if (thisOrderDataProductData.askType == 1){
                binding.tvCurrentPrice.setTextColorDiff(buyColor)
                binding.layoutCurrentPrice.background = upBackground
            }else{
                binding.tvCurrentPrice.setTextColorDiff(sellColor)
                binding.layoutCurrentPrice.background = downBackground
            }
        } else {// 卖出
            // Sell side mirrors the buy side. The base is the stop-limit price for cmd "7" and the
            // entry price otherwise; take profit is bounded below the base and stop loss above it.
            val stopLossAtPrice =
                NumberUtils.formatDigits(
                    NumberUtils.subtract(
                        if (thisOrderData?.cmd == "7") binding.etStopLimitPrice.text.toString() else startAtPrice,
                        stopLevels
                    ), digits, false
                )
            val takeProfitAtPrice =
                NumberUtils.formatDigits(
                    NumberUtils.add(
                        if (thisOrderData?.cmd == "7") binding.etStopLimitPrice.text.toString() else startAtPrice,
                        stopLevels
                    ), digits, false
                )
            // Entry-price bound from the live bid: cmd "4", "5" and "7" subtract stopLevels, the
            // rest add it.
            var stopLimitAtPrice = if (thisOrderData?.cmd == "4" || thisOrderData?.cmd == "5" || thisOrderData?.cmd == "7")
                NumberUtils.subtract(thisOrderDataProductData.bid.toString(), stopLevels)
            else NumberUtils.add(thisOrderDataProductData.bid.toString(), stopLevels)
            stopLimitAtPrice = NumberUtils.formatDigits(stopLimitAtPrice, digits, false)
            binding.layoutAtPrice.tvAtPriceRange.setClRound(priceStr + "=" + stopLimitAtPrice)
            // The stop-limit price must be at least stopLevels above the entry price here, the
            // reverse of the buy side.
            val stopLossMin =
                NumberUtils.formatDigits(
                    NumberUtils.add(binding.layoutAtPrice.etAtPrice.text.toString(), stopLevels),
                    digits,
                    false
                )
            binding.tvStopLimitPriceRange.setClRound(">=$stopLossMin")
            binding.layoutTakeProfitStopLoss.tvTakeProfitRange.setClRound("<=${stopLossAtPrice}")
            binding.layoutTakeProfitStopLoss.tvStopLossRange.setClRound(">=${takeProfitAtPrice}")
            // Same colouring rule as the buy side, driven by bidType instead of askType.
            if (thisOrderDataProductData.bidType == 1){
                binding.tvCurrentPrice.setTextColorDiff(buyColor)
                binding.layoutCurrentPrice.background = upBackground
            }else{
                binding.tvCurrentPrice.setTextColorDiff(sellColor)
                binding.layoutCurrentPrice.background = downBackground
            }
        }

        // First quote only. digits and priceStep are fixed here and not refreshed by later quotes.
        if (!dataInitialized) {
            dataInitialized = true
            digits = thisOrderDataProductData.digits
            // Example: digits 2 gives 1 / 100.0 = 0.01 and the string "0.01".
            priceStep = (1 / Math.pow(10.0, digits.toDouble())).toString()

            // If the order already has a take-profit or stop-loss above zero, only the checked
            // boxes get the order's own values and unchecked boxes get their field cleared. If
            // neither exists, the computed bounds are used as defaults.
            if (NumberUtils.toDoubleSafe(thisOrderData?.takeProfit) > 0 || NumberUtils.toDoubleSafe(
                    thisOrderData?.stopLoss
                ) > 0
            ) {//如果有止盈止损 各自单选赋值
                binding.layoutTakeProfitStopLoss.etTakeProfit.setText(if (binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked) thisOrderData?.takeProfit
                else null)
                binding.layoutTakeProfitStopLoss.etStopLoss.setText(
                    if (binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked)
                        thisOrderData?.stopLoss else null)
            } else {

                // Buy-side defaults: the same bounds as the buy branch above, written again, then
                // copied into the fields whose boxes are checked.
                if (thisOrderData?.cmd != "7" && thisOrderData?.cmd != "5" && thisOrderData?.cmd != "3") {// 买入
                    var stopLimitAtPrice = if (thisOrderData?.cmd == "4" || thisOrderData?.cmd == "5" || thisOrderData?.cmd == "6")
                        NumberUtils.add(thisOrderDataProductData.ask.toString(), stopLevels)
                    else NumberUtils.subtract(thisOrderDataProductData.ask.toString(), stopLevels)
                    stopLimitAtPrice = NumberUtils.formatDigits(stopLimitAtPrice, digits, false)
                    binding.layoutAtPrice.tvAtPriceRange.setText(priceStr + "=" + stopLimitAtPrice)
                    var takeProfitStopLossMin =
                        if (thisOrderData?.cmd == "6") NumberUtils.subtract(
                            binding.etStopLimitPrice.text.toString(),
                            stopLevels
                        ) else
                            NumberUtils.subtract(startAtPrice, stopLevels)
                    var takeProfitStopLossPriceStart = if (thisOrderData?.cmd == "6") NumberUtils.add(
                        binding.etStopLimitPrice.text.toString(),
                        stopLevels
                    ) else
                        NumberUtils.add(startAtPrice, stopLevels)
                    takeProfitStopLossMin = NumberUtils.formatDigits(takeProfitStopLossMin, digits, false)
                    takeProfitStopLossPriceStart =
                        NumberUtils.formatDigits(takeProfitStopLossPriceStart, digits, false)

                    val stopLossMin =
                        NumberUtils.formatDigits(
                            NumberUtils.subtract(binding.layoutAtPrice.etAtPrice.text.toString(), stopLevels),
                            digits,
                            false
                        )
                    binding.tvStopLimitPriceRange.setClRound("<=$stopLossMin")
                    binding.layoutTakeProfitStopLoss.tvTakeProfitRange.setClRound(">=${takeProfitStopLossPriceStart}")
                    binding.layoutTakeProfitStopLoss.tvStopLossRange.setClRound("<=${takeProfitStopLossMin}")

                    // The nearest allowed take-profit becomes the default; an unchecked box gets
                    // null, which leaves the field empty.
                    binding.layoutTakeProfitStopLoss.etTakeProfit.setText(if (binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked) takeProfitStopLossPriceStart else null)
                    binding.layoutTakeProfitStopLoss.etStopLoss.setText(if (binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked) takeProfitStopLossMin else null)
                } else {// 卖出
                    // Sell-side defaults, mirroring the sell branch above: take profit is base
                    // minus stopLevels, stop loss is base plus stopLevels, with the base being the
                    // stop-limit price for cmd "7".
                    var stopLimitAtPrice = if (thisOrderData?.cmd == "4" || thisOrderData?.cmd == "5" || thisOrderData?.cmd == "7")
                        NumberUtils.subtract(thisOrderDataProductData.bid.toString(), stopLevels)
                    else NumberUtils.add(thisOrderDataProductData.bid.toString(), stopLevels)
                    stopLimitAtPrice = NumberUtils.formatDigits(stopLimitAtPrice, digits, false)
                    binding.layoutAtPrice.tvAtPriceRange.setClRound(priceStr + "=" + stopLimitAtPrice)
                    var takeProfitAtPrice =
                        if (thisOrderData?.cmd == "7") NumberUtils.subtract(
                            binding.etStopLimitPrice.text.toString(),
                            stopLevels
                        ) else
                            NumberUtils.subtract(startAtPrice, stopLevels)
                    var takeProfitStopLossMin =
                        if (thisOrderData?.cmd == "7") NumberUtils.add(
                            binding.etStopLimitPrice.text.toString(),
                            stopLevels
                        ) else
                            NumberUtils.add(startAtPrice, stopLevels)
                    takeProfitAtPrice = NumberUtils.formatDigits(takeProfitAtPrice, digits, false)
                    takeProfitStopLossMin = NumberUtils.formatDigits(takeProfitStopLossMin, digits, false)
                    val stopLossMin =
                        NumberUtils.formatDigits(
                            NumberUtils.add(binding.layoutAtPrice.etAtPrice.text.toString(), stopLevels),
                            digits,
                            false
                        )
                    binding.tvStopLimitPriceRange.setClRound(">=$stopLossMin")
                    binding.layoutTakeProfitStopLoss.tvTakeProfitRange.setClRound("<=${takeProfitAtPrice}")
                    binding.layoutTakeProfitStopLoss.tvStopLossRange.setClRound(">=${takeProfitStopLossMin}")
                    // Only checked boxes receive the computed default; an empty field keeps the
                    // take-profit watcher from ticking the box again.
                    binding.layoutTakeProfitStopLoss.etTakeProfit.setText(if (binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked) takeProfitAtPrice else null)
                    binding.layoutTakeProfitStopLoss.etStopLoss.setText(if (binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked) takeProfitStopLossMin else null)
                }
            }
        }

        // Digits are set before the prices so the view formats both at the product's precision.
        binding.viewBidAsk.setDigits(thisOrderDataProductData.digits)
        binding.viewBidAsk.updatePrice(
            NumberUtils.toFloatSafe(NumberUtils.numberToString(thisOrderDataProductData.bid, thisOrderDataProductData.digits, false)),
            NumberUtils.toFloatSafe(NumberUtils.numberToString(thisOrderDataProductData.ask, thisOrderDataProductData.digits, false))
        )
        // Margin for the order's volume, priced on the bid for sell-side cmds and on the ask
        // otherwise.
        val marginEach1Lots = ColoredTextSetter.calculateMargin(
            thisOrderDataProductData,
            binding.tvVolume.text.toString(),
            if (thisOrderData?.cmd == "7" || thisOrderData?.cmd == "5" || thisOrderData?.cmd == "3") "bid" else "ask"
        )
        binding.tvRequiredMargin.setText("${NumberUtils.formatAmount(marginEach1Lots)} ${UserSession.currencyType()}")

        // Floating profit of this order at the current price: the ask when isBuyOrder holds for
        // the cmd, else the bid.
        val priceData = ProductDataManager.getInstance()
            .calculateFloatingProfit(
                thisOrderDataProductData,
                if (ColoredTextSetter.isBuyOrder(thisOrderData?.cmd))
                    thisOrderDataProductData.ask.toString() else thisOrderDataProductData.bid.toString(),
                binding.tvVolume.text.toString(),
                StringUtils.ifNull(thisOrderData?.cmd)
            )
        val currentEquity1 =
            NumberUtils.add(ProductDataManager.getInstance().accountInfo().equity.toString(), priceData.toString())//净值加上该单盈亏
        val margin =
            NumberUtils.add(
                ProductDataManager.getInstance().accountInfo().margin.toString(),
                marginEach1Lots
            )
        // Margin level is (equity + this order's profit) × 100 / (used margin + this order's
        // margin), to 2 decimals. Example: equity 1000, profit -20, margin 400 and required 100
        // give 980 × 100 / 500 = 196.00%.
        val t =
            NumberUtils.divide(NumberUtils.multiply(currentEquity1, "100"), margin, 2)
        binding.tvMarginLevel.setText("$t%")

        // The estimate uses the entry price, volume, cmd and take-profit field, so it follows any
        // default the setup block just wrote. An unchecked box shows a dash placeholder.
        binding.layoutTakeProfitStopLoss.tvTakeProfitEstimate.setText(
            if (binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked) ("${getString(R.string.estimation)}: ${NumberUtils.formatAmount(
                ProductDataManager.getInstance().calculateProfit(
                    thisOrderDataProductData,
                    binding.layoutAtPrice.etAtPrice.text.toString(),
                    binding.tvVolume.text.toString(),
                    StringUtils.ifNull(thisOrderData?.cmd),
                    binding.layoutTakeProfitStopLoss.etTakeProfit.text.toString()
                ).toString()
            )} ${UserSession.currencyType()}") else "${getString(R.string.estimation)}： - - - -"
        )
        binding.layoutTakeProfitStopLoss.tvStopLossEstimate.setText(
            if (binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked) ("${getString(R.string.estimation)}: ${NumberUtils.formatAmount(
                ProductDataManager.getInstance().calculateProfit(
                    thisOrderDataProductData,
                    binding.layoutAtPrice.etAtPrice.text.toString(),
                    binding.tvVolume.text.toString(),
                    StringUtils.ifNull(thisOrderData?.cmd),
                    binding.layoutTakeProfitStopLoss.etStopLoss.text.toString()
                ).toString()
            )} ${UserSession.currencyType()}") else "${getString(R.string.estimation)}： - - - -"
        )
    }

    /**
     * Attaches the entry-price point buttons to onClick and labels them with the same sign rule
     * addToAtPrice applies, so labels and effect agree for every cmd.
     */
    fun updateAtPriceButtons() {
        binding.layoutAtPrice.tvAtPriceStart.setOnClickListener(this)
        binding.layoutAtPrice.tvAtPriceCenter.setOnClickListener(this)
        binding.layoutAtPrice.tvAtPriceEnd.setOnClickListener(this)

        when (presenter.orderData?.cmd) {
            "2", "5", "7" -> {//这些挂单类型为减 否则为加
                binding.layoutAtPrice.tvAtPriceStart.setText("-10\n" + getString(R.string.points))
                binding.layoutAtPrice.tvAtPriceCenter.setText("-100\n" + getString(R.string.points))
                binding.layoutAtPrice.tvAtPriceEnd.setText("-500\n" + getString(R.string.points))
            }
            else -> {
                binding.layoutAtPrice.tvAtPriceStart.setText("+10\n" + getString(R.string.points))
                binding.layoutAtPrice.tvAtPriceCenter.setText("+100\n" + getString(R.string.points))
                binding.layoutAtPrice.tvAtPriceEnd.setText("+500\n" + getString(R.string.points))
            }
        }
    }

    /**
     * Shows a one-item list. Picking the item closes any open PendingDetailsActivity in the stack
     * and then this screen.
     */
    override fun showBottomList(title: String, item: String) {
        BottomListDialog.showDialog(
            this@ModifyOrderActivity,
            title,
            arrayOf(item)
        ) {
            ActivityStack.getInstance().finishActivity(PendingDetailsActivity::class.java)
            this@ModifyOrderActivity.finish()
        }
    }

    /**
     * Only the labels change here; bindListeners wires these buttons. cmd "0", "2", "4" and "6"
     * show minus and the rest plus, the same rule addToStopLimitPrice follows.
     */
    fun updateStopLimitButtons() {
        when (presenter.orderData?.cmd) {
            "0", "2", "4", "6" -> {//买入类订单为减 否则为加
                binding.tvStopLimitPriceStart.setText("-10\n" + getString(R.string.points))
                binding.tvStopLimitPriceCenter.setText("-100\n" + getString(R.string.points))
                binding.tvStopLimitPriceEnd.setText("-500\n" + getString(R.string.points))
            }
            else -> {
                binding.tvStopLimitPriceStart.setText("+10\n" + getString(R.string.points))
                binding.tvStopLimitPriceCenter.setText("+100\n" + getString(R.string.points))
                binding.tvStopLimitPriceEnd.setText("+500\n" + getString(R.string.points))
            }
        }
    }

    /**
     * Single-button dialog with the presenter's text as its only content.
     */
    override fun showMessage(message: String) {
        ConfirmDialog(getActivityContext()).setContent(message)
            .setSingleButton(true).show()
    }

    /**
     * Wires the six point buttons and labels them. Buy-type cmds "0", "2", "4" and "6" raise take
     * profit and lower stop loss; other cmds do the reverse, the same split adjustLevelByPoints
     * uses.
     */
    fun setupTakeProfitStopLossButtons() {
        //设置止盈止损按钮
        binding.layoutTakeProfitStopLoss.tvTakeProfitStart.setOnClickListener(this)
        binding.layoutTakeProfitStopLoss.tvTakeProfitCenter.setOnClickListener(this)
        binding.layoutTakeProfitStopLoss.tvTakeProfitEnd.setOnClickListener(this)
        binding.layoutTakeProfitStopLoss.tvStopLossStart.setOnClickListener(this)
        binding.layoutTakeProfitStopLoss.tvStopLossCenter.setOnClickListener(this)
        binding.layoutTakeProfitStopLoss.tvStopLossEnd.setOnClickListener(this)

        // 根据订单类型更新止盈止损文本
        when (presenter.orderData?.cmd) {
            "0", "2", "4", "6" -> {
                // 买入类订单
                binding.layoutTakeProfitStopLoss.tvTakeProfitStart.text = "+10\n" + getString(R.string.points)
                binding.layoutTakeProfitStopLoss.tvTakeProfitCenter.text = "+100\n" + getString(R.string.points)
                binding.layoutTakeProfitStopLoss.tvTakeProfitEnd.text = "+500\n" + getString(R.string.points)
                binding.layoutTakeProfitStopLoss.tvStopLossStart.text = "-10\n" + getString(R.string.points)
                binding.layoutTakeProfitStopLoss.tvStopLossCenter.text = "-100\n" + getString(R.string.points)
                binding.layoutTakeProfitStopLoss.tvStopLossEnd.text = "-500\n" + getString(R.string.points)
            }
            else -> {
                // 其他订单类型
                binding.layoutTakeProfitStopLoss.tvTakeProfitStart.text = "-10\n" + getString(R.string.points)
                binding.layoutTakeProfitStopLoss.tvTakeProfitCenter.text = "-100\n" + getString(R.string.points)
                binding.layoutTakeProfitStopLoss.tvTakeProfitEnd.text = "-500\n" + getString(R.string.points)
                binding.layoutTakeProfitStopLoss.tvStopLossStart.text = "+10\n" + getString(R.string.points)
                binding.layoutTakeProfitStopLoss.tvStopLossCenter.text = "+100\n" + getString(R.string.points)
                binding.layoutTakeProfitStopLoss.tvStopLossEnd.text = "+500\n" + getString(R.string.points)
            }
        }
    }

    /**
     * Runs when the stop-loss box changes. Checking it with an empty field fills in the bound from
     * the range label, for example "<=1.20" becomes "1.20", and keeps any typed value. Unchecking
     * it clears the field.
     */
    fun updateStopLossInput(isChecked: Boolean) {
        binding.layoutTakeProfitStopLoss.etStopLoss.setText(
            if (isChecked) {
                if (TextUtils.isEmpty(binding.layoutTakeProfitStopLoss.etStopLoss.text.toString().trim())) {
                    binding.layoutTakeProfitStopLoss.tvStopLossRange.text.toString()
                        .replace(">=", "")
                        .replace("<=", "")
                } else {
                    binding.layoutTakeProfitStopLoss.etStopLoss.text.toString()
                }
            } else {
                null
            }
        )
        // Puts the cursor at the end of whatever text was set, including after clearing.
        binding.layoutTakeProfitStopLoss.etStopLoss.setSelection(binding.layoutTakeProfitStopLoss.etStopLoss.text.toString().length)
    }

    /**
     * Take-profit twin of updateStopLossInput: the bound from tvTakeProfitRange fills an empty
     * field on check, and unchecking clears it.
     */
    fun updateTakeProfitInput(isChecked: Boolean) {
        binding.layoutTakeProfitStopLoss.etTakeProfit.setText(if (isChecked) {
            if (TextUtils.isEmpty(binding.layoutTakeProfitStopLoss.etTakeProfit.text.toString().trim()))
                binding.layoutTakeProfitStopLoss.tvTakeProfitRange.text.toString()
                    .replace(">=", "")
                    .replace("<=", "")
            else binding.layoutTakeProfitStopLoss.etTakeProfit.text.toString()
        } else null)
        binding.layoutTakeProfitStopLoss.etTakeProfit.setSelection(binding.layoutTakeProfitStopLoss.etTakeProfit.text.toString().length)
    }

    /**
     * Checks the form and then sends it. The stop-limit text goes on the presenter first, then the
     * entry price, take-profit and stop-loss are tested against the bounds in the range labels.
     * The first failure shows a toast and stops. Only if all pass does tradeOrdersUpdate receive
     * the three field texts as they are, which are empty for unchecked boxes.
     */
    fun submitModification() {
        presenter.slPrice = binding.etStopLimitPrice.text.toString()
        val price = binding.layoutAtPrice.etAtPrice.text.toString()
        // With a pendingTypeStr of "<" or ">", the label reads "<=x" or ">=x", and stripping
        // leaves the bound x. For "<" a price above the bound is rejected, otherwise a price below
        // it; a price equal to the bound passes.
        val replacePendingPrice =
            binding.layoutAtPrice.tvAtPriceRange.text.toString()
                .replace(">=", "")
                .replace("<=", "")

        // 验证挂单价格
        if (NumberUtils.compare(price, replacePendingPrice) ==
            if (presenter.pendingTypeStr == "<") 1 else -1
        ) {
            ToastUtils.showToast(getString(R.string.error_at_price_range))
            return
        }

        val takeProfit = binding.layoutTakeProfitStopLoss.etTakeProfit.text.toString()
        val stoploss = binding.layoutTakeProfitStopLoss.etStopLoss.text.toString()
        // The stop-loss bound comes from tvStopLossRange and is held in takeProfitMin; the next
        // line puts the take-profit bound from tvTakeProfitRange into stopLossMin.
        val takeProfitMin = binding.layoutTakeProfitStopLoss.tvStopLossRange.text.toString()
            .replace(">=", "")
            .replace("<=", "")
        val stopLossMin = binding.layoutTakeProfitStopLoss.tvTakeProfitRange.text.toString()
            .replace(">=", "")
            .replace("<=", "")

        // 验证止盈范围
        if (when (presenter.orderData?.cmd) {
                "7", "5", "3" -> 1
                else -> -1
            }.let {
                // Sell-side cmds ("7", "5", "3") reject a take profit above its bound, and others
                // reject one below it. An unchecked box skips the test.
                binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked && NumberUtils.compare(
                    takeProfit,
                    stopLossMin
                ) == it
            }
        ) {
            ToastUtils.showToast(getString(R.string.error_take_profit_range))
            return
        }

        // 验证止损范围
        if (when (presenter.orderData?.cmd) {
                "7", "5", "3" -> 1
                else -> -1
            }.let {
                // The sign is flipped against the take-profit test: sell-side cmds reject a stop
                // loss below its bound, and others reject one above it.
                binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked && NumberUtils.compare(
                    stoploss,
                    takeProfitMin
                ) == -it
            }
        ) {
            ToastUtils.showToast(getString(R.string.error_stop_loss_range))
            return
        }

        // 提交修改
        presenter.tradeOrdersUpdate(takeProfit, stoploss, price)
    }

    /**
     * Steps take profit when position is 0 and stop loss otherwise, by size points. Ticking an
     * unticked box first fires its listener, which fills an empty field with the range bound, so
     * the step starts from that bound. Example: TP bound 1.80, digits 2, size "10", buy cmd: 1.80
     * + 0.10 = 1.90.
     */
    fun adjustLevelByPoints(position: Int, size: String) {
        val thisOrderData = presenter.orderData
        if (position == 0) {
            // 止盈更新
            if (!binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked) {
                binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked = true
            }
            var takeProfit = binding.layoutTakeProfitStopLoss.etTakeProfit.text.toString()
            val addStr = when (thisOrderData?.cmd) {
                "0", "2", "4", "6" -> NumberUtils.add(
                    takeProfit,
                    NumberUtils.multiply(priceStep, size)
                )

                else -> NumberUtils.subtract(takeProfit, NumberUtils.multiply(priceStep, size))
            }
            // 验证
            if (NumberUtils.compare(addStr, "1000000") != -1) return
            takeProfit = NumberUtils.formatDigits(addStr, digits, false)
            binding.layoutTakeProfitStopLoss.etTakeProfit.setText(takeProfit)
            binding.layoutTakeProfitStopLoss.etTakeProfit.setSelection(binding.layoutTakeProfitStopLoss.etTakeProfit.text.toString().length)
        } else {
            // 止损更新
            if (!binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked) {
                binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked = true
            }
            // For buy-type cmds stop loss moves down and for others up, the reverse of the
            // take-profit direction above.
            var stopLoss = binding.layoutTakeProfitStopLoss.etStopLoss.text.toString()
            val subStr = when (thisOrderData?.cmd) {
                "0", "2", "4", "6" -> NumberUtils.subtract(
                    stopLoss,
                    NumberUtils.multiply(priceStep, size)
                )

                else -> NumberUtils.add(stopLoss, NumberUtils.multiply(priceStep, size))
            }
            // 验证
            if (NumberUtils.compare(subStr, "1000000") != -1) return
            stopLoss = NumberUtils.formatDigits(subStr, digits, false)
            binding.layoutTakeProfitStopLoss.etStopLoss.setText(stopLoss)
            binding.layoutTakeProfitStopLoss.etStopLoss.setSelection(binding.layoutTakeProfitStopLoss.etStopLoss.text.toString().length)
        }
    }

    /**
     * Unregisters from the event bus that initViews registered with, and detaches the three
     * watchers created in bindListeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus2.getInstance().unregister(this)
        takeProfitWatcher?.let { binding.layoutTakeProfitStopLoss.etTakeProfit.removeTextChangedListener(it) }
        stopLossWatcher?.let { binding.layoutTakeProfitStopLoss.etStopLoss.removeTextChangedListener(it) }
        priceWatcher?.let { binding.layoutAtPrice.etAtPrice.removeTextChangedListener(it) }
    }

    /**
     * Opens the account-error dialog screen with type 2 in its bundle.
     */
    override fun showAccountError() {
        val bundle = Bundle()
        bundle.putInt("type_account_error", 2)
        openActivity(
            AccountErrorDialogActivity::class.java,
            bundle
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching binding here inflates the layout, so the content view and all later field
        // access use one instance.
        setContentView(binding.root)
    }

    /**
     * The order arrives as a Serializable extra; without it orderData is not set here, and
     * initViews and refreshProductData then see whatever the presenter already holds.
     */
    override fun readIntentData() {
        super.readIntentData()
        if (intent?.extras?.containsKey("param_order_data") == true) {
            // 传递过来的订单数据
            presenter.orderData = intent?.extras?.getSerializable("param_order_data") as ShareOrderData?
        }
    }

    /**
     * Fills the form from presenter.orderData, so readIntentData must have run first. A missing
     * volume shows "0.00".
     */
    override fun initViews() {
        super.initViews()
        binding.layoutTitle.tvTitle.text = getString(R.string.modify)
        val thisOrderData = presenter.orderData
        //基本信息
        binding.tvSymbol.text = thisOrderData?.symbol
        binding.tvOrderNumber.text = "#${thisOrderData?.order}"
        binding.tvVolume.text = thisOrderData?.volume ?: "0.00"
        binding.layoutAtPrice.etAtPrice.setText(thisOrderData?.openPrice)

        binding.etStopLimitPrice.setText(thisOrderData?.stopLimitPrice)

        // The presenter sets pendingTypeStr here, and the range labels and the entry-price check
        // in submitModification both depend on it.
        presenter.setPendingTypeStr()

        // A take profit counts as present only when it parses above zero, so "0" or an empty value
        // leaves the box unticked and the field empty.
        val hasTakeProfit = NumberUtils.toDoubleSafe(thisOrderData?.takeProfit) > 0
        binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked = hasTakeProfit
        if (hasTakeProfit) {
            binding.layoutTakeProfitStopLoss.etTakeProfit.setText(thisOrderData?.takeProfit)
        }
        // Called directly as well, since setting isChecked to its current value fires no change
        // listener; this keeps the field in line with the box either way.
        updateTakeProfitInput(hasTakeProfit)

        val hasStopLoss = NumberUtils.toDoubleSafe(thisOrderData?.stopLoss) > 0
        binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked = hasStopLoss
        if (hasStopLoss) {
            binding.layoutTakeProfitStopLoss.etStopLoss.setText(thisOrderData?.stopLoss)
        }
        updateStopLossInput(hasStopLoss)

        setupTakeProfitStopLossButtons()
        updateAtPriceButtons()
        updateStopLimitButtons()

        // Registered here and unregistered in onDestroy.
        EventBus2.getInstance().register(this)

        // 订单类型文案，仅止损限价单显示限价输入区域
        binding.tvOrderType.text = when (thisOrderData?.cmd) {
            "2", "3" -> "Limit"
            "6", "7" -> "Stop Limit"
            else -> "Stop"
        }
        // The stop-limit input is shown only for cmd "6" and "7", the types labelled "Stop Limit"
        // above.
        binding.layoutStopLimitPrice.setVisibility(if (thisOrderData?.cmd == "6" || thisOrderData?.cmd == "7") View.VISIBLE else View.GONE)
    }

    override fun bindListeners() {
        super.bindListeners()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTakeProfitStopLoss.ivTakeProfitCountUp.setOnClickListener(this)
        binding.layoutTakeProfitStopLoss.ivTakeProfitCountDown.setOnClickListener(this)
        binding.layoutTakeProfitStopLoss.ivStopLossCountUp.setOnClickListener(this)
        binding.layoutTakeProfitStopLoss.ivStopLossCountDown.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)
        binding.layoutAtPrice.ivAtPriceUp.setOnClickListener(this)
        binding.layoutAtPrice.ivAtPriceDown.setOnClickListener(this)
        binding.ivStopLimitPriceDown.setOnClickListener(this)
        binding.ivStopLimitPriceUp.setOnClickListener(this)
        binding.tvStopLimitPriceStart.setOnClickListener(this)
        binding.tvStopLimitPriceCenter.setOnClickListener(this)
        binding.tvStopLimitPriceEnd.setOnClickListener(this)
        binding.tvRequiredMarginTitle.setOnClickListener(this)
        // The box listeners keep each field in step with its box and then record the click for
        // analytics.
        binding.layoutTakeProfitStopLoss.cbStopLoss.setOnCheckedChangeListener { buttonView, isChecked ->
            updateStopLossInput(isChecked)
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
        binding.layoutTakeProfitStopLoss.cbTakeProfit.setOnCheckedChangeListener { buttonView, isChecked ->
            updateTakeProfitInput(isChecked)
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
        // Limits input to 9 integer digits and digits decimals. Each violation removes one
        // character, and the deletion fires this watcher again until the text fits. Example with
        // digits 2: "1.234" loses its last digit and becomes "1.23".
        takeProfitWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // 整数部分最多9位，小数位数不超过 digits
                val text = s.toString()
                if (text.contains(".")) {
                    val posPot = text.indexOf(".")
                    if (text.length - posPot - 1 > digits) {
                        s.delete(posPot + digits + 1, posPot + 2 + digits)
                    }
                    // An integer part longer than 9 digits loses the digit just before the point.
                    if (posPot > 9) s.delete(posPot - 1, posPot)
                } else if (text.length > 9) {
                    s.delete(text.length - 1, text.length)
                }

                // Typing into the field ticks an unticked box; an empty field never changes the
                // box, so clearing the text keeps the box as it is.
                if (binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked != text.isNotEmpty() && text.isNotEmpty()) {
                    binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked = true
                }
            }
        }
        binding.layoutTakeProfitStopLoss.etTakeProfit.addTextChangedListener(takeProfitWatcher)
        // Same length limits as the take-profit watcher; a non-empty field ticks the stop-loss
        // box.
        stopLossWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // 整数部分最多9位，小数位数不超过 digits
                val text = s.toString()
                if (text.contains(".")) {
                    val posPot = text.indexOf(".")
                    if (text.length - posPot - 1 > digits) {
                        s.delete(posPot + digits + 1, posPot + 2 + digits)
                    }
                    if (posPot > 9) s.delete(posPot - 1, posPot)
                } else if (text.length > 9) {
                    s.delete(text.length - 1, text.length)
                }

                if (binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked != text.isNotEmpty() && text.isNotEmpty()) {
                    binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked = true
                }
            }
        }
        binding.layoutTakeProfitStopLoss.etStopLoss.addTextChangedListener(stopLossWatcher)
        // Same digit limits for the entry price, with no checkbox tied to this field.
        priceWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // 整数部分最多9位，小数位数不超过 digits
                val text = s.toString()
                if (text.contains(".")) {
                    val posPot = text.indexOf(".")
                    if (text.length - posPot - 1 > digits) {
                        s.delete(posPot + digits + 1, posPot + 2 + digits)
                    }
                    if (posPot > 9) s.delete(posPot - 1, posPot)
                } else if (text.length > 9) {
                    s.delete(text.length - 1, text.length)
                }
            }
        }
        binding.layoutAtPrice.etAtPrice.addTextChangedListener(priceWatcher)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeft -> {
                finish()
            }
            R.id.tvNext -> {
                // 校验并提交修改
                submitModification()
            }
            // Up and down step by one priceStep, whatever the cmd. Down refuses to start from a
            // value that is not above zero.
            R.id.ivTakeProfitCountUp -> {
                if (!binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked) {
                    binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked = true
                }
                // 增1
                var takeProfit = binding.layoutTakeProfitStopLoss.etTakeProfit.text.toString()
                val addNum = NumberUtils.add(takeProfit, priceStep)
                takeProfit = NumberUtils.formatDigits(addNum, digits, false)
                binding.layoutTakeProfitStopLoss.etTakeProfit.setText(takeProfit)
                binding.layoutTakeProfitStopLoss.etTakeProfit.setSelection(binding.layoutTakeProfitStopLoss.etTakeProfit.text.toString().length)
            }
            R.id.ivTakeProfitCountDown -> {
                if (!binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked) {
                    binding.layoutTakeProfitStopLoss.cbTakeProfit.isChecked = true
                }
                // 减1
                var takeProfit = binding.layoutTakeProfitStopLoss.etTakeProfit.text.toString()
                // A field that is empty or not above zero stops the step, so repeated presses
                // can't move below zero from here.
                if (NumberUtils.compare(takeProfit, "0") != 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                val addNum = NumberUtils.subtract(takeProfit, priceStep)
                takeProfit = NumberUtils.formatDigits(addNum, digits, false)
                binding.layoutTakeProfitStopLoss.etTakeProfit.setText(takeProfit)
                binding.layoutTakeProfitStopLoss.etTakeProfit.setSelection(binding.layoutTakeProfitStopLoss.etTakeProfit.text.toString().length)
            }
            R.id.ivStopLossCountUp -> {
                if (!binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked) {
                    binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked = true
                }
                // 增1
                var stopLoss = binding.layoutTakeProfitStopLoss.etStopLoss.text.toString()
                val subNum = NumberUtils.add(stopLoss, priceStep)
                stopLoss = NumberUtils.formatDigits(subNum, digits, false)
                binding.layoutTakeProfitStopLoss.etStopLoss.setText(stopLoss)
                binding.layoutTakeProfitStopLoss.etStopLoss.setSelection(binding.layoutTakeProfitStopLoss.etStopLoss.text.toString().length)
            }
            R.id.ivStopLossCountDown -> {
                if (!binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked) {
                    binding.layoutTakeProfitStopLoss.cbStopLoss.isChecked = true
                }
                // 减1
                var stopLoss = binding.layoutTakeProfitStopLoss.etStopLoss.text.toString()
                if (NumberUtils.compare(stopLoss, "0") != 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                val subNum = NumberUtils.subtract(stopLoss, priceStep)
                stopLoss = NumberUtils.formatDigits(subNum, digits, false)
                binding.layoutTakeProfitStopLoss.etStopLoss.setText(stopLoss)
                binding.layoutTakeProfitStopLoss.etStopLoss.setSelection(binding.layoutTakeProfitStopLoss.etStopLoss.text.toString().length)
            }
            // The single-step buttons for the entry price have no upper limit, unlike the point
            // buttons, which stop at 1000000.
            R.id.ivAtPriceUp -> {
                // 增1
                var addNum = binding.layoutAtPrice.etAtPrice.text.toString()
                addNum = NumberUtils.add(addNum, priceStep)
                addNum = NumberUtils.formatDigits(addNum, digits, false)
                binding.layoutAtPrice.etAtPrice.setText(addNum)
            }
            R.id.ivAtPriceDown -> {
                // 减1
                var subNum = binding.layoutAtPrice.etAtPrice.text.toString()
                if (NumberUtils.compare(subNum, "0") != 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                subNum = NumberUtils.subtract(subNum, priceStep)
                subNum = NumberUtils.formatDigits(subNum, digits, false)
                binding.layoutAtPrice.etAtPrice.setText(subNum)
            }

            // Point buttons pass 0 for take profit or 1 for stop loss, together with the point
            // count as a string.
            R.id.tvTakeProfitStart -> adjustLevelByPoints(0, "10")
            R.id.tvTakeProfitCenter -> adjustLevelByPoints(0, "100")
            R.id.tvTakeProfitEnd -> adjustLevelByPoints(0, "500")
            R.id.tvStopLossStart -> adjustLevelByPoints(1, "10")
            R.id.tvStopLossCenter -> adjustLevelByPoints(1, "100")
            R.id.tvStopLossEnd -> adjustLevelByPoints(1, "500")
            R.id.tvAtPriceStart -> addToAtPrice("10")
            R.id.tvAtPriceCenter -> addToAtPrice("100")
            R.id.tvAtPriceEnd -> addToAtPrice("500")

            // Same zero guard as the other down buttons, applied to the stop-limit field.
            R.id.ivStopLimitPriceDown -> {
                // 止损限价减
                var subNum = binding.etStopLimitPrice.text.toString()
                if (NumberUtils.compare(subNum, "0") != 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                subNum = NumberUtils.subtract(subNum, priceStep)
                subNum = NumberUtils.formatDigits(subNum, digits, false)
                binding.etStopLimitPrice.setText(subNum)
            }

            R.id.ivStopLimitPriceUp -> {
                // 止损限价增
                var addNum = binding.etStopLimitPrice.text.toString()
                addNum = NumberUtils.add(addNum, priceStep)
                addNum = NumberUtils.formatDigits(addNum, digits, false)
                binding.etStopLimitPrice.setText(addNum)
            }

            // The stop-limit point buttons pass an Int, which addToStopLimitPrice turns into a
            // string for the multiply.
            R.id.tvStopLimitPriceStart -> addToStopLimitPrice(10)
            R.id.tvStopLimitPriceCenter -> addToStopLimitPrice(100)
            R.id.tvStopLimitPriceEnd -> addToStopLimitPrice(500)

            // Shows a margin info popup. Its link opens HtmlActivity with a title, a page address
            // built on FeatureFlags.htmlBaseUrl() and tradeType 3.
            R.id.tvRequiredMarginTitle -> {
                // 所需保证金
                PopupBuilder.Builder(this)
                    .asCustom(
                        InfoBottomListXPopup(
                            this,
                            getString(R.string.margin),
                            arrayListOf(HintLocalData(getString(R.string.a_portion_of_open_position))),
                            getString(R.string.formulas_and_examples)
                        ).setLinkClickListener {
                            val bundle = Bundle()
                            bundle.putString("title", getString(R.string.margin_formulas))
                            bundle.putString("url", FeatureFlags.htmlBaseUrl() + "active/socialTradingV2/marginCalculation.html")
                            bundle.putInt("tradeType", 3)
                            openActivity(HtmlActivity::class.java, bundle)
                        }
                    )
                    .show()
            }
        }
        // Records the click for analytics on every path that reaches the end of the method.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
