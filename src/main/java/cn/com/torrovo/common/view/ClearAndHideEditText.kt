/*
 * Wraps an inflated layout holding an input field, a clear button and a password toggle, and
 * applies styled attributes to them. The constructor copies the attributes into fields and then
 * calls updateViews, which styles the field, wires the buttons and creates the focus and layout
 * listeners. onAttachedToWindow registers those listeners and onDetachedFromWindow removes them,
 * so updateViews must run before the view is attached. Focus changes and the keyboard being hidden
 * both set the clear button's visibility and either swap the root background or call a
 * caller-supplied focus callback instead.
 */
package cn.com.torrovo.common.view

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
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import cn.com.torrovo.R

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import unnamed.ClearAndHideEditTextBinding
import unnamed.DensityUtil
import androidx.core.widget.TextViewCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.content.ContextCompat

class ClearAndHideEditText : ConstraintLayout {
    /**
     * Inflated on first access, which happens in updateViews during construction; the inflated
     * layout is attached as a child of this view.
     */
    private val binding = lazy { inflateBinding() }
    private val mBinding get() = binding.value

    /**
     * Called from the text watcher on every change, before the clear button is updated; null means
     * nothing is notified.
     */
    private var textChangedAction: ((Editable?) -> Unit)? = null

    fun getOnFocusChange(): ((Boolean) -> Unit)? {
        return focusChangeListener
    }

    /**
     * Set only by the global focus listener; true while the inner field holds focus, and the text
     * watcher updates the clear button only then.
     */
    private var hasFocus: Boolean = false
    /**
     * Null before any layout pass has measured the keyboard, then the latest result of the layout
     * listener.
     */
    private var keyboardVisible: Boolean? = null

    /**
     * When set, the focus and keyboard listeners call it with true or false instead of swapping
     * the root background, so the caller takes over the focused and unfocused look.
     */
    private var focusChangeListener: ((Boolean) -> Unit)? = null

    fun setOnFocusChange(function: ((Boolean) -> Unit)?) {
        focusChangeListener = function
    }

    /**
     * Decides whether the password toggle is shown; when false the field text is shown plain and
     * never masked.
     */
    private var showToggle = true
    private var passwordShowIcon = R.drawable.draw_bitmap2_password_show_c731e1e1e_c61ffffff
    private var passwordHideIcon = R.drawable.draw_bitmap2_password_hide_c731e1e1e_c61ffffff

    private var hintText: String? = ""
    private var digits: String? = ""
    private var imeOptions = EditorInfo.IME_ACTION_DONE
    /**
     * -1 means no size attribute was given and the field keeps its own size.
     */
    private var textSize = -1
    /**
     * -1 means unset; 0 to 3 pick a font weight in updateViews and any other value falls back to
     * the regular face.
     */
    private var fontFamily = -1

    /**
     * Gap below the visible frame above which the keyboard counts as shown, computed on first use.
     */
    private val minKeyboardHeightPx = lazy { DensityUtil.dp2px(10).toInt() }
    private val minKeyboardHeight get() = minKeyboardHeightPx.value

    private var startDrawable: Drawable? = null
    private var topDrawable: Drawable? = null
    private var endDrawable: Drawable? = null
    private var bottomDrawable: Drawable? = null
    private var rootBackground: Drawable? = null
    /**
     * 0 means no tint is applied; textColor and textColorHint below are also skipped when 0, so a
     * color value of 0 is never applied through these attributes.
     */
    private var drawableTint = 0
    private var focusBackground: Drawable? = null
    private var unFocusBackground: Drawable? = null
    private var inputType = 0
    private var textColor = 0
    private var textColorHint = 0

    /**
     * Both are created in updateViews and registered on attach; as lateinit fields they must exist
     * before onAttachedToWindow runs, which the constructor ensures.
     */
    private lateinit var globalFocusListener: ViewTreeObserver.OnGlobalFocusChangeListener
    private lateinit var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Missing attributes keep the declared defaults for most fields, while hint and digits
        // become null and inputType becomes 0.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ClearAndHideEditText)
        showToggle = ta.getBoolean(R.styleable.ClearAndHideEditText_is_show, true)
        passwordShowIcon = ta.getInteger(
            R.styleable.ClearAndHideEditText_is_show_close,
            passwordShowIcon
        )
        passwordHideIcon = ta.getInteger(
            R.styleable.ClearAndHideEditText_is_show_open,
            passwordHideIcon
        )

        startDrawable = ta.getDrawable(R.styleable.ClearAndHideEditText_drawableStart)
        topDrawable = ta.getDrawable(R.styleable.ClearAndHideEditText_drawableTop)
        endDrawable = ta.getDrawable(R.styleable.ClearAndHideEditText_drawableEnd)
        bottomDrawable = ta.getDrawable(R.styleable.ClearAndHideEditText_drawableBottom)
        rootBackground = ta.getDrawable(R.styleable.ClearAndHideEditText_rootBackground)
        drawableTint = ta.getColor(R.styleable.ClearAndHideEditText_drawableTint, drawableTint)
        focusBackground = ta.getDrawable(R.styleable.ClearAndHideEditText_focus_res)
        unFocusBackground = ta.getDrawable(R.styleable.ClearAndHideEditText_un_focus_res)

        hintText = ta.getString(R.styleable.ClearAndHideEditText_hint)
        digits = ta.getString(R.styleable.ClearAndHideEditText_digits)

        inputType = ta.getInteger(R.styleable.ClearAndHideEditText_inputType, 0)
        imeOptions = ta.getInteger(R.styleable.ClearAndHideEditText_imeOptions, imeOptions)

        textColor = ta.getInteger(R.styleable.ClearAndHideEditText_textColor, textColor)
        textColorHint =
            ta.getInteger(R.styleable.ClearAndHideEditText_textColorHint, textColorHint)

        textSize = ta.getInt(R.styleable.ClearAndHideEditText_etTextSize, textSize)
        fontFamily = ta.getInt(R.styleable.ClearAndHideEditText_etFontFamily, fontFamily)

        // Applies the copied values and creates the listeners that onAttachedToWindow registers.
        updateViews()

        ta.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)
        viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
    }

    override fun onDetachedFromWindow() {
        // Removes the same listener objects added on attach, so they stop running once the view
        // leaves the window.
        viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)
        viewTreeObserver.removeOnGlobalLayoutListener(keyboardLayoutListener)
        super.onDetachedFromWindow()
    }

    private fun inflateBinding(): ClearAndHideEditTextBinding {
        return ClearAndHideEditTextBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private fun updateViews() {
        // A null rootBackground clears any background the inflated root had.
        mBinding.root.background = rootBackground

        val editText = mBinding.etInput

        editText.hint = hintText
        // Without the attribute it is 0 (TYPE_NULL), in which case the EditText keeps its own type.
        if (inputType != 0) editText.inputType = inputType
        editText.imeOptions = imeOptions

        val start = startDrawable
        val end = endDrawable
        val top = topDrawable
        val bottom = bottomDrawable

        // Bounds are set to the intrinsic size; the WithIntrinsicBounds call below sets them the
        // same way again.
        start?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
        end?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
        top?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
        bottom?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }

        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
        if (drawableTint != 0) {
            TextViewCompat.setCompoundDrawableTintList(editText, ColorStateList.valueOf(drawableTint))
        }

        if (textColor != 0) editText.setTextColor(textColor)
        if (textColorHint != 0) editText.setHintTextColor(textColorHint)
        // The Float setter takes sp, so an attribute value of 16 gives 16sp.
        if (textSize != -1) editText.textSize = textSize.toFloat()

        if (fontFamily != -1) {
            editText.typeface = ResourcesCompat.getFont(
                context,
                when (fontFamily) {
                    // Example: an etFontFamily of 1 selects the medium face, while 7 falls to the
                    // regular one.
                    0 -> R.font.gilroy_semi_bold
                    1 -> R.font.gilroy_medium
                    2 -> R.font.gilroy_regular
                    3 -> R.font.gilroy_light
                    else -> R.font.gilroy_regular
                }
            )
        }

        // Replaces any existing filters with one that accepts only the listed characters;
        // setFilter later keeps this filter first.
        if (digits.isNullOrBlank().not()) {
            editText.filters = arrayOf(DigitsKeyListener.getInstance(digits.toString()))
        }

        mBinding.etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                textChangedAction?.invoke(text)
                if (hasFocus) {
                    // While unfocused the button is left as it is; INVISIBLE rather than GONE
                    // keeps the button's space reserved.
                    mBinding.clearView.visibility = if (text.isNullOrEmpty()) INVISIBLE else VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        mBinding.clearView.setOnClickListener { view ->
            mBinding.etInput.text?.clear()
            // After clearing, the length is 0, so the cursor goes to the start; the click is then
            // reported to the analytics helper.
            mBinding.etInput.setSelection(mBinding.etInput.text?.length ?: 0)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // Fires for any focus change in the window, not only this field's; moving focus to another
        // field sets hasFocus to false and runs the unfocused branch.
        globalFocusListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
            hasFocus = newFocus == mBinding.etInput
            if (hasFocus) {
                val listener = focusChangeListener
                if (listener == null) {
                    // Without a callback, the focused background falls back to a built-in drawable
                    // when no focus_res attribute was given.
                    mBinding.root.background = focusBackground
                        ?: ContextCompat.getDrawable(
                            context,
                            R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c262930_r10
                        )
                } else {
                    listener.invoke(true)
                }
                // Gaining focus shows the clear button only if text is already present.
                mBinding.clearView.visibility = if (mBinding.etInput.text.isNullOrEmpty()) INVISIBLE else VISIBLE
            } else {
                val listener = focusChangeListener
                if (listener == null) {
                    mBinding.root.background = unFocusBackground
                        ?: ContextCompat.getDrawable(
                            context,
                            R.drawable.draw_shape_c0a1e1e1e_c262930_r10
                        )
                } else {
                    listener.invoke(false)
                }
                // Losing focus always hides the clear button, whatever the text.
                mBinding.clearView.visibility = INVISIBLE
            }
        }

        mBinding.passwordToggle.visibility = if (showToggle) {
            VISIBLE
        } else {
            GONE
        }
        // With the toggle shown the field starts masked with the hide icon, and the cursor is
        // moved to the end of any existing text.
        if (mBinding.passwordToggle.isVisible) {
            mBinding.passwordToggle.setImageResource(passwordHideIcon)
            mBinding.etInput.transformationMethod = PasswordTransformationMethod.getInstance()
            mBinding.etInput.setSelection(mBinding.etInput.text.toString().length)
        } else {
            // Without the toggle the text is displayed plain.
            mBinding.etInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // Compares against the shared HideReturns instance: plain text becomes masked with the
        // hide icon, otherwise masked text becomes plain with the show icon; the cursor then moves
        // to the end and the click is reported.
        mBinding.passwordToggle.setOnClickListener { view ->
            if (mBinding.etInput.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                mBinding.passwordToggle.setImageResource(passwordHideIcon)
                mBinding.etInput.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                mBinding.passwordToggle.setImageResource(passwordShowIcon)
                mBinding.etInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            mBinding.etInput.setSelection(mBinding.etInput.text.toString().length)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // Runs on every layout pass while this view is attached to a window.
        // Example: with 10dp at 3x density (30px), a 2400px screen and a frame bottom of 2340
        // gives 60 > 30, so the keyboard counts as visible and the focus state is left alone.
        keyboardLayoutListener = object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The keyboard counts as hidden when the visible frame reaches close to the screen bottom
                val rect = Rect()
                getWindowVisibleDisplayFrame(rect)
                val screenHeight = DensityUtil.getScreenHeight()
                val keyboardHeight = screenHeight - rect.bottom
                val wasVisible = keyboardVisible
                keyboardVisible = keyboardHeight > minKeyboardHeight
                // When the keyboard is hidden at first layout, or goes from shown to hidden, the
                // field is shown as unfocused.
                if (keyboardVisible == false && wasVisible != false) {
                    // The background and clear button are then set directly here, mirroring the
                    // unfocused branch of the focus listener.
                    mBinding.etInput.clearFocus()
                    if (focusChangeListener == null) {
                        mBinding.root.background = unFocusBackground
                            ?: ContextCompat.getDrawable(
                                context,
                                R.drawable.draw_shape_c0a1e1e1e_c262930_r10
                            )
                    } else {
                        focusChangeListener?.invoke(false)
                    }
                    mBinding.clearView.visibility = INVISIBLE
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch that starts inside this widget, including on the clear button or toggle, first
        // moves focus to the inner field.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            mBinding.etInput.requestFocus()
        }
        // An exception during dispatch is printed and the event is reported as unhandled instead
        // of propagating.
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun getText(): String {
        return mBinding.etInput.text.toString()
    }

    fun setFilter(inputFilter: InputFilter?) {
        // Replaces all current filters: with digits set the result is the digits filter followed
        // by inputFilter, otherwise inputFilter alone.
        mBinding.etInput.filters = if (digits.isNullOrBlank()) {
            arrayOf(inputFilter)
        } else {
            arrayOf(DigitsKeyListener.getInstance(digits.toString()), inputFilter)
        }
    }

    fun setHint(hint: String?) {
        // The stored hintText is kept in step with the field's hint.
        hintText = hint
        mBinding.etInput.hint = hint
    }

    fun setText(str: CharSequence?) {
        mBinding.etInput.setText(str)
        // Places the cursor after the new text, or at 0 when it is empty.
        mBinding.etInput.setSelection(mBinding.etInput.text?.length ?: 0)
    }

    fun setTextChangedAction(action: ((Editable?) -> Unit)?) {
        this.textChangedAction = action
    }

    fun getTextLength(): Int {
        return mBinding.etInput.length()
    }
}
