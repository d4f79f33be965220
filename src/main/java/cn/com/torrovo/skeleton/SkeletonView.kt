/*
 * Draws a placeholder layout of rounded rectangles from a comma-separated list of style codes, and
 * sweeps a moving linear-gradient shimmer across them. The constructor reads XML attributes into
 * spacing, radius, color and angle settings and splits the style string into codes. onDraw walks
 * those codes with a shared cursor: each draw method reads the cursor as its top-left corner, then
 * moves it to the next slot. startAnimation starts a Handler loop that shifts the gradient's local
 * matrix by a time-based offset and invalidates, so every redraw shows the shimmer in a new place.
 * Attach, detach and visibility callbacks pause or re-post that loop.
 */
package cn.com.torrovo.skeleton

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.os.Handler
import android.util.AttributeSet
import android.widget.FrameLayout
import cn.com.torrovo.R
import java.util.Locale
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import unnamed.DrawCursor
import unnamed.HeaderStyleDrawer
import unnamed.DensityUtil
import unnamed.SkeletonDefaults
import unnamed.SkeletonSizes

class SkeletonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** ---------------- Shimmer ----------------*/
    private var handler: Handler? = null
    /**
     * Created together with handler on the first startShimmer or resumeShimmer call; each run
     * re-posts itself after refreshInterval.
     */
    private var shimmerRunnable: Runnable? = null
    /**
     * Stays null until updateShader runs while the view has a non-zero size; draw paths check this
     * before use.
     */
    private var shimmerGradient: LinearGradient? = null
    private var shimmerPaint: Paint? = null
    /**
     * Set by startAnimation and cleared by stopAnimation; pauseShimmer and resumeShimmer do
     * nothing while it is false.
     */
    private var isAnimating = false
    /**
     * After stopAnimation this blocks startShimmer and the visibility-driven resume until
     * startAnimation clears it.
     */
    private var isStopped = false

    /** ---------------- Config ----------------*/
    var skeletonStyle = ""
    /**
     * Pixel gap between items placed side by side; also subtracted from the content width before
     * it is split into halves or thirds.
     */
    var horizontalSpace = 0
    var verticalCellSpace = 0
    var verticalGroupSpace = 0
    /**
     * Extra space a group adds above itself so it sits verticalGroupSpace below the previous item
     * instead of verticalCellSpace. Example: cell 8 px and group 16 px give 8 px.
     */
    var verticalDifValueBetweenCG = 0

    /**
     * Corner radius for most shapes; also handed to the header drawer.
     */
    var radius = 0f
    /**
     * Larger corner radius used only by the C21 and C22 blocks.
     */
    var radius20 = DensityUtil.dp2px(20f).toFloat()

    var mShimmerColor = 0
    var mSolidColor = 0
    /**
     * Degrees; sets the direction of the gradient in updateShader.
     */
    var shimmerAngle = 45

    /**
     * When true, onDraw flips the canvas horizontally before drawing.
     */
    internal var mirror = false

    /**
     * Built once in init; entries are either a plain code or "code-count".
     */
    var styleArray = mutableListOf<String>()

    // 刷新间隔约为一帧时长的 90%
    private val refreshInterval: Long by lazy {
        computeRefreshInterval(context)
    }

    /** ---------------- Drawing Params ----------------*/
    private val shaderMatrix = Matrix()
    /**
     * Shared pen position for every draw method; onDraw resets it to the padded top-left corner
     * each frame.
     */
    private val cursor = DrawCursor(0f, 0f)
    /**
     * Kotlin lazy computes this once, on first access, from the width at that moment; later size
     * changes do not update it. Example: width 1080, both paddings 40, horizontalSpace 30 give
     * (1080 - 80 - 30) / 3 = 323.33.
     */
    val oneThirds: Float by lazy { getOneThirdsWidth() }
    /**
     * Same base as oneThirds, times 2/3: with the numbers above, 646.67. A two-thirds cell, the
     * gap and a one-third cell together fill the content width exactly.
     */
    val twoThirds: Float by lazy { getTwoThirdsWidth() }
    /**
     * Draws the H codes; gets the radius in init and the available width in onSizeChanged.
     */
    private val textMeasure = HeaderStyleDrawer()
    /**
     * Color 0 is fully transparent ARGB, so the S codes only reserve vertical space.
     */
    private val verticalSpacePaint: Paint by lazy { createTransparentPaint() }

    init {
        // Attributes are read only when the view is inflated with an attribute set; otherwise the
        // field defaults stay.
        attrs?.let { attrSet ->
            val arr = context.obtainStyledAttributes(
                attrSet,
                R.styleable.SkeletonView,
                0,
                0
            )
            // A missing or empty attribute falls back to SkeletonDefaults.
            skeletonStyle = arr.getString(R.styleable.SkeletonView_skeletonStyle) ?: ""
            if (skeletonStyle.isEmpty()) {
                skeletonStyle = SkeletonDefaults.skeletonStyle
            }

            // getDimensionPixelSize returns the attribute in pixels; the fallback is the default
            // dp value converted to pixels.
            horizontalSpace = arr.getDimensionPixelSize(
                R.styleable.SkeletonView_horizontalSpace,
            DensityUtil.dp2px(SkeletonDefaults.horizontalSpace).toFloat().toInt()
            )

            verticalCellSpace = arr.getDimensionPixelSize(
                R.styleable.SkeletonView_verticalCellSpace,
            DensityUtil.dp2px(SkeletonDefaults.verticalCellSpace).toFloat().toInt()
            )

            verticalGroupSpace = arr.getDimensionPixelSize(
                R.styleable.SkeletonView_verticalGroupSpace,
            DensityUtil.dp2px(SkeletonDefaults.verticalGroupSpace).toFloat().toInt()
            )

            // Computed only after both spacings are read.
            verticalDifValueBetweenCG = verticalGroupSpace - verticalCellSpace

            radius = arr.getDimensionPixelSize(
                R.styleable.SkeletonView_radius,
            DensityUtil.dp2px(SkeletonDefaults.radius).toFloat().toInt()
            ).toFloat()

            shimmerAngle = arr.getInt(
                R.styleable.SkeletonView_shimmerAngle,
            SkeletonDefaults.shimmerAngle
            )

            mSolidColor = arr.getColor(
                R.styleable.SkeletonView_solidColor,
            SkeletonDefaults.solidColor
            )

            mShimmerColor = arr.getColor(
                R.styleable.SkeletonView_shimmerColor,
            SkeletonDefaults.shimmerColor
            )

            mirror = arr.getBoolean(
                R.styleable.SkeletonView_isMirror,
            SkeletonDefaults.isMirror
            )

            // The TypedArray must be recycled and not used afterwards.
            arr.recycle()
        }

        // The split runs only here, so later assignments to skeletonStyle do not change the drawn
        // layout unless styleArray is replaced too.
        styleArray = skeletonStyle.split(",").toMutableList()
        textMeasure.setRadius(radius)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the loop after reattachment, but only if an animation was started.
        if (isAnimating) {
            resumeShimmer()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the pending callback so the loop does not keep running while detached.
        if (isAnimating) {
            pauseShimmer()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Covers the case where every earlier shader build happened while the size was still zero.
        if (shimmerPaint == null || shimmerGradient == null) {
            updateShader()
        }
        if (mirror) {
            // Translating first and then scaling by -1 maps x to width - x, mirroring across the
            // vertical center. Example: x 100 in a 1080-wide view draws at 980.
            canvas.translate(width.toFloat(), 0F)
            canvas.scale(-1F, 1F)
        }
        cursor.moveTo(paddingLeft.toFloat(), paddingTop.toFloat())
        // The label lets a wrapped "code-count" entry jump straight to the next entry.
        outer@ for (e in styleArray) {
            // "样式-数量"：在同一行重复绘制，超出宽度时换行并结束该项
            if (e.contains("-")) {
                // A count that is not an integer throws NumberFormatException; the catch below
                // skips the rest of that entry.
                try {
                    // Takes the text before the first dash and after the last one: "C01-3" draws
                    // C01 three times. A count of 0 or less gives an empty range and draws
                    // nothing.
                    val style = e.split("-").first()
                    val count = e.split("-").last().toInt()
                    val size = SkeletonSizes.sizeOf(style)
                    for (i in 1..count) {
                        drawStyleCode(style, canvas)
                        // After every item but the last, the cursor goes back up to the row's top
                        // (minus height and cell gap) and right by i steps. For codes whose draw
                        // method resets x to paddingLeft, this gives x = paddingLeft + i * (width
                        // + gap). Example: padding 40, width 200, gap 20, i = 2 gives 480.
                        if (i != count) {
                            if (style == "C20") {
                                // C20 uses its own gap instead of horizontalSpace, and the wrap
                                // test below skips it.
                                moveX(size.first * i + SkeletonSizes.gapC20 * i)
                                moveY(-size.second - verticalCellSpace)
                            } else {
                                moveX(size.first * i + horizontalSpace * i)
                                moveY(-size.second - verticalCellSpace)
                            }
                        }
                        // Tests whether the end of the next item plus right padding passes the
                        // view width; after the last item there is none to test. When it does, the
                        // cursor moves to the left edge one item height plus the cell gap below
                        // its current y, and the rest of the count is dropped. continue@outer also
                        // skips the bottom check for this entry.
                        if ((style != "C20") && i != count &&
                            (paddingLeft + size.first * (i + 1) + horizontalSpace * i + paddingRight > width)
                        ) {
                            // Example: width 1080, paddings 40, item 300 wide, gap 20. At i = 2:
                            // 40 + 900 + 20 + 40 = 1000 fits. At i = 3: 40 + 1200 + 60 + 40 = 1340
                            // wraps.
                            cursor.moveTo(paddingLeft.toFloat(), cursor.y + size.second + verticalCellSpace)
                            continue@outer
                        }
                    }
                } catch (ex: Exception) {
                    // Only logs; the loop goes on to the bottom check and the next entry.
                    println("skeleton item string illegal")
                }
            } else {
                drawStyleCode(e, canvas)
            }
            // Once the cursor is past the view height, no later entry can show, so the walk ends.
            // The draw methods also check this one by one.
            if (isBelowBottom()) {
                break
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The header drawer needs the content width without padding.
        textMeasure.setAvailableWidth(w - paddingLeft - paddingRight)
        // The gradient's length depends on width, so it is rebuilt for the new size.
        updateShader()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Resumes only if not stopped; resume and pause are still no-ops unless isAnimating is
        // true.
        if (visibility == VISIBLE && !isStopped) {
            resumeShimmer()
        } else {
            pauseShimmer()
        }
    }

    fun stopAnimation() {
        // handler and shimmerRunnable are kept, so a later startAnimation re-posts the same
        // runnable.
        shimmerRunnable?.let { r -> handler?.removeCallbacks(r) }
        visibility = GONE
        isAnimating = false
        isStopped = true
    }

    fun pauseShimmer() {
        if (!isAnimating) return
        // Only pending posts are removed; the flags stay, so resumeShimmer can restart the loop.
        shimmerRunnable?.let { r -> handler?.removeCallbacks(r) }
    }

    fun resumeShimmer() {
        if (!isAnimating) return
        if (handler == null) {
            handler = Handler()
            shimmerRunnable = object : Runnable {
                override fun run() {
                    advanceShimmer()
                    handler?.postDelayed(this, refreshInterval)
                }
            }
        } else {
            // One post is enough; the runnable keeps re-posting itself.
            shimmerRunnable?.let { r -> handler?.post(r) }
        }
    }

    /**
     * 触发视图的显示与刷新流
     */
    fun startAnimation() {
        // Set before startShimmer runs, because startShimmer returns early while isStopped is
        // true.
        isAnimating = true
        isStopped = false
        // A ViewGroup skips onDraw by default unless this flag is cleared.
        setWillNotDraw(false)
        if (visibility != VISIBLE) visibility = VISIBLE
        if (width == 0 || height == 0) {
            // Before layout the size is zero and no shader can be built. Posting defers
            // startShimmer to the message queue so layout can give the view a size first.
            post { startShimmer() }
        } else {
            startShimmer()
        }
    }

    fun startShimmer() {
        if (isStopped) {
            return
        }
        // The first call creates the handler and runnable; later calls post the existing runnable.
        if (handler == null) {
            handler = Handler()
            shimmerRunnable = object : Runnable {
                override fun run() {
                    advanceShimmer()
                    handler?.postDelayed(this, refreshInterval)
                }
            }
            // Runs the first step at once, which also schedules the next one.
            shimmerRunnable!!.run()
        } else {
            shimmerRunnable?.let { r -> handler?.post(r) }
        }
    }

    fun advanceShimmer() {
        // With a zero size updateShader leaves the paint null, and the step does nothing.
        if (shimmerPaint == null || shimmerGradient == null) {
            updateShader()
        }
        if (shimmerPaint?.shader != null) {
            // setTranslate replaces the previous translation rather than adding to it, so the
            // shimmer position depends only on the current time.
            shaderMatrix.setTranslate(getShimmerOffset(), 0F)
            shimmerPaint?.shader?.setLocalMatrix(shaderMatrix)
            invalidate()
        }
    }

    /**
     * 更新流光效果着色器
     */
    fun updateShader() {
        // A zero size would give a zero-length gradient, so the build waits until layout.
        if (width > 0 && height > 0) {
            val angle = Math.toRadians(shimmerAngle.toDouble()).toFloat()
            // Runs from the origin along (sin a, cos a) for the width. At 45 degrees and width
            // 1000 the end is about (707, 707); 90 degrees gives (1000, 0). With null positions
            // the three colors are spaced evenly, the shimmer color in the middle. CLAMP keeps the
            // solid color beyond both ends.
            shimmerGradient = LinearGradient(
                0F,
                0F,
                sin(angle) * width,
                cos(angle) * width,
                intArrayOf(mSolidColor, mShimmerColor, mSolidColor),
                null,
                Shader.TileMode.CLAMP
            )
            // The paint is created once and reused; only its shader is swapped.
            if (shimmerPaint == null) {
                shimmerPaint = Paint().apply {
                    isAntiAlias = true
                }
            }
            shimmerPaint?.shader = shimmerGradient
            // Reapplies the current translation so a rebuilt gradient keeps the shimmer's present
            // position.
            shimmerPaint?.shader?.setLocalMatrix(shaderMatrix)
        }
    }

    /**
     * 基于当前时间戳计算流光的水平偏移量（从 -width 移动到 2 * width）
     */
    fun getShimmerOffset(): Float {
        val progress = getShimmerProgress()
        // Reduces to -w + 3w * progress. Example: width 1000 and progress 0.5 give 500.
        return -width + progress * (width + width - -width)
    }

    /**
     * 计算 0~1 周期的归一化动画进度
     */
    fun getShimmerProgress(): Float {
        // The subtraction below leaves the time within the current one-second period. Example:
        // 12,345,678 ms leaves 678, so progress is 0.678. Since the phase comes from the wall
        // clock, every instance sweeps in step.
        val time = System.currentTimeMillis().toDouble()
        val periodMs = 1000.0
        return (floor(time / periodMs) * periodMs).let {
            ((time - it) / (it + periodMs - it)).toFloat()
        }
    }

    fun moveX(changeSpace: Float) {
        cursor.moveTo(x = cursor.x + changeSpace)
    }

    fun moveY(changeSpace: Float) {
        // A zero shift returns without touching the cursor.
        if (changeSpace == 0f) {
            return
        }
        cursor.moveTo(y = cursor.y + changeSpace)
    }

    fun moveYIfNonZero(changeSpace: Int) {
        // Int version used with the pixel spacing fields, such as verticalDifValueBetweenCG.
        if (changeSpace == 0) return
        moveY(changeSpace.toFloat())
    }

    fun isBelowBottom(): Boolean {
        // Strictly greater: a cursor exactly at the bottom edge still lets a shape draw.
        return (cursor.y > height)
    }

    private val readyPaint: Paint?
        get() = if (shimmerPaint == null || shimmerGradient == null) {
            updateShader()
            shimmerPaint
        } else {
            shimmerPaint
        }

    private fun computeRefreshInterval(context: Context): Long {
        // Example: a reported rate of 60 gives 1000 / 60 * 0.9 = 15 ms; a rate of 120 gives 7.5,
        // truncated to 7.
        return (1000f / DensityUtil.refreshRate(context) * 0.9f).toLong()
    }

    private fun createTransparentPaint(): Paint {
        return Paint().apply {
            color = 0
        }
    }

    private fun getTwoThirdsWidth(): Float {
        // See twoThirds for the worked example.
        return (width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - horizontalSpace) * 2 / 3
    }

    private fun getOneThirdsWidth(): Float {
        return (width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - horizontalSpace) / 3
    }

    /**
     * 按样式编码绘制单个元素，H 开头的编码交给标题绘制器处理
     */
    fun drawStyleCode(string: String, canvas: Canvas) {
        // Trimming and uppercasing with Locale.ROOT lets " c01" match C01 without locale-specific
        // case rules.
        val code = string.trim().uppercase(Locale.ROOT)
        // H codes go to the header drawer, which returns the bottom y it reached. If the paint is
        // not ready, nothing is drawn and the cursor stays put.
        if (code.startsWith("H")) {
            val left = cursor.x
            val top = cursor.y
            val paint = shimmerPaint
            if (paint != null) {
                val bottom = textMeasure.drawHeader(canvas, paint, code, left, top)
                cursor.moveTo(paddingLeft.toFloat(), bottom)
            }
            return
        }
        // An unknown code matches no branch: it draws nothing and leaves the cursor unchanged.
        when (code) {
            "C01" -> drawCell01(canvas)
            "C02" -> drawCell02(canvas)
            "C03" -> drawCell03(canvas)
            "C04" -> drawCell04(canvas)
            "C05" -> drawCell05(canvas)
            "C06" -> drawCell06(canvas)
            "C07" -> drawCell07(canvas)
            "C08" -> drawCell08(canvas)
            "C09" -> drawCell09(canvas)
            "C10" -> drawCell10(canvas)
            "C11" -> drawCell11(canvas)
            "C12" -> drawCell12(canvas)
            "C13" -> drawBarWithWidth(canvas)
            "C14" -> drawLine1(canvas)
            "C15" -> drawWideBlock(canvas)
            "C16" -> drawBlockRight(canvas)
            "C17" -> drawCenteredBlock(canvas)
            "C18" -> drawBlockX(canvas)
            "C19" -> drawBlockRightAligned(canvas)
            "C20" -> drawSmallBlock(canvas)
            "C21" -> drawRoundBlockEnd(canvas)
            "C22" -> drawRoundBlockTail(canvas)
            "G01" -> drawGroupOne(canvas)
            "G02" -> drawGroupTwo(canvas)
            "G03" -> drawGroupThree(canvas)
            "G04" -> drawGroupFour(canvas)
            "G05" -> drawGroupFive(canvas)
            "G06" -> drawGroupSix(canvas)
            "G07" -> drawGroupSeven(canvas)
            "G08" -> drawGroupEight(canvas)
            "G09" -> drawGroupNine(canvas)
            "G10" -> drawGroupTen(canvas)
            "G11" -> drawGroupEleven(canvas)
            "G12" -> drawGroupTwelve(canvas)
            "G13" -> drawGroupThirteen(canvas)
            "G14" -> drawGroupFourteen(canvas)
            "G15" -> drawGroupFifteen(canvas)
            "G16" -> drawGroupSixteen(canvas)
            "G17" -> drawGroupSeventeen(canvas)
            "S16" -> drawStripeS16(canvas)
            "S20" -> drawStripeS20(canvas)
            "S32" -> drawStripeS32(canvas)
        }
    }

    /**
     * 在画布坐标区域绘制填充形状
     */
    fun drawShape(
        canvas: Canvas,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        rx: Float,
        ry: Float
    ) {
        // Going through readyPaint lets the first shape of a frame build the shader if it is
        // missing.
        val paint = readyPaint
        if (paint != null) {
            canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint)
        }
    }

    /**
     * 在当前位置绘制固定宽高的块
     */
    fun drawLine1(canvas: Canvas) {
        // Like every draw method here, this stops without drawing or moving once the cursor is
        // below the view.
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        val right = left + SkeletonSizes.widthC14
        val bottom = top + SkeletonSizes.heightC14
        drawShape(canvas, left, top, right, bottom, radius, radius)
        // Standard advance: back to the left padding, one cell gap below the shape.
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawCell01(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // Reaches the right padding edge from wherever the cursor is.
        val right = width.toFloat() - paddingRight.toFloat()
        val bottom = top + SkeletonSizes.heightC01
        drawShape(canvas, left, top, right, bottom, radius, radius)
        // Unlike most cells, this keeps the starting x, so callers such as G01 can measure from
        // it.
        cursor.moveTo(left, bottom + verticalCellSpace)
    }

    fun drawCell02(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        val right = width.toFloat() - paddingRight.toFloat()
        val bottom = top + SkeletonSizes.heightC02
        drawShape(canvas, left, top, right, bottom, radius, radius)
        cursor.moveTo(left, bottom + verticalCellSpace)
    }

    fun drawCell03(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // An absolute edge (paddingLeft plus two thirds), not an offset from the current x.
        val right = paddingLeft.toFloat() + twoThirds
        val bottom = top + SkeletonSizes.heightC03
        drawShape(canvas, left, top, right, bottom, radius, radius)
        cursor.moveTo(left, bottom + verticalCellSpace)
    }

    fun drawCell04(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // One third wide from the current x; G01 and G02 place it after a two-thirds cell and a
        // gap.
        val right = left + oneThirds
        val bottom = top + SkeletonSizes.heightC03
        drawShape(canvas, left, top, right, bottom, radius, radius)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawCell05(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        val right = width.toFloat() - paddingRight.toFloat()
        val bottom = top + SkeletonSizes.heightC05
        drawShape(canvas, left, top, right, bottom, radius, radius)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawCell06(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        val right = width.toFloat() - paddingRight.toFloat()
        val bottom = top + SkeletonSizes.heightC06
        drawShape(canvas, left, top, right, bottom, radius, radius)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawCell07(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        val right = left + SkeletonSizes.widthC07
        val bottom = top + SkeletonSizes.heightC06
        drawShape(canvas, left, top, right, bottom, radius, radius)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawCell08(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // Half of the content width left after one gap. Example: 1080 wide, paddings 40, gap 30
        // give 485.
        val atLeft = left + (width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - horizontalSpace) / 2
        val right = atLeft
        val bottom = top + SkeletonSizes.heightC08
        drawShape(canvas, left, top, right, bottom, radius, radius)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawCell09(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        val right = left + SkeletonSizes.widthC09
        val bottom = top + SkeletonSizes.heightC06
        drawShape(canvas, left, top, right, bottom, radius, radius)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawCell10(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // Full-width block of heightC10, ending at the right padding edge.
        val right = width - paddingRight.toFloat()
        val bottom = top + SkeletonSizes.heightC10
        drawShape(canvas, left, top, right, bottom, radius, radius)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawCell11(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // Fixed widthC11 wide and heightC06 tall; G09, G15 and G16 use this width to place cells
        // at the right edge.
        val right = left + SkeletonSizes.widthC11
        val bottom = top + SkeletonSizes.heightC06
        drawShape(canvas, left, top, right, bottom, radius, radius)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawCell12(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        val right = left + SkeletonSizes.widthC11
        val bottom = top + SkeletonSizes.heightC12
        drawShape(canvas, left, top, right, bottom, radius, radius)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawStripeS16(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // Zero width in transparent paint, so nothing shows; the visible effect is moving the
        // cursor down by heightS16 plus the cell gap.
        val right = left + 0F
        val bottom = top + SkeletonSizes.heightS16
        val verticalPaint = verticalSpacePaint
        canvas.drawRoundRect(left, top, right, bottom, 0f, 0f, verticalPaint)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawStripeS20(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // Same as S16, but reserves heightC06 of vertical space.
        val right = left + 0F
        val bottom = top + SkeletonSizes.heightC06
        val verticalPaint = verticalSpacePaint
        canvas.drawRoundRect(left, top, right, bottom, 0f, 0f, verticalPaint)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    fun drawStripeS32(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // Same as S16, but reserves heightS32 of vertical space.
        val right = left + 0F
        val bottom = top + SkeletonSizes.heightS32
        val verticalPaint = verticalSpacePaint
        canvas.drawRoundRect(left, top, right, bottom, 0f, 0f, verticalPaint)
        cursor.moveTo(paddingLeft.toFloat(), bottom + verticalCellSpace)
    }

    /**
     * Without a width argument, the bar is 252 dp wide converted to pixels; groups pass computed
     * widths.
     */
    fun drawBarWithWidth(canvas: Canvas, w13: Float = DensityUtil.dp2px(252).toFloat()) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        val right = left + w13

        val bottom = top + SkeletonSizes.heightC13
        drawShape(
            canvas,
            left,
            top,
            right,
            bottom,
            radius,
            radius
        )
        cursor.moveTo(
            paddingLeft.toFloat(),
            bottom + verticalCellSpace
        )
    }

    fun drawGroupOne(canvas: Canvas) {
        if (isBelowBottom()) return
        // Pushes the group down so it sits verticalGroupSpace below the previous item.
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawCell03(canvas)
        // drawCell03 kept the row-start x, so the one-third cell starts twoThirds plus the gap to
        // its right, back on the same top. Example: 40 + 646.67 + 30 = 716.67, ending at 1040, the
        // right padding edge.
        cursor.moveTo(
            (cursor.x + twoThirds + horizontalSpace),
            cursor.y - SkeletonSizes.heightC03 - verticalCellSpace
        )
        drawCell04(canvas)
    }

    fun drawGroupTwo(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawCell02(canvas)
        // Replaces the cell gap below C02 with heightS16 before the two-thirds and one-third row.
        cursor.moveTo(y = cursor.y - verticalCellSpace + SkeletonSizes.heightS16)
        drawCell03(canvas)
        cursor.moveTo(
            (cursor.x + twoThirds + horizontalSpace),
            cursor.y - SkeletonSizes.heightC03 - verticalCellSpace
        )
        drawCell04(canvas)
    }

    fun drawGroupThree(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawCell05(canvas)
        // Swaps the usual cell gap for gapG03 between the stacked blocks.
        cursor.moveTo(y = cursor.y - verticalCellSpace + SkeletonSizes.gapG03)
        drawCell06(canvas)
        cursor.moveTo(y = cursor.y - verticalCellSpace + SkeletonSizes.gapG03)
        drawCell07(canvas)
    }

    fun drawGroupFour(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawCell08(canvas)
        // drawCell08 left x at paddingLeft, so adding content width minus widthC09 places C09
        // flush with the right padding edge. The move back up is heightC06 plus the cell gap.
        cursor.moveTo(
            (
                    (cursor.x + (width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - SkeletonSizes.widthC09))
                    ),
            (cursor.y - verticalCellSpace - SkeletonSizes.heightC06)
        )
        drawCell09(canvas)
    }

    fun drawGroupFive(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawCell06(canvas)
        // Adds gapG05 on top of the cell gap already left by drawCell06.
        moveY(SkeletonSizes.gapG05)
        drawCell08(canvas)
        cursor.moveTo(
            (cursor.x + (width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - SkeletonSizes.widthC09)),
            (cursor.y - verticalCellSpace - SkeletonSizes.heightC06)
        )
        drawCell09(canvas)
    }

    fun drawGroupSix(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawCell06(canvas)
        // Subtracting the cell gap makes gapG06 the whole space between the two C06 blocks.
        moveY(SkeletonSizes.gapG06 - verticalCellSpace)
        drawCell06(canvas)
        moveY(SkeletonSizes.gapG05 - verticalCellSpace)
        drawCell08(canvas)
        cursor.moveTo(
            (cursor.x + (width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - SkeletonSizes.widthC09)),
            (cursor.y - verticalCellSpace - SkeletonSizes.heightC06)
        )
        drawCell09(canvas)
    }

    fun drawGroupSeven(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawBarWithWidth(canvas)
        // gapG03 replaces the cell gap between the bar and the line.
        moveY(SkeletonSizes.gapG03 - verticalCellSpace)
        drawLine1(canvas)
    }

    fun drawGroupEight(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawCell12(canvas)
        // Places the bar right of the C12 block: back up to its top plus 3.5 dp, and widthC11 plus
        // the gap from the left padding.
        moveX(SkeletonSizes.widthC11 + horizontalSpace)
        moveY(- SkeletonSizes.heightC12 - verticalCellSpace + DensityUtil.dp2px(3.5f).toFloat())
        drawBarWithWidth(
            canvas,
            width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - SkeletonSizes.widthC11 - SkeletonSizes.heightS16
        )
        // drawBarWithWidth reset x to the padding, so the line below needs the same indent again.
        moveX(SkeletonSizes.widthC11 + horizontalSpace)
        moveY(SkeletonSizes.gapG03 - verticalCellSpace)
        drawLine1(canvas)
        // Adds the 3.5 dp offset again below the text column.
        moveY(DensityUtil.dp2px(3.5f).toFloat())
    }

    fun drawGroupNine(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        // The group's top, saved so the right-hand C12 can start level with the group rather than
        // with the lowered bar.
        val tmpY = cursor.y
        moveY(DensityUtil.dp2px(3.5f).toFloat())
        val w1 =
            (width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - SkeletonSizes.widthC11 - horizontalSpace)
        drawBarWithWidth(canvas, w1)
        moveY(SkeletonSizes.gapG03 - verticalCellSpace)
        drawLine1(canvas)
        // After drawLine1 x is paddingLeft, so this gives width - paddingRight - widthC11, and C12
        // ends at the right padding edge.
        cursor.moveTo(cursor.x + w1 + horizontalSpace, tmpY)
        drawCell12(canvas)
    }

    fun drawGroupTen(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawCell11(canvas)
        moveY(SkeletonSizes.gapG03 - verticalCellSpace)
        drawCell12(canvas)
        // Same right-hand bar and line as G08, next to the C12 block below the C11.
        moveX(SkeletonSizes.widthC11 + horizontalSpace)
        moveY(- SkeletonSizes.heightC12 - verticalCellSpace + DensityUtil.dp2px(3.5f).toFloat())
        drawBarWithWidth(
            canvas,
            width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - SkeletonSizes.widthC11 - SkeletonSizes.heightS16
        )
        moveX(SkeletonSizes.widthC11 + horizontalSpace)
        moveY(SkeletonSizes.gapG03 - verticalCellSpace)
        drawLine1(canvas)
        moveY(DensityUtil.dp2px(3.5f).toFloat())
    }

    fun drawGroupEleven(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        // Full-width block, then C16 below it, separated by gapG03.
        drawWideBlock(canvas)
        moveY(SkeletonSizes.gapG03 - verticalCellSpace)
        drawBlockRight(canvas)
    }

    fun drawGroupTwelve(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        // Three stacked blocks with gapG03 between each pair.
        drawWideBlock(canvas)
        moveY(SkeletonSizes.gapG03 - verticalCellSpace)
        drawCell05(canvas)
        moveY(SkeletonSizes.gapG03 - verticalCellSpace)
        drawBlockRight(canvas)
    }

    fun drawGroupThirteen(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawCenteredBlock(canvas)
        val w =
            (width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat())
        val hSpace = horizontalSpace
        moveY(- SkeletonSizes.heightC17 - verticalCellSpace)
        // Places the second half-width block right of the first. Example: content 1000, gap 30
        // gives 485 + 30 = 515 from the left padding, so it ends at the right padding edge.
        moveX((((w - hSpace) / 2) + hSpace))
        drawCenteredBlock(canvas)
    }

    fun drawGroupFourteen(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawBlockX(canvas)
        // Back to the square's top, and right by its size plus the gap.
        moveX(SkeletonSizes.sizeC18 + horizontalSpace)
        moveY(- SkeletonSizes.sizeC18 - verticalCellSpace )
        drawBlockRightAligned(canvas)
    }

    fun drawGroupFifteen(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawCell11(canvas)
        // The two widthC11 terms cancel: x becomes paddingLeft + content width - widthC07, so C07
        // ends at the right padding edge.
        moveX(width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - SkeletonSizes.widthC07 - SkeletonSizes.widthC11 + SkeletonSizes.widthC11)
        moveY(- SkeletonSizes.heightC06 - verticalCellSpace)
        drawCell07(canvas)
    }

    fun drawGroupSixteen(canvas: Canvas) {
        if (isBelowBottom()) return
        moveYIfNonZero(verticalDifValueBetweenCG)
        drawBlockRight(canvas)
        drawCell11(canvas)
        // The widthC11 terms leave content width minus one widthC11, putting the second C11 flush
        // right on the row of the first.
        moveX(width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - SkeletonSizes.widthC11 - SkeletonSizes.widthC11 + SkeletonSizes.widthC11)
        moveY(- SkeletonSizes.heightC06 - verticalCellSpace)
        drawCell11(canvas)
        drawBarWithWidth(canvas)
    }

    fun drawGroupSeventeen(canvas: Canvas) {
        // Unlike the other groups, this adds no extra group spacing before drawing.
        if (isBelowBottom()) return
        val tmpY = cursor.y
        val w1 = (width.toFloat() - paddingRight.toFloat() -
                paddingLeft.toFloat() - SkeletonSizes.sizeG17 - horizontalSpace)
        drawBarWithWidth(canvas, w1)
        drawBarWithWidth(canvas, w1)
        // Back to the group's top, right of the bars, so the sizeG17 square ends at the right
        // padding edge.
        cursor.moveTo(cursor.x + w1 + horizontalSpace, tmpY)
        drawSquareBlock(canvas)
    }

    fun drawBlockRight(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // Fixed widthC16 wide and heightC06 tall from the current x.
        val right = left + SkeletonSizes.widthC16
        val bottom = top + SkeletonSizes.heightC06
        drawShape(
            canvas,
            left,
            top, right, bottom,
            radius,
            radius
        )
        cursor.moveTo(
            paddingLeft.toFloat(),
            bottom + verticalCellSpace
        )
    }

    fun drawWideBlock(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // Reaches the right padding edge and is heightC15 tall.
        val right = width.toFloat() - paddingRight
        val bottom = top + SkeletonSizes.heightC15
        drawShape(
            canvas,
            left,
            top, right, bottom,
            radius,
            radius
        )
        cursor.moveTo(
            paddingLeft.toFloat(),
            bottom + verticalCellSpace
        )
    }

    fun drawSquareBlock(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // A sizeG17 square; G17 places it to the right of its two bars.
        val right = left + SkeletonSizes.sizeG17
        val bottom = top + SkeletonSizes.sizeG17
        drawShape(
            canvas,
            left,
            top,
            right,
            bottom,
            radius,
            radius
        )
        cursor.moveTo(
            paddingLeft.toFloat(),
            bottom + verticalCellSpace
        )
    }

    fun drawCenteredBlock(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // Half of the content width left after one gap; two of these plus the gap fill the row, as
        // in G13.
        val right = left +
                (width.toFloat() - paddingRight.toFloat() - paddingLeft.toFloat() - horizontalSpace) / 2
        val bottom = top + SkeletonSizes.heightC17
        drawShape(
            canvas,
            left,
            top,
            right,
            bottom,
            radius,
            radius
        )
        cursor.moveTo(
            paddingLeft.toFloat(),
            bottom + verticalCellSpace
        )
    }

    fun drawBlockX(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // A sizeC18 square; G14 draws the block beside it.
        val right = left + SkeletonSizes.sizeC18
        val bottom = top + SkeletonSizes.sizeC18
        drawShape(
            canvas,
            left,
            top,
            right,
            bottom,
            radius,
            radius
        )
        cursor.moveTo(
            paddingLeft.toFloat(),
            bottom + verticalCellSpace
        )
    }

    fun drawBlockRightAligned(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // Reaches the right padding edge only when it starts at paddingLeft + sizeC18 + the gap,
        // as G14 places it.
        val right = left + (width.toFloat() - paddingRight.toFloat() -
                paddingLeft.toFloat() - SkeletonSizes.sizeC18 - horizontalSpace)
        val bottom = top + SkeletonSizes.sizeC18
        drawShape(
            canvas,
            left,
            top,
            right,
            bottom,
            radius,
            radius
        )
        cursor.moveTo(
            paddingLeft.toFloat(),
            bottom + verticalCellSpace
        )
    }

    fun drawSmallBlock(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        // sizeC18 wide and heightC02 tall; used for C20, including repeated "C20-n" rows.
        val right = left + SkeletonSizes.sizeC18
        val bottom = top + SkeletonSizes.heightC02
        drawShape(
            canvas,
            left,
            top,
            right,
            bottom,
            radius,
            radius
        )
        cursor.moveTo(
            paddingLeft.toFloat(),
            bottom + verticalCellSpace
        )
    }

    /**
     * 绘制整行圆角块（使用 radius20），结束后横坐标保持不变
     */
    fun drawRoundBlockEnd(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        val right = width.toFloat() - paddingRight
        val bottom = top + SkeletonSizes.heightC21
        drawShape(
            canvas,
            left,
            top,
            right,
            bottom,
            radius20,
            radius20
        )
        cursor.moveTo(
            left,
            bottom + verticalCellSpace
        )
    }

    /**
     * 绘制另一种高度的整行圆角块（使用 radius20），结束后横坐标保持不变
     */
    fun drawRoundBlockTail(canvas: Canvas) {
        if (isBelowBottom()) return
        val left = cursor.x
        val top = cursor.y
        val right = width.toFloat() - paddingRight
        val bottom = top + SkeletonSizes.heightC22
        drawShape(
            canvas,
            left,
            top,
            right,
            bottom,
            radius20,
            radius20
        )
        cursor.moveTo(
            left,
            bottom + verticalCellSpace
        )
    }
}
