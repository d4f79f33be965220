/*
 * Lets the user edit a pending order's trigger price and its take-profit and stop-loss levels,
 * then sends the new values to the presenter. initParam puts the order from the intent into the
 * presenter's stOrderBean, initView fills the screen from it, and refreshProductData recomputes
 * precision, step size, bound labels and margin figures from the current quote. The bound labels
 * work as shared state: refreshProductData writes them as ">=price" or "<=price", and
 * updateTakeProfitInput, updateStopLossInput and submitOrder read them back with that prefix
 * removed. Arrow and preset buttons change the fields by multiples of priceStep, and text watchers
 * limit how many digits can be typed.
 */
package cn.com.selnorix.trade.st.activity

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
import cn.com.selnorix.data.init.StShareOrderData
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.trade.activity.StPendingDetailsActivity
import cn.com.selnorix.trade.model.StModifyOrderModel
import cn.com.selnorix.trade.presenter.StModifyOrderPresenter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlin.math.pow
import unnamed.ActivityStack
import unnamed.ColoredTextSetter
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.FeatureFlags
import unnamed.PopupBuilder
import unnamed.ProductDataManager
import unnamed.SimpleTextWatcher
import unnamed.StModifyOrderBinding
import unnamed.StModifyOrderView
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.formatCurrency
import unnamed.formatCurrencyText
import unnamed.formatDigits
import unnamed.formatProductPrice
import unnamed.ifNull
import unnamed.mathAdd
import unnamed.mathCompTo
import unnamed.mathDiv
import unnamed.mathMul
import unnamed.mathSub
import unnamed.numFormat
import unnamed.toDoubleCatching
import unnamed.toFloatCatching

/**
 * Acts as the presenter's StModifyOrderView and as an EventSubscriber. Every order value comes
 * through the nullable stOrderBean, so a missing order gives null or default values instead of
 * failing.
 */
@SuppressLint("SetTextI18n")
class StModifyOrderActivity : BaseFrameActivity<StModifyOrderPresenter, StModifyOrderModel>(), StModifyOrderView, EventSubscriber {

    /**
     * Inflated on first access, which happens in onCreate through setContentView; every later use
     * shares this one view tree.
     */
    private val binding by lazy { StModifyOrderBinding.inflate(layoutInflater) }

    /**
     * Kept as a string because it goes into the string arithmetic helpers. It stays "0.0" until
     * refreshProductData replaces it, so the step buttons add or subtract zero before the first
     * product refresh.
     */
    private var priceStep = "0.0"

    /**
     * While true, refreshProductData stops overwriting pricePrecision and priceStep with values
     * derived from the product's digits.
     */
    private var stepCustomized = false

    /**
     * Number of decimals used to format and trim every price field. It starts at 0 and takes
     * product.digits on refresh.
     */
    var pricePrecision = 0

    /**
     * The watchers are stored in fields so that onDestroy can detach the same instances that
     * initListener attached.
     */
    private var takeProfitWatcher: TextWatcher? = null

    private var stopLossWatcher: TextWatcher? = null

    private var atPriceWatcher: TextWatcher? = null

    /**
     * Handles every click on the screen and sends one tracking event at the end. Branches that
     * return early send that event themselves, because the final call would be skipped.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeft -> finish()

            R.id.tvNext -> submitOrder()

            R.id.ivTakeProfitCountUp -> {
                // A step implies the user wants this level, so the box is checked first. Through
                // the listener set in initView, this can fill an empty field from its bound label
                // before the step is added.
                if (!binding.vStModify.chkTakeProfit.isChecked) binding.vStModify.chkTakeProfit.isChecked = true
                // Example with priceStep "0.01" and pricePrecision 2: "25.50" becomes 25.51. The
                // result is reformatted to two decimals and the cursor moves to the end.
                val value = binding.vStModify.etTakeProfit.text.toString().mathAdd(priceStep)
                binding.vStModify.etTakeProfit.setText(value.numFormat(pricePrecision, false))
                binding.vStModify.etTakeProfit.setSelection(binding.vStModify.etTakeProfit.text.length)
            }
            R.id.ivTakeProfitCountDown -> {
                if (!binding.vStModify.chkTakeProfit.isChecked) binding.vStModify.chkTakeProfit.isChecked = true
                val originValue = binding.vStModify.etTakeProfit.text.toString()
                // Only a value above zero can be stepped down. Otherwise the click is tracked here
                // and nothing changes.
                if (originValue.mathCompTo("0") != 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                val value = originValue.mathSub(priceStep)
                binding.vStModify.etTakeProfit.setText(value.numFormat(pricePrecision, false))
                binding.vStModify.etTakeProfit.setSelection(binding.vStModify.etTakeProfit.text.length)
            }
            R.id.ivStopLossCountUp -> {
                if (!binding.vStModify.chkStopLoss.isChecked) binding.vStModify.chkStopLoss.isChecked = true
                val value = binding.vStModify.etStopLoss.text.toString().mathAdd(priceStep)
                binding.vStModify.etStopLoss.setText(value.numFormat(pricePrecision, false))
                binding.vStModify.etStopLoss.setSelection(binding.vStModify.etStopLoss.text.length)
            }
            R.id.ivStopLossCountDown -> {
                if (!binding.vStModify.chkStopLoss.isChecked) binding.vStModify.chkStopLoss.isChecked = true
                val originValue = binding.vStModify.etStopLoss.text.toString()
                // Same guard for stop loss: a value that is not above zero stays as it is.
                if (originValue.mathCompTo("0") != 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                val value = originValue.mathSub(priceStep)
                binding.vStModify.etStopLoss.setText(value.numFormat(pricePrecision, false))
                binding.vStModify.etStopLoss.setSelection(binding.vStModify.etStopLoss.text.length)
            }
            // The at-price buttons have no checkbox to enable and leave the cursor where it is.
            R.id.ivAtPriceUp -> {
                val value = binding.vAtPrice.etAtPrice.text.toString().mathAdd(priceStep)
                binding.vAtPrice.etAtPrice.setText(value.numFormat(pricePrecision, false))
            }
            // Same guard as the level fields: a trigger price that is not above zero is not
            // lowered.
            R.id.ivAtPriceDown -> {
                val originValue = binding.vAtPrice.etAtPrice.text.toString()
                if (originValue.mathCompTo("0") != 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                val value = originValue.mathSub(priceStep)
                binding.vAtPrice.etAtPrice.setText(value.numFormat(pricePrecision, false))
            }
            // Presets move a level by 10, 100 or 500 times priceStep. stepToSide and stepAtPrice
            // choose the sign from the order side or direction.
            R.id.tvTakeProfitStart -> stepToSide(true, "10")
            R.id.tvTakeProfitCenter -> stepToSide(true, "100")
            R.id.tvTakeProfitEnd -> stepToSide(true, "500")
            R.id.tvStopLossStart -> stepToSide(false, "10")
            R.id.tvStopLossCenter -> stepToSide(false, "100")
            R.id.tvStopLossEnd -> stepToSide(false, "500")
            R.id.tvAtPriceStart -> stepAtPrice("10")
            R.id.tvAtPriceCenter -> stepAtPrice("100")
            R.id.tvAtPriceEnd -> stepAtPrice("500")
            // Tapping the title opens a bottom sheet about margin. Its link opens HtmlActivity on
            // a formulas page whose address is built from FeatureFlags.getH5Url().
            R.id.tvRequiredMarginTitle -> {
                PopupBuilder.Builder(this)
                    .asCustom(InfoBottomListXPopup(this, getString(R.string.margin),
                                  arrayListOf(
                                      HintLocalData(getString(R.string.a_portion_of_open_position))
                                  ), getString(R.string.formulas_and_examples)).setLinkClickListener {
                        val bundle = Bundle()
                        bundle.putString("title", getString(R.string.margin_formulas))
                        bundle.putString(
                            "url",
                            FeatureFlags.getH5Url() + "active/socialTradingV2/marginCalculation.html")
                        bundle.putInt("tradeType", 3)
                        openActivity(HtmlActivity::class.java, bundle)
                    })
                    .show()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the event registration made at the end of initView and detaches the three
        // watchers from their EditTexts.
        EventBus2.getInstance().unregister(this)
        takeProfitWatcher?.let { binding.vStModify.etTakeProfit.removeTextChangedListener(it) }
        stopLossWatcher?.let { binding.vStModify.etStopLoss.removeTextChangedListener(it) }
        atPriceWatcher?.let { binding.vAtPrice.etAtPrice.removeTextChangedListener(it) }
    }

    override fun initParam() {
        super.initParam()
        // stOrderBean is replaced only when the extra is present. A null serialized value leaves
        // the presenter with a null bean.
        if (intent?.extras?.containsKey("param_order_data") == true) {
            val present = mPresenter as StModifyOrderPresenter
            present.stOrderBean = intent?.extras?.getSerializable("param_order_data") as StShareOrderData?
        }
    }

    override fun initListener() {
        super.initListener()
        // 止盈 EditText
        takeProfitWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                val text = editable.toString()
                if (text.contains(".")) {
                    val index = text.indexOf(".")
                    // Example with pricePrecision 2: "1.234" has its dot at index 1 and three
                    // decimals, so delete(4, 5) drops the last digit and leaves "1.23".
                    if (text.length - index - 1 > pricePrecision) editable.delete(index + pricePrecision + 1, index + pricePrecision + 2)
                    // A dot at index 10 or later means more than 9 integer digits, so the digit
                    // just before the dot is removed. For "1234567890.5" that is the 0 at index 9.
                    if (index > 9) editable.delete(index - 1, index)
                } else if (text.length > 9) editable.delete(text.length - 1, text.length)

                // Typing turns the box on. Once initView's listener exists, this runs
                // updateTakeProfitInput(true), which keeps the non-empty text.
                if (!binding.vStModify.chkTakeProfit.isChecked && text.isNotEmpty()) {
                    binding.vStModify.chkTakeProfit.isChecked = true
                }
            }
        }
        binding.vStModify.etTakeProfit.addTextChangedListener(takeProfitWatcher)
        // 止损 EditText
        stopLossWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                val text = editable.toString()
                if (text.contains(".")) {
                    val index = text.indexOf(".")
                    if (text.length - index - 1 > pricePrecision) {
                        editable.delete(index + pricePrecision + 1, index + pricePrecision + 2)
                    }
                    if (index > 9) editable.delete(index - 1, index)
                } else {
                    if (text.length > 9) {
                        editable.delete(text.length - 1, text.length)
                    }
                }

                // Typing a stop-loss value checks its box in the same way.
                if (!binding.vStModify.chkStopLoss.isChecked && text.isNotEmpty()) {
                    binding.vStModify.chkStopLoss.isChecked = true
                }
            }
        }
        binding.vStModify.etStopLoss.addTextChangedListener(stopLossWatcher)
        // At Price EditText
        atPriceWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                val text = editable.toString()
                if (text.contains(".")) {
                    val index = text.indexOf(".")
                    if (text.length - index - 1 > pricePrecision) {
                        editable.delete(index + pricePrecision + 1, index + pricePrecision + 2)
                    }
                    if (index > 9) editable.delete(index - 1, index)
                } else {
                    if (text.length > 9) {
                        editable.delete(text.length - 1, text.length)
                    }
                }
            }
        }
        binding.vAtPrice.etAtPrice.addTextChangedListener(atPriceWatcher)

    }

    /**
     * Wires the click targets, fills the order summary from stOrderBean, sets up both level
     * checkboxes, writes the step labels and registers for events.
     */
    override fun initView() {
        super.initView()
        binding.clTitle.tvTitle.text = getString(R.string.modify)
        binding.clTitle.ivLeft.setOnClickListener(this)
        binding.vStModify.ivStopLossCountDown.setOnClickListener(this)
        binding.vStModify.ivStopLossCountUp.setOnClickListener(this)
        binding.vStModify.ivTakeProfitCountDown.setOnClickListener(this)
        binding.vStModify.ivTakeProfitCountUp.setOnClickListener(this)
        binding.vStModify.tvTakeProfitStart.setOnClickListener(this)
        binding.vStModify.tvTakeProfitCenter.setOnClickListener(this)
        binding.vStModify.tvTakeProfitEnd.setOnClickListener(this)
        binding.vStModify.tvStopLossStart.setOnClickListener(this)
        binding.vStModify.tvStopLossCenter.setOnClickListener(this)
        binding.vStModify.tvStopLossEnd.setOnClickListener(this)
        binding.tvRequiredMarginTitle.setOnClickListener(this)
        binding.vAtPrice.ivAtPriceDown.setOnClickListener(this)
        binding.vAtPrice.ivAtPriceUp.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)

        binding.tvSymbol.text = (mPresenter as StModifyOrderPresenter).stOrderBean?.product
        binding.tvOrderId.text = "#" + (mPresenter as StModifyOrderPresenter).stOrderBean?.orderIdDisplay
        // Falls back to "0.00". This label text later serves as the volume for margin, estimates
        // and the update request.
        binding.tvVolume.text =  (mPresenter as StModifyOrderPresenter).stOrderBean?.volume ?: "0.00"
        // The order's open price is the starting trigger price that the step buttons and
        // submitOrder work from.
        binding.vAtPrice.etAtPrice.setText((mPresenter as StModifyOrderPresenter).stOrderBean?.openPrice)
        (mPresenter as StModifyOrderPresenter).setPendingTypeStr()
        // 止盈
        val takeProfit = (mPresenter as StModifyOrderPresenter).stOrderBean?.takeProfit.toDoubleCatching()
        // Only a level that parses above zero counts as set. The box is assigned before its
        // listener is attached, so this assignment does not fire the listener, and
        // updateTakeProfitInput is then called once by hand.
        val hasTakeProfit = takeProfit > 0
        binding.vStModify.chkTakeProfit.isChecked = hasTakeProfit
        if (hasTakeProfit) binding.vStModify.etTakeProfit.setText((mPresenter as StModifyOrderPresenter).stOrderBean?.takeProfit)
        updateTakeProfitInput(hasTakeProfit)
        // From here on, every toggle clears the field or fills it again.
        binding.vStModify.chkTakeProfit.setOnCheckedChangeListener { button, isChecked ->
            updateTakeProfitInput(isChecked)
            SensorsDataAutoTrackHelper.trackViewOnClick(button)
        }
        // 止损
        val stopLoss = (mPresenter as StModifyOrderPresenter).stOrderBean?.stopLoss.toDoubleCatching()
        // Same rule for stop loss: a value above zero checks the box and fills the field before
        // the listener is attached.
        val hasStopLoss = stopLoss > 0
        binding.vStModify.chkStopLoss.isChecked = hasStopLoss
        if (hasStopLoss) binding.vStModify.etStopLoss.setText((mPresenter as StModifyOrderPresenter).stOrderBean?.stopLoss)
        updateStopLossInput(hasStopLoss)
        binding.vStModify.chkStopLoss.setOnCheckedChangeListener { button, isChecked ->
            updateStopLossInput(isChecked)
            SensorsDataAutoTrackHelper.trackViewOnClick(button)
        }
        // 添加 + - label
        updateStepLabels()
        // 修改价格 + - label
        updateAtPriceStepLabels()

        // Paired with the unregister call in onDestroy.
        EventBus2.getInstance().register(this)

        // Direction codes "2" and "3" show "Limit"; any other code, or a null bean, shows "Stop".
        binding.tvType.text = if ((mPresenter as StModifyOrderPresenter).stOrderBean?.direction == "2" || (mPresenter as StModifyOrderPresenter).stOrderBean?.direction == "3") "Limit" else "Stop"
    }

    /**
     * When enabled, keeps any typed value. If the field is blank, it takes the bound from
     * tvProfitPriceAndPoint without its prefix, so ">=1.300" gives "1.300". When disabled, clears
     * the field so submitOrder sends an empty take-profit.
     */
    private fun updateTakeProfitInput(enabled: Boolean) {
        binding.vStModify.etTakeProfit.setText(
            if (enabled) {
                if (TextUtils.isEmpty("${binding.vStModify.etTakeProfit.text}".trim())) {
                    binding.vStModify.tvProfitPriceAndPoint.text
                        .toString()
                        .replace(">=", "")
                        .replace("<=", "")
                } else {
                    binding.vStModify.etTakeProfit.text.toString()
                }
            } else {
                null
            }
        )
        // Places the cursor after whatever text was just set, including the empty case.
        binding.vStModify.etTakeProfit.setSelection(binding.vStModify.etTakeProfit.text.length)
    }

    /**
     * Mirror of updateTakeProfitInput for stop loss; a blank field is filled from
     * tvPriceAndPointStop.
     */
    private fun updateStopLossInput(enabled: Boolean) {
        binding.vStModify.etStopLoss.setText(
            if (enabled) {
                if (TextUtils.isEmpty("${binding.vStModify.etStopLoss.text}".trim())) {
                    binding.vStModify.tvPriceAndPointStop.text
                        .toString()
                        .replace(">=", "")
                        .replace("<=", "")
                } else {
                    binding.vStModify.etStopLoss.text.toString()
                }
            } else {
                null
            }
        )
        binding.vStModify.etStopLoss.setSelection(binding.vStModify.etStopLoss.text.length)
    }

    /**
     * Signs match stepToSide. For a buy order, take-profit steps up and stop-loss down; for a sell
     * order, the reverse. Both use the same ColoredTextSetter.isBuyOrder test.
     */
    private fun updateStepLabels() {
        if (ColoredTextSetter.isBuyOrder((mPresenter as StModifyOrderPresenter).stOrderBean?.direction)) {
            binding.vStModify.tvTakeProfitStart.text = "+10\n" + getString(R.string.points)
            binding.vStModify.tvTakeProfitCenter.text = "+100\n" + getString(R.string.points)
            binding.vStModify.tvTakeProfitEnd.text = "+500\n" + getString(R.string.points)
            binding.vStModify.tvStopLossStart.text = "-10\n" + getString(R.string.points)
            binding.vStModify.tvStopLossCenter.text = "-100\n" + getString(R.string.points)
            binding.vStModify.tvStopLossEnd.text = "-500\n" + getString(R.string.points)
        } else {
            binding.vStModify.tvTakeProfitStart.text = "-10\n" + getString(R.string.points)
            binding.vStModify.tvTakeProfitCenter.text = "-100\n" + getString(R.string.points)
            binding.vStModify.tvTakeProfitEnd.text = "-500\n" + getString(R.string.points)
            binding.vStModify.tvStopLossStart.text = "+10\n" + getString(R.string.points)
            binding.vStModify.tvStopLossCenter.text = "+100\n" + getString(R.string.points)
            binding.vStModify.tvStopLossEnd.text = "+500\n" + getString(R.string.points)
        }
    }

    /**
     * Also attaches the at-price preset clicks, which initView does not do. The signs match
     * stepAtPrice: directions "2" and "5" step down, every other direction steps up.
     */
    private fun updateAtPriceStepLabels() {
        with(binding.vAtPrice) {
            tvAtPriceStart.setOnClickListener(this@StModifyOrderActivity)
            tvAtPriceCenter.setOnClickListener(this@StModifyOrderActivity)
            tvAtPriceEnd.setOnClickListener(this@StModifyOrderActivity)
            if ((mPresenter as StModifyOrderPresenter).stOrderBean?.direction == "2" || (mPresenter as StModifyOrderPresenter).stOrderBean?.direction == "5") {
                tvAtPriceStart.text = "-10\n" + getString(R.string.points)
                tvAtPriceCenter.text = "-100\n" + getString(R.string.points)
                tvAtPriceEnd.text = "-500\n" + getString(R.string.points)
            } else {
                tvAtPriceStart.text = "+10\n" + getString(R.string.points)
                tvAtPriceCenter.text = "+100\n" + getString(R.string.points)
                tvAtPriceEnd.text = "+500\n" + getString(R.string.points)
            }
        }
    }

    /**
     * Checks the entries against the bound labels that refreshProductData last wrote, stopping at
     * the first failure with a toast. Only then does it pass the trigger price, both levels and
     * the volume label text to stTradeOrderUpdate.
     */
    private fun submitOrder() {
        val atPriceValue = binding.vAtPrice.etAtPrice.text.toString()
        // This label has the form pendingTypeStr + "=" + price. When pendingTypeStr is "<" or ">",
        // the replacements leave just the price.
        val minPointStr = "${binding.vAtPrice.tvPriceAndPoint.text}".replace(">=", "").replace("<=", "")

        val pendingType = (mPresenter as StModifyOrderPresenter).pendingTypeStr
        // mathCompTo gives 1 for greater, as the zero check below relies on. With "<", a price
        // above the bound is rejected; with any other type, a price below it is. Example: "<" with
        // bound 1.200 and entry 1.250 compares as 1, equals orderType and shows the range error.
        val orderType = if (pendingType == "<") 1 else -1

        //        any symbol price should be > 0
        if (atPriceValue.mathCompTo("0") != 1) {
            ToastUtils.showToast(getString(R.string.price_is_incorrect_enter))
            return
        }

        if (atPriceValue.mathCompTo(minPointStr) == orderType) {
            ToastUtils.showToast(getString(R.string.error_at_price_range))
            return
        }

        // Both fields are read even when unchecked. A box that was switched off cleared its field,
        // so an empty string goes to the presenter.
        val takeProfit = binding.vStModify.etTakeProfit.text.toString()
        val stopLoss = binding.vStModify.etStopLoss.text.toString()
        val priceStr = "${binding.vStModify.tvPriceAndPointStop.text}".replace(">=", "").replace("<=", "")
        val profitPriceStr = "${binding.vStModify.tvProfitPriceAndPoint.text}".replace(">=", "").replace("<=", "")
        // -1 for buy, 1 for sell. So a buy rejects a take-profit below its ">=" bound and a
        // stop-loss above its "<=" bound, and a sell rejects the opposite. Example: buy with
        // ">=1.300" and take-profit 1.280 compares as -1, which equals 1 × -1.
        val orderTypeStr = if (ColoredTextSetter.isBuyOrder((mPresenter as StModifyOrderPresenter).stOrderBean?.direction)) -1 else 1
        //        止盈格式判断
        if (binding.vStModify.chkTakeProfit.isChecked && takeProfit.mathCompTo(profitPriceStr) == 1 * orderTypeStr) {
            ToastUtils.showToast(getString(R.string.error_take_profit_range))
            return
        }
        //        止损格式判断
        if (binding.vStModify.chkStopLoss.isChecked && stopLoss.mathCompTo(priceStr) == -1 * orderTypeStr) {
            ToastUtils.showToast(getString(R.string.error_stop_loss_range))
            return
        }

        (mPresenter as StModifyOrderPresenter).stTradeOrderUpdate(
            atPriceValue,
            stopLoss,
            takeProfit,
            binding.tvVolume.text.toString()
        )
    }

    /**
     * Moves take-profit (isTakeProfit true) or stop-loss by points × priceStep. A buy adds to
     * take-profit and subtracts from stop-loss, and a sell does the reverse. Checking the box
     * first may fill a blank field from its bound label. Example: priceStep 0.01 and "100" give
     * 1.00, so a buy take-profit of 25.50 becomes 26.50.
     */
    private fun stepToSide(isTakeProfit: Boolean, points: String) {
        val order = ColoredTextSetter.isBuyOrder((mPresenter as StModifyOrderPresenter).stOrderBean?.direction)

        if (isTakeProfit) {
            if (!binding.vStModify.chkTakeProfit.isChecked) binding.vStModify.chkTakeProfit.isChecked = true
            val originValue = binding.vStModify.etTakeProfit.text.toString()
            val value = if (order) {
                originValue.mathAdd(priceStep.mathMul(points))
            } else {
                originValue.mathSub(priceStep.mathMul(points))
            }
            // A result of 1000000 or more is ignored and the field keeps its old value.
            if (value.mathCompTo("1000000") != -1) return
            binding.vStModify.etTakeProfit.setText(value.numFormat(pricePrecision, false))
            binding.vStModify.etTakeProfit.setSelection(binding.vStModify.etTakeProfit.text.length)
        } else {
            if (!binding.vStModify.chkStopLoss.isChecked) binding.vStModify.chkStopLoss.isChecked = true
            val originValue = binding.vStModify.etStopLoss.text.toString()
            val value = if (order) {
                originValue.mathSub(priceStep.mathMul(points))
            } else {
                originValue.mathAdd(priceStep.mathMul(points))
            }
            // The same 1000000 ceiling applies to stop-loss steps.
            if (value.mathCompTo("1000000") != -1) return
            binding.vStModify.etStopLoss.setText(value.numFormat(pricePrecision, false))
            binding.vStModify.etStopLoss.setSelection(binding.vStModify.etStopLoss.text.length)
        }
    }

    /**
     * Directions "2" and "5" lower the trigger price; all others, including null, raise it.
     * Example: priceStep 0.001 with "500" gives 0.5, so direction "2" turns 1.200 into 0.700.
     */
    private fun stepAtPrice(points: String) {
        val atPriceOriginValue = binding.vAtPrice.etAtPrice.text.toString()
        val direction = (mPresenter as StModifyOrderPresenter).stOrderBean?.direction
        var atPriceValue = if (direction != "2" && direction != "5") {
            atPriceOriginValue.mathAdd(priceStep.mathMul(points))
        } else {
            atPriceOriginValue.mathSub(priceStep.mathMul(points))
        }
        // A negative result is clamped to "0.0" before the ceiling check. For example, 0.300 minus
        // 0.500 ends as 0.0.
        if (atPriceValue.mathCompTo("0") == -1) atPriceValue = "0.0"
        if (atPriceValue.mathCompTo("1000000") != -1) return
        binding.vAtPrice.etAtPrice.setText(atPriceValue.numFormat(pricePrecision, false))
    }

    /**
     * Recomputes everything that depends on the live quote. If the order's symbol is not in the
     * share product list, it returns at once and leaves labels, precision and step as they were.
     */
    override fun refreshProductData() {
        val product = ProductDataManager.getInstance().getShareProductList().find {
            it.symbol == (mPresenter as StModifyOrderPresenter).stOrderBean?.product
        } ?: return

        val buy = ColoredTextSetter.isBuyOrder((mPresenter as StModifyOrderPresenter).stOrderBean?.direction)
        // Buy orders are quoted and checked against ask and sell orders against bid throughout
        // this method.
        binding.direction.text = if (buy) "Buy" else "Sell"
        ColoredTextSetter.setPriceText(
            binding.tvPriceValue,
            "${if (buy) product.ask else product.bid}".formatProductPrice(product.digits, false)
        )
        binding.vAtPrice.tvPriceAndPoint.text = "${(mPresenter as StModifyOrderPresenter).pendingTypeStr}" + "=" + if (buy) product.ask else product.bid
        binding.tvAvailableBalance.text = ProductDataManager.getInstance().getStAccountInfo().freeMargin.formatCurrency() + " ${UserSession.getCurrency()}"

        // Converts stopslevel from points to a price distance. For example, stopslevel 50 with
        // digits 3 gives 0.050; the division keeps digits + 1 decimals.
        val stopLevel = product.stopslevel.mathDiv(10.0.pow(product.digits).toString(), product.digits + 1)
        val atPriceStr = "${binding.vAtPrice.etAtPrice.text}".trim()
        // For a buy, take-profit must be at least at-price + stopLevel and stop-loss at most
        // at-price − stopLevel. Example: at-price 1.250 and stopLevel 0.050 give ">=1.300" and
        // "<=1.200".
        if (buy) {
            val atStopSize = atPriceStr.mathSub(stopLevel).numFormat(pricePrecision, false)
            val atTakeSize = atPriceStr.mathAdd(stopLevel).numFormat(pricePrecision, false)
            //买入指令订单 aks 基础用于对比
            val atPriceSize = (
                if ((mPresenter as StModifyOrderPresenter).stOrderBean?.direction == "4") product.ask.toString().mathAdd(
                    stopLevel
                ) else product.ask.toString().mathSub(
                    stopLevel
                )).numFormat(pricePrecision, false)

            // Replaces the label written above with the ask shifted by stopLevel: up for direction
            // "4", down otherwise. submitOrder reads this as the trigger-price bound.
            binding.vAtPrice.tvPriceAndPoint.text = "${(mPresenter as StModifyOrderPresenter).pendingTypeStr}" + "=" + atPriceSize
            binding.vStModify.tvProfitPriceAndPoint.text = ">=$atTakeSize"
            binding.vStModify.tvPriceAndPointStop.text = "<=$atStopSize"
            // askType 1 selects the c13b16f colour and the up background; any other value selects
            // the down style.
            if (product.askType == 1) {
                binding.tvPriceValue.setTextColor(ContextCompat.getColor(this, R.color.c13b16f))
                binding.viewTradeTypeBg.setBackgroundResource(R.drawable.draw_order_trade_type_bg_select_up)
            } else {
                binding.tvPriceValue.setTextColor(ContextCompat.getColor(this, R.color.cd2fc61))
                binding.viewTradeTypeBg.setBackgroundResource(R.drawable.draw_order_trade_type_bg_select_down)
            }
        } else {
            // Mirror for a sell: take-profit at most at-price − stopLevel ("<=") and stop-loss at
            // least at-price + stopLevel (">=").
            val atStopSize = atPriceStr.mathAdd(stopLevel).numFormat(pricePrecision, false)
            val atTakeSize = atPriceStr.mathSub(stopLevel).numFormat(pricePrecision, false)
            // 卖出指令订单 bld 基础用于对比
            val atPriceSize = (
                if ((mPresenter as StModifyOrderPresenter).stOrderBean?.direction == "5") product.bid.toString().mathSub(
                    stopLevel
                ) else product.bid.toString().mathAdd(
                    stopLevel
                )).numFormat(pricePrecision, false)
            // For a sell, the bid moves down by stopLevel for direction "5" and up otherwise.
            binding.vAtPrice.tvPriceAndPoint.text = "${(mPresenter as StModifyOrderPresenter).pendingTypeStr}" + "=" + atPriceSize
            binding.vStModify.tvProfitPriceAndPoint.text = "<=$atTakeSize"
            binding.vStModify.tvPriceAndPointStop.text = ">=$atStopSize"
            // Colour choice by bidType, with the same rule as askType for buys.
            if (product.bidType == 1) {
                binding.tvPriceValue.setTextColor(ContextCompat.getColor(this, R.color.c13b16f))
                binding.viewTradeTypeBg.setBackgroundResource(R.drawable.draw_order_trade_type_bg_select_up)
            } else {
                binding.tvPriceValue.setTextColor(ContextCompat.getColor(this, R.color.cd2fc61))
                binding.viewTradeTypeBg.setBackgroundResource(R.drawable.draw_order_trade_type_bg_select_down)
            }
        }

        // Example: digits 2 gives pricePrecision 2 and priceStep "0.01". One arrow tap then moves
        // a price by 0.01 and a "100" preset by 1.00. The bounds above were formatted with the
        // precision in effect before this update.
        if (!stepCustomized) {
            pricePrecision = product.digits
            priceStep = (1 / 10.0.pow(pricePrecision)).toString()
        }

        // The chart gets bid and ask rounded to the product's digits.
        binding.vStPriceChart.setDigits(product.digits)
        binding.vStPriceChart.updatePrice(
            product.bid.formatDigits(product.digits, false).toFloatCatching(),
            product.ask.formatDigits(product.digits, false).toFloatCatching()
        )

        // Margin needed for the label volume at ask for a buy or bid for a sell; it is added to
        // the account margin below.
        val requiredMarginValue = ColoredTextSetter.calcRequiredMargin(
            product, "${binding.tvVolume.text}", if (buy) "ask" else "bid"
        )
        binding.tvRequiredMarginValue.text = requiredMarginValue.formatCurrencyText() + " ${UserSession.getCurrency()}"
        val equity = ProductDataManager.getInstance().getStAccountInfo().equity.toString()
        val commission = ProductDataManager.getInstance().calcProfit(
            product, (if (buy) product.ask else product.bid).toString(),
            "${binding.tvVolume.text}", (mPresenter as StModifyOrderPresenter).stOrderBean?.direction.ifNull()
        ).toString()

        // Margin level = (equity + commission) × 100 / (margin + required margin), rounded to 2
        // decimals. Example: equity 1000, commission -10, margin 200 and required 100 give 990 ×
        // 100 / 300 = 330.00%.
        val witerAll = equity.mathAdd(commission)
        val margin = ProductDataManager.getInstance().getStAccountInfo().margin.toString().mathAdd(requiredMarginValue)
        binding.tvMarginLevelValue.text = "${witerAll.mathMul("100").mathDiv(margin, 2)}%"

        // Only for a checked box, estimates the result from the current trigger price as entry and
        // the level text as exit. An unchecked box shows dashes after a full-width colon.
        binding.vStModify.tvTakeProfitEstimatedValue.text = if (binding.vStModify.chkTakeProfit.isChecked) {
            val estimate = ProductDataManager.getInstance().calcEstimatedProfit(
                product, "${binding.vAtPrice.etAtPrice.text}", "${binding.tvVolume.text}",
                (mPresenter as StModifyOrderPresenter).stOrderBean?.direction.ifNull(),
                "${binding.vStModify.etTakeProfit.text}"
            )
            "${getString(R.string.estimation)}: ${estimate.toString().formatCurrencyText()} ${UserSession.getCurrency()}"
        } else {
            "${getString(R.string.estimation)}： - - - -"
        }

        // Same estimate for stop loss, using the stop-loss field as the exit price.
        binding.vStModify.tvStopLossEstimatedValue.text = if (binding.vStModify.chkStopLoss.isChecked) {
            val estimate = ProductDataManager.getInstance().calcEstimatedProfit(
                product, "${binding.vAtPrice.etAtPrice.text}", "${binding.tvVolume.text}",
                (mPresenter as StModifyOrderPresenter).stOrderBean?.direction.ifNull(),
                "${binding.vStModify.etStopLoss.text}"
            )
            "${getString(R.string.estimation)}: ${estimate.toString().formatCurrencyText()} ${UserSession.getCurrency()}"
        } else {
            "${getString(R.string.estimation)}： - - - -"
        }
    }

    /**
     * View callback after an update. When the dialog's callback runs, it finishes
     * StPendingDetailsActivity through ActivityStack and then this screen, closing both.
     */
    override fun showOrderUpdatedDialog(title: String, message: String) {
        BottomListDialog.showDialog(
            this,
            title,
            arrayOf(message)
        ) {
            ActivityStack.getInstance().finishActivity(StPendingDetailsActivity::class.java)
            finish()
        }
    }

}
