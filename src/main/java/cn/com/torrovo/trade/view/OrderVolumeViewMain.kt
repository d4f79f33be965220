/*
 * A ConstraintLayout subclass that shows an order's trade volume through an edit field, plus and
 * minus buttons, a seek bar, a unit picker and a max-open label. initViewModel must run first: it
 * stores the OrderViewModel, builds the unit list and, when hosted in MainActivity, subscribes to
 * max-open, validity, product-data and price LiveData. Every edit to the field passes through
 * VolumeTextWatcher, which syncs the seek bar, notifies the outside listener, trims digits, and
 * then refreshes the converted value, the volume check, margin and fees. Unit "1" is lots and unit
 * "2" is a currency amount; switching units converts the current value and clamps it to the
 * minimum and maximum. The seek bar and the field feed each other, and the tracking flag and the
 * keyboard-input flag stop them from looping.
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.custom.VolSeekBarMain
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import unnamed.BottomListAdapter
import unnamed.LabelProvider
import unnamed.OrderTypes
import unnamed.OrderVolumeBinding
import com.google.android.material.internal.TextWatcherAdapter
import unnamed.UserSession
import unnamed.doubleIfNull
import unnamed.formatAmount
import unnamed.formatDecimal
import unnamed.formatToDigits
import unnamed.ifNull
import unnamed.intIfNull
import unnamed.m2RoundNoZero
import unnamed.mathCompare
import unnamed.multiple
import unnamed.multiple2FormatNoCarry
import unnamed.onClick
import unnamed.safeGetOrNull
import unnamed.subDeletePointTrailingZeros

@SuppressLint("NotifyDataSetChanged")
open class OrderVolumeViewMain @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with this view as parent on first access, which happens in init through the
     * etVolume getter, so all child views exist before any listener is attached.
     */
    val mBinding: OrderVolumeBinding by lazy {
        OrderVolumeBinding.inflate(
            LayoutInflater.from(context),
            this
        )
    }

    /**
     * Built on first use from the view model's unit list. Touching it before initViewModel trips
     * the throwing getter; in practice it is first reached through unitTypePopup or
     * refreshUnitType.
     */
    private val unitAdapter: BottomListAdapter<LabelProvider> by lazy {
        createUnitAdapter(context)
    }

    /**
     * Reading this before initViewModel throws, and every access goes through this getter,
     * including most null checks in this class; isViewModelReady reads it without throwing.
     */
    var mViewModel: OrderViewModel? = null
        get() = field
            ?: throw RuntimeException("OpenOrderView 未初始化，请调用initOpenOrderView初始化")

    /**
     * plusVolume, minusVolume and reCalculateIfReady use this as a guard, so they do nothing
     * before initViewModel.
     */
    private fun isViewModelReady(): Boolean = runCatching { mViewModel }.getOrNull() != null

    /**
     * Creating the popup first calls initUintTypeList, so the lazily built adapter sees a filled
     * list. The cast requires the view's context to be an Activity.
     */
    private val unitTypePopup: BottomListDialog? by lazy { createUnitTypePopup(context) }
    /**
     * A single instance, attached once in bindListeners.
     */
    private val volumeWatcher: VolumeTextWatcher by lazy { VolumeTextWatcher(this) }
    /**
     * Set from outside; it runs at the end of each focus change, after the field has been
     * reformatted.
     */
    private var etFocusChangeListener: ((Boolean) -> Unit)? = null
    /**
     * Set from outside; it receives the raw text on every afterTextChanged, before the digit
     * limits trim it.
     */
    private var etVolumeTextListener: ((String) -> Unit)? = null

    val etVolume: AppCompatEditText get() = mBinding.etVolume
    val clVolume: ConstraintLayout get() = mBinding.clVolume
    /**
     * Read from the view model on each access, so it always reflects the current price.
     */
    private val inputPrice: String get() = mViewModel?.inputPrice.ifNull()

    init {
        // Runs at construction, before initViewModel; the listeners read mViewModel only when an
        // event fires.
        bindListeners()
    }

    private fun bindListeners() {
        etVolume.addTextChangedListener(volumeWatcher)
        etVolume.setOnFocusChangeListener(this::onVolumeFocusChanged)
        // Tapping the container shows the hidden field and opens the keyboard with the caret at
        // the end.
        clVolume.onClick { showVolumeInput() }
        mBinding.ivAdd.onClick(::onPlusClick)
        mBinding.ivSub.onClick(::onMinusClick)
        mBinding.tvLots.onClick(::onUnitClick)
        mBinding.volSeekBar.onSeekBarChangeListener = ::onSeekBarChanged
    }

    private fun onPlusClick(v: View) {
        plusVolume()
    }

    private fun onMinusClick(v: View) {
        minusVolume()
    }

    private fun onUnitClick(v: View) {
        // Clearing focus first runs onVolumeFocusChanged, which reformats the typed value before
        // the unit list opens.
        etVolume.clearFocus()
        unitTypePopup?.show()
    }

    private fun onSeekBarChanged(seekBar: VolSeekBarMain, progress: Int, fromUser: Boolean) {
        // The seek bar can move while the field is collapsed, so the field is shown and the title
        // shrinks to 12dp.
        if (etVolume.isVisible.not()) {
            etVolume.visibility = View.VISIBLE
            mBinding.tvVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }
        // A user drag ends keyboard entry: it hides the keyboard, clears focus, sets the keyboard
        // flag to false and asks for a fresh max-open value.
        if (fromUser) {
            KeyboardUtil.hideSoftInput(etVolume)
            etVolume.clearFocus()
            mViewModel?.setInputVolumeFromKeyBoard(false)
            reCalculateMaxOpen()
            mViewModel?.tradePageVolumeControlClick()
        }
        // updateSeekBar sets progress only while not tracking, so this return keeps programmatic
        // progress from writing text back into the field.
        if (mBinding.volSeekBar.tracking.not()) return
        // Text is written only when the keyboard flag is explicitly false; both true and a null
        // result return here.
        if (mViewModel?.isInputVolumeFromKeyBoard() != false) return
        val maxOpen = if (mViewModel?.unit == "1")
            mViewModel?.getMaxOpenVolume() else mViewModel?.getMaxOpenAmount()
        // Max open is scaled by progress/100, passed as a string; for example, progress 50 gives
        // the factor "0.5".
        val dstVolume = maxOpen.multiple((progress / 100f).toString())
        if (mViewModel?.unit == "1") {
            // A mathCompare result of -1 means below the minimum, so any value equal to or above
            // the minimum volume is formatted through the step volume, and anything smaller shows
            // "0.00".
            if (dstVolume.mathCompare(mViewModel?.getMinVolume()) != -1) {
                val volume = dstVolume.multiple2FormatNoCarry(mViewModel?.getStepVolume(), 2)
                val point = volume.indexOf(".")
                val goodVolume = volume.subDeletePointTrailingZeros(0, point, volume)
                val result = goodVolume.multiple(mViewModel?.getStepVolume()).formatToDigits(2)
                etVolume.setText(result)
            } else {
                etVolume.setText("0.00")
            }
        } else {
            // In amount mode the minimum depends on the current input price.
            if (dstVolume.mathCompare(mViewModel?.getMinAmount(inputPrice)) != -1) {
                val result = dstVolume.m2RoundNoZero()
                etVolume.setText(result)
            } else {
                etVolume.setText("0".m2RoundNoZero())
            }
        }
    }

    /**
     * The field is reformatted on both gaining and losing focus, and that setText passes through
     * the watcher again. Gaining focus sets the keyboard flag so seek-bar drags stop writing text.
     * Losing focus collapses an empty field and clears the flag.
     */
    private fun onVolumeFocusChanged(view: View, focus: Boolean) {
        clVolume.isSelected = focus
        val text = etVolume.text.toString()
        val formatted = mViewModel?.formatVolume(text)
        etVolume.setText(formatted)
        if (focus) {
            mViewModel?.setInputVolumeFromKeyBoard(true)
            updateConvertedText(inputPrice)
        } else {
            hideVolumeIfEmpty()
            mViewModel?.setInputVolumeFromKeyBoard(false)
        }
        etFocusChangeListener?.invoke(focus)
        updateClearButton()
    }

    private fun hideVolumeIfEmpty() {
        // An empty field collapses back to a title-only row at 14dp; every place that shows the
        // field uses 12dp instead.
        if (etVolume.text.isNullOrEmpty()) {
            etVolume.visibility = View.GONE
            mBinding.tvVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
    }

    private fun showVolumeInput() {
        etVolume.visibility = View.VISIBLE
        mBinding.tvVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        KeyboardUtil.showSoftInput(etVolume)
        etVolume.setSelection(etVolume.text.toString().length)
    }

    /**
     * List position maps to unit as position + 1, so row 0 is "1" (lots) and row 1 is "2"
     * (amount). Picking the current unit only dismisses the popup. Otherwise the unit is stored,
     * the choice is saved through SpManager with "1" as fallback, and setVolumeUnit converts the
     * field's value.
     */
    private fun createUnitAdapter(context: Context) = BottomListAdapter<LabelProvider>().apply {
            setList(mViewModel?.getUnitTypeList())
            selectedValue = mViewModel?.getUnitTypeList()?.safeGetOrNull(0)?.showItemValue
            setOnItemClickListener { adapter, view, position ->

                if (mViewModel?.unit == (position + 1).toString()) {
                    unitTypePopup?.dismiss()
                    return@setOnItemClickListener
                }
                mViewModel?.unit = (position + 1).toString()

                selectedValue = data.safeGetOrNull(position)?.showItemValue
                notifyDataSetChanged()

                if (etVolume.isVisible.not()) {
                    etVolume.visibility = View.VISIBLE
                    mBinding.tvVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                }
                // The label comes from the adapter's currentValue, falling back to the lots
                // string.
                val volumeUint = currentValue ?: context.getString(R.string.lots)
                setVolumeUnit(volumeUint)
                SpManager.setOpenPositionUnit(mViewModel?.unit.ifNull("1"))
                unitTypePopup?.dismiss()
            }
        }

    private fun createUnitTypePopup(context: Context): BottomListDialog? {
        mViewModel?.initUintTypeList(context)
        return BottomListDialog.Builder(context as Activity)
            .setTitle(context.getString(R.string.volume_unit))
            .setAdapter(unitAdapter)
            .build()
    }

    private fun setVolumeBg(error: Boolean) {
        if (error) {
            // A red-stroked background marks an invalid volume; the selector is restored when the
            // volume is valid.
            clVolume.setBackgroundResource(R.drawable.draw_shape_stroke_cf44040_solid_c0a1e1e1e_c262930_r6)
        } else {
            clVolume.setBackgroundResource(R.drawable.select_open_order_et_bg)
        }
    }

    /**
     * Limits an amount to getCurrencyDigits decimals (2 if absent) and 9 integer digits. Example
     * with 2 digits: "12.345" gives p=2 and three decimals, end=6, so delete(5,6) leaves "12.34".
     * Each delete fires the watcher again, so the checks rerun on the shorter text.
     */
    fun limitAmountInput(edt: Editable) {
        val x = edt.toString()
        if (x.contains(".")) {
            val p = x.indexOf(".") //获取小数点的索引位置
            if (x.length - p - 1 > mViewModel?.getCurrencyDigits().intIfNull(2)) {
                val end = p + 2 + mViewModel?.getCurrencyDigits().intIfNull(2)
                if (end <= edt.length) {
                    edt.delete(
                        p + 1 + mViewModel?.getCurrencyDigits()
                            .intIfNull(2), end
                    )
                }
            }
            // With more than 9 integer digits, the digit just before the point is removed;
            // "1234567890.5" (p=10) loses index 9.
            if (p > 9) { //如果小数点索引大于9
                val end = p;
                val start = p - 1;
                val len = edt.length
                if (start >= 0 && start <= len && end >= 0 && end <= edt.length) {
                    edt.delete(start, end)
                }
            }
        } else {
            if (x.length > 9) { //如果数字字符串的长度大于9
                edt.delete(x.length - 1, x.length) //删除数字的第10位
            }
        }
        // The converted text runs first because it writes inputVolume and inputAmount, which the
        // volume check and the margin call then read.
        updateConvertedText(mViewModel?.inputPrice.ifNull())
        mViewModel?.checkVolume()
        updateMarginAndFees()
        updateClearButton()
    }

    /**
     * Limits lots to 2 decimals and 5 integer digits. Example: "1.234" has p=1 and three decimals,
     * so delete(4,5) leaves "1.23".
     */
    private fun limitVolumeInput(edt: Editable) {
        val x = edt.toString()
        if (x.contains(".")) {
            val p = x.indexOf(".") //获取小数点的索引位置
            // Because contains(".") is true, p here can only be 0; a leading point skips the
            // trimming and the refresh steps below.
            if (p <= 0) return //小数点不能在开头
            if (x.length - p - 1 > 2) {
                // 小数点后超过两位时删除第三位小数
                edt.delete(p + 3, p + 3 + 1)
                // Returns without refreshing; the delete fires the watcher again and that pass
                // does the refresh.
                return
            }
            if (p > 5) { //如果小数点的索引位置 大于5
                val end = p;
                val start = p - 1;
                val len = edt.length
                if (start >= 0 && start <= len && end >= 0 && end <= edt.length) {
                    edt.delete(start, end)
                }
            }
        } else {  //如果字符串的长度大于5
            if (x.length > 5) {
                edt.delete(x.length - 1, x.length) //删除第6位
            }
        }
        updateConvertedText(mViewModel?.inputPrice.ifNull())
        mViewModel?.checkVolume()
        updateMarginAndFees()
        updateClearButton()
    }

    /**
     * The amount unit uses formatAmount, and lots use two decimals. A new maximum can change
     * validity and the slider position, so both are rechecked.
     */
    private fun updateMaxOpenText(maxOpenVolume: String) {
        val maxOpen =
            if (mViewModel?.unit == "2") maxOpenVolume.formatAmount() else maxOpenVolume.formatDecimal(2)
        mBinding.tvMaxOpen.text =
            context.getString(R.string.max_open) + " " + maxOpen + " " + volumeUnit
        mViewModel?.checkVolume()
        updateSeekBar()
    }

    fun clearVolumeFocus() {
        etVolume.clearFocus()
    }

    /**根据当前成交单位刷新单位列表的选中项*/
    fun refreshUnitType() {
        // Index 0 is used for unit "1" and index 1 otherwise. The label is rewritten only for the
        // non-lots unit.
        unitAdapter.currentValue =
            mViewModel?.getUnitTypeList()?.safeGetOrNull(if (mViewModel?.unit == "1") 0 else 1)?.showItemValue
        unitAdapter.notifyDataSetChanged()
        if (mViewModel?.unit != "1") {
            setVolumeUnit(unitAdapter.currentValue ?: context.getString(R.string.lots))
        }
    }

    /**
     * The label for the max-open text: the session currency for unit "2", lots otherwise.
     */
    private val volumeUnit: String
        get() {
            return if (mViewModel?.unit == "2") {
                UserSession.getCurrency()
            } else {
                context.getString(R.string.lots)
            }
        }

    fun setVolumeUnit(volumeUint: String) {
        mBinding.tvLots.text = volumeUint
        if (mViewModel == null) {
            return
        }
        mViewModel?.let { viewModel ->
            val transfer = if (viewModel.unit == "2") {
                viewModel.inputVolume = etVolume.text.toString()
                val amount = OrderTypes.volumeToAmount(
                    viewModel.productData,
                    viewModel.inputVolume,
                    viewModel.tradeType,
                    inputPrice
                )
                viewModel.setInputAmount(amount)
                "≈ ${viewModel.inputVolume} ${context.getString(R.string.lots)}"
            } else {
                viewModel.setInputAmount(etVolume.text.toString())
                val volume = OrderTypes.amountToVolume(
                    etVolume.text.toString(),
                    viewModel.productData,
                    viewModel.tradeType,
                    inputPrice
                )
                viewModel.inputVolume = volume
                "≈ ${viewModel.getInputAmount()} ${UserSession.getCurrency()}"
            }
            mBinding.tvTransfer.text = transfer
            reCalculateMaxOpen()
            // The converted value is clamped to the minimum first and then the maximum, so the
            // maximum wins if it is below the minimum. Example: max volume 5.00 and input 7 gives
            // 5.00 and the field shows "5.00".
            if (viewModel.unit == "2") {
                var inputAmount = viewModel.getInputAmount()
                if (inputAmount.mathCompare(viewModel.getMinAmount(inputPrice)) == -1) {
                    inputAmount = viewModel.getMinAmount(inputPrice)
                    viewModel.setInputAmount(inputAmount)
                }
                if (inputAmount.mathCompare(viewModel.getMaxOpenAmount()) == 1) {
                    inputAmount = viewModel.getMaxOpenAmount()
                    viewModel.setInputAmount(inputAmount)
                }
                // Writing the clamped value fires the watcher, which runs the limits and the
                // refresh again in the new unit.
                etVolume.setText(inputAmount.m2RoundNoZero())
            } else {
                var inputVolume = viewModel.inputVolume
                if (inputVolume.mathCompare(viewModel.getMinVolume()) == -1) {
                    inputVolume = viewModel.getMinVolume()
                    viewModel.inputVolume = inputVolume
                }
                if (inputVolume.mathCompare(viewModel.getMaxOpenVolume()) == 1) {
                    inputVolume = viewModel.getMaxOpenVolume()
                    viewModel.inputVolume = inputVolume
                }
                etVolume.setText(inputVolume.formatToDigits(2))
            }
            viewModel.setSwitchUnit(true)
        }
    }

    /**根据当前打开仓单输入的交易量 刷新界面*/
    fun updateConvertedText(inputPrice: String) {
        // Does nothing when productData is null. Both inputVolume and inputAmount are rewritten,
        // so the margin and the checks always use the value typed in the current unit.
        mViewModel?.productData?.let { pd ->
            val target: String
            if (mViewModel?.unit == "1") {
                mViewModel?.inputVolume = etVolume.text.toString()
                val amount = OrderTypes.volumeToAmount(
                    pd,
                    mViewModel?.inputVolume.ifNull(),
                    mViewModel?.tradeType.ifNull(),
                    inputPrice
                )
                mViewModel?.setInputAmount(amount)
                target =
                    "≈ ${mViewModel?.getInputAmount()?.formatAmount()} ${UserSession.getCurrency()}"
            } else {
                mViewModel?.setInputAmount(etVolume.text.toString())
                val volume = OrderTypes.amountToVolume(
                    etVolume.text.toString(),
                    pd,
                    mViewModel?.tradeType.ifNull(),
                    inputPrice
                )
                mViewModel?.inputVolume = volume
                target =
                    "≈ ${
                        mViewModel?.inputVolume?.formatDecimal(2)
                    } ${context.getString(R.string.lots)}"
            }
            mBinding.tvTransfer.text = target
        }
    }

    private fun updateVolumeInvalid(it: Pair<Boolean, String>) {
        // first is the invalid flag, which drives both the tip visibility and the red background;
        // second is the tip text.
        mBinding.tvVolumeTip.isVisible = it.first
        mBinding.tvVolumeTip.text = it.second
        setVolumeBg(it.first)
    }

    /**
     * Unlike resetVolumeInput, this leaves the seek bar alone but rebuilds the unit list and its
     * selection. The empty setText fires the watcher.
     */
    fun resetInput() {
        mBinding.tvMaxOpen.text = "--"
        etVolume.visibility = View.GONE
        etVolume.setText("")
        mBinding.tvVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        mViewModel?.initUintTypeList(context)
        refreshUnitType()
    }

    fun refreshAll() {
        // Clearing first makes the field empty, so initDefaultVolume is sure to write a fresh
        // default after max open is recomputed.
        resetVolumeInput()
        reCalculateMaxOpen()
        initDefaultVolume()
        refreshUnitType()
    }

    fun reCalculateIfReady() {
        if (!isViewModelReady()) {
            return
        }
        reCalculateMaxOpen()
    }

    fun updateMarginAndFees() {
        // The margin uses inputVolume even in amount mode; updateConvertedText keeps it in step
        // with the field.
        mViewModel?.getMargin(
            mViewModel?.inputVolume.ifNull(),
            mViewModel?.inputPrice.ifNull()
        )
        mViewModel?.getFees()
    }

    fun updateClearButton() {
        // The ≈ converted hint shows only while the field has focus and holds non-blank text.
        mBinding.tvTransfer.isVisible =
            etVolume.hasFocus() && etVolume.text.toString().isNotBlank()
    }

    private fun onRefreshProductData(it: ShareProductData) {
        // Product data feeds the volume/amount conversion, so the hint and the check are redone at
        // the current price.
        updateConvertedText(inputPrice)
        mViewModel?.checkVolume()
    }

    fun resetVolumeInput() {
        mBinding.volSeekBar.setProgress(0)
        mBinding.tvMaxOpen.text = "--"
        etVolume.visibility = View.GONE
        etVolume.setText("")
        mBinding.tvVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
    }

    /**监听atPrice对保证金和可开做调整*/
    private fun onAtPriceChanged(it: String) {
        updateMarginAndFees()
        reCalculateMaxOpen()
    }

    /**监听stopLimitPrice对保证金和可开做调整*/
    private fun onStopLimitPriceChanged(it: String) {
        updateMarginAndFees()
        reCalculateMaxOpen()
    }

    fun reCalculateMaxOpen() {
        // The result returns through the max-open LiveData into updateMaxOpenText.
        mViewModel?.reCalculateMaxOpen()
    }

    fun initDefaultVolume() {
        // Keeps any non-empty, non-zero text; "0.00" compares equal to 0 and is replaced.
        if (etVolume.text.toString().isNotEmpty() &&
            etVolume.text.toString().mathCompare("0") != 0
        ) return
        val unitCanOpenVolume = mViewModel?.initVolume()

        etVolume.visibility = View.VISIBLE
        mBinding.tvVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        etVolume.setText(
            unitCanOpenVolume.doubleIfNull().formatDecimal(2, false)
        )
        etVolume.setSelection(etVolume.text.toString().length)
        // Set directly because in lots mode the watcher's pass would also write this value.
        mViewModel?.inputVolume = etVolume.text.toString()
    }

    fun plusVolume() {
        if (!isViewModelReady()) {
            return
        }
        if (etVolume.isVisible.not()) {
            etVolume.visibility = View.VISIBLE
            mBinding.tvVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }
        // Marking keyboard input keeps seek-bar events from overwriting the value addVolume
        // computes. The setText then fires the watcher.
        mViewModel?.setInputVolumeFromKeyBoard(true)
        val newVolume = mViewModel?.addVolume(etVolume.text.toString(), mViewModel?.inputPrice ?: "")
        etVolume.setText(newVolume)
        etVolume.setSelection(etVolume.text.toString().length)
        mViewModel?.tradePagePlusMinusBtnClick("Volume", "Plus")
    }


    fun minusVolume() {
        if (!isViewModelReady()) {
            return
        }
        if (etVolume.isVisible.not()) {
            etVolume.visibility = View.VISIBLE
            mBinding.tvVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }
        // Same flow as plusVolume, but uses subVolume and reports "Minus".
        mViewModel?.setInputVolumeFromKeyBoard(true)
        val newVolume = mViewModel?.subVolume(etVolume.text.toString(), mViewModel?.inputPrice ?: "")
        etVolume.setText(newVolume)
        etVolume.setSelection(etVolume.text.toString().length)
        mViewModel?.tradePagePlusMinusBtnClick("Volume", "Minus")
    }

    fun updateSeekBar() {
        // Skipped while the user drags, so the bar is not fought under the finger.
        if (mBinding.volSeekBar.tracking) return
        val volume =
            if (mViewModel?.unit == "1") mViewModel?.getMaxOpenVolume() else mViewModel?.getMaxOpenAmount()
        volume?.let {
            var progress = 0f
            try {
                // With a max of 0, the bar is full only when the text exceeds 0; otherwise it
                // stays at 0.
                if (it.toFloat() == 0f) {
                    if (etVolume.text.toString().mathCompare(it) > 0) {
                        progress = 100f
                    }
                } else {
                    if (etVolume.text.toString().isNotEmpty()) {
                        // For example, text 1.5 with max 3 gives 50; the result is capped at 100
                        // and truncated to an Int.
                        progress = etVolume.text.toString().toFloat() / it.toFloat() * 100
                    }
                }
                if (progress > 100) {
                    progress = 100f
                }
                mBinding.volSeekBar.setProgress(progress.toInt())
            } catch (e: Exception) {
                mBinding.volSeekBar.setProgress(0)
            }
        } ?: mBinding.volSeekBar.setProgress(0)
    }

    fun setEtFocusChangeListener(etFocusChange: ((Boolean) -> Unit)) {
        etFocusChangeListener = etFocusChange
    }

    fun setEtVolumeTextWatcher(etVolumeTextWatcher: ((String) -> Unit)) {
        etVolumeTextListener = etVolumeTextWatcher
    }


    /**
     * Runs in a fixed order: seek bar, outside listener, then the unit-specific limits. Any delete
     * those limits make fires this watcher again.
     */
    class VolumeTextWatcher(private val main: OrderVolumeViewMain) :
        TextWatcherAdapter() {
        override fun afterTextChanged(editable: Editable) {
            main.updateSeekBar()
            main.etVolumeTextListener?.invoke(editable.toString())
            if (main.mViewModel?.unit == "2") {
                main.limitAmountInput(editable)
                return
            }
            main.limitVolumeInput(editable)
        }
    }

    /**
     * Must run before anything that reads mViewModel.
     */
    open fun initViewModel(viewModel: OrderViewModel) {
        mViewModel = viewModel
        viewModel.initUintTypeList(context)
        observeViewModel()
    }

    private fun observeViewModel() {
        if (mViewModel == null) return
        // Observers are bound to MainActivity's lifecycle. In any other context none are
        // registered, so the max-open text, tips and price reactions never update.
        val owner = context as? MainActivity ?: return
        mViewModel?.getMaxOpenChangeLiveData()?.observe(owner, ::updateMaxOpenText)
        mViewModel?.getVolumeInvalidChangeLiveData()?.observe(owner, ::updateVolumeInvalid)
        mViewModel?.refreshProductDataLiveData?.observe(owner, ::onRefreshProductData)
        mViewModel?.getAtPriceChangeLiveData()?.observe(owner, ::onAtPriceChanged)
        mViewModel?.getStopLimitPriceChangeLiveData()?.observe(owner, ::onStopLimitPriceChanged)
    }
}
