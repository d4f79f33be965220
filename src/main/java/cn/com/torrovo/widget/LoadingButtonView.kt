/*
 * A ConstraintLayout button with optional start and end icons and a text label that switches into
 * a loading state when clicked. Values come from styled attributes or from the public setters, and
 * the update methods push them onto the inflated child views. On a click, startLoading swaps an
 * icon for a spinning loading drawable, may hide text that does not fit, dims the button and calls
 * the stored callback. resetLoading, or disabling the button while it loads, stops the spin and
 * restores the icons, text colour, background and alpha. loadingState is the flag that keeps
 * clicks from starting a second load and makes resetLoading a no-op when nothing is loading.
 */
package cn.com.torrovo.widget

import android.animation.Animator
import unnamed.DensityUtil.dp
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.transition.ChangeBounds
import android.transition.ChangeTransform
import android.transition.Fade
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.com.torrovo.R

import unnamed.dp2px
import unnamed.font2Typeface

class LoadingButtonView : ConstraintLayout {

    /**
     * A single rounded-rectangle drawable is reused for every background update, so colour and
     * corner changes mutate this one instance.
     */
    private val buttonBackgroundDrawable: GradientDrawable by lazy {
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE }
    }
    /**
     * One lazily loaded drawable shared by whichever icon view spins, so tinting it affects every
     * view currently showing it.
     */
    private val loadingDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.icon2_button_loading)
    }

    /**
     * Alpha the button fades to while loading. With the context-only constructor no attributes are
     * read, so it stays 0f and fadeOut animates to fully transparent.
     */
    private var buttonAlpha: Float = 0f
    private var buttonBackgroundColor: Int = 0
    private var buttonCorner: Int = 0
    private var buttonPaddingHorizontal: Int = 0
    private var buttonPaddingVertical: Int = 0
    private var buttonText: CharSequence? = null
    private var buttonTextColor: Int = 0
    private var buttonTextSize: Int = 0

    @FontRes private var buttonFontFamily = 0

    private var disabledBackgroundColor: Int = 0
    private var disabledTextColor: Int = 0

    private var endIconHeight: Int = 0
    private var endIconPadding: Int = 0
    @DrawableRes private var endIconRes = 0
    private var endIconView: ImageView? = null
    private var endIconWidth: Int = 0

    private var loadingColor: Int = 0
    private var loadingHeight: Int = 0
    private var loadingPadding: Int = 0
    private var loadingWidth: Int = 0

    private var onClickListener: (() -> Unit)? = null

    /**
     * Only NORMAL and LOADING are used. startLoading reads it to ignore repeat clicks, and
     * resetLoading reads it to skip work when nothing is loading.
     */
    private var loadingState: Int = LoadingState.NORMAL

    // 按钮动画相关
    private var alphaAnimator: ObjectAnimator? = null
    /**
     * Kept across loads so startSpin can restart the same animator when the same view spins again.
     * onDetachedFromWindow clears it.
     */
    private var rotationAnimator: ObjectAnimator? = null
    /**
     * The view the current rotationAnimator targets, compared in startSpin to decide whether the
     * animator can be reused.
     */
    private var rotatingView: ImageView? = null
    private var startIconHeight: Int = 0
    private var startIconPadding: Int = 0
    @DrawableRes private var startIconRes = 0
    private var startIconView: ImageView? = null
    private var startIconWidth: Int = 0

    private var textView: TextView? = null

    /**
     * Without attributes every dimension and colour keeps its field initialiser, so sizes, corner
     * and padding start at 0.
     */
    constructor(context: Context) : super(context) {
        inflateLayout(context)
        initViews()
    }

    /**
     * readAttributes must run after inflation and before initViews, because initViews applies the
     * values it reads to the child views.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
        readAttributes(attrs)
        initViews()
    }

    private fun inflateLayout(context: Context) {
        View.inflate(context, R.layout.layout_loading_botton, this)
    }

    /**
     * Undoes startLoading. Text that was hidden for overflowing is shown again through updateText;
     * otherwise a fade-out transition animates the icon swap back. updateStartIcon hides the start
     * view again when it only showed the fallback spinner.
     */
    private fun resetView() {
        // 文字太长时进行更新
        if (isTextOverflowing(textView)) {
            updateText()
        } else {
            beginTransition(Fade.MODE_OUT)
        }

        loadingState = LoadingState.NORMAL
        updateStartIcon()
        updateEndIcon()
        fadeIn()
        updateTextColor()
        updateBackground()
    }

    /**
     * The children are looked up once here. Every later update method goes through these
     * references and is silently skipped while they are null.
     */
    private fun initViews() {
        startIconView = findViewById(R.id.startIconView)
        endIconView = findViewById(R.id.endIconView)
        textView = findViewById(R.id.buttonTextView)

        updateStartIcon()
        updateEndIcon()
        updateText()
        updateBackground()

        setPadding(buttonPaddingHorizontal, buttonPaddingVertical, buttonPaddingHorizontal, buttonPaddingVertical)

        // The lambda takes a View parameter, so it resolves to View.setOnClickListener rather than
        // the public overload below. A click therefore always runs startLoading, which then calls
        // the stored callback.
        setOnClickListener { _ ->
            startLoading()
        }
    }

    /**
     * 读取属性集合
     */
    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs == null) return
        // The read order matters: readLoadingAttrs uses the icon values for its size defaults and
        // the text colour for its colour default, so it must run last.
        context.obtainStyledAttributes(attrs, R.styleable.LoadingButtonView, 0, 0).apply {
            readStartIconAttrs()
            readEndIconAttrs()
            readTextAttrs()
            readBackgroundAttrs()
            readPaddingAttrs()
            readLoadingAttrs()
            recycle()
        }
    }

    private fun TypedArray.readStartIconAttrs() {
        startIconRes = getResourceId(R.styleable.LoadingButtonView_lbv_icon_start, 0)
        startIconWidth =
            getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_icon_start_width, 24.dp)
        startIconHeight =
            getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_icon_start_height, 24.dp)
        startIconPadding =
            getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_icon_start_padding, 4.dp)
    }

    private fun TypedArray.readEndIconAttrs() {
        endIconRes = getResourceId(R.styleable.LoadingButtonView_lbv_icon_end, 0)
        endIconWidth = getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_icon_end_width, 24.dp)
        endIconHeight =
            getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_icon_end_height, 24.dp)
        endIconPadding =
            getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_icon_end_padding, 4.dp)
    }

    private fun TypedArray.readTextAttrs() {
        buttonText = getText(R.styleable.LoadingButtonView_lbv_button_text)
        buttonTextColor = getColor(
            R.styleable.LoadingButtonView_lbv_button_text_color,
            ContextCompat.getColor(context, R.color.cffffff)
        )
        // Defaults to the normal text colour, so disabling changes the text only when the disabled
        // colour attribute is set.
        disabledTextColor =
            getColor(R.styleable.LoadingButtonView_lbv_button_disabled_text_color, buttonTextColor)
        buttonTextSize =
            getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_button_text_size, 16.dp)
        // The fallback is a bundled font. A value of 0 makes updateText keep the TextView's
        // current typeface.
        buttonFontFamily = getResourceId(
            R.styleable.LoadingButtonView_lbv_button_font_family,
            R.font.gilroy_semi_bold
        )
    }

    private fun TypedArray.readBackgroundAttrs() {
        buttonBackgroundColor = getColor(
            R.styleable.LoadingButtonView_lbv_button_background_color,
            ContextCompat.getColor(context, R.color.cf44040)
        )
        // Defaults to the normal background colour, so the disabled look matches the enabled one
        // unless this attribute is set.
        disabledBackgroundColor = getColor(
            R.styleable.LoadingButtonView_lbv_button_disabled_background_color,
            buttonBackgroundColor
        )
        buttonCorner = getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_button_corner, 100.dp)
        buttonAlpha = getFloat(R.styleable.LoadingButtonView_lbv_button_alpha, 0.8f)
    }

    private fun TypedArray.readPaddingAttrs() {
        buttonPaddingVertical =
            getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_button_padding_vertical, 0)
        buttonPaddingHorizontal =
            getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_button_padding_horizontal, 12.dp)
    }

    private fun TypedArray.readLoadingAttrs() {
        // The loading tint follows the text colour unless set, and it is applied to the shared
        // drawable at once.
        loadingColor = getColor(R.styleable.LoadingButtonView_lbv_loading_color, buttonTextColor)
        loadingDrawable?.setTint(loadingColor)
        // Loading sizes and padding default to the end icon's values when only an end icon is
        // set, otherwise to the start icon's. This matches which view startLoading() spins.
        val defaultWidth = if (startIconRes == 0 && endIconRes != 0) endIconWidth else startIconWidth
        val defaultHeight = if (startIconRes == 0 && endIconRes != 0) endIconHeight else startIconHeight
        loadingWidth = getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_loading_width, defaultWidth)
        loadingHeight = getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_loading_height, defaultHeight)

        val defaultLoadingPadding = if (startIconRes == 0 && endIconRes != 0) endIconPadding else startIconPadding
        loadingPadding = getDimensionPixelSize(R.styleable.LoadingButtonView_lbv_loading_padding, defaultLoadingPadding)
    }

    /**
     * 更新背景色等
     */
    private fun updateBackground() {
        // The colour is picked from isEnabled, so setEnabled must call super first for this to
        // read the new state.
        buttonBackgroundDrawable.setColor(
            if (isEnabled) buttonBackgroundColor else disabledBackgroundColor
        )
        buttonBackgroundDrawable.cornerRadius = buttonCorner.toFloat()
        background = buttonBackgroundDrawable
    }

    /**
     * 更新文字颜色
     */
    private fun updateTextColor() {
        if (isEnabled) {
            textView?.setTextColor(buttonTextColor)
        } else {
            textView?.setTextColor(disabledTextColor)
        }
    }

    /**
     * 更新文字
     */
    private fun updateText() {
        // With no text the label is GONE, and the return skips size, colour and font.
        // setButtonText calls this again to apply them once text arrives.
        if (buttonText.isNullOrEmpty()) {
            textView?.visibility = View.GONE
            return
        }
        textView?.visibility = View.VISIBLE
        textView?.text = buttonText
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize.toFloat())

        updateTextColor()
        // A font id of 0 keeps the existing typeface rather than clearing it.
        if (buttonFontFamily == 0) return
        textView?.typeface = context.font2Typeface(buttonFontFamily)
    }

    /**
     * 更新最后一个 Icon
     */
    private fun updateEndIcon() {
        // A resource of 0 means no end icon, and the view is GONE so it takes no room in the
        // layout.
        if (endIconRes != 0) {
            endIconView?.setImageResource(endIconRes)
            endIconView?.visibility = View.VISIBLE
            setIconSize(endIconView, endIconWidth, endIconHeight)
            endIconView?.setPadding(endIconPadding, endIconPadding, endIconPadding, endIconPadding)
        } else {
            endIconView?.visibility = View.GONE
        }
    }

    private fun setIconSize(iconView: ImageView?, width: Int, height: Int) {
        // Negative sizes are ignored, so layout constants such as WRAP_CONTENT (-2) or
        // MATCH_PARENT (-1) cannot be set through here. Zero is applied.
        if (iconView == null || width < 0 || height < 0) return
        iconView.layoutParams.apply {
            this.width = width
            this.height = height
            // Reassigning the same params object is what makes the view request a new layout with
            // the changed size.
            iconView.layoutParams = this
        }
    }

    /**
     * 更新第一个 Icon
     */
    private fun updateStartIcon() {
        if (startIconRes != 0) {
            startIconView?.setImageResource(startIconRes)
            startIconView?.visibility = View.VISIBLE
            setIconSize(startIconView, startIconWidth, startIconHeight)
            startIconView?.setPadding(startIconPadding, startIconPadding, startIconPadding, startIconPadding)
        } else {
            startIconView?.visibility = View.GONE
        }
    }

    /**
     * 显示 Icon 或者更换 Icon 加载状态
     */
    private fun showStartIconLoading(textIsOverflowing: Boolean) {
        beginTransition(Fade.MODE_IN)
        startIconView?.visibility = View.VISIBLE
        rotatingView?.rotation = 0f
        // With the text still visible the spin waits 300 ms, the transition length, so it starts
        // after the icon has faded in.
        if (textIsOverflowing) {
            startSpin(startIconView, 0)
        } else {
            startSpin(startIconView, 300)
        }
    }

    /**
     * Returns at once if a spin is already running, so a second call changes neither the drawable
     * nor the delay.
     */
    private fun startSpin(iconView: ImageView?, delay: Long) {
        if (rotationAnimator?.isRunning == true) return

        loadingDrawable?.setTint(loadingColor)
        iconView?.setImageDrawable(loadingDrawable)
        setIconSize(iconView, loadingWidth, loadingHeight)
        iconView?.setPadding(loadingPadding, loadingPadding, loadingPadding, loadingPadding)

        // 复用 Loading 动画
        rotationAnimator?.let { animator ->
            if (rotatingView == iconView) {
                rotatingView?.rotation = 0f
                animator.start()
                return
            }
        }
        rotatingView = iconView

        rotationAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0f, 360f).apply {
            duration = 1200L
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                // cancel() on an Android animator also calls onAnimationEnd, so resetLoading
                // returns the spinning view to 0° here whenever an icon resource is set.
                override fun onAnimationEnd(animation: Animator) {
                    if (startIconRes != 0 || endIconRes != 0) {
                        rotatingView?.rotation = 0f
                    }
                }
            })
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            startDelay = delay
            start()
        }
    }

    // 加载时的监听
    fun setOnClickListener(listener: () -> Unit) {
        onClickListener = listener
    }

    private fun inLoading(): Boolean = loadingState == LoadingState.LOADING

    /**
     * 启动 Loading
     */
    private fun startLoading() {
        // A disabled button or one that is already loading ignores the click entirely, and the
        // callback does not run.
        if (!isEnabled || inLoading()) return

        loadingState = LoadingState.LOADING

        // 判断文字宽度是否溢出
        val textIsOverflowing = isTextOverflowing(textView)
        // 文字过长时隐藏文字
        if (textIsOverflowing) {
            textView?.visibility = View.GONE
        }
        // 显示 Icon 或者更换 Icon 加载状态
        when {
            startIconRes != 0 -> {
                startSpin(startIconView, 0)
            }

            endIconRes != 0 -> {
                startSpin(endIconView, 0)
            }

            else -> {
                showStartIconLoading(textIsOverflowing)
            }
        }
        // 透明度变化
        fadeOut()
        // 执行监听
        onClickListener?.invoke()
    }

    /**
     * Disabling during a load goes through resetLoading, which already redraws the background and
     * text colour from the new disabled state, so the updates below are skipped.
     */
    override fun setEnabled(enabled: Boolean) {
        if (isEnabled == enabled) return
        super.setEnabled(enabled)
        if (!enabled) {
            if (loadingState == LoadingState.LOADING) {
                resetLoading()
                return
            }
        }
        updateBackground()
        updateText()
    }

    /**
     * The id is treated as a colour resource, not a drawable, so the rounded background drawable
     * is kept.
     */
    override fun setBackgroundResource(@ColorRes resid: Int) {
        setButtonBackgroundColorRes(resid)
    }

    override fun setBackgroundColor(color: Int) {
        setButtonBackgroundColor(color)
    }

    /**
     * 重置按钮为 Loading 之前的状态
     */
    fun resetLoading() {
        if (loadingState == LoadingState.NORMAL) return
        cancelRotation()
        resetView()
    }

    /**
     * 取消按钮动画
     */
    private fun cancelRotation() {
        rotationAnimator?.cancel()
    }

    /**
     * Must be called before the view changes it should animate, because beginDelayedTransition
     * captures the layout as it is and animates to the next frame.
     */
    private fun beginTransition(fadingMode: Int) {
        val transitionSet = TransitionSet()
        transitionSet.addTransition(ChangeBounds())
        transitionSet.addTransition(Fade(fadingMode))
        transitionSet.addTransition(ChangeTransform())
        transitionSet.duration = 300L
        TransitionManager.beginDelayedTransition(this, transitionSet)
    }

    /**
     * Both animators are dropped, so a later load after reattaching builds a new rotation animator
     * instead of restarting the old one.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        rotationAnimator?.cancel()
        rotationAnimator = null
        alphaAnimator?.cancel()
        alphaAnimator = null
    }

    /**
     * 按钮透明淡入淡出动画
     */
    private fun fadeOut() {
        // Cancelling first stops a running fade-in from fighting this one. The fade always starts
        // from 1f, not from the current alpha.
        alphaAnimator?.cancel()
        alphaAnimator = ObjectAnimator.ofFloat(
            this,
            "alpha",
            1f,
            buttonAlpha
        ).apply {
            duration = 100L
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun fadeIn() {
        alphaAnimator?.cancel()
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", buttonAlpha, 1f).apply {
            duration = 100L
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * 判断按钮内的 View 内容是否出现溢出
     */
    private fun isTextOverflowing(view: TextView?): Boolean {
        // A missing view or empty text counts as overflowing, so startLoading hides the label (a
        // no-op when it is already GONE) and resetView goes through updateText.
        if (view == null || view.text.isNullOrEmpty()) return true
        if (buttonText.isNullOrEmpty()) return true
        val navigationWidth = view.paint.measureText(buttonText.toString())
        // The text plus one icon width plus the 4.dp term plus both paddings is compared with the
        // view width. For example, text measuring 100, icon width 30, the 4.dp term taken as 10
        // and padding 20 give 100+30+10+40=180, so a view 170 wide reports overflow.
        val desiredWidth = if (endIconRes != 0) {
            navigationWidth + endIconWidth + 4.dp.toFloat()
        } else {
            navigationWidth + startIconWidth + 4.dp.toFloat()
        }
        val contentWidth = desiredWidth + buttonPaddingHorizontal * 2
        return contentWidth > width
    }

    ///////////////////////////////////// Setter ////////////////////////////////////
    fun setStartIconRes(@DrawableRes resId: Int) {
        // A change is applied right away. A non-zero id also clears any end icon, so at most one
        // icon shows at a time.
        if (resId != startIconRes) {
            startIconRes = resId
            updateStartIcon()
        }

        if (resId != 0) {
            if (endIconRes != 0) {
                endIconRes = 0
                updateEndIcon()
            }
        }
    }

    /**
     * Mirrors setStartIconRes: a non-zero id clears the start icon, and 0 just hides the end icon.
     */
    fun setEndIconRes(@DrawableRes resId: Int) {

        if (resId != endIconRes) {
            endIconRes = resId
            updateEndIcon()
        }

        if (resId != 0) {
            if (startIconRes != 0) {
                startIconRes = 0
                updateStartIcon()
            }
        }
    }

    // 文本尺寸
    fun setButtonTextSize(textSize: Int) {
        // The argument goes through dp before the comparison, so equality is checked against the
        // stored converted value.
        val realTextSize = textSize.dp
        if (buttonTextSize == realTextSize) return
        buttonTextSize = realTextSize
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, realTextSize.toFloat())
    }

    // 透明度
    fun setButtonAlpha(alpha: Float) {
        // Negative values are rejected. The new alpha only takes effect on the next fade and does
        // not change the current alpha.
        if (alpha < 0) return
        buttonAlpha = alpha
    }

    fun setButtonText(buttonText: CharSequence?) {
        if (TextUtils.equals(buttonText, this.buttonText)) return
        this.buttonText = buttonText

        // Size, colour and font are applied with the text, as the constructor skipped them when the
        // button had no text yet.
        updateText()
    }

    fun setButtonTextColor(@ColorInt textColor: Int) {
        if (buttonTextColor == textColor) return
        buttonTextColor = textColor
        // The colour goes straight to the label. updateTextColor chooses between this and the
        // disabled colour on later refreshes.
        textView?.setTextColor(textColor)
    }

    fun setButtonTextColorRes(@ColorRes textColorRes: Int) {
        setButtonTextColor(ContextCompat.getColor(context, textColorRes))
    }

    fun setButtonBackgroundColor(@ColorInt backgroundColor: Int) {
        if (buttonBackgroundColor == backgroundColor) return
        buttonBackgroundColor = backgroundColor
        updateBackground()
    }

    fun setButtonBackgroundColorRes(@ColorRes backgroundColorRes: Int) {
        setButtonBackgroundColor(ContextCompat.getColor(context, backgroundColorRes))
    }

    // 圆角
    fun setButtonCorner(corner: Int) {
        // Negative radii are rejected before conversion. The radius is written to the shared
        // drawable and reassigned as the background.
        if (corner < 0) return

        val realCorner = corner.dp
        if (realCorner != buttonCorner) {
            buttonCorner = realCorner
            buttonBackgroundDrawable.cornerRadius = buttonCorner.toFloat()
            background = buttonBackgroundDrawable
        }
    }

    fun setButtonFontFamilyRes(@FontRes fontFamilyRes: Int) {
        if (buttonFontFamily == fontFamilyRes) return
        buttonFontFamily = fontFamilyRes
        // The id is stored even when it is 0, but in that case the current typeface stays as it
        // is.
        if (fontFamilyRes == 0) return
        textView?.typeface = context.font2Typeface(buttonFontFamily)
    }

    // 水平边距
    fun setButtonPaddingHorizontal(padding: Int) {
        // Negative values are rejected. Vertical padding is reapplied from the stored field, so
        // both axes stay in step.
        if (padding < 0) return

        val horizontalPadding = padding.dp
        if (horizontalPadding == buttonPaddingHorizontal) return
        buttonPaddingHorizontal = horizontalPadding
        setPadding(horizontalPadding, buttonPaddingVertical, horizontalPadding, buttonPaddingVertical)
    }

    // 垂直边距
    fun setButtonPaddingVertical(padding: Int) {
        if (padding < 0) return

        val verticalPadding = padding.dp
        if (verticalPadding == buttonPaddingVertical) return
        buttonPaddingVertical = verticalPadding
        setPadding(buttonPaddingHorizontal, verticalPadding, buttonPaddingHorizontal, verticalPadding)
    }

    // 图标边距
    fun setStartIconPadding(padding: Int) {
        // Only the view's padding changes here. updateStartIcon and startSpin overwrite it later
        // from their own fields.
        if (padding < 0) return

        val newPadding = padding.dp
        if (newPadding == startIconPadding) return
        startIconPadding = newPadding
        startIconView?.setPadding(newPadding, newPadding, newPadding, newPadding)
    }

    fun setEndIconPadding(padding: Int) {
        if (padding < 0) return

        val newPadding = padding.dp
        if (newPadding == endIconPadding) return
        endIconPadding = newPadding
        endIconView?.setPadding(newPadding, newPadding, newPadding, newPadding)
    }

    // 加载时图标颜色，默认和文字颜色一致
    fun setLoadingColor(@ColorInt color: Int) {
        // Tints the shared drawable, so an icon that is already spinning changes colour at once.
        if (loadingColor == color) return
        loadingColor = color
        loadingDrawable?.setTint(color)
    }

    fun setLoadingColorRes(@ColorRes colorRes: Int) {
        setLoadingColor(ContextCompat.getColor(context, colorRes))
    }

    // 加载时图标边距
    fun setLoadingPadding(padding: Int) {
        // Only stored. The next startSpin applies it to the spinning view.
        if (padding < 0) return
        val newPadding = padding.dp
        if (newPadding == loadingPadding) return
        loadingPadding = newPadding
    }

    /**
     * A named companion, so LoadingState.NORMAL and LoadingState.LOADING refer to these constants.
     */
    companion object LoadingState {
        const val LOADING = 1
        const val NORMAL = 0
    }
}
