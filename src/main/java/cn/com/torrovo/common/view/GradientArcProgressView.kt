/*
 * Draws a semicircular gauge over the top half of a circle: a full 180° track plus a progress arc
 * painted with a sweep gradient. onSizeChanged sets the arc bounds and the gradient centre and
 * then calls updateShader to rebuild the gradient. setProgressAndMax stores the new values,
 * rebuilds the gradient and redraws. Progress is clamped below at 0.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import cn.com.torrovo.R
import unnamed.DensityUtil
import unnamed.getAttrColor
import unnamed.lazyUnsafe

class GradientArcProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 画笔线宽
    private val strokeWidth = DensityUtil.dp2px(15F).toFloat()

    private val backgroundPaint: Paint
    private val progressPaint: Paint

    private val arcBounds = RectF()

    private var maxValue = 100f
    private var progressValue = 70f

    // 渐变扫描中心
    private var centerX = 0f
    private var centerY = 0f

    // ---------- 颜色缓存 ----------
    private val trackColor = lazyUnsafe { context.getAttrColor(R.attr.color_cf8efe2_c33ffdda6) }
    private val gradientColors = lazyUnsafe {
        intArrayOf(
            context.getAttrColor(R.attr.color_cde9a61_cfccda4),
            context.getAttrColor(R.attr.color_cfcffdcbc_cfcfffcf9)
        )
    }

    private val trackColorValue
        get() = trackColor.value
    private val colorArray
        get() = gradientColors.value

    init {
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = trackColorValue          // ✅ 缓存颜色
            // Qualified this is needed because inside apply a plain strokeWidth would refer to the
            // Paint's own property.
            strokeWidth = this@GradientArcProgressView.strokeWidth
            strokeCap = Paint.Cap.BUTT
        }

        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = this@GradientArcProgressView.strokeWidth
            strokeCap = Paint.Cap.BUTT
        }
    }

    fun setProgressAndMax(progress: Float, max: Float) {
        this.progressValue = progress.coerceAtLeast(0f)
        this.maxValue = max
        updateShader()
        invalidate()
    }

    fun updateShader() {
        // SweepGradient positions are fractions of a full turn, so the half-circle fraction is
        // halved: 70 of 100 gives positions [0, 0.35], which is 126°.
        val progressAngle = progressValue / maxValue / 2
        val positions = floatArrayOf(0f, progressAngle)

        val shader = SweepGradient(
            centerX,
            centerY,
            colorArray,               // ✅ 使用缓存渐变色
            positions
        )

        val matrix = Matrix().apply {
            // A sweep gradient starts at 3 o'clock. Turning it 180° about the centre makes it
            // start at 9 o'clock, where the arcs begin.
            postRotate(180f, centerX, centerY)
        }
        shader.setLocalMatrix(matrix)

        progressPaint.shader = shader
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 背景
        canvas.drawArc(arcBounds, 180f, 180f, false, backgroundPaint)

        // 动态进度
        val sweepAngle = progressValue / maxValue * 180f
        // The start angle of 180° is 9 o'clock, and the arc sweeps clockwise over the top. 70 of
        // 100 sweeps 126°, matching the gradient's end.
        canvas.drawArc(arcBounds, 180f, sweepAngle, false, progressPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val padding = strokeWidth / 2  + 20


        // The bounds are twice the view's height tall, so only the upper half of the circle lies
        // inside the view, inset by half the stroke plus 20 px.
        arcBounds.set(
            padding,
            padding,
            w - padding,
            h * 2 - padding
        )

        // The circle's centre sits on the bottom edge. Example: w 400 and h 200 give a centre of
        // (200, 200).
        centerX = w / 2f
        centerY = h.toFloat()

        // Until this first runs the centre is (0, 0), so a shader built earlier by
        // setProgressAndMax is rebuilt here.
        updateShader()
    }
}
