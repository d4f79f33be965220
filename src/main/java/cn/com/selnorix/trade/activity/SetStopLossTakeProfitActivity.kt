/*
 * Lets the user set the take-profit and stop-loss prices of an existing order, check them against
 * live limits and hand them to the presenter. loadIntentData stores the order in the presenter,
 * and initViews fills the fields from it, wires the click targets and registers with EventBus2.
 * Each refreshProductInfo call finds the live product by symbol and redraws the quote, the two
 * range hints and the two profit estimates. Its first successful call also fixes `digits`, which
 * later sets `priceStep`, and fills in default prices. The step buttons, point buttons and text
 * watchers edit the two fields, and submitTakeProfitStopLoss checks them against the range hints
 * before calling the presenter.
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
import cn.com.selnorix.data.init.ShareOrderData
import cn.com.selnorix.trade.model.SetStopLossTakeProfitModel
import cn.com.selnorix.trade.presenter.SetTakeProfitStopLossPresenter
import cn.com.selnorix.ui.common.activity.AccountErrorDialogActivity
import kotlin.math.pow
import unnamed.ActivityStack
import unnamed.ColoredTextSetter
import unnamed.ConfirmDialog
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.LayoutBinding
import unnamed.NumberUtils
import unnamed.ProductDataManager
import unnamed.SimpleTextWatcher
import unnamed.TradeDialogView
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ViewExtensions

/**
 * Acts as the presenter's view through TradeDialogView and receives bus events through
 * EventSubscriber; it handles its own clicks in onClick, and the range hint views double as the
 * stored limits that prefill and validation read back.
 */
@SuppressLint("SetTextI18n")
class SetStopLossTakeProfitActivity : BaseFrameActivity<SetTakeProfitStopLossPresenter, SetStopLossTakeProfitModel>(),
    TradeDialogView, EventSubscriber {

    /**
     * Inflated on first access; onCreate must set its root as the content view, and every other
     * member reaches the widgets through it.
     */
    val binding by lazy { LayoutBinding.inflate(layoutInflater) }
    /**
     * Decimal places of the product, copied once on the first matching product update; the input
     * watchers, the step formatting and `priceStep` all use it, and it stays 0 until then.
     */
    var digits = 0
        private set
    /**
     * "0.0" means not yet computed; refreshProductInfo replaces it once with 1 / 10^digits, so
     * digits 2 gives "0.01". Until then the step buttons move the price by zero.
     */
    private var priceStep = "0.0"
    val buyColor by lazy {
        ContextCompat.getColor(context, R.color.c13b16f)
    }
    val sellColor by lazy {
        ContextCompat.getColor(context, R.color.ce91545)
    }
    private var takeProfitWatcher: TextWatcher? = null
    private var stopLossWatcher: TextWatcher? = null
    /**
     * Guards the one-time default fill in refreshProductInfo, so later quote updates never
     * overwrite what the user typed.
     */
    private var hasInitialized = false

    /**
     * Does nothing if no listed product has the order's symbol. Otherwise it stores the product in
     * the presenter and redraws the whole quote-dependent part of the screen.
     */
    override fun refreshProductInfo() {
        val newProductData = ProductDataManager.getInstance().getProductList().firstOrNull {
            TextUtils.equals(it.symbol, presenter.orderData?.symbol)
        } ?: return
        presenter.productData = newProductData
        val cmd = presenter.orderData?.cmd
        // Commands "0", "2" and "4" count as buy for the label and the shown price; any other
        // command shows "Sell" and the bid.
        val isBuy = cmd == "0" || cmd == "2" || cmd == "4"
        ViewExtensions.setContent(binding.tvOrderType, if (isBuy) "Buy" else "Sell")
        ColoredTextSetter.setPriceText(
            binding.tvCurrentPrice,
            if (isBuy) {
                NumberUtils.formatPrice(newProductData.ask, newProductData.digits, false)
            } else {
                NumberUtils.formatPrice(newProductData.bid, newProductData.digits, false)
            }
        )
        // The price colour and header background depend only on the product's bidType (1 picks the
        // buy style), not on the order side.
        ViewExtensions.angliaTextColorAlpha(
            binding.tvCurrentPrice,
            if (newProductData.bidType == 1) buyColor else sellColor
        )
        binding.layoutOrderType.background = if (newProductData.bidType == 1) buyBackground else sellBackground

        // Initial take profit / stop loss values are filled in only on the first product update
        if (!hasInitialized) {
            hasInitialized = true
            // `digits` is frozen here and reused below as the division scale, so later products
            // with other digit counts still use the first value.
            digits = newProductData.digits
            // Defaults are computed only when the order has neither a positive take profit nor a
            // positive stop loss; if either is set, both stored values are shown instead.
            if (!(NumberUtils.toDoubleOrDefault(presenter.orderData?.takeProfit) > 0.0) &&
                !(NumberUtils.toDoubleOrDefault(presenter.orderData?.stopLoss) > 0.0)
            ) {
                // Minimum distance in price units: stopslevel / 10^digits at scale digits + 1. For
                // example stopslevel 50 with 5 digits gives 0.0005.
                val s = NumberUtils.divide(
                    newProductData.stopslevel,
                    10.0.pow(newProductData.digits.toDouble()).toString(),
                    digits + 1
                )
                // Command "1" works from the ask, with take profit below and stop loss above it.
                // Every other command takes the bid branch, with take profit above and stop loss
                // below.
                if (presenter.orderData?.cmd == "1") {
                    binding.layoutTpSl.etTakeProfit.setText(
                        if (binding.layoutTpSl.cbTakeProfit.isChecked) {
                            NumberUtils.formatDecimal(
                                NumberUtils.subtract(newProductData.ask.toString(), s),
                                newProductData.digits,
                                false
                            )
                        } else {
                            null
                        }
                    )
                    binding.layoutTpSl.etStopLoss.setText(
                        if (binding.layoutTpSl.cbStopLoss.isChecked) {
                            NumberUtils.formatDecimal(
                                NumberUtils.add(newProductData.ask.toString(), s),
                                newProductData.digits,
                                false
                            )
                        } else {
                            null
                        }
                    )
                } else {
                    // With bid 1.10000 and an offset of 0.0005, the take profit default is 1.10050
                    // and the stop loss default is 1.09950. An unchecked box leaves its field
                    // empty.
                    binding.layoutTpSl.etTakeProfit.setText(
                        if (binding.layoutTpSl.cbTakeProfit.isChecked) {
                            NumberUtils.formatDecimal(
                                NumberUtils.add(newProductData.bid.toString(), s),
                                newProductData.digits,
                                false
                            )
                        } else {
                            null
                        }
                    )
                    binding.layoutTpSl.etStopLoss.setText(
                        if (binding.layoutTpSl.cbStopLoss.isChecked) {
                            NumberUtils.formatDecimal(
                                NumberUtils.subtract(newProductData.bid.toString(), s),
                                newProductData.digits,
                                false
                            )
                        } else {
                            null
                        }
                    )
                }
            } else {
                // Shows the order's stored prices, again only for boxes that are already checked.
                binding.layoutTpSl.etTakeProfit.setText(
                    if (binding.layoutTpSl.cbTakeProfit.isChecked) {
                        presenter.orderData?.takeProfit
                    } else {
                        null
                    }
                )
                binding.layoutTpSl.etStopLoss.setText(
                    if (binding.layoutTpSl.cbStopLoss.isChecked) {
                        presenter.orderData?.stopLoss
                    } else {
                        null
                    }
                )
            }
        }

        // Recomputed on every update so the range hints follow the live quote. Unlike the
        // defaults, they ignore the checkboxes.
        val newS = NumberUtils.divide(
            newProductData.stopslevel,
            10.0.pow(newProductData.digits.toDouble()).toString(),
            digits + 1
        )
        // The hints carry a "<=" or ">=" prefix. updateTakeProfitText, updateStopLossText and
        // submitTakeProfitStopLoss strip it and reuse the number as the boundary price.
        if (presenter.orderData?.cmd == "1") {
            ViewExtensions.setContent(
                binding.layoutTpSl.tvTakeProfitRange,
                "<=" + NumberUtils.formatDecimal(NumberUtils.subtract(newProductData.ask.toString(), newS), newProductData.digits, false)
            )
            ViewExtensions.setContent(
                binding.layoutTpSl.tvStopLossRange,
                ">=" + NumberUtils.formatDecimal(NumberUtils.add(newProductData.ask.toString(), newS), newProductData.digits, false)
            )
        } else {
            ViewExtensions.setContent(
                binding.layoutTpSl.tvTakeProfitRange,
                ">=" + NumberUtils.formatDecimal(NumberUtils.add(newProductData.bid.toString(), newS), newProductData.digits, false)
            )
            ViewExtensions.setContent(
                binding.layoutTpSl.tvStopLossRange,
                "<=" + NumberUtils.formatDecimal(NumberUtils.subtract(newProductData.bid.toString(), newS), newProductData.digits, false)
            )
        }

        // Runs after the first-update block, so `digits` is already set when the step is derived.
        if (priceStep == "0.0") {
            priceStep = (1 / (10.0.pow(digits))).toString()
        }

        // Bid and ask are rounded to the product's digits as text and then parsed to Float for the
        // bid/ask widget.
        binding.bidAskView.setDigits(newProductData.digits)
        binding.bidAskView.setPrices(
            NumberUtils.toFloatOrDefault(
                NumberUtils.formatNumber(
                    newProductData.bid,
                    newProductData.digits,
                    false
                )
            ),
            NumberUtils.toFloatOrDefault(
                NumberUtils.formatNumber(
                    newProductData.ask,
                    newProductData.digits,
                    false
                )
            )
        )
        // Estimates the result of closing at the typed price from the order's open price, volume
        // and command. A missing open price is passed as "" and a missing volume as "0.00".
        binding.layoutTpSl.tvTakeProfitEstimate.text = if (binding.layoutTpSl.cbTakeProfit.isChecked) {
            getString(R.string.estimation) + ": " + NumberUtils.formatAmount(
                ProductDataManager.getInstance().calculateProfit(
                    newProductData,
                    presenter.orderData?.openPrice ?: "",
                    presenter.orderData?.volume ?: "0.00",
                    presenter.orderData?.cmd ?: "",
                    binding.layoutTpSl.etTakeProfit.text.toString()
                ).toString()
            ) + " " + UserSession.getCurrency()
        } else {
            // An unchecked box shows a dash placeholder in place of an amount.
            getString(R.string.estimation) + "： - - - -"
        }
        binding.layoutTpSl.tvStopLossEstimate.text = if (binding.layoutTpSl.cbStopLoss.isChecked) {
            getString(R.string.estimation) + ": " + NumberUtils.formatAmount(
                ProductDataManager.getInstance().calculateProfit(
                    newProductData,
                    presenter.orderData?.openPrice ?: "",
                    presenter.orderData?.volume ?: "0.00",
                    presenter.orderData?.cmd ?: "",
                    binding.layoutTpSl.etStopLoss.text.toString()
                ).toString()
            ) + " " + UserSession.getCurrency()
        } else {
            getString(R.string.estimation) + "： - - - -"
        }
    }

    /**
     * The button callback closes PositionDetailsActivity through the activity stack and then this
     * screen.
     */
    override fun showResultDialog(message: String, buttonText: String) {
        BottomListDialog.showDialog(this, message, arrayOf(buttonText)) {
            ActivityStack.getInstance().finishActivity(PositionDetailsActivity::class.java)
            finish()
        }
    }

    /**
     * Shows the message in a confirm dialog with a single button and no extra action.
     */
    override fun showMessageDialog(message: String) {
        val dialog = ConfirmDialog(getActivityContext())
        dialog.setMessage(message).setSingleButton(true).show()
    }

    /**
     * The labels show the signed point steps that adjustPriceBy applies. Command "1" lowers take
     * profit and raises stop loss, and every other command does the opposite.
     */
    fun setupPointButtons() {
        binding.layoutTpSl.tvTakeProfitStart.setOnClickListener(this)
        binding.layoutTpSl.tvTakeProfitCenter.setOnClickListener(this)
        binding.layoutTpSl.tvTakeProfitEnd.setOnClickListener(this)
        binding.layoutTpSl.tvStopLossStart.setOnClickListener(this)
        binding.layoutTpSl.tvStopLossCenter.setOnClickListener(this)
        binding.layoutTpSl.tvStopLossEnd.setOnClickListener(this)
        if (presenter.orderData?.cmd == "1") {
            binding.layoutTpSl.tvTakeProfitStart.text = "-10\n" + getString(R.string.points)
            binding.layoutTpSl.tvTakeProfitCenter.text = "-100\n" + getString(R.string.points)
            binding.layoutTpSl.tvTakeProfitEnd.text = "-500\n" + getString(R.string.points)
            binding.layoutTpSl.tvStopLossStart.text = "+10\n" + getString(R.string.points)
            binding.layoutTpSl.tvStopLossCenter.text = "+100\n" + getString(R.string.points)
            binding.layoutTpSl.tvStopLossEnd.text = "+500\n" + getString(R.string.points)
        } else {
            binding.layoutTpSl.tvTakeProfitStart.text = "+10\n" + getString(R.string.points)
            binding.layoutTpSl.tvTakeProfitCenter.text = "+100\n" + getString(R.string.points)
            binding.layoutTpSl.tvTakeProfitEnd.text = "+500\n" + getString(R.string.points)
            binding.layoutTpSl.tvStopLossStart.text = "-10\n" + getString(R.string.points)
            binding.layoutTpSl.tvStopLossCenter.text = "-100\n" + getString(R.string.points)
            binding.layoutTpSl.tvStopLossEnd.text = "-500\n" + getString(R.string.points)
        }
    }

    /**
     * The stop-loss checkbox listener is attached here, while the take-profit one is attached in
     * initViews after its initial state is set.
     */
    override fun bindListeners() {
        super.bindListeners()
        binding.layoutTpSl.cbStopLoss.setOnCheckedChangeListener { _, isChecked ->
            updateStopLossText(isChecked)
        }

        // Limits the decimals to the product's digits and the integer part to 9 characters
        takeProfitWatcher = object : SimpleTextWatcher() {
            // Editing the Editable inside afterTextChanged makes the watcher run again, so each
            // pass trims one character until the text fits. With digits 2, "1.234" loses the "4"
            // and becomes "1.23".
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (text.contains(".")) {
                    val dotIndex = text.indexOf(".")
                    if (text.length - dotIndex - 1 > digits) {
                        // Deletes the first character past the allowed decimals.
                        s.delete(digits + dotIndex + 1, dotIndex + 2 + digits)
                    }
                    // An integer part longer than 9 characters loses the character just before the
                    // dot.
                    if (dotIndex > 9) {
                        s.delete(dotIndex - 1, dotIndex)
                    }
                } else if (s.length > 9) {
                    s.delete(s.length - 1, s.length)
                }
                // Typing auto-checks the box, and the box's listener then rewrites the same text.
                // Empty text is skipped so that clearing the field on uncheck does not re-check
                // it.
                if (!binding.layoutTpSl.cbTakeProfit.isChecked && text.isNotEmpty()) {
                    binding.layoutTpSl.cbTakeProfit.isChecked = true
                }
            }
        }
        binding.layoutTpSl.etTakeProfit.addTextChangedListener(takeProfitWatcher)

        // Applies the same trimming and auto-check rules as the take-profit watcher, but to the
        // stop-loss field and checkbox.
        stopLossWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (text.contains(".")) {
                    val dotIndex = text.indexOf(".")
                    if (text.length - dotIndex - 1 > digits) {
                        s.delete(digits + dotIndex + 1, dotIndex + 2 + digits)
                    }
                    if (dotIndex > 9) {
                        s.delete(dotIndex - 1, dotIndex)
                    }
                } else if (s.length > 9) {
                    s.delete(s.length - 1, s.length)
                }
                if (!binding.layoutTpSl.cbStopLoss.isChecked && text.isNotEmpty()) {
                    binding.layoutTpSl.cbStopLoss.isChecked = true
                }
            }
        }
        binding.layoutTpSl.etStopLoss.addTextChangedListener(stopLossWatcher)
    }

    /**
     * Checking an empty box fills the field with the stop-loss range hint without its prefix, so
     * the field starts at the boundary. An empty hint, before any product update, leaves it empty.
     */
    fun updateStopLossText(isChecked: Boolean) {
        binding.layoutTpSl.etStopLoss.setText(
            if (isChecked) {
                if (TextUtils.isEmpty(
                        binding.layoutTpSl.etStopLoss.text.toString().trim()
                    )
                ) {
                    binding.layoutTpSl.tvStopLossRange.text
                        .toString()
                        .replace(">=", "")
                        .replace("<=", "")
                } else {
                    binding.layoutTpSl.etStopLoss.text.toString()
                }
            } else {
                // Unchecking clears the field, so submit later sends an empty stop loss.
                null
            }
        )
        // Keeps the cursor at the end after the text is replaced.
        binding.layoutTpSl.etStopLoss.setSelection(binding.layoutTpSl.etStopLoss.text.toString().length)
    }

    /**
     * Mirrors updateStopLossText for the take-profit field and its range hint.
     */
    fun updateTakeProfitText(isChecked: Boolean) {
        binding.layoutTpSl.etTakeProfit.setText(
            if (isChecked) {
                if (TextUtils.isEmpty(
                        binding.layoutTpSl.etTakeProfit.text.toString().trim()
                    )
                ) {
                    binding.layoutTpSl.tvTakeProfitRange.text
                        .toString()
                        .replace(">=", "")
                        .replace("<=", "")
                } else {
                    binding.layoutTpSl.etTakeProfit.text.toString()
                }
            } else {
                null
            }
        )
        binding.layoutTpSl.etTakeProfit.setSelection(binding.layoutTpSl.etTakeProfit.text.toString().length)
    }

    /**
     * Reads the order passed under "param_order_data". finish() does not stop this method, so a
     * missing extra leaves presenter.orderData null, and every later read goes through safe calls.
     */
    override fun loadIntentData() {
        super.loadIntentData()
        val bundle = intent?.extras
        val serializable = bundle?.getSerializable("param_order_data")
        if (serializable == null) {
            finish()
        }
        // Casting to the nullable type accepts null, but an extra of another Serializable type
        // throws here.
        presenter.orderData = serializable as ShareOrderData?
    }

    /**
     * Runs with presenter.orderData already set by loadIntentData.
     */
    override fun initViews() {
        super.initViews()
        val orderData = presenter.orderData

        binding.layoutTitle.tvTitle.text = getString(R.string.stop_loss_take_profit_setting)
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTpSl.ivTakeProfitCountUp.setOnClickListener(this)
        binding.layoutTpSl.ivTakeProfitCountDown.setOnClickListener(this)
        binding.layoutTpSl.ivStopLossCountUp.setOnClickListener(this)
        binding.layoutTpSl.ivStopLossCountDown.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)

        binding.tvSymbol.text = orderData?.symbol
        binding.tvOrderId.text = "#" + orderData?.order
        binding.tvVolume.text = orderData?.volume ?: "0.00"

        // A stored price counts as set only when it parses above zero, so an empty, unparsable or
        // zero value leaves the box unchecked.
        val hasTp = NumberUtils.toDoubleOrDefault(orderData?.takeProfit) > 0.0
        binding.layoutTpSl.cbTakeProfit.isChecked = hasTp
        if (hasTp) {
            binding.layoutTpSl.etTakeProfit.setText(orderData?.takeProfit)
        }
        // Called directly because the listener is attached only afterwards. An unset take profit
        // clears the field, and a set one is rewritten with the cursor at the end.
        updateTakeProfitText(hasTp)
        binding.layoutTpSl.cbTakeProfit.setOnCheckedChangeListener { _, isChecked ->
            updateTakeProfitText(isChecked)
        }

        // The stop-loss box is set while its listener from bindListeners may already be attached,
        // so no direct update call follows.
        val hasSl = NumberUtils.toDoubleOrDefault(orderData?.stopLoss) > 0.0
        binding.layoutTpSl.cbStopLoss.isChecked = hasSl
        if (hasSl) {
            binding.layoutTpSl.etStopLoss.setText(orderData?.stopLoss)
        }

        // Must be matched by the unregister call in onDestroy.
        EventBus2.getInstance().register(this)
        setupPointButtons()
    }

    /**
     * `type` 0 adjusts take profit and any other value adjusts stop loss; `offset` is a count of
     * price steps.
     */
    fun adjustPriceBy(type: Int, offset: String) {
        if (type == 0) {
            // Checking the box first runs its listener, so an empty field is filled from the range
            // hint and the step starts from the boundary.
            if (!binding.layoutTpSl.cbTakeProfit.isChecked) {
                binding.layoutTpSl.cbTakeProfit.isChecked = true
            }
            val currentText = binding.layoutTpSl.etTakeProfit.text.toString()
            // With priceStep "0.01" and offset "100", a buy take profit of 105.20 becomes 106.20,
            // and a command "1" take profit becomes 104.20.
            val updatedPrice = if (presenter.orderData?.cmd == "1") {
                NumberUtils.subtract(currentText, NumberUtils.multiply(priceStep, offset))
            } else {
                NumberUtils.add(currentText, NumberUtils.multiply(priceStep, offset))
            }
            // The change is dropped unless the result is below 1000000.
            if (NumberUtils.compare(updatedPrice, "1000000") != -1) return
            binding.layoutTpSl.etTakeProfit.setText(NumberUtils.formatDecimal(updatedPrice, digits, false))
            binding.layoutTpSl.etTakeProfit.setSelection(binding.layoutTpSl.etTakeProfit.text.toString().length)
        } else {
            if (!binding.layoutTpSl.cbStopLoss.isChecked) {
                binding.layoutTpSl.cbStopLoss.isChecked = true
            }
            val currentText = binding.layoutTpSl.etStopLoss.text.toString()
            val updatedPrice = if (presenter.orderData?.cmd == "1") {
                NumberUtils.add(currentText, NumberUtils.multiply(priceStep, offset))
            } else {
                NumberUtils.subtract(currentText, NumberUtils.multiply(priceStep, offset))
            }
            if (NumberUtils.compare(updatedPrice, "1000000") != -1) return
            binding.layoutTpSl.etStopLoss.setText(NumberUtils.formatDecimal(updatedPrice, digits, false))
            binding.layoutTpSl.etStopLoss.setSelection(binding.layoutTpSl.etStopLoss.text.toString().length)
        }
    }

    /**
     * Opens the account error screen with error type 2.
     */
    override fun showAccountError() {
        val bundle = Bundle().apply {
            putInt("type_account_error", 2)
        }
        openActivity(AccountErrorDialogActivity::class.java, bundle)
    }

    /**
     * The base class handles the click first; ids not listed below are ignored.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.ivLeft -> finish()
            R.id.tvNext -> submitTakeProfitStopLoss()
            // Steps one priceStep at a time, checking the box first so an empty field starts from
            // the range hint.
            R.id.ivTakeProfitCountUp -> {
                if (!binding.layoutTpSl.cbTakeProfit.isChecked) {
                    binding.layoutTpSl.cbTakeProfit.isChecked = true
                }
                val updatedPrice = NumberUtils.add(binding.layoutTpSl.etTakeProfit.text.toString(), priceStep)
                binding.layoutTpSl.etTakeProfit.setText(NumberUtils.formatDecimal(updatedPrice, digits, false))
                binding.layoutTpSl.etTakeProfit.setSelection(binding.layoutTpSl.etTakeProfit.text.toString().length)
            }
            R.id.ivTakeProfitCountDown -> {
                if (!binding.layoutTpSl.cbTakeProfit.isChecked) {
                    binding.layoutTpSl.cbTakeProfit.isChecked = true
                }
                val currentPrice = binding.layoutTpSl.etTakeProfit.text.toString()
                // Steps down only while the current value is above zero.
                if (NumberUtils.compare(currentPrice, "0") != 1) return
                val updatedPrice = NumberUtils.subtract(currentPrice, priceStep)
                binding.layoutTpSl.etTakeProfit.setText(NumberUtils.formatDecimal(updatedPrice, digits, false))
                binding.layoutTpSl.etTakeProfit.setSelection(binding.layoutTpSl.etTakeProfit.text.toString().length)
            }
            R.id.ivStopLossCountUp -> {
                if (!binding.layoutTpSl.cbStopLoss.isChecked) {
                    binding.layoutTpSl.cbStopLoss.isChecked = true
                }
                val updatedPrice = NumberUtils.add(binding.layoutTpSl.etStopLoss.text.toString(), priceStep)
                binding.layoutTpSl.etStopLoss.setText(NumberUtils.formatDecimal(updatedPrice, digits, false))
                binding.layoutTpSl.etStopLoss.setSelection(binding.layoutTpSl.etStopLoss.text.toString().length)
            }
            R.id.ivStopLossCountDown -> {
                if (!binding.layoutTpSl.cbStopLoss.isChecked) {
                    binding.layoutTpSl.cbStopLoss.isChecked = true
                }
                val currentPrice = binding.layoutTpSl.etStopLoss.text.toString()
                if (NumberUtils.compare(currentPrice, "0") != 1) return
                val updatedPrice = NumberUtils.subtract(currentPrice, priceStep)
                binding.layoutTpSl.etStopLoss.setText(NumberUtils.formatDecimal(updatedPrice, digits, false))
                binding.layoutTpSl.etStopLoss.setSelection(binding.layoutTpSl.etStopLoss.text.toString().length)
            }
            // The amounts passed here match the labels set in setupPointButtons.
            R.id.tvTakeProfitStart -> adjustPriceBy(0, "10")
            R.id.tvTakeProfitCenter -> adjustPriceBy(0, "100")
            R.id.tvTakeProfitEnd -> adjustPriceBy(0, "500")
            R.id.tvStopLossStart -> adjustPriceBy(1, "10")
            R.id.tvStopLossCenter -> adjustPriceBy(1, "100")
            R.id.tvStopLossEnd -> adjustPriceBy(1, "500")
        }
    }

    /**
     * Copies both fields to the presenter, including empty ones from unchecked boxes, then
     * validates only the checked ones.
     */
    fun submitTakeProfitStopLoss() {
        presenter.tpParam = binding.layoutTpSl.etTakeProfit.text.toString()
        presenter.slParam = binding.layoutTpSl.etStopLoss.text.toString()
        // The range hints without their prefix act as the boundary prices.
        val tpHint = binding.layoutTpSl.tvTakeProfitRange.text.toString()
            .replace(">=", "")
            .replace("<=", "")
        val slHint = binding.layoutTpSl.tvStopLossRange.text.toString()
            .replace(">=", "")
            .replace("<=", "")
        // Buy orders need take profit above and stop loss below the limits; sell orders the opposite
        val comparisonSign = if (presenter.orderData?.cmd == "0" || presenter.orderData?.cmd == "2" ||
            presenter.orderData?.cmd == "4"
        ) -1 else 1
        // For buy commands the sign is -1, so a take profit below its boundary is rejected. For
        // example, 1.10040 against 1.10050 compares to -1 and shows the toast.
        if (binding.layoutTpSl.cbTakeProfit.isChecked && NumberUtils.compare(presenter.tpParam, tpHint) == comparisonSign) {
            ToastUtils.showToast(getString(R.string.error_take_profit_range))
            return
        }
        // The stop loss is rejected when it lies on the wrong side of its boundary: above it for
        // buy commands, below it for the others.
        if (binding.layoutTpSl.cbStopLoss.isChecked && NumberUtils.compare(presenter.slParam, slHint) == -comparisonSign) {
            ToastUtils.showToast(getString(R.string.error_stop_loss_range))
            return
        }
        // Reached only when both checked values pass, so the presenter always gets the values
        // stored above.
        presenter.setTakeprofitStoploss()
    }

    /**
     * Sets the lazily inflated binding root as the content view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    /**
     * Unregisters from the event bus and detaches both text watchers.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus2.getInstance().unregister(this)
        // A watcher is removed only if bindListeners created it.
        takeProfitWatcher?.let { binding.layoutTpSl.etTakeProfit.removeTextChangedListener(it) }
        stopLossWatcher?.let { binding.layoutTpSl.etStopLoss.removeTextChangedListener(it) }
    }

    /**
     * Declared last but lazy, so refreshProductInfo can read it at any time; it resolves on first
     * use.
     */
    val sellBackground by lazy {
        ContextCompat.getDrawable(context, R.drawable.draw_order_trade_type_bg_select_down)
    }

    val buyBackground by lazy {
        ContextCompat.getDrawable(context, R.drawable.draw_order_trade_type_bg_select_up)
    }
}
