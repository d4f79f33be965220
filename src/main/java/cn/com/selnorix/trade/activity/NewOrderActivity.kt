/*
 * Builds and submits a new trade order for one product, either at market (type index 0) or as one
 * of the pending kinds from the presenter's tradeTypeList. Step buttons, chips and text watchers
 * keep the volume, at price, stop-limit price, take profit and stop loss fields within limits.
 * loadProduct and refreshQuote write price bounds into the "<=" / ">=" hint labels, and
 * submitOrder reads those same labels back to validate before handing the field values to the
 * presenter. Each quote callback calls refreshQuote, which recomputes required margin, free
 * margin, margin level and every bound from ProductDataManager. The side lives in
 * mPresenter.tradeType ("0" buy, "1" sell) and the kind in mPresenter.tradeTypeIndex, so both must
 * be set before the UI refresh methods run.
 */
package cn.com.selnorix.trade.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import cn.com.selnorix.MainActivity
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.BottomListDialog
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.common.view.popup.InfoBottomListXPopup
import cn.com.selnorix.common.view.popup.bean.HintLocalData
import cn.com.selnorix.common.view.system.ObservableScrollView
import cn.com.selnorix.page.StickyEvent
import cn.com.selnorix.page.depositNew.DepositStep1Activity
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.trade.model.NewOrderModel
import cn.com.selnorix.trade.presenter.NewOrderPresenter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountPopupAdapter
import unnamed.ActivityNewOrderBinding
import unnamed.ActivityStack
import unnamed.AnalyticsTracker2
import unnamed.AppLockHelper
import unnamed.ColoredTextSetter
import unnamed.EventBus
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.NewOrderView
import unnamed.PopupBuilder
import unnamed.PreferenceHelper
import unnamed.ProductDataManager
import unnamed.SimpleTextWatcher
import unnamed.Subscribe
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.TradeTracker
import unnamed.UrlConstants
import unnamed.UserSession
import unnamed.clickNoRepeat
import unnamed.formatAmount
import unnamed.formatFloat
import unnamed.formatMoney
import unnamed.formatPrice
import unnamed.isDivisibleBy
import unnamed.mathAdd
import unnamed.mathCompTo
import unnamed.mathDiv
import unnamed.mathMul
import unnamed.mathSub
import unnamed.numFormat
import unnamed.numFormatValue
import unnamed.setTextColorEx
import unnamed.setTextEx
import unnamed.toDoubleCatching
import kotlin.math.pow

/**
 * Screen state lives in the presenter: loadProduct stores productData, digits, minProfit and the
 * volume limits there, and field text is copied into its *Param properties only at submit time or
 * when a misquote is accepted.
 */
@SuppressLint("SetTextI18n")
class NewOrderActivity : BaseFrameActivity<NewOrderPresenter, NewOrderModel>(), NewOrderView, EventSubscriber {
    private val mBinding by lazy { ActivityNewOrderBinding.inflate(layoutInflater) }

    /**
     * The selected side's price box gets these backgrounds and colors in refreshQuote, depending
     * on whether its bidType/askType equals 1; mColorSell also marks free margin that is lower
     * than the required margin.
     */
    private val mUpBgSelect by lazy { ContextCompat.getDrawable(mContext, R.drawable.draw_order_trade_type_bg_select_up) }
    private val mDownBgSelect by lazy { ContextCompat.getDrawable(mContext, R.drawable.draw_order_trade_type_bg_select_down) }
    private val mColorText by lazy { ThemeManager.getInstance().getColor(mContext, R.attr.color_c1d1d1d_cccffffff) }
    private val mColorBuy by lazy { ContextCompat.getColor(mContext, R.color.c13b16f) }
    private val mColorSell by lazy { ContextCompat.getColor(mContext, R.color.ce91545) }

    /**
     * The watchers are kept in fields so that onDestroy can detach the same instances that
     * initListener attached.
     */
    private var volumeWatcher: TextWatcher? = null
    private var takeProfitWatcher: TextWatcher? = null
    private var stopLossWatcher: TextWatcher? = null
    private var atPriceWatcher: TextWatcher? = null

    /**
     * Adapter for the order-kind popup. Because it is lazy, it is first built when switchTradeType
     * touches it, right after initTradeTypeList, so its data is the list for the current side with
     * the first entry marked as selected.
     */
    private val tradeTypeSelector by lazy {
        val selector = AccountPopupAdapter(null, false)
        selector.setNewData(mPresenter.tradeTypeList)
        selector.setSelectedValue(mPresenter.tradeTypeList.getOrNull(0)?.showItemValue)
        // Clicking the row that is already selected does nothing. Otherwise the new index is
        // stored first, because updateTradeTypeUi and the price prefill below both read it.
        selector.setOnItemClickListener { _, _, position ->
            if (mPresenter.tradeTypeIndex == position) return@setOnItemClickListener
            mPresenter.tradeTypeIndex = position
            selector.setSelectedValue(selector.data.getOrNull(position)?.showItemValue)
            selector.notifyDataSetChanged()
            updateTradeTypeUi()
            // The at price and stop-limit price are prefilled for a pending kind only while the
            // at-price field reads exactly "0.01". Any other text, such as a price the user typed,
            // is left as it is.
            if (mPresenter.tradeTypeIndex != 0 && mBinding.layoutAtPrice.etAtPrice.text.toString() == "0.01") {
                val productData = mPresenter.productData
                if (productData != null) {
                    // One stops level in price units is stopslevel divided by 10 to the power of
                    // digits; for example, stopslevel 30 with digits 2 gives 0.30.
                    val stopsLevel = mPresenter.productData?.stopslevel.toDoubleCatching() / 10.0.pow(productData.digits).toFloat()
                    val atPrice: String
                    val stopLimitPrice: Double
                    // Sell ("1") works from bid, where index 1 sits above it and others below. The
                    // stop-limit price is one stops level above the at price.
                    if (mPresenter.tradeType == "1") {
                        val bid = productData.bid
                        // With bid 100.00 and a level of 0.30, index 1 gives 100.30 and the other
                        // pending indexes give 99.70, formatted to digits places.
                        atPrice = (if (mPresenter.tradeTypeIndex != 1) bid - stopsLevel else bid + stopsLevel).numFormatValue(mPresenter.digits, false)
                        stopLimitPrice = atPrice.toDoubleCatching() + stopsLevel
                    } else {
                        val ask = productData.ask
                        // Buy works the same way from ask. With ask 100.05 and a level of 0.30,
                        // index 1 gives 99.75 and the other indexes give 100.35. The stop-limit
                        // price then sits one level lower, for example 100.05 for 100.35.
                        atPrice = (if (mPresenter.tradeTypeIndex == 1) ask - stopsLevel else ask + stopsLevel).numFormatValue(mPresenter.digits, false)
                        stopLimitPrice = atPrice.toDoubleCatching() - stopsLevel
                    }
                    mBinding.layoutAtPrice.etAtPrice.setText(atPrice)
                    mBinding.etStopLimitPrice.setText(stopLimitPrice.numFormatValue(mPresenter.digits, false))
                }
            }
            // The popup closes after a real change of selection but stays open when the same row
            // is clicked, because of the early return above.
            mTypePopup?.dismiss()
        }
        selector
    }

    /**
     * Bottom sheet wrapped around the type adapter, titled with R.string.type; onClick opens it
     * from tvType.
     */
    private val mTypePopup by lazy {
        BottomSelectPopup.create(this, getString(R.string.type), tradeTypeSelector)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first access to mBinding inflates the layout here, and every later view lookup goes
        // through this same binding.
        setContentView(mBinding.root)
    }

    /**
     * Most controls send clicks to onClick through this activity. The submit button calls
     * submitOrder through clickNoRepeat instead, and the take-profit and stop-loss toggles get
     * their own change listeners.
     */
    override fun initListener() {
        super.initListener()
        mBinding.tbTitle1.ivLeft.setOnClickListener(this)
        mBinding.tvGoProduct.setOnClickListener(this)
        mBinding.tvType.setOnClickListener(this)
        mBinding.layoutTradeType.clSell.setOnClickListener(this)
        mBinding.layoutTradeType.clBuy.setOnClickListener(this)
        mBinding.layoutAtPrice.ivAtPriceDown.setOnClickListener(this)
        mBinding.layoutAtPrice.ivAtPriceUp.setOnClickListener(this)
        mBinding.layoutAtPrice.tvAtPriceStart.setOnClickListener(this)
        mBinding.layoutAtPrice.tvAtPriceCenter.setOnClickListener(this)
        mBinding.layoutAtPrice.tvAtPriceEnd.setOnClickListener(this)
        mBinding.ivStopLimitPriceDown.setOnClickListener(this)
        mBinding.ivStopLimitPriceUp.setOnClickListener(this)
        mBinding.tvStopLimitPriceStart.setOnClickListener(this)
        mBinding.tvStopLimitPriceCenter.setOnClickListener(this)
        mBinding.tvStopLimitPriceEnd.setOnClickListener(this)
        mBinding.layoutVolume.ivHandCountDown.setOnClickListener(this)
        mBinding.layoutVolume.ivHandCountUp.setOnClickListener(this)
        mBinding.layoutVolume.tvCountStart.setOnClickListener(this)
        mBinding.layoutVolume.tvCountCenter.setOnClickListener(this)
        mBinding.layoutVolume.tvCountEnd.setOnClickListener(this)
        mBinding.layoutTakeProfitStopLoss.ivTakeProfitCountDown.setOnClickListener(this)
        mBinding.layoutTakeProfitStopLoss.ivTakeProfitCountUp.setOnClickListener(this)
        mBinding.layoutTakeProfitStopLoss.tvTakeProfitStart.setOnClickListener(this)
        mBinding.layoutTakeProfitStopLoss.tvTakeProfitCenter.setOnClickListener(this)
        mBinding.layoutTakeProfitStopLoss.tvTakeProfitEnd.setOnClickListener(this)
        mBinding.layoutTakeProfitStopLoss.ivStopLossCountDown.setOnClickListener(this)
        mBinding.layoutTakeProfitStopLoss.ivStopLossCountUp.setOnClickListener(this)
        mBinding.layoutTakeProfitStopLoss.tvStopLossStart.setOnClickListener(this)
        mBinding.layoutTakeProfitStopLoss.tvStopLossCenter.setOnClickListener(this)
        mBinding.layoutTakeProfitStopLoss.tvStopLossEnd.setOnClickListener(this)
        mBinding.tvRequiredMarginTitle.setOnClickListener(this)
        mBinding.tvOrderBuy.clickNoRepeat { submitOrder() }
        // Toggling a take-profit or stop-loss option fills or clears its price field. The matching
        // watcher below also turns the option on when text is typed, which enters this listener
        // once more; that listener keeps the existing text and sets it again.
        mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.setOnCheckedChangeListener { buttonView, isChecked ->
            onTakeProfitCheckedChange(isChecked)
        }
        mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.setOnCheckedChangeListener { buttonView, isChecked ->
            onStopLossCheckedChange(isChecked)
        }
        // Volume input allows at most three integer digits and two decimals. Each delete inside
        // afterTextChanged fires the watcher again, so text with several extra digits is trimmed
        // one character per pass until it fits.
        volumeWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (text.contains(".")) {
                    val index = text.indexOf(".")
                    // A leading dot (index 0) returns before any check, so ".5" is not trimmed.
                    if (index <= 0) return
                    val decimalLength = text.length - 1 - index
                    if (decimalLength > 2) {//保留 小数点位数 2
                        // Removes the third decimal: "12.345" (dot at 2, three decimals) loses
                        // index 5 and becomes "12.34".
                        s.delete(index + 3, index + 4)
                        return
                    }

                    // If a fourth integer digit is present, as in "1234.5", the digit just before
                    // the dot is removed, giving "123.5".
                    if (index > 3) {//整数不大于 3 位
                        if (index - 1 in 0..s.length && index in 0..s.length) {
                            s.delete(index - 1, index)
                        }
                    }
                }
                else {
                    // Without a dot, a fourth character is removed from the end, so "1234" becomes
                    // "123".
                    if (text.length > 3) {//整数不大于 3 位
                        s.delete(text.length - 1, text.length)
                    }
                }
            }
        }
        volumeWatcher?.let { mBinding.layoutVolume.etHandCount.addTextChangedListener(it) }
        // Take-profit input allows as many decimals as the product's digits and up to nine integer
        // digits, trimmed one character per pass like the volume field.
        takeProfitWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(edit: Editable) {
                val s = edit.toString()
                if (s.contains(".")) {
                    //保留小数点位数 digits
                    val index = s.indexOf(".")
                    val decimalLength = s.length - 1 - index
                    if (decimalLength > mPresenter.digits) {
                        // With digits 2, "1.2345" loses index 4 and becomes "1.235"; the watcher
                        // then fires again and trims it to "1.23".
                        edit.delete(index + mPresenter.digits + 1, index + mPresenter.digits + 2)
                    }

                    // If the integer part reaches ten digits, the digit just before the dot is
                    // removed.
                    if (index > 9) {
                        if (index - 1 in 0..edit.length && index in 0..edit.length) {
                            edit.delete(index - 1, index)
                        }
                    }
                }
                else {
                    if (s.length > 9) {
                        edit.delete(s.length - 1, s.length)
                    }
                }
                // s still holds the text from before any trim above and is used only to see
                // whether the field had text. If it did, the take-profit option is switched on, so
                // typing a price also enables it.
                if (!mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked && s.isNotEmpty()) {
                    mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked = true
                }
            }
        }
        takeProfitWatcher?.let { mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.addTextChangedListener(it) }
        // Applies the same limits as the take-profit watcher to the stop-loss field and its
        // option.
        stopLossWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(edit: Editable) {
                val s = edit.toString()
                if (s.contains(".")) {
                    //保留小数点位数 digits
                    val index = s.indexOf(".")
                    val decimalLength = s.length - 1 - index
                    if (decimalLength > mPresenter.digits) {
                        edit.delete(index + mPresenter.digits + 1, index + mPresenter.digits + 2)
                    }

                    if (index > 9) {
                        if (index - 1 in 0..edit.length && index in 0..edit.length) {
                            edit.delete(index - 1, index)
                        }
                    }
                }
                else {
                    if (s.length > 9) {
                        edit.delete(s.length - 1, s.length)
                    }
                }
                if (!mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked && s.isNotEmpty()) {
                    mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked = true
                }
            }
        }
        stopLossWatcher?.let { mBinding.layoutTakeProfitStopLoss.etStopLossPrice.addTextChangedListener(it) }
        // At-price input follows the same digit limits but has no option to switch on. Its decimal
        // trim also checks that the range to delete lies inside the text.
        atPriceWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(edit: Editable) {
                val s = edit.toString()
                if (s.contains(".")) {
                    //保留小数点位数 digits
                    val index = s.indexOf(".")
                    val decimalLength = s.length - 1 - index
                    if (decimalLength > mPresenter.digits) {
                        if ((index + mPresenter.digits + 2) <= edit.length)
                            edit.delete(index + mPresenter.digits + 1, index + mPresenter.digits + 2)
                    }

                    if (index > 9) {
                        if (index - 1 in 0..edit.length && index in 0..edit.length) {
                            edit.delete(index - 1, index)
                        }
                    }
                }
                else {
                    if (s.length > 9) {
                        edit.delete(s.length - 1, s.length)
                    }
                }
            }
        }
        atPriceWatcher?.let { mBinding.layoutAtPrice.etAtPrice.addTextChangedListener(it) }
        // Quote refresh pauses while scrolling, because refreshQuote returns early unless the
        // latest scroll state was 0.
        mBinding.scrollView.setOnScrollListener(object : ObservableScrollView.OnScrollListener {
            override fun onScrollChanged(scrollView: ObservableScrollView, isTouch: Boolean, x: Int, y: Int, oldX: Int, oldY: Int) {
            }

            override fun onScrollStateChanged(scrollView: ObservableScrollView, scrollState: Int) {
                mPresenter.isNeedFresh = scrollState == 0
            }
        })
    }

    /**
     * Dispatches by view id. The arrow buttons move a price by one minProfit unit, while the
     * Start/Center/End chips move it by 10, 100 or 500 of those units, in a direction chosen per
     * side and order kind.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.ivLeft -> finish()
            R.id.tvGoProduct -> {
                // The product picker receives the current name. onActivityResult reloads only when
                // the result code is 255, and it reads the new name from the result's extras.
                startActivityForResult(ProductListActivity::class.java, Bundle().apply {
                    putString("selectProductName", mPresenter.productName)
                }, 255)
            }
            R.id.clSell -> switchTradeType("1")
            R.id.clBuy -> switchTradeType("0")
            R.id.tvType -> mTypePopup?.show()
            R.id.ivAtPriceDown -> {
                val oldValue = mBinding.layoutAtPrice.etAtPrice.text.toString()
                // Stepping down stops once the price no longer compares above "0". Stepping up has
                // no upper check.
                if (oldValue.mathCompTo("0") != 1) {
                    return
                }
                // With digits 2, minProfit is "0.01", so "1.25" steps down to "1.24".
                val value = oldValue.mathSub(mPresenter.minProfit)
                mBinding.layoutAtPrice.etAtPrice.setText(value.numFormat(mPresenter.digits, false))
            }
            R.id.ivAtPriceUp -> {
                val value = mBinding.layoutAtPrice.etAtPrice.text.toString().mathAdd(mPresenter.minProfit)
                mBinding.layoutAtPrice.etAtPrice.setText(value.numFormat(mPresenter.digits, false))
            }
            R.id.tvAtPriceStart -> adjustAtPrice(10)
            R.id.tvAtPriceCenter -> adjustAtPrice(100)
            R.id.tvAtPriceEnd -> adjustAtPrice(500)
            R.id.ivStopLimitPriceDown -> {
                val oldValue = mBinding.etStopLimitPrice.text.toString()
                if (oldValue.mathCompTo("0") != 1) {
                    return
                }
                val value = oldValue.mathSub(mPresenter.minProfit)
                mBinding.etStopLimitPrice.setText(value.numFormat(mPresenter.digits, false))
            }
            R.id.ivStopLimitPriceUp -> {
                val value = mBinding.etStopLimitPrice.text.toString().mathAdd(mPresenter.minProfit)
                mBinding.etStopLimitPrice.setText(value.numFormat(mPresenter.digits, false))
            }
            R.id.tvStopLimitPriceStart -> adjustStopLimitPrice(10)
            R.id.tvStopLimitPriceCenter -> adjustStopLimitPrice(100)
            R.id.tvStopLimitPriceEnd -> adjustStopLimitPrice(500)
            R.id.ivHandCountDown -> {
                val oldValue = mBinding.layoutVolume.etHandCount.text.toString()
                // The decrement is computed first but applied only while the current volume is
                // above minVolume. For example, with min 0.01 and step 0.01, "0.02" becomes "0.01"
                // and "0.01" stays.
                val value = oldValue.mathSub(mPresenter.stepVolume)
                if (oldValue.mathCompTo(mPresenter.minVolume) != 1) {
                    return
                }
                mBinding.layoutVolume.etHandCount.setText(value.numFormat(2, false))
            }
            R.id.ivHandCountUp -> {
                val oldValue = mBinding.layoutVolume.etHandCount.text.toString()
                val value = oldValue.mathAdd(mPresenter.stepVolume)
                // Adds one step only while the current volume compares below maxVolume.
                if (oldValue.mathCompTo(mPresenter.maxVolume) != -1) {
                    return
                }
                mBinding.layoutVolume.etHandCount.setText(value.numFormat(2, false))
            }
            R.id.tvCountStart -> adjustVolume(0)
            R.id.tvCountCenter -> adjustVolume(1)
            R.id.tvCountEnd -> adjustVolume(2)
            R.id.ivTakeProfitCountDown -> {
                // Turning the option on first lets onTakeProfitCheckedChange fill an empty field
                // with the bound from the hint label, so the step starts from that bound instead
                // of from an empty field.
                if (!mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked) {
                    mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked = true
                }
                val oldValue = mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString()
                if (oldValue.mathCompTo("0") != 1) {
                    return
                }
                val value = oldValue.mathSub(mPresenter.minProfit)
                mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setText(value.formatPrice(mPresenter.digits))
                mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setSelection(mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString().length)
            }
            R.id.ivTakeProfitCountUp -> {
                // Turns the option on the same way as the decrement above, but has no lower or
                // upper check before adding one unit.
                if (!mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked) {
                    mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked = true
                }
                val value = mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString().mathAdd(mPresenter.minProfit)
                mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setText(value.numFormat(mPresenter.digits, false))
                mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setSelection(mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString().length)
            }
            R.id.tvTakeProfitStart -> adjustTakeStopLoss(0, 10)
            R.id.tvTakeProfitCenter -> adjustTakeStopLoss(0, 100)
            R.id.tvTakeProfitEnd -> adjustTakeStopLoss(0, 500)
            R.id.ivStopLossCountDown -> {
                // Stop-loss arrows mirror the take-profit ones: enable the option, then step by
                // one minProfit unit, with the decrement stopping at values not above zero.
                if (!mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked) {
                    mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked = true
                }
                val oldValue = mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString()
                if (oldValue.mathCompTo("0") != 1) {
                    return
                }
                val value = oldValue.mathSub(mPresenter.minProfit)
                mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setText(value.numFormat(mPresenter.digits, false))
                mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setSelection(mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString().length)
            }
            R.id.ivStopLossCountUp -> {
                if (!mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked) {
                    mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked = true
                }
                val value = mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString().mathAdd(mPresenter.minProfit)
                mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setText(value.numFormat(mPresenter.digits, false))
                mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setSelection(mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString().length)
            }
            R.id.tvStopLossStart -> adjustTakeStopLoss(1, 10)
            R.id.tvStopLossCenter -> adjustTakeStopLoss(1, 100)
            R.id.tvStopLossEnd -> adjustTakeStopLoss(1, 500)
            // Opens an information sheet about margin whose link calls openMarginFormulas.
            R.id.tvRequiredMarginTitle -> {
                PopupBuilder.Builder(this)
                    .asCustom(InfoBottomListXPopup(this, getString(R.string.margin), arrayListOf(HintLocalData(
                        getString(R.string.a_portion_of_open_position)
                    )), getString(R.string.formulas_and_examples)).setLinkClickListener { openMarginFormulas() })
                    .show()
            }
        }
    }

    /**
     * Opens the margin formulas page in HtmlActivity, passing a title, a URL built on
     * UrlConstants' H5 base, and a tradeType extra of 3.
     */
    private fun openMarginFormulas() {
        val bundle = Bundle()
        bundle.putString("title", getString(R.string.margin_formulas))
        bundle.putString("url", UrlConstants.getH5BaseUrl() + "active/socialTradingV2/marginCalculation.html")
        bundle.putInt("tradeType", 3)
        openActivity(HtmlActivity::class.java, bundle)
    }

    /**
     * Detaches the four watchers and unregisters from the event bus. initParam registers before
     * its early return, so the two calls stay paired even when no symbols are loaded.
     */
    override fun onDestroy() {
        super.onDestroy()
        volumeWatcher?.let { mBinding.layoutVolume.etHandCount.removeTextChangedListener(it) }
        takeProfitWatcher?.let { mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.removeTextChangedListener(it) }
        stopLossWatcher?.let { mBinding.layoutTakeProfitStopLoss.etStopLossPrice.removeTextChangedListener(it) }
        atPriceWatcher?.let { mBinding.layoutAtPrice.etAtPrice.removeTextChangedListener(it) }
        EventBus.getDefault().unregister(this)
    }

    /**
     * Handles bus strings on the main thread. On "app_on_resume" the screen closes if
     * security_set_state is 2 and app_lock_order is still set. "to_new_order", the tag passed to
     * AppLockHelper.launchVerify in initParam, clears that flag so the next resume does not close
     * the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        when (msg) {
            "app_on_resume" -> {
                if (PreferenceHelper.getInt("security_set_state", 0) == 2 && PreferenceHelper.getBoolean("app_lock_order", false)) {
                    finish()
                }
            }
            "to_new_order" -> {
                PreferenceHelper.putBoolean("app_lock_order", false)
            }
        }
    }

    /**
     * Brings labels and visibility in line with the current side and kind. For market orders the
     * submit button says buy or sell; otherwise it shows the kind's label. The at-price block is
     * hidden for market orders, and the stop-limit block is shown only for index 3.
     */
    private fun updateTradeTypeUi() {
        val tradeTypeItem = mPresenter.tradeTypeList.getOrNull(mPresenter.tradeTypeIndex)
        mBinding.tvType.text = tradeTypeItem?.showItemValue
        if (mPresenter.tradeTypeIndex == 0) {
            mBinding.tvOrderBuy.text = getString(if (mPresenter.tradeType == "0") R.string.buy else R.string.sell)
        } else {
            mBinding.tvOrderBuy.text = mPresenter.tradeTypeList.getOrNull(mPresenter.tradeTypeIndex)?.showItemValue ?: ""
        }
        mBinding.layoutAtPrice.root.visibility = if (mPresenter.tradeTypeIndex == 0) View.GONE else View.VISIBLE
        mBinding.clStopLimitPoint.visibility = if (mPresenter.tradeTypeIndex == 3) View.VISIBLE else View.GONE
        // Picks the sign for the open-price hint: buy with index 1, or sell with any index other
        // than 1, gives "<"; the rest give ">". For example, sell index 2 shows "<=price".
        mPresenter.pendingTypeStr = if (if (mPresenter.tradeType == "0") mPresenter.tradeTypeIndex == 1 else mPresenter.tradeTypeIndex != 1) "<" else ">"
        if (mPresenter.tradeTypeIndex != 0) {
            // The three combinations that get minus labels are the same ones adjustAtPrice
            // subtracts for, so each chip's label matches how it moves the at price.
            if ((mPresenter.tradeType == "1" && mPresenter.tradeTypeIndex == 3) || (mPresenter.tradeType == "0" && mPresenter.tradeTypeIndex == 1) || (mPresenter.tradeType == "1" && mPresenter.tradeTypeIndex == 2)) {
                mBinding.layoutAtPrice.tvAtPriceStart.text = "-10\n" + getString(R.string.points)
                mBinding.layoutAtPrice.tvAtPriceCenter.text = "-100\n" + getString(R.string.points)
                mBinding.layoutAtPrice.tvAtPriceEnd.text = "-500\n" + getString(R.string.points)
            } else {
                mBinding.layoutAtPrice.tvAtPriceStart.text = "+10\n" + getString(R.string.points)
                mBinding.layoutAtPrice.tvAtPriceCenter.text = "+100\n" + getString(R.string.points)
                mBinding.layoutAtPrice.tvAtPriceEnd.text = "+500\n" + getString(R.string.points)
            }
        }
    }

    /**
     * Adds a fixed amount chosen by the stepVolume tier and the chip index; for example, with step
     * "0.01" and volume "0.10", the center chip gives 0.60. A result above maxVolume is clamped to
     * it, and anything still above 1000 leaves the field unchanged.
     */
    private fun adjustVolume(changeIndex: Int) {
        var start = mBinding.layoutVolume.etHandCount.text.toString()
        // Tiers are matched as exact strings, so a step written as "0.1" or "1" falls into the
        // last branch.
        if (mPresenter.stepVolume == "0.01") {
            // start,center,end 0.05,0.50,5.00
            if (changeIndex == 0) start = start.mathAdd("0.05")
            if (changeIndex == 1) start = start.mathAdd("0.50")
            if (changeIndex == 2) start = start.mathAdd("5.00")
        } else if (mPresenter.stepVolume == "0.10") {
            // start,center,end 0.50,1.00,5.00
            if (changeIndex == 0) start = start.mathAdd("0.50")
            if (changeIndex == 1) start = start.mathAdd("1.00")
            if (changeIndex == 2) start = start.mathAdd("5.00")
        } else {
            //start,center,end 5,10,20
            if (changeIndex == 0) start = start.mathAdd("5.00")
            if (changeIndex == 1) start = start.mathAdd("10.00")
            if (changeIndex == 2) start = start.mathAdd("20.00")
        }
        if (start.mathCompTo(mPresenter.maxVolume) == 1) start = mPresenter.maxVolume
        if (start.mathCompTo("1000") == 1) return
        mBinding.layoutVolume.etHandCount.setText(start.numFormat(2, false))
    }

    /**
     * 调整 止盈/止损
     */
    private fun adjustTakeStopLoss(takeOrStop: Int, changeIndex: Int) {
        // takeOrStop 0 means take profit and any other value means stop loss; changeIndex is a
        // count of minProfit units. For buy, take profit rises and stop loss falls, and for sell
        // the reverse, matching the signs from updatePointsHints. With digits 2 and changeIndex
        // 100, a buy take profit of "1.50" becomes "2.50". Results of 1,000,000 or more leave the
        // field unchanged.
        if (takeOrStop == 0) {
            if (!mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked) mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked = true
            val oldValue = mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString()
            var value = if (mPresenter.tradeType == "0") {
                oldValue.mathAdd(mPresenter.minProfit.mathMul(changeIndex.toString()))
            } else {
                oldValue.mathSub(mPresenter.minProfit.mathMul(changeIndex.toString()))
            }
            if (value.mathCompTo("1000000") != -1) return
            mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setText(value.numFormat(mPresenter.digits, false))
            mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setSelection(mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString().length)
        } else {
            if (!mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked) mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked = true
            val oldValue = mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString()
            var value = if (mPresenter.tradeType == "0") {
                oldValue.mathSub(mPresenter.minProfit.mathMul(changeIndex.toString()))
            } else {
                oldValue.mathAdd(mPresenter.minProfit.mathMul(changeIndex.toString()))
            }
            if (value.mathCompTo("1000000") != -1) return
            mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setText(value.numFormat(mPresenter.digits, false))
            mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setSelection(mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString().length)
        }
    }

    /**
     * Moves the at price by changeIndex minProfit units. It subtracts for sell index 3, buy index
     * 1 and sell index 2, adds otherwise, and leaves the field unchanged for results of 1,000,000
     * or more.
     */
    private fun adjustAtPrice(changeIndex: Int) {
        val oldValue = mBinding.layoutAtPrice.etAtPrice.text.toString()
        var value = if (mPresenter.tradeType == "1" && mPresenter.tradeTypeIndex == 3 || mPresenter.tradeType == "0" && mPresenter.tradeTypeIndex == 1 || mPresenter.tradeType == "1" && mPresenter.tradeTypeIndex == 2) {
            oldValue.mathSub(mPresenter.minProfit.mathMul(changeIndex.toString()))
        } else {
            oldValue.mathAdd(mPresenter.minProfit.mathMul(changeIndex.toString()))
        }
        if (value.mathCompTo("1000000") != -1) return
        mBinding.layoutAtPrice.etAtPrice.setText(value.numFormat(mPresenter.digits, false))
    }

    /**
     * For buy the count is negated first, so at index 3 the add branch lowers the price; for sell
     * at index 3 it is added as is. This matches the "-" labels for buy and "+" labels for sell
     * set in updatePointsHints.
     */
    private fun adjustStopLimitPrice(changeIndex: Int) {
        var changeIndex = changeIndex
        if (mPresenter.tradeType == "0") changeIndex = changeIndex * -1
        val oldValue = mBinding.etStopLimitPrice.text.toString()
        var value = if (mPresenter.tradeType == "0" && mPresenter.tradeTypeIndex == 1 || mPresenter.tradeType == "1" && mPresenter.tradeTypeIndex == 2) {
            oldValue.mathSub(mPresenter.minProfit.mathMul(changeIndex.toString()))
        } else {
            oldValue.mathAdd(mPresenter.minProfit.mathMul(changeIndex.toString()))
        }
        if (value.mathCompTo("1000000") != -1) return
        mBinding.etStopLimitPrice.setText(value.numFormat(mPresenter.digits, false))
    }

    /**
     * The default volume is defaultLot, or minVolume when no lot was passed. If it is not already
     * a multiple of stepVolume, it becomes one step plus the whole number of steps it holds; for
     * example, a lot of 0.25 with step 0.1 gives 0.1 + 2 × 0.1 = 0.30.
     */
    private fun updateVolumeDefault() {
        var default = 0.0
        if (TextUtils.isEmpty(mPresenter.defaultLot)) {
            default = if (mPresenter.minVolume.toDoubleCatching().isDivisibleBy(mPresenter.stepVolume.toDoubleCatching())) {
                mPresenter.minVolume.toDoubleCatching()
            } else {
                mPresenter.stepVolume.toDoubleCatching() + (mPresenter.minVolume.toDoubleCatching() / mPresenter.stepVolume.toDoubleCatching()).toInt() * mPresenter.stepVolume.toDoubleCatching()
            }
        } else {
            default = if (mPresenter.defaultLot.toDoubleCatching().isDivisibleBy(mPresenter.stepVolume.toDoubleCatching())) {
                mPresenter.defaultLot.toDoubleCatching()
            } else {
                mPresenter.stepVolume.toDoubleCatching() + (mPresenter.defaultLot.toDoubleCatching() / mPresenter.stepVolume.toDoubleCatching()).toInt() * mPresenter.stepVolume.toDoubleCatching()
            }
        }
        mBinding.layoutVolume.etHandCount.setText(default.numFormatValue(2, false))
        // These chip labels repeat the tier amounts that adjustVolume adds, so the two must change
        // together.
        if (mPresenter.stepVolume == "0.01") {
            mBinding.layoutVolume.tvCountStart.text = "+0.05"
            mBinding.layoutVolume.tvCountCenter.text = "+0.50"
            mBinding.layoutVolume.tvCountEnd.text = "+5.00"
        } else if (mPresenter.stepVolume == "0.10") {
            mBinding.layoutVolume.tvCountStart.text = "+0.50"
            mBinding.layoutVolume.tvCountCenter.text = "+1.00"
            mBinding.layoutVolume.tvCountEnd.text = "+5.00"
        } else {
            mBinding.layoutVolume.tvCountStart.text = "+5.00"
            mBinding.layoutVolume.tvCountCenter.text = "+10.00"
            mBinding.layoutVolume.tvCountEnd.text = "+20.00"
        }
    }

    /**
     * Bus registration and the app-lock check come first. The method then returns before
     * super.initParam and any presenter setup when no symbols are loaded. Otherwise the side
     * defaults to buy, the lot to empty, and the product to the intent's name or else the first
     * symbol whose enable is "2".
     */
    override fun initParam() {
        EventBus.getDefault().register(this)
        if (PreferenceHelper.getBoolean("app_lock_order", false))
            AppLockHelper.launchVerify(this, "to_new_order")
        if (ProductDataManager.getInstance().getSymbolList().size == 0)
            return
        super.initParam()
        mPresenter.tradeType = intent?.extras?.getString("param_order_type") ?: "0"
        mPresenter.defaultLot = intent?.extras?.getString("param_order_volume") ?: ""
        mPresenter.productName = intent?.extras?.getString("param_order_name_product") ?: ProductDataManager.getInstance().getSymbolList().firstOrNull { it.enable == "2" }?.symbol ?: ""
        loadProduct()
    }

    /**
     * Runs switchTradeType after initParam has stored the side, so the first layout already shows
     * the side passed in the intent.
     */
    override fun initView() {
        super.initView()
        mBinding.tbTitle1.tvTitle.text = getString(R.string.new_order)
        switchTradeType(mPresenter.tradeType)
        AnalyticsTracker2.getInstance().logEvent("trades_page_view", mapOf("Account" to if ("3" == UserSession.getAccountType()) "Demo" else "Live",
            "Instrument_name" to mPresenter.productName))
    }

    override fun showError(msg: String) {
        GenericDialog.Builder().setDetailString(msg).setDismissOnBackPress(true).show(this)
    }

    /**
     * Account type "3", which initView reports as Demo, only gets a toast. Other accounts get a
     * rejection dialog whose right click opens the deposit flow.
     */
    override fun onInsufficientFunds() {
        if (UserSession.getAccountType() == "3")
            ToastUtils.show(getString(R.string.insufficient_funds))
        else
            GenericDialog.Builder()
                .setTitle(getString(R.string.order_rejected))
                .setLeftButtonString(getString(R.string.deposit))
                .setDetailString(getString(R.string.insufficient_funds_to_deposit))
                .setRightClick {
                    startActivity(DepositStep1Activity::class.java)
                }
                .show(this)
    }

    /**
     * The title quotes ask for buy and bid for sell from the latest productData. Accepting places
     * the order again through onMisquoteAccepted.
     */
    override fun showPriceMisquoteDialog() {
        GenericDialog.Builder()
            .setTitle(getString(R.string.do_you_wish_order_at_x, if (mPresenter.tradeType == "0") mPresenter?.productData?.ask.toString() else mPresenter?.productData?.bid.toString()))
            .setDetailString(getString(R.string.price_misquote_by_incurred))
            .setBottomClick { onMisquoteCancel() }
            .setRightClick { onMisquoteAccepted() }
            .show(this)
    }

    private fun onMisquoteCancel() {
        TradeTracker.getInstance().trackMisquoteCancel()
    }

    /**
     * Reads volume, take profit and stop loss from the fields again and then calls tradeOrdersOpen
     * with 0. The at-price and stop-limit params are not updated here.
     */
    private fun onMisquoteAccepted() {
        mPresenter.volumeParam = mBinding.layoutVolume.etHandCount.text.toString()
        mPresenter.tpParam = mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString()
        mPresenter.slParam = mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString()
        mPresenter.tradeOrdersOpen(0)
    }

    /**
     * For market orders, "change_of_open_order" is posted 200 ms later inside lifecycleScope, so
     * it is dropped if the screen is destroyed first. The dialog's callback ends the flow through
     * onOrderPlacedFinish.
     */
    override fun showOrderConfirm(positionTicket: String, content: String) {
        if (mPresenter.tradeTypeIndex == 0) {
            lifecycleScope.launch {
                delay(200)
                EventBus.getDefault().post("change_of_open_order")
            }
        }
        BottomListDialog.show(this, positionTicket, arrayOf(content)) { onOrderPlacedFinish() }
    }

    /**
     * A sticky event tells the main screen which list to show: open orders after a market order,
     * pending orders otherwise. Activities above MainActivity are then finished, and so is the
     * current one.
     */
    private fun onOrderPlacedFinish() {
        if (mPresenter.tradeTypeIndex == 0) {
            EventBus.getDefault().postSticky(StickyEvent("main_show_orders_item_open_order"))
        } else {
            EventBus.getDefault().postSticky(StickyEvent("main_show_orders_item_pending_order"))
        }
        ActivityStack.getInstance().finishUntil(MainActivity::class.java)
        getCurrentActivity().finish()
    }

    override fun onQuoteChanged() {
        refreshQuote()
    }

    /**
     * Looks up the product by name. If nothing matches, only the product label changes and the
     * earlier productData stays. Otherwise it stores volume limits, digits and minProfit in the
     * presenter, sets the default volume, and fills the at price, stop-limit price and bounds one
     * stops level away from the quote.
     */
    private fun loadProduct() {
        mBinding.tvGoProduct.text = mPresenter.productName
        val product = ProductDataManager.getInstance().getSymbolList().firstOrNull { it.symbol == mPresenter.productName } ?: return
        mBinding.clView.clear()
        mBinding.clView.setDigits(product.digits)
        mPresenter.productData = product
        // The presenter falls back to "0.01" when minvolume is missing.
        mPresenter.minVolume = product.minvolume ?: "0.01"
        mPresenter.maxVolume = product.maxvolume
        mPresenter.stepVolume = product.stepvolume
        mBinding.layoutVolume.tvHandCountMaxTitle.text = "(${product.minvolume}-${product.maxvolume}${getString(R.string.lot)})"
        mPresenter.digits = product.digits
        // With zero digits, the at-price field accepts whole numbers only.
        if (mPresenter.digits == 0) mBinding.layoutAtPrice.etAtPrice.inputType = InputType.TYPE_CLASS_NUMBER
        else mBinding.layoutAtPrice.etAtPrice.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        updateVolumeDefault()
        // Converts the stops level to price units with 8 places; stopslevel 30 with digits 2 gives
        // 0.30. minProfit is one price unit, "0.01" for digits 2.
        val min = product.stopslevel.mathDiv(10.0.pow(mPresenter.digits).toString(), 8)
        mPresenter.minProfit = "${1 / 10.0.pow(mPresenter.digits)}"
        if (mPresenter.tradeTypeIndex == 0) {//市价单
            if (mPresenter.tradeType == "1") {
                // Market sell: take profit must be at most ask minus one level, and stop loss at
                // least ask plus one level. Ask 100.05 with a level of 0.30 gives "<=99.75" and
                // ">=100.35". The fields receive these values only when their option is on.
                val tat = product.ask.toString().mathSub(min).formatPrice(mPresenter.digits)
                mBinding.layoutTakeProfitStopLoss.tvTakeProfitPrice1.text = "<=${tat}"
                mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setText(if (!mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked) null else tat)
                val sl = product.ask.toString().mathAdd(min).formatPrice(mPresenter.digits)
                mBinding.layoutTakeProfitStopLoss.tvStopLossPrice1.text = ">=${sl}"
                mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setText(if (mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked) sl else null)
            } else {
                // Market buy works from bid: bid 100.00 with a level of 0.30 gives ">=100.30" for
                // take profit and "<=99.70" for stop loss.
                val tat = product.bid.toString().mathAdd(min).formatPrice(mPresenter.digits)
                mBinding.layoutTakeProfitStopLoss.tvTakeProfitPrice1.text = ">=${tat}"
                mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setText(if (!mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked) null else tat)
                val sl = product.bid.toString().mathSub(min).formatPrice(mPresenter.digits)
                mBinding.layoutTakeProfitStopLoss.tvStopLossPrice1.text = "<=${sl}"
                mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setText(if (mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked) sl else null)
            }
        } else {
            if (mPresenter.tradeType == "1") {
                // Pending sell starts from bid, with the at price one level below it, or one level
                // above for index 1. The stop-limit price sits one level above the at price.
                val tat = (if (mPresenter.tradeTypeIndex != 1)
                    product.bid.toString().mathSub(min)
                else
                    product.bid.toString().mathAdd(min)).numFormat(mPresenter.digits, false)
                mBinding.layoutAtPrice.etAtPrice.setText(tat)
                // Reads the field back after setText so that any trim made by atPriceWatcher is
                // included.
                val minOpenPrice = mBinding.layoutAtPrice.etAtPrice.text.toString().trim()
                val floorPrice = tat.mathAdd(min)
                mBinding.etStopLimitPrice.setText(floorPrice.numFormat(mPresenter.digits, false))
                var apply1 = ""
                var apply2 = ""
                // Bounds are centered on the at price, except for index 3, where they are centered
                // on the stop-limit price. An at price of 99.70 with a level of 0.30 gives
                // "<=99.40" for take profit and ">=100.00" for stop loss.
                if (mPresenter.tradeTypeIndex != 3) {
                    apply1 = minOpenPrice.mathSub(min).formatPrice(mPresenter.digits)
                    apply2 = minOpenPrice.mathAdd(min).formatPrice(mPresenter.digits)
                } else {
                    apply1 = floorPrice.mathSub(min).formatPrice(mPresenter.digits)
                    apply2 = floorPrice.mathAdd(min).formatPrice(mPresenter.digits)
                }
                mBinding.layoutTakeProfitStopLoss.tvTakeProfitPrice1.text = "<=$apply1"
                mBinding.layoutTakeProfitStopLoss.tvStopLossPrice1.text = ">=$apply2"
                mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setText(if (!mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked) null else apply1)
                mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setText(if (mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked) apply2 else null)
                // The open-price hint uses the pendingTypeStr set by updateTradeTypeUi, so that
                // method must already have run for the current kind.
                mBinding.layoutAtPrice.tvOpenPrice1.text = "${mPresenter.pendingTypeStr}=${tat}"
            } else {
                // Pending buy mirrors the sell case from ask: the at price is one level above, or
                // one level below for index 1, and the stop-limit price is one level below it.
                // Take profit gets ">=" and stop loss "<=" around the at price, or around the
                // stop-limit price for index 3.
                val tat = (if (mPresenter.tradeTypeIndex == 1)
                    product.ask.toString().mathSub(min)
                else
                    product.ask.toString().mathAdd(min)).numFormat(mPresenter.digits, false)
                mBinding.layoutAtPrice.etAtPrice.setText(tat)
                val floorPrice = tat.mathSub(min)
                mBinding.etStopLimitPrice.setText(floorPrice.formatPrice(mPresenter.digits))
                val minOpenPrice = mBinding.layoutAtPrice.etAtPrice.text.toString().trim()
                var apply1 = ""
                var apply2 = ""
                if (mPresenter.tradeTypeIndex != 3) {
                    apply1 = minOpenPrice.mathAdd(min).formatPrice(mPresenter.digits)
                    apply2 = minOpenPrice.mathSub(min).formatPrice(mPresenter.digits)
                } else {
                    apply1 = floorPrice.mathAdd(min).formatPrice(mPresenter.digits)
                    apply2 = floorPrice.mathSub(min).formatPrice(mPresenter.digits)
                }
                mBinding.layoutTakeProfitStopLoss.tvTakeProfitPrice1.text = ">=$apply1"
                mBinding.layoutTakeProfitStopLoss.tvStopLossPrice1.text = "<=$apply2"
                mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setText(if (!mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked) null else apply1)
                mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setText(if (mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked) apply2 else null)
                mBinding.layoutAtPrice.tvOpenPrice1.text = "${mPresenter.pendingTypeStr}=${tat}"
            }
        }
    }

    /**
     * Quote updates stop while the screen is paused, and focus moves away from the input fields to
     * mBinding.button.
     */
    override fun onPause() {
        super.onPause()
        EventBus2.getInstance().removeQuoteListener(this)
        mBinding.button.requestFocus()
    }

    /**
     * Removing the listener before adding it keeps it from being registered twice across repeated
     * resumes.
     */
    override fun onResume() {
        super.onResume()
        EventBus2.getInstance().removeQuoteListener(this)
        EventBus2.getInstance().addQuoteListener(this)
    }

    /**
     * Reacts only to result code 255. A result without the name extra sets an empty name, which
     * loadProduct cannot match.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 255) {
            mPresenter.productName = data?.extras?.getString("param_order_name_product") ?: ""
            loadProduct()
        }
    }

    /**
     * Checking with an empty field fills it with the stop-loss hint, stripped of ">=" or "<=";
     * checking with text keeps that text; unchecking clears the field. The flag is stored as
     * cbNewOrderStop, and the caret is moved to the end.
     */
    private fun onStopLossCheckedChange(isChecked: Boolean) {
        mPresenter.cbNewOrderStop = isChecked
        mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setText(
            if (isChecked) {
                if (TextUtils.isEmpty(mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString().trim())) {
                    mBinding.layoutTakeProfitStopLoss.tvStopLossPrice1.text.toString().replace(">=", "").replace("<=", "")
                } else {
                    mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString()
                }
            } else null
        )
        mBinding.layoutTakeProfitStopLoss.etStopLossPrice.setSelection(mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString().length)
    }

    /**
     * Works the same way as the stop-loss handler, using the take-profit hint and cbNewOrderTake.
     */
    private fun onTakeProfitCheckedChange(isChecked: Boolean) {
        mPresenter.cbNewOrderTake = isChecked
        mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setText(
            if (isChecked) {
                if (TextUtils.isEmpty(mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString().trim())) {
                    mBinding.layoutTakeProfitStopLoss.tvTakeProfitPrice1.text.toString().replace(">=", "").replace("<=", "")
                } else {
                    mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString()
                }
            } else null
        )
        mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.setSelection(mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString().length)
    }

    /**
     * Copies field texts to the presenter first, then runs checks in this order: empty volume,
     * zero volume, volume outside the product's min/max or not a multiple of stepvolume, then
     * price bounds. The first failure shows a toast and stops.
     */
    private fun submitOrder() {
        mPresenter.volumeParam = mBinding.layoutVolume.etHandCount.text.toString()
        mPresenter.tpParam = mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString()
        mPresenter.slParam = mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString()
        mPresenter.atPriceParam = mBinding.layoutAtPrice.etAtPrice.text.toString()
        mPresenter.stopLimitPriceParam = mBinding.etStopLimitPrice.text.toString()
        if (TextUtils.isEmpty(mBinding.layoutVolume.etHandCount.text.toString())) {
            ToastUtils.show(getString(R.string.please_enter_correct_volume))
            return
        }
        val volume = mBinding.layoutVolume.etHandCount.text.toString().toDoubleCatching()
        if (volume == 0.0) {
            ToastUtils.show(getString(R.string.number_error))
            return
        }

        if (volume > mPresenter.productData?.maxvolume.toDoubleCatching() || volume < mPresenter.productData?.minvolume.toDoubleCatching() || !volume.isDivisibleBy(mPresenter.productData?.stepvolume.toDoubleCatching())) {
            ToastUtils.show(getString(R.string.number_of_lots_enter))
            return
        }
        // The bounds are parsed back from the hint labels that loadProduct and refreshQuote write,
        // so these checks use whatever those labels last showed.
        val minStopLoss = mBinding.layoutTakeProfitStopLoss.tvStopLossPrice1.text.toString().replace(">=", "").replace("<=", "")
        val minTakeProfit = mBinding.layoutTakeProfitStopLoss.tvTakeProfitPrice1.text.toString().replace(">=", "").replace("<=", "")
        if (mPresenter.tradeTypeIndex == 0) {//市价单
            if (mPresenter.tradeType == "1") {
                // Market sell rejects a take profit above its bound and a stop loss below its
                // bound; market buy reverses both. An option that is not checked is not tested.
                if (mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked && mPresenter.tpParam.mathCompTo(minTakeProfit) == 1) {
                    ToastUtils.show(getString(R.string.error_take_profit_range))
                    return
                }
                if (mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked && mPresenter.slParam.mathCompTo(minStopLoss) == -1) {
                    ToastUtils.show(getString(R.string.error_stop_loss_range))
                    return
                }
            } else {
                if (mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked && mPresenter.tpParam.mathCompTo(minTakeProfit) == -1) {
                    ToastUtils.show(getString(R.string.error_take_profit_range))
                    return
                }
                if (mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked && mPresenter.slParam.mathCompTo(minStopLoss) == 1) {
                    ToastUtils.show(getString(R.string.error_stop_loss_range))
                    return
                }
            }
            // ST accounts open through stTradePositionOpen and others through tradeOrdersOpen;
            // pending orders below are split the same way.
            if (UserSession.isStAccount())
                mPresenter.stTradePositionOpen()
            else
                mPresenter.tradeOrdersOpen()
        } else {
            val minOpenPrice = mBinding.layoutAtPrice.tvOpenPrice1.text.toString().replace(">=", "").replace("<=", "")
            // askPendingOrderType is the comparison result that makes the at price invalid: 1
            // (above the hint) for buy index 1 and for sell indexes other than 1, and -1
            // otherwise. This matches the "<" or ">" chosen by pendingTypeStr.
            val askPendingOrderType = if (mPresenter.tradeType == "0") {
                if (mPresenter.tradeTypeIndex == 1) 1 else -1
            } else {
                if (mPresenter.tradeTypeIndex == 1) -1 else 1
            }
            // takeStopType works out to -1 for every buy kind and 1 for every sell kind. For sell
            // index 1, askPendingOrderType is -1 and is negated to 1, so a take profit above its
            // bound or a stop loss below it is rejected.
            val takeStopType = if (mPresenter.tradeTypeIndex == 1) -askPendingOrderType else askPendingOrderType
            if (mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked && mPresenter.tpParam.mathCompTo(minTakeProfit) == takeStopType) {
                ToastUtils.show(getString(R.string.error_take_profit_range))
                return
            }
            if (mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked && mPresenter.slParam.mathCompTo(minStopLoss) == -takeStopType) {
                ToastUtils.show(getString(R.string.error_stop_loss_range))
                return
            }
            if (mPresenter.atPriceParam.mathCompTo(minOpenPrice) == askPendingOrderType) {
                ToastUtils.show(getString(R.string.error_at_price_range))
                return
            }
            if (UserSession.isStAccount())
                mPresenter.stTradeOrderOpen()
            else
                mPresenter.tradeOrdersPending()
        }
    }

    /**
     * 改变买卖类型 1卖 0买
     */
    private fun switchTradeType(tradeType: String) {
        // The side is stored before initTradeTypeList and the UI refresh, because both read it.
        // The adapter then marks the entry at the current index.
        mPresenter.tradeType = tradeType
        mPresenter.initTradeTypeList()
        tradeTypeSelector.setSelectedValue(mPresenter.tradeTypeList.getOrNull(mPresenter.tradeTypeIndex)?.showItemValue)
        tradeTypeSelector.notifyDataSetChanged()
        // Only the unselected side is greyed out here; refreshQuote sets the selected side's
        // background and price color on the next quote.
        if (tradeType == "1") {
            mBinding.layoutTradeType.ivDLine.visibility = View.GONE
            mBinding.layoutTradeType.clBuy.setBackgroundResource(R.drawable.draw_order_trade_type_bg_un_select)
            mBinding.layoutTradeType.tvUpBuy.setTextColor(ContextCompat.getColor(mContext, R.color.cc6c6c6))
            mBinding.layoutTradeType.ivULine.visibility = View.VISIBLE
        } else {
            mBinding.layoutTradeType.ivDLine.visibility = View.VISIBLE
            mBinding.layoutTradeType.clSell.setBackgroundResource(R.drawable.draw_order_trade_type_bg_un_select)
            mBinding.layoutTradeType.tvDSell.setTextColor(ContextCompat.getColor(mContext, R.color.cc6c6c6))
            mBinding.layoutTradeType.ivULine.visibility = View.GONE
        }
        updateTradeTypeUi()
        updatePointsHints()
    }

    /**
     * 改变不同买卖类型下 点位变化量提示
     */
    private fun updatePointsHints() {
        // The take-profit, stop-loss and stop-limit chip labels follow the directions used by
        // adjustTakeStopLoss and adjustStopLimitPrice: for buy, take profit goes up and the other
        // two go down; for sell, the reverse.
        if (mPresenter.tradeType == "0") {
            mBinding.layoutTakeProfitStopLoss.tvTakeProfitStart.text = "+10\n" + getString(R.string.points)
            mBinding.layoutTakeProfitStopLoss.tvTakeProfitCenter.text = "+100\n" + getString(R.string.points)
            mBinding.layoutTakeProfitStopLoss.tvTakeProfitEnd.text = "+500\n" + getString(R.string.points)
            mBinding.layoutTakeProfitStopLoss.tvStopLossStart.text = "-10\n" + getString(R.string.points)
            mBinding.layoutTakeProfitStopLoss.tvStopLossCenter.text = "-100\n" + getString(R.string.points)
            mBinding.layoutTakeProfitStopLoss.tvStopLossEnd.text = "-500\n" + getString(R.string.points)
            mBinding.tvStopLimitPriceStart.text = "-10\n" + getString(R.string.points)
            mBinding.tvStopLimitPriceCenter.text = "-100\n" + getString(R.string.points)
            mBinding.tvStopLimitPriceEnd.text = "-500\n" + getString(R.string.points)
        } else {
            mBinding.layoutTakeProfitStopLoss.tvTakeProfitStart.text = "-10\n" + getString(R.string.points)
            mBinding.layoutTakeProfitStopLoss.tvTakeProfitCenter.text = "-100\n" + getString(R.string.points)
            mBinding.layoutTakeProfitStopLoss.tvTakeProfitEnd.text = "-500\n" + getString(R.string.points)
            mBinding.layoutTakeProfitStopLoss.tvStopLossStart.text = "+10\n" + getString(R.string.points)
            mBinding.layoutTakeProfitStopLoss.tvStopLossCenter.text = "+100\n" + getString(R.string.points)
            mBinding.layoutTakeProfitStopLoss.tvStopLossEnd.text = "+500\n" + getString(R.string.points)
            mBinding.tvStopLimitPriceStart.text = "+10\n" + getString(R.string.points)
            mBinding.tvStopLimitPriceCenter.text = "+100\n" + getString(R.string.points)
            mBinding.tvStopLimitPriceEnd.text = "+500\n" + getString(R.string.points)
        }
    }

    /**
     * While the scroll state is 0, this refreshes productData, shows bid and ask, tints the chosen
     * side by its bidType or askType, then recomputes the margin figures and every hint bound.
     */
    private fun refreshQuote() {
        if (!mPresenter.isNeedFresh) return
        val data = ProductDataManager.getInstance().getSymbolList().firstOrNull { it.symbol == mPresenter.productName } ?: return
        mPresenter.productData = data
        ColoredTextSetter.setPriceText(mBinding.layoutTradeType.tvDSell, data.bid.formatFloat(data.digits, false))
        ColoredTextSetter.setPriceText(mBinding.layoutTradeType.tvUpBuy, data.ask.formatFloat(data.digits, false))
        if (mPresenter.tradeType == "1") {
            if (data.bidType == 1) {
                mBinding.layoutTradeType.clSell.background = mUpBgSelect
                mBinding.layoutTradeType.tvDSell.setTextColorEx(mColorBuy)
            } else {
                mBinding.layoutTradeType.clSell.background = mDownBgSelect
                mBinding.layoutTradeType.tvDSell.setTextColorEx(mColorSell)
            }
        }
        if (mPresenter.tradeType == "0") {
            if (data.askType == 1) {
                mBinding.layoutTradeType.clBuy.background = mUpBgSelect
                mBinding.layoutTradeType.tvUpBuy.setTextColorEx(mColorBuy)
            } else {
                mBinding.layoutTradeType.clBuy.background = mDownBgSelect
                mBinding.layoutTradeType.tvUpBuy.setTextColorEx(mColorSell)
            }
        }
        // Margin is priced on bid for sell and on ask for buy, using the volume field, or "0.01"
        // when the field is empty.
        val str = if (mPresenter.tradeType == "1") "bid" else "ask"
        val hands = mBinding.layoutVolume.etHandCount.text.toString()
        var value = hands
        if (TextUtils.isEmpty(hands)) value = "0.01"
        val margin = ColoredTextSetter.calcMargin(mPresenter.productData, value, str)
        mBinding.tvWillNeed2.setTextEx("${margin.formatAmount()} ${mPresenter.currencyType}")
        val isStAccount = UserSession.isStAccount()
        val freeMargin = (if (isStAccount) ProductDataManager.getInstance().getStAccountInfo().freeMargin else ProductDataManager.getInstance().getAccountInfo().freeMargin)
        mBinding.tvMarginFree.setTextEx("${freeMargin.formatMoney()} ${mPresenter.currencyType}")
        // Free margin turns mColorSell when it compares below the margin the new order needs.
        mBinding.tvMarginFree.setTextColorEx(if (freeMargin.toString().mathCompTo(margin) == -1) mColorSell else mColorText)
        val equity = (if (isStAccount) ProductDataManager.getInstance().getStAccountInfo().equity else ProductDataManager.getInstance().getAccountInfo().equity)
        val marginValue = (if (isStAccount) ProductDataManager.getInstance().getStAccountInfo().margin else ProductDataManager.getInstance().getAccountInfo().margin)

        // Margin level counts the new order: (equity + its floating profit) × 100 / (current
        // margin + its margin), to 2 places. Equity 1000, floating profit -5, margin 200 and new
        // margin 50 give 995 × 100 / 250 = 398.00%.
        val floatPl = equity.toString().mathAdd(ProductDataManager.getInstance().calcFloatingProfit(data, (if ("1" == mPresenter.tradeType) data.bid else data.ask).toString(), value, mPresenter.tradeType).toString())
        val totalMargin = marginValue.toString().mathAdd(margin)
        mBinding.tvMarginLevel.setTextEx("${floatPl.mathMul("100").mathDiv(totalMargin, 2)}%")

        // Converts the stops level to price units with digits + 1 places; stopslevel 30 with
        // digits 2 gives 0.300.
        val point = data.stopslevel.mathDiv(10.0.pow(data.digits).toString(), data.digits + 1)
        // Market bounds follow the same rule as loadProduct: sell around ask, buy around bid.
        if (mPresenter.tradeTypeIndex == 0) {//市价单
            if (mPresenter.tradeType == "1") {
                mBinding.layoutTakeProfitStopLoss.tvTakeProfitPrice1.setTextEx("<=${data.ask.toString().mathSub(point).numFormat(data.digits, false)}")
                mBinding.layoutTakeProfitStopLoss.tvStopLossPrice1.setTextEx(">=${data.ask.toString().mathAdd(point).formatPrice(data.digits)}")
            } else {
                mBinding.layoutTakeProfitStopLoss.tvTakeProfitPrice1.setTextEx(">=${data.bid.toString().mathAdd(point).numFormat(data.digits, false)}")
                mBinding.layoutTakeProfitStopLoss.tvStopLossPrice1.setTextEx("<=${data.bid.toString().mathSub(point).formatPrice(data.digits)}")
            }
            mBinding.clView.setPrices(data.bid, data.ask)
            //预计盈亏
            mBinding.layoutTakeProfitStopLoss.tvTake.text = if (mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked) "${getString(R.string.estimation)}: ${ProductDataManager.getInstance().calcEstimatedProfit(data, (if ("1" == mPresenter.tradeType) data.bid else data.ask).toString(), value, mPresenter.tradeType, mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString()).toString().formatAmount()} ${mPresenter.currencyType}" else "${getString(R.string.estimation)}： - - - -"
            // Like the take-profit estimate above, this uses bid for sell and ask for buy as the
            // open price, and shows the dash placeholder when the option is off.
            mBinding.layoutTakeProfitStopLoss.tvStop.text = if (mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked) "${getString(R.string.estimation)}: ${ProductDataManager.getInstance().calcEstimatedProfit(data, (if ("1" == mPresenter.tradeType) data.bid else data.ask).toString(), value, mPresenter.tradeType, mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString()).toString().formatAmount()} ${mPresenter.currencyType}" else "${getString(R.string.estimation)}： - - - -"
        } else {
            // Pending bounds use the at price and stop-limit price as they stand in the fields,
            // while the open-price hint is rebuilt from the live quote, so the hint can differ
            // from the at-price field.
            val atPrice = mBinding.layoutAtPrice.etAtPrice.text.toString().trim()
            val atStop = mBinding.etStopLimitPrice.text.toString().trim()

            if (mPresenter.tradeType == "1") {
                // For sell, the hint base is bid plus one level for index 1 and bid minus one
                // level otherwise. The stop-limit hint requires at least the at price plus one
                // level.
                val baseAtPrice = (if (mPresenter.tradeTypeIndex == 1) data.bid.toString().mathAdd(point) else data.bid.toString().mathSub(point)).numFormat(mPresenter.digits, false)
                val stopLoss: String
                val takeProfit: String
                if (mPresenter.tradeTypeIndex != 3) {
                    stopLoss = atPrice.mathAdd(point).formatPrice(mPresenter.digits)
                    takeProfit = atPrice.mathSub(point).formatPrice(mPresenter.digits)
                } else {
                    stopLoss = atStop.mathAdd(point).formatPrice(mPresenter.digits)
                    takeProfit = atStop.mathSub(point).formatPrice(mPresenter.digits)
                }
                mBinding.layoutAtPrice.tvOpenPrice1.setTextEx("${mPresenter.pendingTypeStr}=$baseAtPrice")
                mBinding.tvStopLimitPriceRange.setTextEx(">=${mBinding.layoutAtPrice.etAtPrice.text.toString().mathAdd(point).formatPrice(mPresenter.digits)}")
                mBinding.layoutTakeProfitStopLoss.tvTakeProfitPrice1.setTextEx("<=$takeProfit")
                mBinding.layoutTakeProfitStopLoss.tvStopLossPrice1.setTextEx(">=$stopLoss")
            } else {
                val stopLoss: String
                val takeProfit: String
                if (mPresenter.tradeTypeIndex != 3) {
                    stopLoss = atPrice.mathSub(point).formatPrice(mPresenter.digits)
                    takeProfit = atPrice.mathAdd(point).formatPrice(mPresenter.digits)
                } else {
                    stopLoss = atStop.mathSub(point).formatPrice(mPresenter.digits)
                    takeProfit = atStop.mathAdd(point).formatPrice(mPresenter.digits)
                }
                // For buy, the hint base is ask minus one level for index 1 and ask plus one level
                // otherwise. The stop-limit hint allows at most the at price minus one level.
                val baseAtPrice = (if (mPresenter.tradeTypeIndex == 1) data.ask.toString().mathSub(point) else data.ask.toString().mathAdd(point)).numFormat(mPresenter.digits, false)
                mBinding.layoutAtPrice.tvOpenPrice1.setTextEx("${mPresenter.pendingTypeStr}=$baseAtPrice")
                mBinding.tvStopLimitPriceRange.setTextEx("<=${mBinding.layoutAtPrice.etAtPrice.text.toString().mathSub(point).formatPrice(mPresenter.digits)}")
                mBinding.layoutTakeProfitStopLoss.tvTakeProfitPrice1.setTextEx(">=$takeProfit")
                mBinding.layoutTakeProfitStopLoss.tvStopLossPrice1.setTextEx("<=$stopLoss")
            }
            mBinding.clView.setPrices(data.bid, data.ask)
            // Pending estimates use the at-price field as the open price instead of the live
            // quote.
            mBinding.layoutTakeProfitStopLoss.tvTake.text = if (mBinding.layoutTakeProfitStopLoss.rbTakeProfitPrice.isChecked) "${getString(R.string.estimation)}: ${ProductDataManager.getInstance().calcEstimatedProfit(data, mBinding.layoutAtPrice.etAtPrice.text.toString(), value, mPresenter.tradeType, mBinding.layoutTakeProfitStopLoss.etTakeProfitPrice.text.toString()).toString().formatAmount()} ${mPresenter.currencyType}" else "${getString(R.string.estimation)}： - - - -"
            mBinding.layoutTakeProfitStopLoss.tvStop.text = if (mBinding.layoutTakeProfitStopLoss.rbStopLossPrice.isChecked) "${getString(R.string.estimation)}: ${ProductDataManager.getInstance().calcEstimatedProfit(data, mBinding.layoutAtPrice.etAtPrice.text.toString(), value, mPresenter.tradeType, mBinding.layoutTakeProfitStopLoss.etStopLossPrice.text.toString()).toString().formatAmount()} ${mPresenter.currencyType}" else "${getString(R.string.estimation)}： - - - -"
        }
    }
}
