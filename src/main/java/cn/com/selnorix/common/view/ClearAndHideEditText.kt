/*
 * A ConstraintLayout that inflates a binding holding an EditText, a clear button and a password
 * toggle button, and wires them together. During construction, XML attributes are read into fields
 * once and applyAttributes applies them: it installs the text watcher and click listeners and
 * builds the keyboard layout listener. The global focus listener and that layout listener are
 * added on attach and removed on detach. The `focused` flag is shared by the focus listener and
 * the text watcher and decides whether the clear button shows. `keyboardVisible` tracks
 * transitions, so a keyboard hide resets focus and styling once rather than on every layout.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.selnorix.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.DrawableResources
import unnamed.FontUtils
import unnamed.ScreenUtils
import unnamed.StringUtils2
import unnamed.TextViewTint
import unnamed.ThemeManager
import unnamed.ViewClearAndHideBinding

/**
 * 输入框，带清除和切换明文/暗文显示的控件
 *
 * 该组件是一个自定义视图 (ConstraintLayout)，封装了 EditText，并额外提供：
 * 1. 清除文本功能（点击右侧按钮清空内容）
 * 2. 密码可见性切换功能（点击按钮在明文/密文之间切换）
 * 3. 背景，焦点状态的可配置设计（focus / un_focus）
 * 4. 支持 XML 属性配置，方便在布局中直接使用
 */

class ClearAndHideEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {

    /** 是否显示密码切换按钮 */
    private var showToggle = true

    /** 密码可见时显示的图标 */
    private var showPwdIcon = R.attr.iconShowPwd

    /** 密码隐藏时显示的图标 */
    private var hidePwdIcon = R.attr.iconHidePwd

    /**
     * Both stay null when the attribute is missing, because getString returns null; a non-empty
     * digits string limits input through a DigitsKeyListener filter.
     */
    private var hint: String? = ""
    private var digits: String? = ""

    /** 统一的键盘操作类型 (IME_ACTION) */
    private var imeOptions = EditorInfo.IME_ACTION_DONE
    /**
     * -1 means the attribute was not given, so applyAttributes keeps the EditText's own size or
     * typeface.
     */
    private var textSize: Int = -1
    private var fontFamily: Int = -1

    // ===================== 控件成员 =====================

    private val binding by lazy { inflateBinding(this) }

    /** 焦点状态记录 */
    private var focused = false

    /** 键盘可视状态，初始化-null，可见-true，不可见-false */
    private var keyboardVisible: Boolean? = null

    /** 判断键盘可见的最小高度阈值 */
    private val minKeyboardHeightPx: Int by lazy { getDefaultMinKeyboardHeight() }

    /** 焦点切换监听，随 attach / detach 注册与移除 */
    private val focusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
        this.onGlobalFocusChanged(newFocus)
    }

    /** 键盘显示监听，随 attach / detach 注册与移除 */
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    // ===================== XML 属性值 =====================
    private var drawableStart: Drawable? = null
    private var drawableTop: Drawable? = null
    private var drawableEnd: Drawable? = null
    private var drawableBottom: Drawable? = null
    private var rootBackground: Drawable? = null
    /**
     * A value of 0 for tintColor, textColor, textColorHint or inputType means "not set" and is
     * skipped in applyAttributes, so a color whose int value is 0 cannot be applied through XML.
     */
    private var tintColor = 0
    private var focusDrawable: Drawable? = null
    private var unFocusDrawable: Drawable? = null
    private var inputType = 0
    private var textColor = 0
    private var textColorHint = 0

    /**
     * Runs before property initializers declared further down, such as dynamicCallback, so
     * anything assigned here to such a property would be reset by its initializer.
     */
    init {
        applyAttributesInit(attrs)
    }

    /**
     * On each press, focus goes to the EditText before children see the event, so touching the
     * icons or padding also focuses the input; dispatch itself is left to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && (ev.action == MotionEvent.ACTION_DOWN))
            binding.editText.requestFocus()
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // keyboardLayoutListener was already built by applyAttributes during init, so it is
        // non-null by the time the view is attached.
        viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)
        keyboardLayoutListener?.let { viewTreeObserver.addOnGlobalLayoutListener(it) }
    }

    override fun onDetachedFromWindow() {
        // Both listeners are removed so they stop firing once the view leaves the window; the next
        // attach adds them again.
        viewTreeObserver.removeOnGlobalFocusChangeListener(focusChangeListener)
        keyboardLayoutListener?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
        super.onDetachedFromWindow()
    }

    /**
     * 获取当前文本
     */
    fun getText(): String = binding.editText.text.toString()

    /**
     * Number of characters currently in the EditText, the same value as getText().length.
     */
    fun length2(): Int = binding.editText.length()

    /**
     * Replaces every filter on the EditText: with digits set the array is [digits filter, src],
     * otherwise [src], so a filter set by an earlier call is dropped.
     */
    fun setFilter(src: InputFilter) {
        val d = digits
        val filters = if (d != null && !StringUtils2.isEmpty(d)) {
            arrayOf(DigitsKeyListener.getInstance(d), src)
        } else {
            arrayOf(src)
        }
        binding.editText.filters = filters
    }

    fun setHint(hint: String?) {
        // The field is kept in step with the EditText; applyAttributes only reads it during
        // construction.
        this.hint = hint
        binding.editText.hint = hint
    }

    fun setText(content: CharSequence?) {
        // Setting text fires afterTextChanged, so the callback runs and the clear button updates
        // if the input is focused; the caret is then moved to the end.
        binding.editText.setText(content)
        binding.editText.setSelection(binding.editText.length())
    }

    /**
     * 设置文本变化监听回调
     *
     * 每当用户输入变化时，调用此回调（回调参数为当前文本）
     */
    fun setCallback(cb: (Any?) -> Unit) {
        // Only one callback is kept, and a new one replaces the old.
        this.dynamicCallback = cb
    }

    fun setOnEditTouch(listener: (Any) -> Unit) {
        // Returning false leaves the touch to the EditText for focus and caret handling; the
        // listener receives true on each press.
        binding.editText.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                listener(true)
            }
            false
        }
    }

    // 文本变化回调，未设置时为 null
    private var dynamicCallback: ((Any?) -> Unit)? = null

    /**
     * Attribute values are copied into fields, applied, and only then is the TypedArray recycled,
     * so nothing reads it after recycle.
     */
    private fun applyAttributesInit(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.ClearAndHideEditText
        )

        // =============================================================
        // drawable
        //===============================================================
        // 密码可见切换按钮
        showToggle =
            typedArray.getBoolean(R.styleable.ClearAndHideEditText_is_show, showToggle)

        // Both icon values are read as plain ints, defaulting to the theme attribute ids, and are
        // later passed to ThemeManager.getIcon.
        showPwdIcon =
            typedArray.getInteger(R.styleable.ClearAndHideEditText_is_show_close, showPwdIcon)

        hidePwdIcon =
            typedArray.getInteger(R.styleable.ClearAndHideEditText_is_show_open, hidePwdIcon)

        // 输入框左边图片
        drawableStart =
            typedArray.getDrawable(R.styleable.ClearAndHideEditText_drawableStart)
        // 输入框的上边图片
        drawableTop =
            typedArray.getDrawable(R.styleable.ClearAndHideEditText_drawableTop)
        // 输入框的右边图片
        drawableEnd =
            typedArray.getDrawable(R.styleable.ClearAndHideEditText_drawableEnd)
        // 输入框的下边图片
        drawableBottom =
            typedArray.getDrawable(R.styleable.ClearAndHideEditText_drawableBottom)
        // 输入框的背景图
        rootBackground =
            typedArray.getDrawable(R.styleable.ClearAndHideEditText_rootBackground)
        // 输入框的tint
        tintColor = typedArray.getColor(
            R.styleable.ClearAndHideEditText_drawableTint,
            tintColor
        )
        // 获取焦点 / 失去焦点时的背景图
        focusDrawable =
            typedArray.getDrawable(R.styleable.ClearAndHideEditText_focus_res)
        unFocusDrawable =
            typedArray.getDrawable(R.styleable.ClearAndHideEditText_un_focus_res)


        // =============================================================
        // hint
        //===============================================================
        hint = typedArray.getString(R.styleable.ClearAndHideEditText_hint)

        // Null when absent; a non-empty value becomes the digits filter in applyAttributes and in
        // setFilter.
        digits = typedArray.getString(R.styleable.ClearAndHideEditText_digits)

        // =============================================================
        // 键盘操作类型 (IME_ACTION)
        // =============================================================
        inputType = typedArray.getInteger(R.styleable.ClearAndHideEditText_inputType, 0)

        // Falls back to IME_ACTION_DONE when the attribute is absent.
        imeOptions = typedArray.getInteger(
            R.styleable.ClearAndHideEditText_imeOptions,
            EditorInfo.IME_ACTION_DONE
        )

        // =============================================================
        // textColor
        //===============================================================
        textColor = typedArray.getInteger(R.styleable.ClearAndHideEditText_textColor, 0)

        // 0 when absent, which applyAttributes treats as "keep the EditText's default".
        textColorHint = typedArray.getInteger(R.styleable.ClearAndHideEditText_textColorHint, 0)

        // =============================================================
        // 文字大小
        // =============================================================
        textSize = typedArray.getInt(
            R.styleable.ClearAndHideEditText_etTextSize,
            textSize
        )

        // =============================================================
        // 字体
        // =============================================================
        fontFamily = typedArray.getInt(
            R.styleable.ClearAndHideEditText_etFontFamily,
            fontFamily
        )

        // Called only here, once per instance; calling it again would add a second text watcher
        // and rebuild the layout listener.
        applyAttributes()

        typedArray.recycle()
    }

    /**
     * 应用所有 UI 及行为逻辑
     */
    private fun applyAttributes() {
        // -------------------- 背景 --------------------
        rootBackground?.let { binding.root.background = it }

        // The first access to binding inflates the layout into this view.
        val editText = binding.editText
        // ===================== EditText 设置 =====================
        editText.hint = hint
        // Without the attribute it is 0, in which case the EditText keeps its own input type.
        if (inputType != 0) {
            editText.inputType = inputType
        }
        editText.imeOptions = imeOptions

        // =================== DrawableStart ======================
        drawableStart?.also { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }
        // =================== DrawableTop ======================
        drawableTop?.also { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }
        // =================== DrawableEnd ======================
        drawableEnd?.also { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }
        // =================== DrawableBottom ======================
        drawableBottom?.also { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }

        // The relative form places start and end by layout direction, so start is on the left in
        // LTR layouts and on the right in RTL layouts.
        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
            drawableStart, drawableTop, drawableEnd, drawableBottom
        )
        // The tint is applied only when the attribute supplied a non-zero color.
        if (tintColor != 0) {
            TextViewTint.setTint(editText, ColorStateList.valueOf(tintColor))
        }
        if (textColor != 0) {
            editText.setTextColor(textColor)
        }
        if (textColorHint != 0) {
            editText.setHintTextColor(textColorHint)
        }

        // 设置字体大小
        if (textSize != -1) {
            // The Kotlin textSize setter uses sp, so an XML value of 16 gives 16sp.
            editText.textSize = textSize.toFloat()
        }

        // 设置字体
        if (fontFamily != -1) {
            // 0 or 1 selects the semi-bold font and any other value the retina font; for example 2
            // gives retina.
            val fontRes = when (fontFamily) {
                0, 1 -> R.font.at_hauss_semi_bold
                else -> R.font.at_hauss_retina
            }
            editText.typeface = FontUtils.getFont(context, fontRes)
        }

        digits?.also {
            if (!StringUtils2.isEmpty(it)) {
                // This replaces the whole filter array with just the digits filter; a later
                // setFilter keeps it at the front.
                editText.filters = arrayOf(DigitsKeyListener.getInstance(it))
            }
        }

        // ===================== 输入监听 =====================
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The callback fires on every change, focused or not; the clear button changes
                // only while focused, so text set while unfocused leaves the button hidden.
                dynamicCallback?.invoke(s)
                if (focused)
                    binding.clearButton.visibility =
                        if (s.isNullOrEmpty()) INVISIBLE else VISIBLE
            }
        })

        binding.clearButton.setOnClickListener {
            // Clearing fires afterTextChanged, so the callback receives empty text and the clear
            // button hides itself; the caret then goes to 0.
            binding.editText.text?.clear()
            binding.editText.setSelection(binding.editText.text?.length ?: 0)
            // Reports the click to the Sensors Data auto-track helper.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // ===================== 焦点切换处理 =====================
        // The focus listener is added in onAttachedToWindow and removed in onDetachedFromWindow.

        // =================== 密码切换 ======================
        binding.toggleButton.visibility = if (showToggle) VISIBLE else GONE
        // Shown toggle starts masked with the hide icon; without the toggle the text is shown in
        // plain form through HideReturnsTransformationMethod.
        if (binding.toggleButton.visibility == VISIBLE) {
            binding.toggleButton.setImageResource(
                ThemeManager.getInstance().getIcon(
                    context,
                    hidePwdIcon
                )
            )
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            editText.setSelection(editText.text.toString().length)
        } else {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        binding.toggleButton.setOnClickListener {
            // Compares against the singleton instance: plain text switches to masked with the hide
            // icon, and any other method switches to plain with the show icon.
            if (editText.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                binding.toggleButton.setImageResource(
                    ThemeManager.getInstance().getIcon(
                        context,
                        hidePwdIcon
                    )
                )
                editText.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                binding.toggleButton.setImageResource(
                    ThemeManager.getInstance().getIcon(
                        context,
                        showPwdIcon
                    )
                )
                editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            // The caret is moved to the end after each toggle so typing continues after the last
            // character.
            editText.setSelection(editText.text.toString().length)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // ===================== 键盘显示监听 =====================

        keyboardLayoutListener = object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // This runs on every layout pass while the control is attached to a window.
            override fun onGlobalLayout() {

                // Keyboard height is estimated as screen height minus the visible frame bottom;
                // for example 2400 − 1500 = 900px, which exceeds a 30px threshold, so the keyboard
                // counts as visible.
                val rect = Rect()
                this@ClearAndHideEditText.getWindowVisibleDisplayFrame(rect)
                val screenHeight = ScreenUtils.screenHeight()
                val keypadHeight = screenHeight - rect.bottom
                // wasVisible is null before the first layout pass, so the first hidden result also
                // counts as a change.
                val wasVisible = keyboardVisible
                keyboardVisible = keypadHeight > minKeyboardHeightPx

                // 键盘隐藏（首次布局或由可见变为隐藏时）
                if (keyboardVisible == false && wasVisible != false) {
                    // Runs only on the first layout or on a visible-to-hidden change; clearing
                    // focus also fires the global focus listener, and the background and clear
                    // button are reset here as well.
                    binding.editText.clearFocus()
                    binding.root.background =
                        unFocusDrawable ?: DrawableResources.getDrawable(
                            context,
                            R.drawable.draw_shape_stroke_c1f1d1d1d_c33ffffff_r10
                        )
                    binding.clearButton.visibility = INVISIBLE
                }
            }

        }
    }

    /**
     * 处理焦点切换逻辑
     * 改变按钮显示与背景样式
     */
    private fun ClearAndHideEditText.onGlobalFocusChanged(newFocus: View?) {
        // True only when focus lands on this control's own EditText; focus moving anywhere else in
        // the window sets it false.
        focused = newFocus == binding.editText
        if (focused) {
            // Falls back to the built-in stroke shape when no focus_res drawable was given.
            binding.root.background =
                focusDrawable ?: DrawableResources.getDrawable(
                    context,
                    R.drawable.draw_shape_stroke_c1d1d1d_cccffffff_r10
                )
            binding.clearButton.visibility =
                if (binding.editText.text.isNullOrEmpty()) INVISIBLE else VISIBLE
        } else {
            // Falls back to the unfocused stroke shape, the same one the keyboard-hide path uses.
            binding.root.background =
                unFocusDrawable ?: DrawableResources.getDrawable(
                    context,
                    R.drawable.draw_shape_stroke_c1f1d1d1d_c33ffffff_r10
                )
            binding.clearButton.visibility = INVISIBLE
        }
    }

    companion object {

        /**
         * attachToRoot is true, so the inflated views become children of this control.
         */
        fun inflateBinding(rootView: ClearAndHideEditText): ViewClearAndHideBinding {
            return ViewClearAndHideBinding.inflate(LayoutInflater.from(rootView.context), rootView, true)
        }

        /**
         * 10dp converted to pixels, for example 30px at a density of 3; any bottom gap larger than
         * this counts as an open keyboard.
         */
        fun getDefaultMinKeyboardHeight(): Int = ScreenUtils.dp(10).toInt()
    }
}
