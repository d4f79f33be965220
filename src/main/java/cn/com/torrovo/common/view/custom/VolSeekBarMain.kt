/*
 * Draws a horizontal stepped seek bar: a rounded track whose filled part grows from the start
 * edge, evenly spaced diamond ticks with optional scale labels, a diamond thumb, and a value
 * bubble that shows only while the user drags. onMeasure derives the track ends (cxMin, cxMax),
 * trackLength and the vibration stops. onDraw recomputes the ends, draws from back to front and
 * refreshes the vertical touch band that onTouchEvent checks. A touch goes through progressFromX,
 * which snaps and clamps x before mapping it to progress, then through vibrateOnStop and
 * onSeekBarChangeListener. Right-to-left layouts mirror every x mapping, so progress 0 sits at the
 * right end.
 */
package cn.com.torrovo.common.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import cn.com.torrovo.R

import unnamed.DensityUtil
import unnamed.ThemeUtils
import unnamed.VibratorUtil
import unnamed.ViewClickUtils
import kotlin.math.roundToInt
import androidx.core.content.res.ResourcesCompat

open class VolSeekBarMain @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /** 最小值  */
    var min = 0
        private set

    /**
     * Upper bound of progress. Positions map progress 0..max linearly onto the track, so min does
     * not shift where a value is drawn. min only sets the floor for values read from touches and
     * labels the first tick.
     */
    var max: Int = 100
        private set

    /** 当前进度  */
    var progress: Int = 0
        /**
         * Stored as given, without clamping to min..max; onDraw clamps only the drawn thumb
         * position. Touch handling assigns it directly and bypasses updateProgress.
         */
        private set

    /** 滚轨背景色  */
    open var trackBackgroundColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_ce7e8eb_c272b34)

    /** 滚轨滑动时的颜色  */
    var trackProgressColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_c15181d_cf3f3f4)

    /** 刻度线滑动后的颜色  */
    open var dotTrackProgressColor = ThemeUtils.getAttrColor(context, R.attr.color_c15181d_cf3f3f4)

    /** 滚轨的宽度  */
    open var trackWidth: Float = DensityUtil.dp2px(1.0f)

    /**
     * Tick count, including both ends. Spacing and labels divide by dotCount - 1.
     */
    var dotCount: Int = 5

    /** 刻度线Margin  */
    open var dotMargin: Float = DensityUtil.dp2px(0.0f)

    /** 刻度线半径  */
    open var dotRadius: Float = DensityUtil.dp2px(7.0f)

    /** 刻度线描边宽度  */
    var dotStrokeWidth: Float = DensityUtil.dp2px(2.0f)

    /** 刻度线描边色  */
    var dotStrokeColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_cffffff_c1a1d20)

    /** 刻度线实心色  */
    open var dotSolidBackColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_ce7e8eb_c272b34)

    /** 是否显示刻度线  */
    var dotShow: Boolean = true

    /** 是否需要滑过一格手机震动一次 */
    private var needVibrate: Boolean = true

    // 滑块半径
    var thumbRadius: Float = DensityUtil.dp2px(9.0f)
    // 滑块描边半径
    var thumbStrokeWidth: Float = DensityUtil.dp2px(1.0f)
    // 中间圆点半径
    var centerThumbRadius: Float = DensityUtil.dp2px(4.0f)

    // 滑块实心色
    open var thumbSolidColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_c15181d_cf3f3f4)
    // 滑块描边色
    open var thumbStrokeColor: Int = context.getColor(R.color.c1f1e1e1e)
    // 滑块中心圆点色
    open var centerStrokeColor: Int = context.getColor(R.color.c1e1e1e)

    /** 进度文字大小  */
    var percentTextSize: Float = DensityUtil.dp2px(12.0f)

    /** 进度文字颜色  */
    var percentTextColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff)

    /** 进度文字携带单位  */
    var percentUnit = "%"

    /** 进度与刻度文字的间距  */
    var percentMargin: Float = DensityUtil.dp2px(8.0f)

    /**
     * Copied into percentPaint once, in init.
     */
    private var percentTypeface: Typeface? = ResourcesCompat.getFont(context, R.font.gilroy_medium)

    /** 是否显示刻度文字  */
    private var percentShow: Boolean = false

    /** 气泡是否显示  */
    var bubbleShow: Boolean = true

    /** 气泡高度  */
    var bubbleHeight: Float = DensityUtil.dp2px(20.0f)

    /** 气泡半径  */
    var bubbleRadius: Float = DensityUtil.dp2px(4.0f)

    /** 气泡间距  */
    var bubbleMargin: Float = DensityUtil.dp2px(3.0f)

    /** 气泡里面文字左右间距  */
    var bubbleHorizontalPadding: Float = DensityUtil.dp2px(8.0f)

    /**
     * Applied to bubblePaint on every drawBubble call, so a change shows on the next draw.
     */
    var bubbleTextSize: Float = DensityUtil.dp2px(12.0f)

    open var bubbleTextColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_cebffffff_c1e1e1e)

    var bubbleColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)

    /**
     * Copied into bubblePaint only in init; drawBubble does not set the typeface again.
     */
    var bubbleTypeface: Typeface? = ResourcesCompat.getFont(context, R.font.gilroy_medium)


    /**
     * Reused for the track background and the filled part; drawTrack sets its color before each
     * rect.
     */
    val paintTrack = Paint(Paint.ANTI_ALIAS_FLAG)

    val paintDot = Paint(Paint.ANTI_ALIAS_FLAG)

    val paintThumb = Paint(Paint.ANTI_ALIAS_FLAG)

    val percentPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Shared by the bubble fill and its text. drawBubble switches its color between them, so the
     * fill must be drawn before the text.
     */
    val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Scratch rectangle that getTextBounds writes in both drawBubble and drawScaleLabel; it holds
     * valid data only right after each call.
     */
    val textBounds = Rect()

    /**
     * Progress values that trigger a vibration. When needVibrate is set, onMeasure refills it with
     * min until max, excluding max. With min 0 and max 100 it holds 0..99, so reaching 100 never
     * vibrates.
     */
    val stopProgressValues = ArrayList<Int>()

    /**
     * cxMax - cxMin, set in onMeasure; it divides x distances into progress units.
     */
    var trackLength: Float = 0f

    /**
     * Left end of the track, inset by thumb radius plus stroke width, so a thumb centered here
     * does not cross the left edge. Both onMeasure and onDraw set it.
     */
    var cxMin: Float = 0f

    /**
     * Right end of the track: the width minus the same inset.
     */
    var cxMax: Float = 0f

    /**
     * Holds the last snapped touch x from progressFromX, or the progress-derived x from onMeasure.
     * onDraw computes its own local position from progress and does not read this.
     */
    var currentX: Float = 0f

    /** 是否点击滑块或滚轨时需要有滑动效果  */
    var adsorption: Boolean = false

    /** 是否正在拖动  */
    var tracking: Boolean = false

    // 滑块可拖动范围顶部
    var draggingTop: Float = cxMin
    // 滑块可拖动范围底部
    var draggingBottom: Float = draggingTop

    /**
     * Shared by drawDot and drawThumb. Each resets and rebuilds it, so it holds only the last
     * diamond drawn.
     */
    val dotPath = Path()
    // 圆角半径（2dp）
    private var cornerRadius = DensityUtil.dp2px(2.0f)
    /**
     * Built once from cornerRadius and set on both paintDot and paintThumb before each diamond is
     * drawn.
     */
    private val cornerPathEffect = CornerPathEffect(cornerRadius)

    /**
     * -1 means no vibration has happened yet, so the first stop value reached vibrates.
     */
    private var lastVibrateProgress = -1

    /**
     * Maps progress linearly from cxMin in LTR, or back from cxMax in RTL. Example: trackLength
     * 300, max 100, progress 40 and cxMin 10 give 10 + 3 × 40 = 130. In RTL with cxMax 310 the
     * result is 310 − 120 = 190.
     */
    private val getCurrentXFromProgress: Float
        get() = if (isRtl) (cxMax - trackLength / this.max * this.progress) else (this.trackLength / this.max * this.progress + this.cxMin)

    /**
     * Sets the vertical band in which onTouchEvent accepts ACTION_DOWN: from 4dp above the thumb's
     * top to 8dp below its bottom, around y = cxMin + paddingTop + bubbleHeight + bubbleMargin.
     * Only onDraw calls it, so both bounds stay 0 until the first draw.
     */
    private fun getDraggingRange() {
        // 计算滑块可拖动的纵向范围
        draggingTop = this.cxMin + paddingTop + bubbleHeight + bubbleMargin - thumbRadius - thumbStrokeWidth - DensityUtil.dp2px(4.0f)
        draggingBottom = this.cxMin + paddingTop + bubbleHeight + bubbleMargin + thumbRadius + thumbStrokeWidth + DensityUtil.dp2px(8.0f)
    }

    /**
     * Evaluated on every use, so a change in layout direction takes effect at the next draw or
     * touch.
     */
    private val isRtl: Boolean
        get() = ViewClickUtils.isRtl(this)

    /**
     * Receives the view, the current progress and a flag. The flag is true on ACTION_DOWN and
     * false on ACTION_MOVE and on setProgress. The default listener does nothing.
     */
    var onSeekBarChangeListener: (VolSeekBarMain, Int, Boolean) -> Unit = { seekbar, progress, fromUser -> Unit }

    fun notifyProgressChanged(trackMove: Boolean) {
        onSeekBarChangeListener(this, this.progress, trackMove)
    }

    /**
     * Draws the bubble above the thumb. Its width is the text width plus bubbleHorizontalPadding
     * on each side, and its bottom sits bubbleMargin above the thumb's top. The left edge is
     * clamped into the canvas. Example: with canvas 360, a 40-wide bubble and cx 350, min(330,
     * 320) = 320, so the bubble shifts left and ends at 360.
     */
    fun drawBubble(canvas: Canvas, cx: Float, cy: Float) {
        val canvasWidth = canvas.width.toFloat()
        val progressText = "${this.progress}$percentUnit"

        // 计算文字宽度用于气泡尺寸
        bubblePaint.textSize = bubbleTextSize
        bubblePaint.textAlign = Paint.Align.CENTER
        bubblePaint.getTextBounds(progressText, 0, progressText.length, this.textBounds)
        val textWidth = this.textBounds.width().toFloat()

        // 只在内部计算气泡宽度
        val bubbleWidth = textWidth + bubbleHorizontalPadding * 2

        // 气泡位置：在滑块上方，但在方法内部计算
        val sliderCenterY = cy
        val bubbleBottomY = sliderCenterY - thumbRadius - bubbleMargin
        val bubbleTopY = bubbleBottomY - bubbleHeight

        // 只在气泡左右边界碰撞屏幕时调整位置，确保气泡不会超出屏幕边界
        val bubbleLeft = maxOf(0f, minOf(cx - bubbleWidth / 2, canvasWidth - bubbleWidth))
        val bubbleRight = bubbleLeft + bubbleWidth

        // 绘制气泡
        val bubbleRect = RectF(bubbleLeft, bubbleTopY, bubbleRight, bubbleBottomY)

        // 绘制气泡背景
        bubblePaint.color = bubbleColor
        bubblePaint.style = Paint.Style.FILL
        canvas.drawRoundRect(bubbleRect, bubbleRadius, bubbleRadius, bubblePaint)


        // 绘制气泡文字（强制居中）
        bubblePaint.color = bubbleTextColor
        // 文字居中：气泡中心X坐标 + 文字基线Y坐标
        val bubbleCenterX = bubbleLeft + bubbleWidth / 2
        // Approximate vertical centering: the baseline sits a third of the text size below the
        // bubble's middle and is not derived from font metrics.
        val textBaselineY = bubbleTopY + bubbleHeight / 2 + bubblePaint.textSize / 3 // 垂直居中的基线位置
        canvas.drawText(progressText, bubbleCenterX, textBaselineY, bubblePaint)
    }


    /**
     * Fills a diamond of dotRadius at cx. Ticks on the filled side of progressX get
     * dotTrackProgressColor and the rest get dotSolidBackColor. In LTR, ticks left of the thumb
     * are filled; in RTL, ticks right of it are. A tick exactly at progressX stays unfilled in
     * both cases.
     */
    open fun drawDot(canvas: Canvas, cx: Float, cy: Float, progressX: Float) {
        paintDot.color = dotSolidBackColor
        paintDot.style = Paint.Style.FILL

        if (isRtl) {
            paintDot.color = if (cx <= progressX) dotSolidBackColor else dotTrackProgressColor
        } else {
            paintDot.color = if (cx >= progressX) dotSolidBackColor else dotTrackProgressColor
        }

        // 绘制钻石形状
        dotPath.reset()
        dotPath.moveTo(cx, cy - dotRadius)    // 上顶点
        dotPath.lineTo(cx + dotRadius, cy)    // 右顶点
        dotPath.lineTo(cx, cy + dotRadius)    // 下顶点
        dotPath.lineTo(cx - dotRadius, cy)    // 左顶点
        dotPath.close()

        // 应用圆角效果
        paintDot.pathEffect = cornerPathEffect
        canvas.drawPath(dotPath, paintDot)
    }




    /**
     * 绘制刻度文字。
     * - LTR：从左到右依次递增（最后一个为 max）。
     * - RTL：最后一个格子为 0（即实际 min），其它按比例递增。
     */
    fun drawScaleLabel(canvas: Canvas, cx: Float, cy: Float, index: Int) {
        // 标签步进（固定步进方式）
        val step = this.max.toDouble() / (this.dotCount - 1)

        // 内容
        val progressText = if (index == 0 && min > 0) {
            "${min}$percentUnit"
        } else {
            // Labels use a fixed step of max / (dotCount - 1), truncated. With max 100 and 5 dots
            // they read 0, 25, 50, 75, 100; with max 10 and 4 dots they read 0, 3, 6, 10. Index 0
            // shows min instead when min > 0.
            val value = (index * step).toInt()
            "${value}$percentUnit"
        }

        // 测量并定位：左端对齐左边、右端对齐右边、中间居中
        percentPaint.textSize = percentTextSize
        percentPaint.color = percentTextColor
        percentPaint.getTextBounds(progressText, 0, progressText.length, this.textBounds)

        // Edge labels align to the view edges and the others center on their tick. In RTL, index 0
        // is the right edge.
        val x = if (isRtl) {
            when (index) {
                0 -> measuredWidth.toFloat() - percentPaint.measureText(progressText)                // 最右侧（RTL 下 min）
                dotCount - 1 -> 0f                 // 最左侧（RTL 下 max）
                else -> cx - percentPaint.measureText(progressText) / 2
            }
        } else {
            when (index) {
                0 -> 0f                                             // 第一个（=min）
                dotCount - 1 -> measuredWidth.toFloat() - percentPaint.measureText(progressText)                // 最后一个（=max）
                else -> cx - percentPaint.measureText(progressText) / 2
            }
        }

        val textMetrics = percentPaint.fontMetrics
        // Places the text below the track line by percentMargin plus the measured text height,
        // then adjusts with the font's ascent and descent.
        val y = cy + percentMargin + textBounds.height() + (textMetrics.descent - textMetrics.ascent) / 2 - textMetrics.descent

        canvas.drawText(progressText, x, y, percentPaint)
    }





    /**
     * Draws the thumb as a filled diamond of thumbRadius centered on progressX, reusing dotPath
     * and the same corner effect as the ticks.
     */
    open fun drawThumb(canvas: Canvas, cy: Float, progressX: Float) {
        // 绘制钻石形状的滑块（与刻度点相同形状）
        paintThumb.style = Paint.Style.FILL
        paintThumb.color = this.thumbSolidColor

        // 绘制钻石形状
        dotPath.reset()
        dotPath.moveTo(progressX, cy - thumbRadius)    // 上顶点
        dotPath.lineTo(progressX + thumbRadius, cy)    // 右顶点
        dotPath.lineTo(progressX, cy + thumbRadius)    // 下顶点
        dotPath.lineTo(progressX - thumbRadius, cy)    // 左顶点
        dotPath.close()

        // 使用与刻度点相同的圆角效果
        paintThumb.pathEffect = cornerPathEffect
        canvas.drawPath(dotPath, paintThumb)
    }


    /**
     * Paints the whole track in the background color, then draws the filled part over it: cxMin to
     * progressX in LTR, progressX to cxMax in RTL. The corner radius equals trackWidth.
     */
    open fun drawTrack(canvas: Canvas, cy: Float, progressX: Float) {
        this.paintTrack.color = this.trackBackgroundColor
        this.paintTrack.strokeWidth = this.trackWidth
        canvas.drawRoundRect(this.cxMin, cy - this.trackWidth / 2, this.cxMax, cy + this.trackWidth / 2, this.trackWidth, this.trackWidth, this.paintTrack)

        this.paintTrack.color = this.trackProgressColor
        if (isRtl) {
            canvas.drawRoundRect(progressX, cy - this.trackWidth / 2, this.cxMax, cy + this.trackWidth / 2, this.trackWidth, this.trackWidth, this.paintTrack)
        } else {
            canvas.drawRoundRect(this.cxMin, cy - this.trackWidth / 2, progressX, cy + this.trackWidth / 2, this.trackWidth, this.trackWidth, this.paintTrack)
        }
    }

    /**
     * 步进取整
     */
    fun snapToStep(currentX: Float): Float {
        // Moves x up to the next multiple of trackLength / max, measured from x = 0 rather than
        // from cxMin. Example: trackLength 300 and max 100 give 3px steps. x 10 has remainder 1
        // and returns 12; x 9 is already on the grid and still returns 12.
        val segmentWidth = this.trackLength / max

        // 取下一个步进栅格
        val remainder = currentX % segmentWidth
        return currentX - remainder + segmentWidth
    }


    /**
     * Returns the spec size in EXACTLY mode. In any other mode it returns the larger of the thumb
     * and tick diameters plus padding.
     */
    fun measureDimension(measureSpec: Int, padding: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        return if (specMode == MeasureSpec.EXACTLY) {
            specSize
        } else {
            //滑块与刻度点中较大的直径
            val emptyHeight = (this.thumbRadius * 2).coerceAtLeast(dotRadius * 2)
            val size = (emptyHeight + padding).toInt()

            size
        }
    }


    /**
     * Snaps x, clamps it into cxMin..cxMax and stores it in currentX before mapping it. The ends
     * return min and max directly. In between, the offset is scaled to 0..max, rounded, and raised
     * to min if lower. Example: with cxMin 10, trackLength 300 and max 100, x 100 snaps to 102 and
     * gives round(92 / 300 × 100) = 31. RTL measures the offset from cxMax instead.
     */
    fun progressFromX(currentX: Float, adsorption: Boolean): Int {
        this.currentX = snapToStep(currentX)

        // 确保 currentX 在有效范围内
        if (this.currentX < cxMin) this.currentX = cxMin
        if (this.currentX > cxMax) this.currentX = cxMax

        // 计算进度值
        val progress = if (isRtl) {
            when {
                this.currentX <= this.cxMin -> this.max // 最左侧（最小 x）对应进度 max
                this.currentX >= this.cxMax -> this.min    // 最右侧（最大 x）对应进度 min
                else -> ((this.cxMax - this.currentX) / this.trackLength * this.max).roundToInt()
            }
        } else {
            when {
                this.currentX <= this.cxMin -> this.min                                    // 最左侧（最小 x）对应进度 min
                this.currentX >= this.cxMax -> this.max                                      // 最右侧（最大 x）对应进度 max
                else -> ((this.currentX - this.cxMin) / this.trackLength * this.max).roundToInt()  // 中间位置进行映射
            }
        }

        // 当 progress 小于 this.min 并且 this.min 大于 0 时，返回 this.min
        return if (progress < this.min && this.min > 0) {
            this.min
        } else {
            progress
        }
    }





    /**
     * True from an accepted ACTION_DOWN until the next ACTION_UP or ACTION_CANCEL.
     */
    fun isTracking(): Boolean {
        return tracking
    }

    /**
     * Same as updateProgress(progress, true), so a changed value notifies the listener.
     */
    fun setProgress(progress: Int): VolSeekBarMain {
        return updateProgress(progress, true)
    }

    /**
     * Does nothing when the value is unchanged. Otherwise it stores the value and requests layout,
     * so onMeasure recomputes currentX before the redraw. The listener fires only when fromUser is
     * true, and always with a false flag.
     */
    fun updateProgress(progress: Int, fromUser: Boolean): VolSeekBarMain {
        if (this.progress != progress) {
            this.progress = progress
            requestLayout()
            if (fromUser) notifyProgressChanged(false)
        }
        return this
    }

    /**
     * Replaces the declared defaults with XML attributes, each falling back to the current field
     * value, then recycles the TypedArray. The property initializers above run first, so every
     * fallback is already set when it is read.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VolSeekBar)

        this.min = typedArray.getInteger(R.styleable.VolSeekBar_vsb_min, min)
        this.max = typedArray.getInteger(R.styleable.VolSeekBar_vsb_max, this.max)
        this.progress = typedArray.getInteger(R.styleable.VolSeekBar_vsb_progress, this.progress)

        this.trackBackgroundColor = typedArray.getColor(R.styleable.VolSeekBar_vsb_track_backgroundColor, trackBackgroundColor)
        this.trackProgressColor = typedArray.getColor(R.styleable.VolSeekBar_vsb_track_progressColor, trackProgressColor)
        this.trackWidth = typedArray.getDimension(R.styleable.VolSeekBar_vsb_track_width, this.trackWidth)
        this.dotCount = typedArray.getInteger(R.styleable.VolSeekBar_vsb_dot_count, this.dotCount)
        this.dotRadius = typedArray.getDimension(R.styleable.VolSeekBar_vsb_dot_radius, this.dotRadius)
        this.dotStrokeWidth = typedArray.getDimension(R.styleable.VolSeekBar_vsb_dot_strokeWidth, this.dotStrokeWidth)
        this.dotStrokeColor = typedArray.getColor(R.styleable.VolSeekBar_vsb_dot_strokeColor, this.dotStrokeColor)
        this.dotSolidBackColor = typedArray.getColor(R.styleable.VolSeekBar_vsb_dot_solidBackColor, this.dotSolidBackColor)
        this.dotShow = typedArray.getBoolean(R.styleable.VolSeekBar_vsb_dot_isShow, this.dotShow)
        this.needVibrate = typedArray.getBoolean(R.styleable.VolSeekBar_vsb_isNeedVibrate, this.needVibrate)
        this.thumbRadius = typedArray.getDimension(R.styleable.VolSeekBar_vsb_thumb_radius, this.thumbRadius)
        this.thumbStrokeWidth = typedArray.getDimension(R.styleable.VolSeekBar_vsb_thumb_strokeWidth, this.thumbStrokeWidth)
        this.thumbSolidColor = typedArray.getColor(R.styleable.VolSeekBar_vsb_thumb_solidColor, this.thumbSolidColor)
        this.percentShow = typedArray.getBoolean(R.styleable.VolSeekBar_vsb_percent_isShow, this.percentShow)
        this.percentTextSize = typedArray.getDimension(R.styleable.VolSeekBar_vsb_percent_textSize, this.percentTextSize)
        this.percentTextColor = typedArray.getColor(R.styleable.VolSeekBar_vsb_percent_textColor, this.percentTextColor)
        // A missing unit attribute yields null, which keeps the default unit.
        this.percentUnit = typedArray.getString(R.styleable.VolSeekBar_vsb_percent_unit) ?: this.percentUnit
        this.percentMargin = typedArray.getDimension(R.styleable.VolSeekBar_vsb_percent_margin, this.percentMargin)
        this.bubbleShow = typedArray.getBoolean(R.styleable.VolSeekBar_vsb_bubble_isShow, this.bubbleShow)
        this.bubbleHeight = typedArray.getDimension(R.styleable.VolSeekBar_vsb_bubble_height, this.bubbleHeight)
        this.bubbleRadius = typedArray.getDimension(R.styleable.VolSeekBar_vsb_bubble_radius, this.bubbleRadius)
        this.bubbleMargin = typedArray.getDimension(R.styleable.VolSeekBar_vsb_bubble_margin, this.bubbleMargin)
        this.bubbleHorizontalPadding = typedArray.getDimension(R.styleable.VolSeekBar_vsb_bubble_horizontalPadding, this.bubbleHorizontalPadding)
        this.bubbleTextSize = typedArray.getDimension(R.styleable.VolSeekBar_vsb_bubble_textSize, this.bubbleTextSize)
        this.bubbleTextColor = typedArray.getColor(R.styleable.VolSeekBar_vsb_bubble_textColor, this.bubbleTextColor)
        this.bubbleColor = typedArray.getColor(R.styleable.VolSeekBar_vsb_bubble_color, this.bubbleColor)
        typedArray.recycle()

        this.isLongClickable = true

        this.percentPaint.typeface = this.percentTypeface
        this.bubblePaint.typeface = this.bubbleTypeface
    }

    /**
     * 滑到限定档位时震动
     */
    fun vibrateOnStop() {
        // Vibrates when progress is in stopProgressValues and differs from the last value that
        // vibrated. Example with min 0 and max 100: moving from 30 to 31 vibrates, further moves
        // that stay at 31 do not, and returning to 30 vibrates again. The list is empty before the
        // first measure, so nothing vibrates then.
        if (!needVibrate) return

        // 检查是否为限定档位，并确保停留在同一档位时不重复震动
        val isOnStopPosition = stopProgressValues.firstOrNull { it == this.progress }
        if (isOnStopPosition != null) {
            // 如果上一次震动时的进度和当前一致，则不再震动
            if (lastVibrateProgress == this.progress) {
                return // 避免重复停留在同一档位时震动
            }

            // 执行震动
            VibratorUtil.vibrate(this.context)

            // 更新最后震动的进度
            lastVibrateProgress = this.progress
        }
    }



    /**
     * Recomputes the track ends from measuredWidth on every frame and spaces the ticks evenly
     * between cxMin + dotMargin and cxMax - dotMargin. It draws the track, then ticks and labels,
     * then the thumb, then the bubble, so later shapes cover earlier ones. The track line y is
     * cxMin + paddingTop, moved down by the bubble area when bubbles are shown.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //起始偏移
        this.cxMin = this.thumbRadius + this.thumbStrokeWidth
        //结束偏移
        this.cxMax = this.measuredWidth - this.thumbRadius - this.thumbStrokeWidth

        //dot间隔宽度
        val dotWidth = (this.cxMax - this.cxMin - this.dotMargin * 2) / (this.dotCount - 1)

        //滚轨初始位置
        var cy = this.cxMin + paddingTop
        if (this.bubbleShow) {
            //有气泡时下移
            cy += this.bubbleHeight + this.bubbleMargin
        }

        //获取滑块的位置
        val currentX = this.getCurrentXFromProgress
        // Clamps so an out-of-range progress still draws the thumb on the track.
        val progressX = currentX.coerceAtLeast(this.cxMin).coerceAtMost(this.cxMax)

        //保存位置
        canvas.save()

        // 计算滑块拖动范围
        this.getDraggingRange()

        //画滚动条
        this.drawTrack(canvas, cy, progressX)
        //画dot和文字

        if (isRtl) {
            // In RTL, index 0 lands at the right end and indexes count leftward, which matches
            // drawScaleLabel's edge alignment.
            for (index in this.dotCount - 1 downTo 0){
                val dotCx = this.cxMax - dotWidth * index - this.dotMargin
                if (dotShow) this.drawDot(canvas, dotCx, cy, progressX)
                if (percentShow) this.drawScaleLabel(canvas, dotCx, cy, index)
            }
        } else {
            for (index in 0 until dotCount) {
                val dotCx = this.cxMin + this.dotMargin + dotWidth * index
                if (dotShow) this.drawDot(canvas, dotCx, cy, progressX)
                if (percentShow) this.drawScaleLabel(canvas, dotCx, cy, index)
            }
        }
        //画滑块
        this.drawThumb(canvas, cy, progressX)

        // 画气泡（使用可能调整后的位置）
        if (this.tracking) {
            // Runs only while tracking, so the bubble disappears on the redraw after ACTION_UP or
            // ACTION_CANCEL.
            this.drawBubble(canvas, progressX, cy)
        }


        //恢复位置
        canvas.restore()
    }

    /**
     * Takes the width from measureDimension and derives the track ends and trackLength from it.
     * The height is the thumb inset on both sides plus padding, label space and bubble space.
     * Example: thumbRadius 9dp and stroke 1dp give cxMin 10dp, so the base height is 20dp plus
     * vertical padding, and a shown bubble adds 23dp. It also rebuilds stopProgressValues from the
     * current min and max.
     */
    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)


        // 获取实际的控件大小
        val horizontalPadding = paddingStart + paddingEnd
        val width = measureDimension(widthMeasureSpec, horizontalPadding)


        this.cxMin = this.thumbRadius + this.thumbStrokeWidth
        this.cxMax = width - (this.thumbRadius + this.thumbStrokeWidth)

        this.trackLength = this.cxMax - this.cxMin
        // Keeps currentX in step with progress; the next touch overwrites it with the snapped x.
        this.currentX = this.getCurrentXFromProgress


        val height: Int
        if (this.percentShow) {
            // 高度计算 = 增加文字高度和文字与轨道的间距
            height = (this.cxMin * 2 + paddingTop + paddingBottom + this.percentTextSize + this.percentMargin).toInt()
        } else {
            // 高度计算 = 没有文字时计算滚轨和padding
            height = (this.cxMin * 2 + paddingTop + paddingBottom).toInt()
        }


        // 如果有气泡，增加气泡高度和气泡与进度条的间距
        var finalHeight = height
        if (this.bubbleShow) {
            finalHeight += (this.bubbleHeight + this.bubbleMargin).toInt()
        }

        if (this.needVibrate){
            this.stopProgressValues.clear()
            for (index in this.min until this.max) {
                this.stopProgressValues.add(index)
            }
        }

        // 设置控件的最终测量维度
        setMeasuredDimension(width, finalHeight)
    }

    /**
     * An ACTION_DOWN outside draggingTop..draggingBottom returns false, so the view gets no
     * further events from that gesture. An accepted gesture stops the parent from intercepting
     * until the finger lifts. On down and move it recomputes progress from x, redraws, vibrates at
     * stops and notifies the listener; up and cancel only end tracking and redraw. Every accepted
     * event returns true.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 检查触摸是否在可拖动范围内
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            if (event.y > draggingBottom || event.y < draggingTop) {
                // 触摸在可拖动范围外，不处理滑动
                return false
            }
        }
                val action = event.action
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        this.tracking = true
                        // 在ACTION_DOWN时，禁止父视图拦截事件
                        parent.requestDisallowInterceptTouchEvent(true)
            // Assigns progress directly and bypasses updateProgress, so no layout pass runs;
            // invalidate alone redraws from the new value.
            this.progress = this.progressFromX(event.x, this.adsorption)
                        invalidate()
                        this.vibrateOnStop()  // ACTION_DOWN 也应该表现得和ACTION_MOVE一样
                        this.notifyProgressChanged(true)
                    }

                    MotionEvent.ACTION_MOVE -> {
                        this.tracking = true
            this.progress = this.progressFromX(event.x, false)
                        invalidate()
                        this.vibrateOnStop()
                        this.notifyProgressChanged(false)
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        this.tracking = false
                        invalidate()
                        // 在ACTION_UP或ACTION_CANCEL时，恢复父视图事件拦截
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }

                return true

    }

}
