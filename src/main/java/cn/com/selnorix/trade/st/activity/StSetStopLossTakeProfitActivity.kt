/*
 * Lets the user set or clear a take-profit and a stop-loss price on one open order, then submit
 * them through the presenter. The order arrives as a serialized extra and is kept on the
 * presenter. initViews fills the check boxes and fields from it. Each refreshQuote call looks up
 * the order's product by symbol to show the live price, the allowed range bounds and the profit
 * estimates. The first quote that finds the product also fixes digits and pip, which the text
 * watchers, step buttons and point buttons all use. Until then, prices are trimmed to zero
 * decimals and stepped by 0.0.
 */
package cn.com.selnorix.trade.st.activity

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.BottomListDialog
import cn.com.selnorix.data.init.ShareProductData
import cn.com.selnorix.data.init.StShareOrderData
import cn.com.selnorix.trade.activity.StPositionDetailsActivity
import cn.com.selnorix.trade.model.StSetStopLossTakeProfitModel
import cn.com.selnorix.trade.presenter.StSetTakeProfitStopLossPresenter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import unnamed.ActivityStack
import unnamed.ColoredTextSetter
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.LayoutBinding
import unnamed.ProductDataManager
import unnamed.SimpleTextWatcher
import unnamed.StopLossTakeProfitView
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.compareNumber
import unnamed.formatAmount
import unnamed.formatDecimal
import unnamed.formatFloat
import unnamed.formatNumber
import unnamed.mathAdd
import unnamed.mathDiv
import unnamed.mathMul
import unnamed.mathSub
import unnamed.toDoubleCatching
import unnamed.toFloatCatching

/**
 * Acts both as the view the presenter drives and as an EventBus2 subscriber; it registers in
 * initViews and unregisters in onDestroy. A box and its field are linked both ways. Ticking a box
 * runs setTPEnable or setSLEnable. Typing into a field, or pressing any button for that side,
 * ticks its box.
 */
@SuppressLint("SetTextI18n")
class StSetStopLossTakeProfitActivity : BaseFrameActivity<StSetTakeProfitStopLossPresenter, StSetStopLossTakeProfitModel>(), StopLossTakeProfitView, EventSubscriber {
    /**
     * Decimal places of the product's price. It stays 0 until the first matching quote, and it
     * bounds how many decimals the text watchers keep.
     */
    private var digits: Int = 0
    private var takeProfitEditTextWatcher: TextWatcher? = null
    private var stopLossEditTextWatcher: TextWatcher? = null
    /**
     * Lets the one-time setup in refreshQuote (digits and the field pre-fill) run only on the
     * first quote that finds the product.
     */
    private var quoteInitialized: Boolean = false
    private val binding: LayoutBinding by lazy { LayoutBinding.inflate(layoutInflater) }
    /**
     * Smallest price step, as a string. "0.0" marks it as unset until refreshQuote derives it from
     * digits, so the step buttons add nothing before then.
     */
    private var pip: String = "0.0"
    /**
     * Resolved lazily because they need mContext. refreshQuote picks between the two colors and
     * the two backgrounds by bidType.
     */
    private val greenColor: Int by lazy { ContextCompat.getColor(mContext, R.color.c13b16f) }
    private val redColor: Int by lazy { ContextCompat.getColor(mContext, R.color.cd2fc61) }
    private val downColor: Drawable? by lazy { ContextCompat.getDrawable(mContext, R.drawable.draw_order_trade_type_bg_select_down) }
    private val upColor: Drawable? by lazy { ContextCompat.getDrawable(mContext, R.drawable.draw_order_trade_type_bg_select_up) }

    /**
     * Handles every click registered in initViews and setBtnText. Each button for a side ticks
     * that side's box first. Through the box's listener, this fills an empty field with the range
     * bound, so the step is applied to that bound instead of to an empty string.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        when {
            id == R.id.ivLeft -> finish()
            id == R.id.tvNext -> setTakeProfitAndStopLoss()
            // Steps up by one pip and rounds to digits; e.g. 1.23 with pip 0.01 and 2 digits gives
            // 1.24. The cursor is then moved to the end, because setText leaves it at the start.
            id == R.id.ivTakeProfitCountUp -> {
                if (!binding.tpSlLayout.cbTakeProfit.isChecked) {
                    binding.tpSlLayout.cbTakeProfit.isChecked = true
                }
                binding.tpSlLayout.etTakeProfit.setText(formatDecimal(mathAdd(binding.tpSlLayout.etTakeProfit.text.toString(), pip), digits, false))
                binding.tpSlLayout.etTakeProfit.setSelection(binding.tpSlLayout.etTakeProfit.text.toString().length)
            }
            id == R.id.ivTakeProfitCountDown -> {
                if (!binding.tpSlLayout.cbTakeProfit.isChecked) {
                    binding.tpSlLayout.cbTakeProfit.isChecked = true
                }
                // Stepping down stops at zero: nothing changes unless compareNumber reports the
                // text as above "0" (returns 1). This early return skips the tracking call at the
                // end of the method, so it tracks the click here.
                if (compareNumber(binding.tpSlLayout.etTakeProfit.text.toString(), "0") != 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                binding.tpSlLayout.etTakeProfit.setText(formatDecimal(mathSub(binding.tpSlLayout.etTakeProfit.text.toString(), pip), digits, false))
                binding.tpSlLayout.etTakeProfit.setSelection(binding.tpSlLayout.etTakeProfit.text.toString().length)
            }
            id == R.id.ivStopLossCountUp -> {
                if (!binding.tpSlLayout.cbStopLoss.isChecked) {
                    binding.tpSlLayout.cbStopLoss.isChecked = true
                }
                binding.tpSlLayout.etStopLoss.setText(formatDecimal(mathAdd(binding.tpSlLayout.etStopLoss.text.toString(), pip), digits, false))
                binding.tpSlLayout.etStopLoss.setSelection(binding.tpSlLayout.etStopLoss.text.toString().length)
            }
            id == R.id.ivStopLossCountDown -> {
                if (!binding.tpSlLayout.cbStopLoss.isChecked) {
                    binding.tpSlLayout.cbStopLoss.isChecked = true
                }
                // Same zero floor as the take-profit step-down, with its own tracking call for the
                // early return.
                if (compareNumber(binding.tpSlLayout.etStopLoss.text.toString(), "0") != 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                binding.tpSlLayout.etStopLoss.setText(formatDecimal(mathSub(binding.tpSlLayout.etStopLoss.text.toString(), pip), digits, false))
                binding.tpSlLayout.etStopLoss.setSelection(binding.tpSlLayout.etStopLoss.text.toString().length)
            }
            // Quick-offset buttons. Side 0 is take profit and side 1 is stop loss; the string is a
            // number of pips passed to addPoint.
            id == R.id.tvTakeProfitStart -> {
                addPoint(0, "10")
            }
            id == R.id.tvTakeProfitCenter -> {
                addPoint(0, "100")
            }
            id == R.id.tvTakeProfitEnd -> {
                addPoint(0, "500")
            }
            id == R.id.tvStopLossStart -> {
                addPoint(1, "10")
            }
            id == R.id.tvStopLossCenter -> {
                addPoint(1, "100")
            }
            id == R.id.tvStopLossEnd -> {
                addPoint(1, "500")
            }
        }
        // Reached by every branch except the two early returns above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    /**
     * Undoes the registration made in initViews and detaches both watchers. The null checks skip
     * any watcher that was never created.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus2.getInstance().unregister(this)
        if (takeProfitEditTextWatcher != null) binding.tpSlLayout.etTakeProfit.removeTextChangedListener(takeProfitEditTextWatcher)
        if (stopLossEditTextWatcher != null) binding.tpSlLayout.etStopLoss.removeTextChangedListener(stopLossEditTextWatcher)
    }

    /**
     * Both watchers apply the same limits: at most 9 characters before the point and at most
     * digits after it. Each delete edits the Editable in place, which runs afterTextChanged again,
     * so trimming repeats one character at a time. E.g. with 2 digits, "1.2345" first loses the 4,
     * then the 5, and becomes "1.23". While digits is still 0, any character after the point is
     * removed, leaving e.g. "1.".
     */
    override fun initTextWatchers() {
        super.initTextWatchers()
        takeProfitEditTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val value = s.toString()
                // Without a point, a tenth character is dropped from the end.
                if (!value.contains(".")) {
                    if (value.length > 9) {
                        s!!.delete(value.length - 1, value.length)
                    }
                } else {
                    val location: Int = value.indexOf(".")
                    val crLocation: Int = value.length - location - 1
                    // The delete range starts at the first character past the allowed decimals and
                    // removes only that one character.
                    if (crLocation > digits) {
                        s!!.delete(digits + location + 1, location + 2 + digits)
                    }

                    // More than 9 integer digits: the character just before the point is removed.
                    if (location > 9) {
                        s!!.delete(location - 1, location)
                    }

                }
                // Any non-empty text ticks the box, and the box's listener then runs setTPEnable.
                if (!binding.tpSlLayout.cbTakeProfit.isChecked && value.length > 0) {
                    binding.tpSlLayout.cbTakeProfit.isChecked = true
                }
            }

        }
        binding.tpSlLayout.etTakeProfit.addTextChangedListener(takeProfitEditTextWatcher)
        // Mirror of the take-profit watcher, applied to the stop-loss field and box.
        stopLossEditTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val value = s.toString()
                if (!value.contains(".")) {
                    if (value.length > 9) {
                        s!!.delete(value.length - 1, value.length)
                    }
                } else {
                    val location: Int = value.indexOf(".")
                    val crLocation: Int = value.length - location - 1
                    if (crLocation > digits) {
                        s!!.delete(digits + location + 1, location + 2 + digits)
                    }

                    if (location > 9) {
                        s!!.delete(location - 1, location)
                    }

                }
                if (!binding.tpSlLayout.cbStopLoss.isChecked && value.length > 0) {
                    binding.tpSlLayout.cbStopLoss.isChecked = true
                }
            }

        }
        binding.tpSlLayout.etStopLoss.addTextChangedListener(stopLossEditTextWatcher)
    }


    /**
     * The order must be serialized under "param_order_data". finish() doesn't end this method, so
     * a missing order still reaches the presenter as null, and the later setup falls back to its
     * ?: defaults.
     */
    override fun readOrderFromIntent() {
        super.readOrderFromIntent()
        val order: StShareOrderData? = intent?.extras?.getSerializable("param_order_data") as StShareOrderData?
        if (order == null) {
            finish()
        }
        mPresenter.orderBean = order
    }

    override fun initViews() {
        super.initViews()
        binding.titleBar.tvTitle.text = getString(R.string.stop_loss_take_profit_setting)
        binding.titleBar.ivLeft.setOnClickListener(this)

        binding.tpSlLayout.ivTakeProfitCountUp.setOnClickListener(this)
        binding.tpSlLayout.ivTakeProfitCountDown.setOnClickListener(this)
        binding.tpSlLayout.ivStopLossCountUp.setOnClickListener(this)
        binding.tpSlLayout.ivStopLossCountDown.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)

        // If the order has no product, the name is empty; if it has no volume, the volume shows as
        // "0.00".
        binding.tvProductName.text = mPresenter.orderBean?.product ?: ""
        binding.tvOrderId.text = "#${mPresenter.orderBean?.orderIdDisplay}"
        binding.tvVolume.text = mPresenter.orderBean?.volume ?: "0.00"
        // A take profit counts as set only when it parses above 0.0. E.g. "0" leaves the box
        // unticked, and setTPEnable(false) then clears the field.
        val isTP: Boolean = mPresenter.orderBean?.takeProfit.toDoubleCatching() > 0.0
        binding.tpSlLayout.cbTakeProfit.isChecked = isTP
        // setText runs before setTPEnable, so the saved value is kept and not replaced by the
        // range bound.
        if (isTP) binding.tpSlLayout.etTakeProfit.setText(mPresenter.orderBean?.takeProfit)
        setTPEnable(isTP)
        // The listener is attached after the initial state is set, so setting isChecked above
        // doesn't fire it.
        binding.tpSlLayout.cbTakeProfit.setOnCheckedChangeListener { button, isChecked ->
            setTPEnable(isChecked)
            SensorsDataAutoTrackHelper.trackViewOnClick(button)
        }

        val isSL: Boolean = mPresenter.orderBean?.stopLoss.toDoubleCatching() > 0.0
        binding.tpSlLayout.cbStopLoss.isChecked = isSL
        if (isSL) binding.tpSlLayout.etStopLoss.setText(mPresenter.orderBean?.stopLoss)
        setSLEnable(isSL)
        binding.tpSlLayout.cbStopLoss.setOnCheckedChangeListener { button, isChecked ->
            setSLEnable(isChecked)
            SensorsDataAutoTrackHelper.trackViewOnClick(button)
        }
        EventBus2.getInstance().register(this)

        setBtnText()
    }

    /**
     * Labels the six point buttons by direction so they match addPoint. For a buy order, take
     * profit moves up and stop loss moves down; for any other direction it is the reverse.
     */
    private fun setBtnText() {
        binding.tpSlLayout.tvTakeProfitStart.setOnClickListener(this)
        binding.tpSlLayout.tvTakeProfitCenter.setOnClickListener(this)
        binding.tpSlLayout.tvTakeProfitEnd.setOnClickListener(this)
        binding.tpSlLayout.tvStopLossStart.setOnClickListener(this)
        binding.tpSlLayout.tvStopLossCenter.setOnClickListener(this)
        binding.tpSlLayout.tvStopLossEnd.setOnClickListener(this)
        val isBuy = ColoredTextSetter.isBuy(mPresenter.orderBean?.direction)
        if (isBuy) {
            binding.tpSlLayout.tvTakeProfitStart.text = "+10\n${getString(R.string.points)}"
            binding.tpSlLayout.tvTakeProfitCenter.text = "+100\n${getString(R.string.points)}"
            binding.tpSlLayout.tvTakeProfitEnd.text = "+500\n${getString(R.string.points)}"
            binding.tpSlLayout.tvStopLossStart.text = "-10\n${getString(R.string.points)}"
            binding.tpSlLayout.tvStopLossCenter.text = "-100\n${getString(R.string.points)}"
            binding.tpSlLayout.tvStopLossEnd.text = "-500\n${getString(R.string.points)}"
        } else {
            binding.tpSlLayout.tvTakeProfitStart.text = "-10\n${getString(R.string.points)}"
            binding.tpSlLayout.tvTakeProfitCenter.text = "-100\n${getString(R.string.points)}"
            binding.tpSlLayout.tvTakeProfitEnd.text = "-500\n${getString(R.string.points)}"
            binding.tpSlLayout.tvStopLossStart.text = "+10\n${getString(R.string.points)}"
            binding.tpSlLayout.tvStopLossCenter.text = "+100\n${getString(R.string.points)}"
            binding.tpSlLayout.tvStopLossEnd.text = "+500\n${getString(R.string.points)}"
        }
    }

    /**
     * Does nothing unless the share product list has an entry whose symbol equals the order's
     * product. When one is found, it redraws the direction, price and colors, and runs the
     * one-time setup. It then recomputes the range bounds, pip, price view and estimates on every
     * call. Buy orders show the ask, others the bid; bidType 1 selects the green color and the up
     * background.
     */
    override fun refreshQuote() {

        val productData: ShareProductData? = ProductDataManager.getInstance().getShareProductList().firstOrNull { TextUtils.equals(it.getSymbol(), mPresenter.orderBean?.product) }
        if (productData != null) {
            val isBuy = ColoredTextSetter.isBuy(mPresenter.orderBean?.direction)
            binding.tvDirection.setText(if (isBuy) "Buy" else "Sell")
            ColoredTextSetter.setPriceText(binding.tvPrice, if (isBuy) formatNumber(productData.getAsk(), productData.getDigits(), false) else formatNumber(productData.getBid(), productData.getDigits(), false))
            binding.tvPrice.setTextColor(if (productData.getBidType() == 1) greenColor else redColor)
            binding.tradeTypeLayout.setBackground(if (productData.getBidType() == 1) upColor else downColor)
            if (!quoteInitialized) {
                quoteInitialized = true
                // Set here, before pip is derived below, so that pip uses the product's decimals.
                digits = productData.getDigits()
                // A stored take profit or stop loss decides between restoring the order's saved
                // values and pre-filling both sides from the stop band. Each field is filled only if its
                // box is ticked.
                if (mPresenter.orderBean?.takeProfit.toDoubleCatching() > 0 || mPresenter.orderBean?.stopLoss.toDoubleCatching() > 0) {
                    binding.tpSlLayout.etTakeProfit.setText(if (binding.tpSlLayout.cbTakeProfit.isChecked) mPresenter.orderBean?.takeProfit else null)
                    binding.tpSlLayout.etStopLoss.setText(if (binding.tpSlLayout.cbStopLoss.isChecked) mPresenter.orderBean?.stopLoss else null)
                } else {
                    // Minimum distance expressed as a price: the stop level divided by 10^digits,
                    // e.g. 30 with 3 digits gives 0.03. It is applied to the bid for buys and to
                    // the ask otherwise.
                    val stopPoint: String = mathDiv(productData.getStopslevel(), Math.pow(10.0, productData.getDigits().toDouble()).toString(), productData.getDigits() + 1)
                    if (isBuy) {
                        binding.tpSlLayout.etTakeProfit.setText(if (binding.tpSlLayout.cbTakeProfit.isChecked) formatDecimal(mathAdd(productData.getBid().toString(), stopPoint), productData.getDigits(), false) else null)
                        binding.tpSlLayout.etStopLoss.setText(if (binding.tpSlLayout.cbStopLoss.isChecked) formatDecimal(mathSub(productData.getBid().toString(), stopPoint), productData.getDigits(), false) else null)
                    } else {
                        binding.tpSlLayout.etTakeProfit.setText(if (binding.tpSlLayout.cbTakeProfit.isChecked) formatDecimal(mathSub(productData.getAsk().toString(), stopPoint), productData.getDigits(), false) else null)
                        binding.tpSlLayout.etStopLoss.setText(if (binding.tpSlLayout.cbStopLoss.isChecked) formatDecimal(mathAdd(productData.getAsk().toString(), stopPoint), productData.getDigits(), false) else null)
                    }
                }

            }

            // Recomputed on every quote to refresh the bounds shown beside the fields. E.g. a buy
            // with bid 1.234 and distance 0.03 shows take profit >=1.264 and stop loss <=1.204.
            // setTPEnable, setSLEnable and the submit check all read these texts back with the
            // sign prefix stripped.
            val stopPoint: String = mathDiv(productData.getStopslevel(), Math.pow(10.0, productData.getDigits().toDouble()).toString(), productData.getDigits() + 1)
            if (isBuy) {
                binding.tpSlLayout.tvTakeProfitRange.setText(">=${formatDecimal(mathAdd(productData.getBid().toString(), stopPoint), productData.getDigits(), false)}")
                binding.tpSlLayout.tvStopLossRange.setText("<=${formatDecimal(mathSub(productData.getBid().toString(), stopPoint), productData.getDigits(), false)}")
            } else {
                binding.tpSlLayout.tvTakeProfitRange.setText("<=${formatDecimal(mathSub(productData.getAsk().toString(), stopPoint), productData.getDigits(), false)}")
                binding.tpSlLayout.tvStopLossRange.setText(">=${formatDecimal(mathAdd(productData.getAsk().toString(), stopPoint), productData.getDigits(), false)}")
            }

            // Derived once as 1 / 10^digits, e.g. 2 digits gives "0.01". Double.toString writes
            // values below 10^-3 in exponent form, so with 4 digits the string is "1.0E-4".
            if (pip.equals("0.0")) {
                pip = (1 / Math.pow(10.0, digits.toDouble())).toString()
            }

            binding.priceView.setDigits(productData.getDigits())
            binding.priceView.setBidAsk(formatFloat(productData.getBid(), productData.getDigits(), false).toFloatCatching(), formatFloat(productData.getAsk(), productData.getDigits(), false).toFloatCatching())

            // Estimates price the typed value against the order's open price, volume and
            // direction. They change only when refreshQuote runs, not while the user types. An
            // unticked side shows a dash placeholder.
            binding.tpSlLayout.tvTakeProfitEstimation.setText(if (binding.tpSlLayout.cbTakeProfit.isChecked)
                "${getString(R.string.estimation)}: ${ProductDataManager.getInstance().calculateProfit(productData, mPresenter.orderBean?.openPrice ?: "",
                        mPresenter.orderBean?.volume ?: "0.00", mPresenter.orderBean?.direction ?: "", binding.tpSlLayout.etTakeProfit.text.toString()).toString().formatAmount()} ${UserSession.getCurrency()}"
            else "${getString(R.string.estimation)}： - - - -")
            binding.tpSlLayout.tvStopLossEstimation.setText(if (binding.tpSlLayout.cbStopLoss.isChecked)
                "${getString(R.string.estimation)}: ${ProductDataManager.getInstance().calculateProfit(productData, mPresenter.orderBean?.openPrice ?: "",
                        mPresenter.orderBean?.volume ?: "0.00", mPresenter.orderBean?.direction ?: "", binding.tpSlLayout.etStopLoss.text.toString()).toString().formatAmount()} ${UserSession.getCurrency()}"
            else "${getString(R.string.estimation)}： - - - -")
        }
    }

    /**
     * Ticking keeps any typed text or, when the field is blank, fills in the current range bound
     * without its >= or <= prefix. Unticking clears the field. In both cases the cursor is moved
     * to the end.
     */
    private fun setTPEnable(enable: Boolean) {
        binding.tpSlLayout.etTakeProfit.setText(if (enable) {
            if (TextUtils.isEmpty(binding.tpSlLayout.etTakeProfit.text.toString().trim())) binding.tpSlLayout.tvTakeProfitRange.text.toString().replace(">=", "").replace("<=", "") else binding.tpSlLayout.etTakeProfit.text.toString()
        } else null)

        binding.tpSlLayout.etTakeProfit.setSelection(binding.tpSlLayout.etTakeProfit.text.toString().length)

    }

    /**
     * Same rule for the stop-loss field and its range bound.
     */
    private fun setSLEnable(enable: Boolean) {
        binding.tpSlLayout.etStopLoss.setText(if (enable) {
            if (TextUtils.isEmpty(binding.tpSlLayout.etStopLoss.text.toString().trim())) binding.tpSlLayout.tvStopLossRange.text.toString().replace(">=", "").replace("<=", "") else binding.tpSlLayout.etStopLoss.text.toString()
        } else null)

        binding.tpSlLayout.etStopLoss.setSelection(binding.tpSlLayout.etStopLoss.text.toString().length)
    }

    /**
     * The dialog lists the single tip. Its callback closes this screen and also finishes
     * StPositionDetailsActivity through the activity stack.
     */
    override fun showBottomList(title: String, tip: String) {
        BottomListDialog.showDialog(this, title, arrayOf(tip)) {
            ActivityStack.getInstance().finishActivity(StPositionDetailsActivity::class.java)
            finish()
        }
    }

    /**
     * Copies both fields to the presenter first, then checks each ticked side against its bound.
     * flag is 1 for direction "1" and -1 otherwise. Take profit is rejected when compareNumber
     * against its bound returns flag, and stop loss when it returns -flag; equality (0) always
     * passes. E.g. with a direction other than "1", a bound of >=1.264 and a take profit of 1.250,
     * the result is -1, which equals flag. The error toast then shows and stTradePositionUpdate
     * isn't called. An unticked side skips its check; setTPEnable or setSLEnable has already
     * cleared its field.
     */
    private fun setTakeProfitAndStopLoss() {
        mPresenter.tpParam = binding.tpSlLayout.etTakeProfit.text.toString()
        mPresenter.slParam = binding.tpSlLayout.etStopLoss.text.toString()
        val tp: String = binding.tpSlLayout.tvTakeProfitRange.text.toString().replace(">=", "").replace("<=", "")
        val sl: String = binding.tpSlLayout.tvStopLossRange.text.toString().replace(">=", "").replace("<=", "")

        val flag: Int = if ("1" == mPresenter.orderBean?.direction) 1 else -1

        if (binding.tpSlLayout.cbTakeProfit.isChecked && compareNumber(mPresenter.tpParam, tp) == flag) {
            ToastUtils.showToast(getString(R.string.error_take_profit_range))
            return
        }

        if (binding.tpSlLayout.cbStopLoss.isChecked && compareNumber(mPresenter.slParam, sl) == -flag) {
            ToastUtils.showToast(getString(R.string.error_stop_loss_range))
            return
        }
        mPresenter.stTradePositionUpdate()
    }

    /**
     * Moves a field by a number of pips: the offset is pip × point, e.g. pip 0.01 and "100" give
     * 1.00. Direction sets the sign, matching the labels from setBtnText. The box is ticked first,
     * so an empty field starts from the range bound. A result of 1000000 or more is dropped, but
     * the box stays ticked.
     */
    private fun addPoint(flag: Int, point: String) {
        val isBuy = ColoredTextSetter.isBuy(mPresenter.orderBean?.direction)
        if (0 == flag) {
            if (!binding.tpSlLayout.cbTakeProfit.isChecked) {
                binding.tpSlLayout.cbTakeProfit.isChecked = true
            }
            val value: String = binding.tpSlLayout.etTakeProfit.text.toString()
            val afterValue: String = if (isBuy) mathAdd(value, mathMul(pip, point)) else mathSub(value, mathMul(pip, point))
            if (compareNumber(afterValue, "1000000") != -1) return
            binding.tpSlLayout.etTakeProfit.setText(formatDecimal(afterValue, digits, false))
            binding.tpSlLayout.etTakeProfit.setSelection(binding.tpSlLayout.etTakeProfit.text.toString().length)

        } else {
            if (!binding.tpSlLayout.cbStopLoss.isChecked) {
                binding.tpSlLayout.cbStopLoss.isChecked = true
            }
            val value: String = binding.tpSlLayout.etStopLoss.text.toString()
            // Stop loss moves in the opposite direction to take profit for the same order
            // direction.
            val afterValue: String = if (isBuy) mathSub(value, mathMul(pip, point)) else mathAdd(value, mathMul(pip, point))
            if (compareNumber(afterValue, "1000000") != -1) return
            binding.tpSlLayout.etStopLoss.setText(formatDecimal(afterValue, digits, false))
            binding.tpSlLayout.etStopLoss.setSelection(binding.tpSlLayout.etStopLoss.text.toString().length)

        }
    }
}
