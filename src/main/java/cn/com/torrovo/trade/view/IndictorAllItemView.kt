/*
 * Builds one indicator setting row with a name label, a numeric field kept within a range, a color
 * swatch that opens a seven-column color grid dialog, and an optional check mark. setData sets the
 * range and picks integer or decimal mode; until it runs, the range is 1 to 1000 in integer mode.
 * While typing, a text watcher lowers values above the maximum and cuts extra decimals. The full
 * check against both bounds runs in validateInput, on focus loss or when the
 * "notice_indicator_setting_update" tag arrives over EventBus while attached. Color, check and
 * validated text changes reach callers through the listener setters.
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.DensityUtil
import unnamed.IndicatorColorAdapter
import unnamed.ViewIndictorAllItemBinding
import unnamed.ViewSizeRunnable
import unnamed.VisibilityMode
import unnamed.clickNoRepeat

@SuppressLint("NotifyDataSetChanged")
open class IndictorAllItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var textChangedListener: ((String) -> Unit)? = null
    private var colorClickListener: ((Int, Int) -> Unit)? = null  // 颜色点击监听器
    /**
     * Inflated lazily with this view as parent; the first access happens in init through
     * initListeners.
     */
    private val binding: ViewIndictorAllItemBinding by lazy { ViewIndictorAllItemBinding.inflate(LayoutInflater.from(context), this) }
    val mBinding: ViewIndictorAllItemBinding get() = binding

    private var minValue: Number = 1
    private var maxValue: Number = 1000
    private var isDecimal = false
    /**
     * Taken from the minimum's text, e.g. a min of 0.25 gives 2; the text watcher truncates typed
     * decimals to this count.
     */
    private var decimalPlaces = 0  // 小数位数

    val colorResList = listOf(
        R.color.ceeeef0,
        R.color.ce18bf7,
        R.color.c83bcf7,
        R.color.c62e6b1,
        R.color.cfccaca,
        R.color.cffcab2,
        R.color.cffdc6c,
        R.color.cdcdde1,
        R.color.cd85cf7,
        R.color.c2e96ff,
        R.color.c3fc18d,
        R.color.cf66262,
        R.color.cffa279,
        R.color.cffd64f,
        R.color.ca2a6b1,
        R.color.ccf34f6,
        R.color.c007fff,
        R.color.c15b374,
        R.color.cf44040,
        R.color.orange_ff8e5c,
        R.color.cffc300,
        R.color.c6f7686,
        R.color.cb617de,
        R.color.c0068d1,
        R.color.c11935f,
        R.color.cc83434,
        R.color.cd1744b,
        R.color.ccfa10a,
        R.color.c424a57,
        R.color.ca313c7,
        R.color.c005cb8,
        R.color.c087b4d,
        R.color.cae1111,
        R.color.cc34914,
        R.color.ca57f03,
    )

    //当前颜色第一个颜色
    val columnFirstColors = colorResList.map { context.getColor(it) }

    //颜色布局适配器
    private val colorAdapter by lazy { IndicatorColorAdapter() }

    //颜色选择弹窗
    private val switchColorDialog by lazy {
        // The context must be an Activity for this cast; being lazy, the dialog is only built on
        // the first swatch tap.
        BottomListDialog.Builder(context as Activity).setAdapter(colorAdapter)
            .setLayoutManager(GridLayoutManager(context, 7)).create()
    }

    init {
        initListeners()
        // 初始化适配器数据
        colorAdapter.setList(columnFirstColors)
        // A pick in the dialog repaints the swatch and forwards both the color int and its grid
        // position.
        colorAdapter.setOnColorSelectListener { color, position ->
            mBinding.cardColor.setCardBackgroundColor(color)
            colorClickListener?.invoke(color, position)  // 通知外部颜色选择事件
        }
    }

    //数值输入框
    val editText get() = mBinding.etValue as EditText

    //设置数据
    fun setData(
        min: Number = 1,
        max: Number = 1000,
        textStr: String = "",
        value: Number = 1,
        color: Int = context.getColor(R.color.ceeeef0),
        checkTypeEnum: VisibilityMode? = VisibilityMode.HIDE,
    ) {
        minValue = min
        maxValue = max
        // Only the minimum's type decides the mode: min 0.5 gives decimal mode with 1 place, min
        // 1.0 also gives 1 place ("1.0"), and an Int min gives integer mode with 0 places.
        decimalPlaces = when (min) {
            is Float, is Double -> {
                isDecimal = true
                minValue = toBigDecimal(min)
                maxValue = toBigDecimal(max)
                min.toString().countDecimals()
            }

            else -> {
                isDecimal = false
                0
            }
        }

        // 设置文本
        mBinding.tvName.text = textStr
        // 设置颜色
        mBinding.cardColor.setCardBackgroundColor(color)
        // 设置适配器选中位置
        colorAdapter.setSelectedPosition(findColorIndex(color))

        // 设置值与输入类型
        val (finalValue, inputTypeVal) = when (minValue) {
            is Int, is Long -> value.toLong().coerceIn(min.toLong(), max.toLong()) to InputType.TYPE_CLASS_NUMBER
            is BigDecimal -> {
                // Decimal mode clamps through Double, e.g. value 7.25 with range 0.1 to 5.0 gives
                // 5.0, shown as "5" after formatPlain; integer mode clamps 1500 in 1 to 1000 to
                // 1000, and other Number types keep the raw value unclamped.
                val d = toDouble(value).coerceIn(min.toDouble(), max.toDouble())
                d to (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            }
            // 其他类型直接使用原值
            else -> value.toString() to InputType.TYPE_CLASS_NUMBER
        }

        // The input type is set before the text so the keyboard matches the mode when editing
        // starts.
        mBinding.etValue.inputType = inputTypeVal
        mBinding.etValue.setText(finalValue.toString().formatPlain())

        // 设置选择框状态，未指定时按选中显示
        when (checkTypeEnum) {
            // A null mode is treated the same as SHOW_CHECKED.
            VisibilityMode.HIDE -> mBinding.ivCheck.visibility = View.GONE
            VisibilityMode.SHOW_UNCHECKED -> {
                mBinding.ivCheck.visibility = View.VISIBLE
                mBinding.ivCheck.isSelected = false
            }
            VisibilityMode.SHOW_CHECKED, null -> {
                mBinding.ivCheck.visibility = View.VISIBLE
                mBinding.ivCheck.isSelected = true
            }
        }
    }

    //去掉末尾的 0 并转为普通字符串
    fun String.formatPlain(): String = try {
        // Example: "2.500" becomes "2.5" and "5.0" becomes "5"; toPlainString keeps "100" from
        // showing as 1E+2, and non-numeric text is returned unchanged.
        BigDecimal(this).stripTrailingZeros().toPlainString()
    } catch (_: NumberFormatException) {
        this
    }

    //添加或移除选中事件
    private var checkChangedListener: ((Boolean) -> Unit)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The check keeps a reattached view from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, so validateInput may touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(tag: String) {
        when (tag) {
            "notice_indicator_setting_update" -> {
                validateInput()
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is examined; clearing focus fires the focus listener, which runs
        // validateInput, and super's result is returned so children still get the touch.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // 检查当前焦点视图是否是 EditText
            val editText = mBinding.etValue
            if (editText.isFocused) {
                val rect = Rect()
                editText.getGlobalVisibleRect(rect)
                // 检查触摸点是否在 EditText 外
                if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    // 清除焦点并隐藏键盘
                    editText.clearFocus()
                    val imm =
                        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(editText.windowToken, 0)
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    private fun initListeners() {
        mBinding.colorLayout.clickNoRepeat {
            switchColorDialog.showDialog()
        }
        //输入框是否聚焦
        mBinding.etValue.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus.not()) {
                // Losing focus is the point where the minimum is enforced in decimal mode, since
                // the watcher lets smaller values through there.
                validateInput()
            }
        }
        mBinding.etValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.let { str ->
                    val input = str.toString()
                    // Text that is not a number, such as "", "-" or ".", is left alone until
                    // validation.
                    val inputValue = input.toDoubleOrNull() ?: return

                    // 先做范围校正
                    var corrected = when {
                        inputValue > maxValue.toDouble() -> maxValue.toString().formatPlain()
                        !isDecimal && inputValue < minValue.toDouble() -> minValue.toString()
                        else -> input
                    }

                    // 再按原输入做小数位数校正
                    if (input.contains(".")) {
                        // Truncation is rebuilt from the raw input, replacing any range correction
                        // above; with 2 places "3.14159" becomes "3.14", and in integer mode "3.5"
                        // becomes "3.".
                        val decimals = input.substringAfter(".")
                        if (decimals.length > decimalPlaces) {
                            corrected = input.substringBefore(".") + "." + decimals.take(decimalPlaces)
                        }
                    }

                    // setText calls this watcher again; the second pass sees already-corrected
                    // text and leaves it, and the cursor is moved to the end.
                    if (corrected != input) {
                        mBinding.etValue.setText(corrected)
                        mBinding.etValue.setSelection(corrected.length)
                    }
                }
            }
        })
        //选择事件
        mBinding.ivCheck.let {
            // 在视图布局后执行，尺寸参数为 10dp
            it.post(ViewSizeRunnable(it, DensityUtil.dp2px(10).toInt()))
            //设置选择事件
            it.clickNoRepeat {
                // Toggles the check mark and reports the new state.
                it.isSelected = !it.isSelected
                checkChangedListener?.invoke(it.isSelected)
            }
        }
    }

    //用于选择事件
    fun setOnCheckChangedListener(checkChangedListener: ((Boolean) -> Unit)?) {
        this.checkChangedListener = checkChangedListener
    }

    //点击颜色事件
    fun setOnColorClickListener(listener: ((color: Int, position: Int) -> Unit)?) {
        this.colorClickListener = listener
    }


    //编辑框内容校验后的回调
    fun setOnTextChangedListener(listener: ((text: String) -> Unit)?) {
        this.textChangedListener = listener
    }

    /**
     * Empty text, text that is not a number, or a value below the minimum resets to the minimum; a
     * value above the maximum resets to the maximum. With min 0.5, "0.2" becomes "0.5".
     */
    fun validateInput() {
        if (mBinding.etValue.text.isNullOrEmpty().not()) {
            val value = mBinding.etValue.text.toString().toDoubleOrNull()
            if (value == null || value < minValue.toDouble()) {
                mBinding.etValue.setText(minValue.toString().formatPlain())
            } else if (value > maxValue.toDouble()) {
                mBinding.etValue.setText(maxValue.toString().formatPlain())
            }
        } else {
            mBinding.etValue.setText(minValue.toString().formatPlain())
        }
        // The listener is notified on every call, even when the text did not change.
        textChangedListener?.invoke(mBinding.etValue.text.toString())
    }

    /**
     * Going through toString keeps the decimal form, so the Double 0.1 becomes exactly 0.1; text
     * BigDecimal cannot parse, such as "NaN", yields zero.
     */
    fun toBigDecimal(value: Number): BigDecimal = try {
        BigDecimal(value.toString()).stripTrailingZeros()
    } catch (e: Exception) {
        BigDecimal.ZERO
    }

    fun toDouble(value: Number): Double = toBigDecimal(value).toDouble()

    //查找颜色在列表中的位置
    fun findColorIndex(color: Int): Int = columnFirstColors.indexOf(color).let { index ->
        if (index != -1) index
        else colorResList.indexOfFirst { it == color }
    }

    /**
     * Counts the characters after the first dot, e.g. "0.25" gives 2 and "3" gives 0.
     */
    fun String.countDecimals(): Int {
        val s = this
        return if (s.contains(".")) {
            val dotIndex = s.indexOf('.')
            s.length - dotIndex - 1
        } else 0
    }
}
