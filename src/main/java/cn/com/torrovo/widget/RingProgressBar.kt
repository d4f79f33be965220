/*
 * Draws a circular progress ring with its percentage in the middle. Colors, stroke width and text
 * size are read from XML attributes once in the constructor and copied into three paints by
 * initPaints. After that, only setProgressColor changes a paint. onMeasure forces a square, and
 * drawRing fits the ring inside the smaller side on every draw. setProgress clamps the value to
 * 0..100 and requests a redraw.
 */
package cn.com.torrovo.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import unnamed.DensityUtil
import unnamed.LogUtil
import kotlin.math.min

class RingProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val max = 100
    private var progress = 0
    private var strokeWidth = 9f
    private var backgroundColor = Color.GRAY
    private var progressColor = Color.GREEN
    private var progressTextColor = Color.BLACK
    private var textSize = 25f

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG) // 环背景画笔
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG) // 环进度画笔
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG) // 进度文字画笔
    private val arcRect = RectF() // 圆弧绘制区域

    private var animator: ValueAnimator? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingProgressBar)
        // A color attribute only replaces the field default when the layout sets it, so white
        // can be set explicitly.
        val bgColor =
            typedArray.getColor(R.styleable.RingProgressBar_background_color, Color.WHITE)
        // These local names shadow the fields, which is why the assignments below use this.
        val progressColor =
            typedArray.getColor(R.styleable.RingProgressBar_progress_color, Color.WHITE)
        val strokeWidth =
            typedArray.getDimensionPixelSize(R.styleable.RingProgressBar_stroke_width, -1)
        val textColor =
            typedArray.getColor(R.styleable.RingProgressBar_progress_text_color, Color.WHITE)
        // Read as a whole number of dp and converted with DensityUtil; -1 marks it absent and
        // keeps the 25px default.
        val textSize =
            typedArray.getInteger(R.styleable.RingProgressBar_progress_text_size_dp, -1)

        if (typedArray.hasValue(R.styleable.RingProgressBar_background_color)) {
            this.backgroundColor = bgColor
        }

        if (typedArray.hasValue(R.styleable.RingProgressBar_progress_color)) {
            this.progressColor = progressColor
        }

        if (strokeWidth != -1) {
            this.strokeWidth = strokeWidth.toFloat()
        }

        if (typedArray.hasValue(R.styleable.RingProgressBar_progress_text_color)) {
            this.progressTextColor = textColor
        }

        if (textSize != -1) {
            this.textSize = DensityUtil.dp2px(textSize).toFloat()
        }
        typedArray.recycle()

        // The paints read the fields only here, so changing a field later has no effect unless the
        // paint is updated too.
        initPaints()
    }

    // 初始化画笔
    private fun initPaints() {
        //背景画笔
        backgroundPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = this@RingProgressBar.strokeWidth
            color = backgroundColor
            strokeCap = Paint.Cap.ROUND // 圆角
        }
        progressPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = this@RingProgressBar.strokeWidth
            color = progressColor
            strokeCap = Paint.Cap.ROUND // 圆角
        }
        textPaint.apply {
            color = progressTextColor
            textSize = this@RingProgressBar.textSize
            textAlign = Paint.Align.CENTER // 文字居中
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels any running animator and drops the reference when the view leaves the window.
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawRing(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = suggestedMinimumWidth + paddingLeft + paddingRight
        val desiredHeight = suggestedMinimumHeight + paddingTop + paddingBottom

        // 取宽高中的较小值作为最终边长，确保是正方形
        val finalSize = min(
            View.resolveSize(desiredWidth, widthMeasureSpec),
            View.resolveSize(desiredHeight, heightMeasureSpec)
        )
        // The smaller resolved side wins, so exact specs of 200 by 150 px give a 150 by 150 view.
        setMeasuredDimension(finalSize, finalSize)
    }

    // 绘制圆环
    private fun drawRing(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val maxRadius = min(width, height) / 2f // 圆环所能占用的最大半径
        // Pulls the path in by half the stroke so the stroke's outer edge stays inside the view: a
        // 150px view with a 9px stroke gives a radius of 75 - 4.5 = 70.5.
        val ringRadius = maxRadius - strokeWidth / 2f // 实际圆环的中心半径
        // 绘制背景圆环
        canvas.drawCircle(cx, cy, ringRadius, backgroundPaint)
        // 绘制进度圆弧
        val sweepAngle = progress * 360 / max
        // The arc uses the background circle's square. The sweep above uses integer math, so
        // progress 33 gives 33 * 360 / 100 = 118 degrees, drawn clockwise from the top.
        arcRect.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius)
        // 绘制从顶部开始（-90度）的圆弧
        canvas.drawArc(arcRect, -90f, sweepAngle.toFloat(), false, progressPaint)
        // 3. 绘制进度文字
        val text = "$progress%"
        // Ascent is negative, so with ascent -20 and descent 5 the baseline lands at cy + 12.5 - 5
        // = cy + 7.5, which centers the 25px text box on cy.
        val fontMetrics = textPaint.fontMetrics
        // 文字垂直居中
        val textY = cy + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent
        canvas.drawText(text, cx, textY, textPaint)
    }

    /**
     * 设置当前进度
     * @param progress 进度值（0~max）
     */
    fun setProgress(progress: Int) {
        // Out-of-range input is clamped, so -5 draws 0% and 150 draws 100%; the log records both
        // the raw and the stored value.
        this.progress = progress.coerceIn(0, max)
        LogUtil.d("RingProgressBar_setProgress", "param_progress: $progress, property_progress: ${this.progress}")
        invalidate()
    }

    fun setProgressColor(color: Int) {
        // Takes a color resource id, not a color value, and resolves it through the context.
        progressColor = ContextCompat.getColor(context,color)
        progressPaint.color = progressColor
        invalidate()
    }
}
