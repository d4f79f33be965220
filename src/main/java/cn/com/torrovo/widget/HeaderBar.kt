/*
 * Builds a top navigation bar with a back icon at the start, a title in the middle, and up to four
 * icons plus a text at the end. The constructor reads the styled attributes into fields. initViews
 * then inflates the layout, brings in only the end views that were configured, and wires the
 * default back click. Later, the chainable setters bring in the remaining views on demand through
 * the inflate* helpers, which cache each view in its field so its placeholder is shown only once.
 * onMeasure fixes the bar's height, and dispatchDraw can add an accent line along the bottom.
 */
package cn.com.torrovo.widget

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import cn.com.torrovo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.AppConfig
import unnamed.setMarginStart

/**
 * @desc : 一个用来作为整个界面的顶部导航栏的控件, 左侧是 返回, 中间是 标题, 右侧是icon 和 文本
 *
 */
class HeaderBar @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet ? = null, defaultStyleAttr:Int = 0
) : LinearLayout(context, attributeSet, defaultStyleAttr) {

    private var startIconView: ImageView? = null
    /**
     * Read-only from outside; stays null until the end icon is configured in XML or a setter
     * inflates it.
     */
    var endIconView: ImageView? = null
        private set
    var endIcon1View: ImageView? = null
        private set
    private var endIcon2View: ImageView? = null
    private var endIcon3View: ImageView? = null
    private var endTextView: TextView? = null
    var titleView: TextView? = null
        private set

    private var showBack: Boolean = true // 标题左侧是否显示返回
    private var titleText: String? = ""
    private var endText: String? = ""
    private var endIconDrawable: Drawable? = null
    private var endIcon1Drawable: Drawable? = null
    private var endIcon2Drawable: Drawable? = null
    private var endIcon3Drawable: Drawable? = null
    /**
     * -1, the default when the attribute is absent, leaves the end icons at their layout size; any
     * value of 0 or more, even 0, becomes both their width and height.
     */
    private var endIconSize = 0

    /**
     * 为true时, 点击返回按钮不直接finish activity
     */
    private var disallowBackAutoFinish: Boolean = false

    init {
        // Every field must be set here before initViews runs, because initViews reads them to
        // decide which views to inflate and how to wire the back click.
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.HeaderBar)
        showBack = ta.getBoolean(R.styleable.HeaderBar_hb_isShowBack, true)
        endIconDrawable = ta.getDrawable(R.styleable.HeaderBar_hb_endIcon)
        endIcon1Drawable = ta.getDrawable(R.styleable.HeaderBar_hb_endIcon1)
        endIcon2Drawable = ta.getDrawable(R.styleable.HeaderBar_hb_endIcon2)
        endIcon3Drawable = ta.getDrawable(R.styleable.HeaderBar_hb_endIcon3)
        endIconSize = ta.getDimensionPixelSize(R.styleable.HeaderBar_hb_endIconSize, -1)
        titleText = ta.getString(R.styleable.HeaderBar_hb_titleText)
        endText = ta.getString(R.styleable.HeaderBar_hb_endText)
        disallowBackAutoFinish = ta.getBoolean(R.styleable.HeaderBar_hb_backClickAutoFinishDisallow, false)

        initViews()


        ta.recycle()
    }

    private fun initViews() {
        // Adds the layout's children to this LinearLayout itself, so every findViewById below
        // searches them.
        inflate(context, R.layout.layout_header_bar, this)

        // The start icon is brought in even when showBack is false, so the back listeners and
        // setStartBackIconVisible have a view to act on; it is then only hidden.
        inflateStartIcon()

        startIconView?.isVisible = showBack

        // End icons are brought in only when their drawable is set, in slot order. With
        // AppConfig.DEBUG, declaring for example hb_endIcon1 without hb_endIcon throws from
        // checkEndIconConfig during construction.
        if (endIconDrawable != null) {
            inflateEndIcon()?.apply {
                setImageDrawable(endIconDrawable)
                setEndIconSizeIfConfig(this)
            }
        }
        if (endIcon1Drawable != null) {
            inflateEndIcon1()?.apply {
                setImageDrawable(endIcon1Drawable)
                setEndIconSizeIfConfig(this)
            }
        }
        if (endIcon2Drawable != null) {
            inflateEndIcon2()?.apply {
                setImageDrawable(endIcon2Drawable)
                setEndIconSizeIfConfig(this)
            }
        }
        if (endIcon3Drawable != null) {
            inflateEndIcon3()?.apply {
                setImageDrawable(endIcon3Drawable)
                setEndIconSizeIfConfig(this)
            }
        }
        // setEndText inflates the text view on first use, so an empty or missing hb_endText keeps
        // that view out of the layout.
        if (!endText.isNullOrEmpty()) {
            setEndText(endText)
        }

        // titleView must be assigned before updateTitlePadding and initBackClickListeners, which
        // both skip a null titleView.
        titleView = findViewById<TextView>(R.id.tvTitle).apply {
            text = titleText
        }
        updateTitlePadding(showBack)
        initBackClickListeners()
    }

    /**
     * Rewrites the existing layout params in place, then requests a layout. For example,
     * hb_endIconSize 24dp at density 2 gives a 48px square.
     */
    private fun setEndIconSizeIfConfig(endIconView: ImageView) {
        if (endIconSize >= 0) {
            val layoutParams = endIconView.layoutParams
            layoutParams.width = endIconSize
            layoutParams.height = endIconSize
            endIconView.requestLayout()
        }
    }

    /**
     * When disallowBackAutoFinish is true nothing is attached here, and the caller supplies the
     * behaviour through setBackClickListener. Finishing works only when the context is itself an
     * Activity; otherwise a click is only tracked.
     */
    private fun initBackClickListeners() {
        if (!disallowBackAutoFinish) {
            startIconView?.setOnClickListener {
                if (context is Activity) (context as Activity).finish()
				SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            // The title acts as a second back target only while the start icon is visible; with
            // the icon hidden, a title click is tracked and nothing else happens.
            titleView?.setOnClickListener {
                startIconView?.apply {
                    if (!isVisible) {
						SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        return@setOnClickListener
                    }
                }
                if (context is Activity) (context as Activity).finish()
				SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    /**
     * With the back icon shown the title gets a start margin of 0; without it, the title gets
     * padding_horizontal_base as its start margin. The method returns silently when the title's
     * params are not MarginLayoutParams.
     */
    private fun updateTitlePadding(isShowBack: Boolean) {
        val titleView = titleView ?: return
        val layoutParams = titleView.layoutParams
        if (layoutParams !is MarginLayoutParams) return
        if (isShowBack) {
            this.titleView?.setMarginStart(0)
        } else {
            this.titleView?.setMarginStart(
                context.resources.getDimensionPixelSize(R.dimen.padding_horizontal_base)
            )
        }
    }

    /******************************************************************* START Icon + IF *****************************************************************************/

    private fun inflateStartIcon(): ImageView? {
        // Showing the viewStubIconStart view must come before ivLeft is looked up. Caching the
        // result in startIconView keeps later calls from touching that placeholder again.
        if (startIconView == null) {
            findViewById<View>(R.id.viewStubIconStart).isVisible = true
            startIconView = findViewById(R.id.ivLeft)
        }
        return startIconView
    }

    fun setStartIconResource(@DrawableRes resourceRes: Int): HeaderBar {
        inflateStartIcon()?.apply {
            setImageResource(resourceRes)
        }
        return this
    }
    fun setStartIconTint(tintList:ColorStateList?): HeaderBar{
        inflateStartIcon()?.apply {
            imageTintList = tintList
        }
        return this
    }

    /**
     * Replaces both listeners set by initBackClickListeners, so the host is no longer finished
     * automatically, and passing null leaves clicks that are only tracked. It acts only on views
     * that initViews has already looked up.
     */
    fun setBackClickListener(listener: (() -> Unit)?): HeaderBar {
		startIconView?.setOnClickListener {
			listener?.invoke()
			SensorsDataAutoTrackHelper.trackViewOnClick(it)
		}
		titleView?.setOnClickListener {
			startIconView?.apply {
				if (!isVisible) {
					SensorsDataAutoTrackHelper.trackViewOnClick(it)
					return@setOnClickListener
				}
			}
			listener?.invoke()
			SensorsDataAutoTrackHelper.trackViewOnClick(it)
		}
        return this
    }

    /**
     * Also calls updateTitlePadding, so hiding the icon gives the title a start margin instead.
     */
    fun setStartBackIconVisible(isVisible: Boolean) {
        startIconView?.apply {
            this.isVisible = isVisible
        }
        updateTitlePadding(isVisible)
    }
    /**
     * Also returns false when the start icon view was never found.
     */
    fun getStartBackIconVisible(): Boolean{
        return startIconView?.isVisible == true
    }

    /******************************************************************* END Icon + IF *****************************************************************************/


    /******************************************************************* START Title + IF *****************************************************************************/
    fun setTitle(title: String?): HeaderBar {
        titleView?.text = title
        return this
    }

    fun setTitleColor(@ColorInt color: Int): HeaderBar {
        titleView?.setTextColor(color)
        return this
    }

    /**
     * Uses INVISIBLE rather than GONE, so the title keeps its space in the layout.
     */
    fun setTitleVisible(isVisible: Boolean) = apply {
        titleView?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    /******************************************************************* END Title + IF *****************************************************************************/

    /**
     * True on the pages of a step flow, where the screen shows its step bar under the header; the
     * header then marks its bottom edge with an accent line.
     */
    private var isStepPage = false
    /**
     * Created on first use, which is the first draw with isStepPage true.
     */
    private val stepLinePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.c007fff) }
    }

    /**
     * Redraws only when the flag actually changes.
     */
    fun setTitleBarFlag(isStepPage: Boolean) = apply {
        if (this.isStepPage == isStepPage) return@apply
        this.isStepPage = isStepPage
        invalidate()
    }

    /**
     * The line is drawn after super.dispatchDraw, so it lies over the children. It is 2dp tall: at
     * density 3 it covers the bottom 6px, from height - 6 to height.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (isStepPage) {
            val lineHeight = 2 * resources.displayMetrics.density
            canvas.drawRect(0f, height - lineHeight, width.toFloat(), height.toFloat(), stepLinePaint)
        }
    }

    /******************************************************************* START EndText + IF *****************************************************************************/

    private fun inflateEndText(): TextView? {
        // Same one-time pattern as the start icon: show the placeholder, then look up and cache
        // tvRightText.
        if (endTextView == null) {
            findViewById<View>(R.id.viewStubEndText).isVisible = true
            endTextView = findViewById(R.id.tvRightText)
        }
        return endTextView
    }

    /**
     * Inflates the end text on the first call; later calls only replace its text.
     */
    fun setEndText(content: String?) {
        endTextView?.run {
            text = content
        }?:run {
            inflateEndText()?.apply {
                text = content
            }
        }
    }

    fun setEndTextValue(endText: String?) = apply {
        this.setEndText(endText)
    }

    /**
     * Acts only on an end text that is already inflated; before that it does nothing.
     */
    fun setEndTextVisible(isVisible: Boolean) = apply {
        endTextView?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Inflates the end text if needed, so the listener is attached even when no text has been set
     * yet.
     */
    fun setEndTextClickListener(listener: (() -> Unit)?) = apply {
        inflateEndText()?.run {
            this.setOnClickListener {
                listener?.invoke()
				SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    /******************************************************************* END EndText + IF *****************************************************************************/

    /******************************************************************* START EndIcon + IF *****************************************************************************/
    /**
     * 在设置endIcon 的icon时 要按照顺序来设置, 例如：应该先使用endIcon 再使用endIcon1  其次使用endIcon2 ...
     *
     */
    private fun checkEndIconConfig(configIndex: Int) {
        // Checked only when AppConfig.DEBUG. Inflating slot N requires slot N-1 to exist
        // already. endIcon, the first slot, has no check.
        if (AppConfig.DEBUG) {
            val isError = when (configIndex) {
                1 -> endIconView == null
                2 -> endIcon1View == null
                3 -> endIcon2View == null
                else -> false
            }
            if (isError) {
                throw RuntimeException("你在配置HeaderBar的右侧icon时，应该按照顺序来配置，例如：应该先使用endIcon 再使用endIcon1  其次使用endIcon2 ...如有特殊需求，请联系mira")
            }
        }
    }

    /**
     * 右侧第三个icon
     */
    private fun inflateEndIcon3(): ImageView? {
        // The order check runs only on first inflation, before the placeholder is shown.
        if (endIcon3View == null) {
            checkEndIconConfig(3)
            findViewById<View>(R.id.viewStubIconEnd3).isVisible = true
            endIcon3View = findViewById(R.id.mIvIcon3)
        }
        return endIcon3View
    }
    /**
     * Does nothing until slot 3 is inflated; hiding uses GONE, so the icon gives up its space.
     */
    fun setEndIcon3Visible(isVisible: Boolean) = apply {
        endIcon3View?.run {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }
    fun setEndIcon3Resource(@DrawableRes resId: Int) = apply {
        inflateEndIcon3()?.run { setImageResource(resId) }
    }
    /**
     * Inflates slot 3 if needed, which runs the order check first.
     */
    fun setEndIcon3ClickListener(listener: (() -> Unit)?): HeaderBar {
        inflateEndIcon3()?.run {
            this.setOnClickListener {
                listener?.invoke()
				SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
        return this
    }
    // ---------- END Right Icon 3 ----------

    /**
     * 右侧第二个icon
     */
    private fun inflateEndIcon2(): ImageView? {
        if (endIcon2View == null) {
            checkEndIconConfig(2)
            findViewById<View>(R.id.viewStubIconEnd2).isVisible = true
            endIcon2View = findViewById(R.id.mIvIcon2)
        }
        return endIcon2View
    }
    fun setEndIcon2Visible(isVisible: Boolean) = apply {
        endIcon2View?.run {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }
    fun setEndIcon2Resource(@DrawableRes resId: Int) = apply {
        inflateEndIcon2()?.run { setImageResource(resId) }
    }
    fun setEndIcon2ClickListener(listener: (() -> Unit)?): HeaderBar {
        inflateEndIcon2()?.run {
            this.setOnClickListener {
                listener?.invoke()
				SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
        return this
    }
    // --- END Right Icon 2 ---

    /**
     * 右侧第一个icon
     */
    private fun inflateEndIcon1(): ImageView? {
        if (endIcon1View == null) {
            checkEndIconConfig(1)
            findViewById<View>(R.id.viewStubIconEnd1).isVisible = true
            endIcon1View = findViewById(R.id.mIvIcon1)
        }
        return endIcon1View
    }
    fun setEndIcon1Visible(isVisible: Boolean) = apply {
        endIcon1View?.run {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }
    fun setEndIcon1Resource(@DrawableRes resId: Int) = apply {
        inflateEndIcon1()?.run { setImageResource(resId) }
    }
    fun setEndIcon1ClickListener(listener: (() -> Unit)?): HeaderBar {
        inflateEndIcon1()?.run {
            this.setOnClickListener {
                listener?.invoke()
				SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
        return this
    }
    // --- END Right Icon 1 ---

    /**
     * 右侧icon
     */
    private fun inflateEndIcon(): ImageView? {
        // The first slot is the only one inflated without an order check.
        if (endIconView == null) {
            findViewById<View>(R.id.viewStubIconEnd).isVisible = true
            endIconView = findViewById(R.id.mIvIcon)
        }
        return endIconView
    }
    fun setEndIconVisible(isVisible: Boolean) = apply {
        endIconView?.run {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }
    fun setEndIconResource(@DrawableRes resId: Int) = apply {
        inflateEndIcon()?.run { setImageResource(resId) }
    }

    fun setEndIconClickListener(listener: (() -> Unit)?): HeaderBar {
        inflateEndIcon()?.run {
            this.setOnClickListener {
                listener?.invoke()
				SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
        return this
    }
    /**
     * A null drawable clears the image but leaves the inflated view in place.
     */
    fun setEndIconDrawable(drawable: Drawable?) = apply {
        inflateEndIcon()?.setImageDrawable(drawable)
    }
    // ---------- END Right Icon ----------
    /******************************************************************* END EndIcon + IF *****************************************************************************/

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both values are read from heightMeasureSpec, so the branch below depends on the height
        // mode.
        val widthMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(heightMeasureSpec)
        if (widthMode == MeasureSpec.AT_MOST) {
            // 布局在父容器中需要适配, wrap_content
            val defaultHeight =
                context.resources.getDimension(R.dimen.height_title_bar).toInt()
            // Takes the smaller of height_title_bar and the offered size, and measures it as
            // EXACTLY. For example, a default of 144px with 100px offered gives 100px; with 300px
            // offered it gives 144px.
            val targetHeight = if (defaultHeight <= widthSize) defaultHeight else widthSize
            val targetMeasureSpec = MeasureSpec.makeMeasureSpec(
                targetHeight, MeasureSpec.EXACTLY
            )
            super.onMeasure(widthMeasureSpec, targetMeasureSpec)
        } else {
            // 布局在父容易是 相对值 或者 正好x
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
