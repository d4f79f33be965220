/*
 * Turns a Material TabLayout into a tab bar with a rounded highlight behind the selected tab and
 * optional rounded backgrounds behind every tab. Colors, radius, inset, animation and spacing come
 * first from XML attributes and can be changed later through setters. Selecting a tab calls
 * animateToTab, which animates the fractional indicatorPosition; each onDraw reads that value to
 * place the highlight between two neighbouring tab views. After tabs are added or the layout
 * changes, a posted pass clears the tab views' own backgrounds so the highlight drawn underneath
 * stays visible.
 */
package com.torrovo.ui.component

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.torrovo.ui.R
import kotlin.math.max
import kotlin.math.min
import unnamed.ColorDefaults
import androidx.core.view.ViewCompat

/**
 * Constructor arguments go straight to TabLayout; the field initializers run before init, so the
 * defaults below are already set when setupAttributes reads the XML values over them.
 */
class TabMenu @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    // 背景颜色配置
    private var selectedBackgroundColor: Int = ColorDefaults.Companion.defaultSelectedColor()

    /**
     * Left transparent, drawTabBackgrounds returns early and no per-tab background is painted.
     */
    private var normalBackgroundColor: Int = Color.TRANSPARENT

    // 背景样式配置
    private var cornerRadius: Float = dpToPx(8)

    /**
     * Inset taken off all four sides of each tab view's bounds for both backgrounds; a tab
     * spanning 0..200 px with 4dp at density 2 gives a rect spanning 8..192.
     */
    private var backgroundPadding: Float = dpToPx(4)

    /**
     * Milliseconds; zero or negative makes animateToTab jump instead of animating.
     */
    private var animationDuration: Int = 300

    private var enableBackgroundAnimation: Boolean = true

    private var removeTabPadding = false

    // Tab 间距配置 (单位: px)
    private var tabItemMargin: Float = dpToPx(16)

    // 内部状态
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val normalPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundRect = RectF()
    private var animator: ValueAnimator? = null
    /**
     * Target of the last selection, updated at once; indicatorPosition trails behind it while an
     * animation runs.
     */
    private var selectedPosition = 0
    /**
     * The integer part is the tab the highlight starts from and the fraction is progress toward
     * the next tab, so 1.25 draws a quarter of the way from tab 1 to tab 2.
     */
    private var indicatorPosition = 0f


    init {
        // Attributes are read before the paints are set up, so the paints take the XML colors.
        setupAttributes(attrs)

        // Hides TabLayout's own underline so only the rounded highlight marks the selection.
        setSelectedTabIndicatorHeight(0)
        // ViewGroups skip onDraw unless this flag is cleared.
        setWillNotDraw(false)
        overScrollMode = View.OVER_SCROLL_NEVER
        if (background == null) {
            background = ColorDrawable(Color.TRANSPARENT)
        }

        selectedPaint.color = selectedBackgroundColor
        selectedPaint.style = Paint.Style.FILL
        normalPaint.color = normalBackgroundColor
        normalPaint.style = Paint.Style.FILL

        addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: Tab?) {}

            override fun onTabSelected(tab: Tab?) {
                // Only selection moves the highlight; reselection and unselection are ignored.
                tab?.let { animateToTab(it.position) }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
            }

            override fun onTabUnselected(tab: Tab?) {}
        })

        // Posting defers styling until the tab views exist in the strip.
        scheduleStyleRefresh()
    }

    /**
     * Each attribute falls back to the current field value, so any attribute left out keeps its
     * default; the TypedArray is recycled once all values are read.
     */
    private fun setupAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.TabMenu, 0, 0
        )

        selectedBackgroundColor = typedArray.getColor(
            R.styleable.TabMenu_auSelectedBackgroundColor,
            selectedBackgroundColor
        )
        normalBackgroundColor = typedArray.getColor(
            R.styleable.TabMenu_auNormalBackgroundColor,
            normalBackgroundColor
        )
        cornerRadius = typedArray.getDimension(
            R.styleable.TabMenu_auCornerRadius,
            cornerRadius
        )
        backgroundPadding = typedArray.getDimension(
            R.styleable.TabMenu_auBackgroundPadding,
            backgroundPadding
        )
        animationDuration = typedArray.getInt(
            R.styleable.TabMenu_auAnimationDuration,
            animationDuration
        )

        enableBackgroundAnimation = typedArray.getBoolean(
            R.styleable.TabMenu_auEnableBackgroundAnimation,
            enableBackgroundAnimation
        )
        removeTabPadding = typedArray.getBoolean(R.styleable.TabMenu_auRemoveTabPadding, false)
        tabItemMargin = typedArray.getDimension(R.styleable.TabMenu_auTabItemMargin, tabItemMargin)
        typedArray.recycle()
    }

    /**
     * Multiplies by screen density: 8dp at density 2.75 gives 22f px.
     */
    fun dpToPx(dp: Int): Float {
        val displayMetrics = resources.displayMetrics
        return dp * displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        // Tab views are children drawn after onDraw, so both background layers end up behind the
        // tab content, with the highlight over the per-tab backgrounds.
        super.onDraw(canvas)
        drawTabBackgrounds(canvas)
        // The selected background is drawn whether or not its moves are animated.
        drawIndicator(canvas)
    }

    private fun drawTabBackgrounds(canvas: Canvas) {
        if (tabCount <= 0 || normalBackgroundColor == Color.TRANSPARENT) return
        for (i in 0 until tabCount) {
            getTabViewAt(i)?.let { tabView ->
                val left = tabView.left + backgroundPadding
                val top = tabView.top + backgroundPadding
                val right = tabView.right - backgroundPadding
                val bottom = tabView.bottom - backgroundPadding
                backgroundRect.set(left, top, right, bottom)
                canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, normalPaint)
            }
        }
    }

    private fun drawIndicator(canvas: Canvas) {
        if (tabCount <= 0) return
        // toInt truncates, so 2.6 starts from tab 2; the last tab has no next tab, so toIndex is
        // null there.
        val fromIndex = indicatorPosition.toInt()
        val toIndex = if (fromIndex + 1 < tabCount) fromIndex + 1 else null
        val fromTab = getTabViewAt(fromIndex)
        val toTab = toIndex?.let { getTabViewAt(it) }
        if (fromTab != null) {
            val fraction = indicatorPosition - fromIndex
            // A whole position, or no next tab, puts the highlight exactly on one tab.
            if (fraction == 0f || toTab == null) {
                drawTabBackground(canvas, fromTab)
            } else {
                drawInterpolatedIndicator(canvas, fromTab, toTab, fraction)
            }
        }
    }

    private fun drawTabBackground(canvas: Canvas, tabView: View) {
        val left = tabView.left + backgroundPadding
        val top = tabView.top + backgroundPadding
        val right = tabView.right - backgroundPadding
        val bottom = tabView.bottom - backgroundPadding
        backgroundRect.set(left, top, right, bottom)
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, selectedPaint)
    }

    /**
     * Each edge is blended linearly: from-left 10, to-left 210 and fraction 0.25 give left 60. An
     * animation from 0 to 3 passes 1.x and 2.x, so the highlight slides across every tab in
     * between.
     */
    private fun drawInterpolatedIndicator(
        canvas: Canvas, fromTab: View, toTab: View, fraction: Float
    ) {
        val fromLeft = fromTab.left + backgroundPadding
        val fromTop = fromTab.top + backgroundPadding
        val fromRight = fromTab.right - backgroundPadding
        val fromBottom = fromTab.bottom - backgroundPadding
        val toLeft = toTab.left + backgroundPadding
        val toTop = toTab.top + backgroundPadding
        val toRight = toTab.right - backgroundPadding
        val toBottom = toTab.bottom - backgroundPadding
        val interpolatedLeft = fromLeft + (toLeft - fromLeft) * fraction
        val interpolatedTop = fromTop + (toTop - fromTop) * fraction
        val interpolatedRight = fromRight + (toRight - fromRight) * fraction
        val interpolatedBottom = fromBottom + (toBottom - fromBottom) * fraction
        backgroundRect.set(
            interpolatedLeft,
            interpolatedTop,
            interpolatedRight,
            interpolatedBottom
        )
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, selectedPaint)
    }

    /**
     * Treats the first child as the strip that holds one view per tab in order; returns null for
     * out-of-range positions, a non-ViewGroup first child or a failed lookup. The returned bounds
     * are relative to that strip.
     */
    fun getTabViewAt(position: Int): View? {
        if (position < 0 || position >= tabCount) return null
        return try {
            val slidingTabStrip = getChildAt(0) as? ViewGroup
            slidingTabStrip?.getChildAt(position)
        } catch (e: Exception) {
            null
        }
    }

    fun setEnableOverScroll(enable: Boolean) {
        overScrollMode = if (enable) OVER_SCROLL_IF_CONTENT_SCROLLS else OVER_SCROLL_NEVER
    }

    fun setSelectedBackgroundColor(color: Int) {
        selectedBackgroundColor = color
        selectedPaint.color = color
        // The setters that change appearance invalidate at once; setAnimationDuration only affects
        // the next animation started.
        invalidate()
    }

    fun setNormalBackgroundColor(color: Int) {
        normalBackgroundColor = color
        normalPaint.color = color
        invalidate()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    fun setBackgroundPadding(padding: Float) {
        backgroundPadding = padding
        invalidate()
    }

    fun setAnimationDuration(duration: Int) {
        animationDuration = duration
    }

    fun setEnableBackgroundAnimation(enable: Boolean) {
        enableBackgroundAnimation = enable
        // Disabling cancels any running animation and snaps to the selected tab; with no selection
        // the index is -1, no view is found and no highlight is drawn.
        if (!enable) {
            animator?.cancel()
            indicatorPosition = selectedTabPosition.toFloat()
            invalidate()
        }
    }

    private fun animateToTab(position: Int) {
        // Disabled animation, a non-positive duration or the same target all jump straight to the
        // tab.
        if (!enableBackgroundAnimation || animationDuration <= 0 || position == selectedPosition) {
            indicatorPosition = position.toFloat()
            selectedPosition = position
            invalidate()
            return
        }

        // Captured before cancelling, because ValueAnimator.cancel also runs the old listener's
        // onAnimationEnd, which snaps indicatorPosition to the old target; the new animation then
        // continues from where the highlight was shown.
        val startPosition = indicatorPosition
        val endPosition = position.toFloat()

        selectedPosition = position
        animator?.cancel()
        animator = ValueAnimator.ofFloat(startPosition, endPosition).apply {
            duration = animationDuration.toLong()
            addUpdateListener { animation ->
                indicatorPosition = animation.animatedValue as Float
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // Also runs on cancel, and lands exactly on the target whatever the last
                    // animated value was.
                    indicatorPosition = endPosition
                    invalidate()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}

            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the update listener from invalidating a detached view.
        animator?.cancel()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Tab bounds may have moved, so the highlight snaps to the selected index; -1 when nothing
        // is selected is skipped.
        if (changed && selectedTabPosition >= 0) {
            indicatorPosition = selectedTabPosition.toFloat()
        }
        if (changed) {
            scheduleStyleRefresh()
        }
    }

    private fun scheduleStyleRefresh() {
        // Each call posts a new pass; several passes give the same result because styling only
        // sets fixed values.
        post { applyTabItemStyles() }
    }

    override fun addTab(tab: Tab) {
        super.addTab(tab)
        // Every addTab overload shown schedules a restyle so new tab views also lose their
        // backgrounds.
        scheduleStyleRefresh()
    }

    private fun applyTabItemStyles() {
        try {
            val slidingTabStrip = getChildAt(0) as? ViewGroup
            slidingTabStrip?.let { strip ->
                for (i in 0 until strip.childCount) {
                    val tabView = strip.getChildAt(i)
                    tabView?.let { view ->
                        // 设置 tab item 间距
                        if (removeTabPadding) {
                            // Zero minimum width lets tabs shrink to their content; only the end
                            // padding is replaced, and being relative it lands on the left in RTL.
                            if (view.minimumWidth != 0) {
                                view.minimumWidth = 0
                            }
                            ViewCompat.setPaddingRelative(
                                view,
                                view.paddingStart,
                                view.paddingTop,
                                tabItemMargin.toInt(),
                                view.paddingBottom
                            )
                        }
                        // The tab and its direct children get transparent backgrounds, because
                        // anything they paint would cover the highlight drawn beneath them.
                        view.background = ColorDrawable(Color.TRANSPARENT)
                        view.isClickable = true
                        view.isFocusable = true
                        if (view is ViewGroup) {
                            for (j in 0 until view.childCount) {
                                view.getChildAt(j)?.background = ColorDrawable(Color.TRANSPARENT)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example at density 2: AT_MOST 100 gives min(100, 96) = 96, then max with TabLayout's
        // measured 110 gives 110, so the bar is never shorter than its content.
        val defaultHeight = (48 * resources.displayMetrics.density).toInt()
        val newHeight = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.AT_MOST -> min(MeasureSpec.getSize(heightMeasureSpec), defaultHeight)
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            else -> defaultHeight
        }
        val finalHeight = max(newHeight, measuredHeight)
        setMeasuredDimension(measuredWidth, finalHeight)
    }

    override fun addTab(tab: Tab, position: Int, setAsSelected: Boolean) {
        super.addTab(tab, position, setAsSelected)
        scheduleStyleRefresh()
    }

    override fun addTab(tab: Tab, setAsSelected: Boolean) {
        super.addTab(tab, setAsSelected)
        scheduleStyleRefresh()
    }
}
