/*
 * A custom View laid over a K-line chart that lets the user place, select, drag, restyle, lock and
 * delete drawing tools. setKChartView subscribes to the chart's rect listener, which copies the
 * time range, price range and main rect in here. On every onDraw, refreshPoints turns each stored
 * time and price into pixels, and updatePointPositions does the reverse after a drag. Raw touches
 * go through onTouchEvent: MOVE goes to dragCurrentDraw and UP to onTouchUp, and each event is
 * then fed to a GestureDetector whose onDown and onSingleTapUp handle hit testing and selection.
 * The draw list and its saving belong to the repository passed to setDataManager, and
 * DrawToolState carries the selected draw's style, lock and panel visibility.
 */
package com.torrovo.common.drawTools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.example.myapplication.R
import com.github.zaldavex.kchartlib.chart.BaseKChartView
import com.github.zaldavex.kchartlib.helper.bean.KLineEntity
import com.github.zaldavex.kchartlib.helper.chart.KChartView
import unnamed.DrawTool
import unnamed.BitmapUtils
import unnamed.DensityUtil
import unnamed.DimenUtil
import unnamed.DrawPrefs
import unnamed.DrawRecord
import unnamed.DrawRepositoryContract
import unnamed.DrawToolState
import unnamed.DrawToolType
import unnamed.FillColor
import unnamed.LineStyle
import unnamed.ResultCallback
import unnamed.SizeUtil
import unnamed.ValueFormatter
import androidx.lifecycle.Observer
import unnamed.toLongOrDefault

/**
 * The view is its own gesture listener, because gestureHelper is built with this as the callback.
 */
class DrawView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr),
    GestureDetector.OnGestureListener {

    /**
     * Called by notifyStep with the current type's label and the current draw's index, count and
     * finished flag.
     */
    var onStep: ResultCallback? = null
    /**
     * Kept here and also pushed into every draw in the list by setValueFormatter.
     */
    private var valueFormatter: ValueFormatter? = null
    /**
     * Set to the chart by the rect listener. updateMagnifier renders it to sample the chart under
     * the finger; while it is null, only bitmaps left from earlier calls are sampled.
     */
    var view: View? = null
    var viewGroup: ViewGroup? = null
    /**
     * Invoked after the repository's deleteAll callback completes.
     */
    var deleteAll: (() -> Unit)? = null
    /**
     * Receives the forced-true showAllDraws value when a finished draw is first added to the
     * repository list.
     */
    var eyesShow: ((Boolean) -> Unit)? = null
    /**
     * Receives true when a draw is finished or hit by a tap, and false on deletion, cancel, or a
     * tap that misses.
     */
    var showBottomLayout: ((Boolean) -> Unit)? = null
        set(value) {
            field = value
        }

    /**
     * Gates onTouchEvent. While false, every touch returns false, so the chart underneath gets it.
     */
    private var drawToolsOpen = false

    /**
     * Supplies period, point width, horizontal scale and candles for the time/pixel conversions.
     * When null, those fall back to defaults.
     */
    private var kChart: BaseKChartView? = null

    private var dataManager: DrawRepositoryContract? = null

    /**
     * The setter copies the flag into each draw's showAll, redraws, and stores it through
     * DrawPrefs, so every assignment (including the one in onTouchUp) is persisted.
     */
    var showAllDraws: Boolean = true
        set(value) {
            field = value
            dataManager?.getDrawList()?.forEach {
                it.showAll = field
            }
            invalidate()
            DrawPrefs.saveShowAll(field)
        }
    /**
     * Copied into each newly created draw by setCurrentType.
     */
    var digits: Int = 2
    /**
     * Used together with periodName as the key for saveDraw and deleteAll.
     */
    var pairName: String = ""
    private var periodName: String = ""
    private val bitmapPaint = Paint()
    /**
     * Comes either from onSizeChanged or from updateMagnifier. recycleBitmaps leaves it alone
     * while it is the background drawable's own bitmap.
     */
    private var backgroundBitmap: Bitmap? = null
    private var drawSnapshot: Bitmap? = null
    /**
     * While non-null, onDraw paints the lens. It is cleared on UP, on CANCEL, and when a drag does
     * not move the draw.
     */
    private var magnifier: Bitmap? = null
    /**
     * Scales the magnifier by magnifierScale and then moves it to the lens corner chosen in
     * updateMagnifier.
     */
    private val matrix = Matrix()
    private val magnifierSize = DimenUtil.magnifierSize()
    /**
     * The lens is drawn at 1.2 times magnifierSize; for example, a 100 px sample shows as 120 px.
     */
    private val magnifierScale = 1.2f
    private val clipPath = Path()
    private val borderPaint =
        Paint().apply {
            color = context.getColor(R.color.black)
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = DimenUtil.strokeWidth().toFloat()
        }
    /**
     * Set by setLightTheme and copied into borderPaint at draw time, so it overrides the black set
     * in borderPaint's initializer.
     */
    private var borderColor: Int = Color.BLACK

    private var gestureHelper = GestureDetector(context, this)
    /**
     * When true, finishing a draw starts another of the same type at once, and selectDrawAt
     * refuses to select anything.
     */
    var continuation = false

    /**
     * Cleared after a draw finishes unless continuation is on.
     */
    var currentType: DrawToolType? = null
        private set

    /**
     * The draw being created or the one selected. Style setters, lock, delete and drag all act on
     * it.
     */
    var currentLineDrawView: DrawTool? = null
        private set

    /**
     * The chart's main rect. The price mapping, clamping and hit testing all use it, and clipRect
     * is the same rect extended downward by DimenUtil.bottomOffset().
     */
    var mDrawRect = RectF()
    var clipRect = RectF()

    /**
     * The magnifier bitmap's own bounds. onDraw maps them through matrix to get the on-screen
     * oval.
     */
    private val sourceRect = RectF(0f, 0f, magnifierSize.toFloat(), magnifierSize.toFloat())
    private val mappedRect = RectF()

    /**
     * Registered in setDataManager; applyShape unregisters it, so only the first history value
     * after registration is applied.
     */
    private val shapeListener = Observer<DrawToolShape> { shape ->
        applyShape(shape)
    }

    /**
     * Writes the shape into the template line, so later new draws inherit it, and into the current
     * draw's record, if there is one.
     */
    private fun applyShape(shape: DrawToolShape) {
        line.color = shape.color
        line.alpha = shape.alpha
        line.width = shape.width
        line.style = shape.style
        currentLineDrawView?.record?.apply {
            color = shape.color
            alpha = shape.alpha
            width = shape.width
            style = shape.style
        }
        // Removing the observer here makes this a one-shot; calling setDataManager again
        // re-registers it.
        dataManager?.history?.removeObserver(shapeListener)
    }

    val lineColor: Int? get() = line.color
    val lineWidth: Int? get() = line.width

    /**
     * False when there is no current draw.
     */
    val notFinish: Boolean get() = currentLineDrawView?.isFinished == false

    /**
     * Reads false when there is no current draw. Writing sets the record's flag, redraws and saves
     * the current draw.
     */
    var lock: Boolean
        get() = currentLineDrawView?.record?.locked ?: false
        set(value) {
            currentLineDrawView?.record?.locked = value
            invalidate()
            dataManager?.saveDraw(
                pairName,
                periodName,
                currentLineDrawView
            )
        }

    /**
     * Template style for new draws. setCurrentType gives each new draw a record from line.copy(),
     * and the style setters update it so the next draw matches.
     */
    val line = DrawRecord().apply {
        width = DimenUtil.lineWidth()
        color = context.getColor(R.color.c007fff)
    }

    private var setDrawConfigSave: ((DrawToolShape) -> Unit)? = null
    /**
     * The stored action is invoked by setDrawShape with the selected draw's style merged into the
     * current DrawToolState shape.
     */
    fun setDrawConfigSave(action: ((DrawToolShape) -> Unit)?) {
        setDrawConfigSave = action
    }

    /**
     * Uses observeForever, so shapeListener fires without a lifecycle owner until applyShape
     * removes it.
     */
    fun setDataManager(drawDataManager: DrawRepositoryContract) {
        dataManager = drawDataManager
        drawDataManager.history.observeForever(shapeListener)
    }

    /**
     * Clears the selection both in the list and on the current draw, so toggling the tools never
     * leaves a half-selected state.
     */
    fun setDrawToolsOpen(open: Boolean) {
        drawToolsOpen = open
        deselectFinished()
        currentLineDrawView = null
        invalidate()
    }

    /**
     * Drops the current draw and asks the repository to delete every draw for pairName and
     * periodName. Listeners are notified only in the completion callback.
     */
    fun persistDraws() {
        currentLineDrawView = null
        dataManager?.deleteAll(pairName, periodName) {
            notifyDeleteAll()
        }
    }

    private fun notifyDeleteAll() {
        deleteAll?.invoke()
        showBottomLayout?.invoke(false)
        invalidate()
    }

    /**
     * Returns false with no current draw, or with an empty one (which also hides the bottom
     * layout). Otherwise it returns true at once, and the current draw is cleared only in the
     * repository's delete callback.
     */
    fun deleteCurrentLineDrawView(): Boolean {
        val cur = currentLineDrawView ?: return false
        if (cur.isEmpty) {
            showBottomLayout?.invoke(false)
            return false
        }
        dataManager?.deleteDraw(cur) {
            cancelCurrentDraw()
        }
        return true
    }

    private fun cancelCurrentDraw() {
        showBottomLayout?.invoke(false)
        currentLineDrawView = null
        invalidate()
    }

    /**
     * The prices at mDrawRect.top and mDrawRect.bottom, which priceToY and yToPrice interpolate
     * between.
     */
    var topPrice = 0.0
    var bottomPrice = 0.0

    /**
     * The previous touch position. MOVE deltas are lastX - x and lastY - y, so they are positive
     * when the finger moves left or up.
     */
    var lastX = 0f
    var lastY = 0f
    var leftTime: Long = 0L
    var rightTime: Long = 0L

    /**
     * Stores the chart and subscribes to its visible-range updates. Each update resets the bounds,
     * the formatter, the magnifier source view and all four price/time limits.
     */
    fun setKChartView(kChartView: KChartView) {
        this.kChart = kChartView
        // The time and price bounds are handed on; setDrawLeft runs last because it is
        // the setter that invalidates, so the redraw sees every bound already updated.
        kChartView.setChartRectListener { timeLeft, priceTop, timeRight, priceBottom, startIndex, startX, stopIndex, stopX ->
            setBounds(
                0f,
                kChartView.getMainRect().top.toFloat(),
                kChartView.width.toFloat(),
                kChartView.getMainRect().bottom.toFloat()
            )
            setValueFormatter(kChartView.valueFormatter)
            // Lets updateMagnifier render the chart itself as the magnifier background.
            view = kChartView
            setDrawRight(timeRight)
            setDrawTop(priceTop.toDouble())
            setDrawBottom(priceBottom.toDouble())
            setDrawLeft(timeLeft)
        }
    }

    fun setDrawRight(right: Long) {
        rightTime = right
    }

    fun setDrawTop(top: Double) {
        topPrice = top
    }

    fun setDrawBottom(bottom: Double) {
        bottomPrice = bottom
    }

    fun setDrawLeft(left: Long) {
        leftTime = left
        invalidate()
    }

    /**
     * Publishes the draw's tool id, style and lock state to DrawToolState and hides the panel. The
     * style part is skipped while DrawToolState.shape has no value.
     */
    private fun setDrawShape(drawList: DrawTool?) {
        drawList?.let { draw ->
            DrawToolState.toolId.value = draw.toolId
            draw.record?.let {
                DrawToolState.shape.value?.let { s ->
                    val shape = s.copy(
                        color = it.color,
                        alpha = it.alpha,
                        width = it.width,
                        style = it.style,
                    )
                    // 选择图形变更设置效果
                    setDrawConfigSave?.invoke(shape)
                    DrawToolState.updateShape(shape)
                }
                DrawToolState.lockState.value = it.locked
            }
            DrawToolState.visible.value = false
        }
    }

    /**
     * Dark lens border on a light theme and light border otherwise; it shows the next time the
     * magnifier is drawn.
     */
    fun setLightTheme(lightTheme: Boolean) {
        borderColor =
            ContextCompat.getColor(context, (if (lightTheme) R.color.cFF1E1E1E else R.color.cEBFFFFFF))
    }

    fun saveDrawShape(drawShape: DrawToolShape) {
        DrawToolState.broadcastShape(drawShape)
    }

    /**
     * Runs on attach, so a reattached view starts unlocked with the panel hidden.
     */
    fun resetDrawState() {
        DrawToolState.lockState.value = false
        DrawToolState.visible.value = false
    }

    /**
     * Deselects the previous draw and creates a new one through the repository, seeded from the
     * template line. Highlighter overrides the color and uses a 20 dp width. With no repository,
     * currentLineDrawView becomes null.
     */
    fun setCurrentType(drawType: DrawToolType) {
        currentType = drawType
        currentLineDrawView?.isSelected = false
        currentLineDrawView = dataManager?.createDraw(drawType)
        currentLineDrawView?.digits = digits
        line.kind = drawType.kind
        drawType.apply {
            currentLineDrawView?.record = line.copy()
            if (drawType == DrawToolType.Highlighter) {
                currentLineDrawView?.record?.color = FillColor.FILL_COLOR_5.color
                currentLineDrawView?.record?.width = SizeUtil.dp(20f)
            }
        }
        currentLineDrawView?.isSelected = true
        notifyStep()
        deselectFinished()
        invalidate()
    }

    /**
     * Applies the color to the current draw and the template, saves the draw, and republishes its
     * style through setDrawShape. The style and width setters below follow the same steps.
     */
    fun setCurrentDrawLineColor(color: Int) {
        currentLineDrawView?.record?.color = color
        line.color = color
        dataManager?.saveDraw(
            pairName,
            periodName,
            currentLineDrawView
        )
        setDrawShape(currentLineDrawView)
        invalidate()
    }

    fun setCurrentDrawLineType(lineType: LineStyle) {
        currentLineDrawView?.record?.style = lineType.value
        line.style = lineType.value
        dataManager?.saveDraw(
            pairName,
            periodName,
            currentLineDrawView
        )
        setDrawShape(currentLineDrawView)
        invalidate()
    }

    fun setCurrentDrawLineWidth(width: Int) {
        currentLineDrawView?.record?.width = width
        line.width = width
        dataManager?.saveDraw(
            pairName,
            periodName,
            currentLineDrawView
        )
        setDrawShape(currentLineDrawView)
        invalidate()
    }

    /**
     * Values are null when there is no type or no current draw.
     */
    fun notifyStep() {
        onStep?.invoke(
            currentType?.label,
            currentLineDrawView?.index,
            currentLineDrawView?.count,
            currentLineDrawView?.isFinished
        )
    }

    /**
     * Recomputes pixel x and y for every point from its stored time and price, so draws follow the
     * chart's scroll and zoom. onDraw calls this for each shown draw on every frame.
     */
    fun refreshPoints(drawList: DrawTool) {
        for (it in drawList.points) {
            it.setTimeX(
                timeToPosition(
                    it.timeText,
                    it.timeOffset,
                ),
            )
            it.setY(priceToY(it.price))
        }

        drawList.points[drawList.points.size - 1]
    }

    /**
     * Converts a horizontal pixel distance into time, treating one candle width (pointWidth scaled by the chart scale) as
     * one period. With itemW 16 and period 3600, 8 px gives 1800.
     */
    fun pixelsToTime(offset: Float): Long {
        // Without a chart, the fallbacks are a one-hour period, an 8 dp candle and scale 1.
        val period = kChart?.adapter?.period ?: 60 * 60L
        val w = kChart?.pointWidth ?: DensityUtil.dp2px(8f).toFloat()
        val scaleX = kChart?.getmScaleX() ?: 1.0f
        val itemW = w * scaleX
        val dx = offset / itemW
        return (dx * period.toFloat()).toLong()
    }

    /**
     * Inverse of pixelsToTime: with itemW 16 and period 3600, 1800 gives 8 px.
     */
    fun timeOffsetToPixels(timeOff: Long): Float {
        val period = kChart?.adapter?.period ?: 60 * 60L
        val w = kChart?.pointWidth ?: DensityUtil.dp2px(8f).toFloat()
        val scaleX = kChart?.getmScaleX() ?: 1.0f
        val itemW = w * scaleX
        return (timeOff.toFloat() * itemW) / period.toFloat()
    }

    /**
     * Finds the candle whose period contains the time, scanning linearly, then adds the offset
     * into that candle. A null time, no match, or no chart gives 0f. The fallback period here is
     * one day, not the one hour used by pixelsToTime.
     */
    fun timeToPosition(time: String?, offset: Float): Float {
        time ?: return 0f

        val count = kChart?.adapter?.count ?: 0
        val period = kChart?.adapter?.period ?: 24 * 60 * 60L

        val idx = kChart?.adapter.run {
            val t = time.toLongOrDefault()
            var idx = -1
            for (i in 0 until count) {
                val entity = this?.getItem(i) as? KLineEntity ?: continue
                val openTs = entity.datetimeLong

                // Times before the first candle snap to it, and times at or after the last
                // candle's open snap to the last. The end bound is inclusive, so a time exactly at
                // the next open still matches the earlier candle.
                val isFirstHit = i == 0 && t < openTs
                val isLastHit  = i == count - 1 && t >= openTs
                val isInside   = t >= openTs && t <= openTs + period

                if (isFirstHit || isLastHit || isInside) {
                    idx = i
                    break
                }
            }
            idx
        }

        // 5. 没命中就返回 0f
        if (idx == -1) return 0f

        // 6. 取到对应的 KLineEntity
        val kEntity = kChart?.adapter?.getItem(idx) as? KLineEntity
            ?: return 0f

        // 7. 计算原来的 baseX + rawX + 居中修正 + timeOffset
        return kChart?.run {
            // Offset within the candle, minus half a scaled candle width. With pointWidth 16,
            // scale 1 and period 3600, a time 1800 s into the candle lands exactly on the
            // translated getX(idx), because 8 - 8 = 0.
            val offsetX = timeOffsetToPixels(time.toLongOrDefault() - kEntity.datetimeLong)
            val half = (kChart?.pointWidth ?: DensityUtil.dp2px(8f).toFloat()) / 2
            translateXtoX(getX(idx)) + (offsetX -
                (half * (kChart?.getmScaleX() ?: 1f)))
        } ?: 0f
    }

    /**
     * clipRect extends below the main rect so draws can paint past its bottom edge.
     */
    fun setBounds(left: Float, top: Float, right: Float, bottom: Float) {
        mDrawRect.set(left, top, right, bottom)
        clipRect.set(left, top, right, bottom + DimenUtil.bottomOffset())
    }

    /**
     * Linear map from price to y. With top 110, bottom 100, rect top 50 and height 200, price 105
     * gives 5 * 20 + 50 = 150. Equal top and bottom prices divide by zero.
     */
    fun priceToY(price: Double): Float {
        return ((topPrice - price) * (mDrawRect.height() / (topPrice - bottomPrice)) + mDrawRect.top).toFloat()
    }

    /**
     * Inverse of priceToY: with the same numbers, y 150 gives 110 - 100 / 20 = 105.
     */
    fun yToPrice(y: Float): Double {
        return topPrice - (y - mDrawRect.top) / (mDrawRect.height() / (topPrice - bottomPrice))
    }

    fun recycleBitmaps() {
        // The background drawable's bitmap is excluded because the view still draws it.
        BitmapUtils.recycle(
            backgroundBitmap.takeIf { it !== (background as? BitmapDrawable)?.bitmap },
            magnifier,
            drawSnapshot
        )
    }

    /**
     * Keeps touch input inside mDrawRect horizontally; clampY does the same vertically.
     */
    fun clampX(x: Float): Float {
        var x = x
        if (x < mDrawRect.left) {
            x = mDrawRect.left
        }
        if (x > mDrawRect.right) {
            x = mDrawRect.right
        }
        return x
    }

    fun clampY(y: Float): Float {
        var y = y
        if (y < mDrawRect.top) {
            y = mDrawRect.top
        }
        if (y > mDrawRect.bottom) {
            y = mDrawRect.bottom
        }
        return y
    }

    /**
     * 更新放大镜效果
     */
    fun updateMagnifier(x: Float, y: Float) {
        // Builds new bitmaps on every call: the chart goes into backgroundBitmap and this view
        // into drawSnapshot, each clipped to a magnifierSize square around the touch.
        view?.let { v ->
            Bitmap.createBitmap(v.width, mDrawRect.height().toInt(), Bitmap.Config.ARGB_8888).also { bm ->
                backgroundBitmap = bm
                backgroundBitmap?.let {
                    val canvas = Canvas(it)
                    canvas.clipRect(
                        (x - magnifierSize / 2).toInt(),
                        (y - magnifierSize / 2).toInt(),
                        (x + magnifierSize / 2).toInt(),
                        (y + magnifierSize / 2).toInt()
                    )
                    v.draw(canvas)
                }
                drawSnapshot = Bitmap.createBitmap(width, mDrawRect.height().toInt(), Bitmap.Config.ARGB_8888).also {
                    it.let {
                        val canvas = Canvas(it)
                        canvas.clipRect(
                            (x - magnifierSize / 2).toInt(),
                            (y - magnifierSize / 2).toInt(),
                            (x + magnifierSize / 2).toInt(),
                            (y + magnifierSize / 2).toInt()
                        )
                        this.draw(canvas)
                    }
                }
            }
        }
        // The square of source pixels centred on the touch that the lens enlarges.
        val srcRect = Rect(
            (x - magnifierSize / 2).toInt(),
            (y - magnifierSize / 2).toInt(),
            (x + magnifierSize / 2).toInt(),
            (y + magnifierSize / 2).toInt()
        )

        // The lens goes on the side away from the finger: a touch in the left half puts it at the
        // top right, 70 px in from the edge; otherwise it goes at the top left.
        val mRect = if (x < width / 2) {
            Rect(width - magnifierSize - 70, 0, width - 70, magnifierSize)
        } else {
            Rect(0, 0, magnifierSize - 0, magnifierSize)
        }
        // Composes the chart crop first and the drawings crop over it, both scaled into a
        // magnifierSize square.
        magnifier = Bitmap.createBitmap(magnifierSize, magnifierSize, backgroundBitmap?.config ?: Bitmap.Config.ARGB_8888)
        magnifier?.let { bm ->
            val canvas = Canvas(bm)
            backgroundBitmap?.let { bitmap ->
                canvas.drawBitmap(
                    bitmap,
                    srcRect,
                    Rect(0, 0, magnifierSize, magnifierSize),
                    bitmapPaint
                )
            }
            drawSnapshot?.let {
                canvas.drawBitmap(
                    it,
                    srcRect,
                    Rect(0, 0, magnifierSize, magnifierSize),
                    bitmapPaint
                )
            }
        }
        // Scale happens first and translate second, so the 1.2× lens starts exactly at mRect's
        // top-left corner.
        matrix.reset()
        matrix.postScale(magnifierScale, magnifierScale)
        matrix.postTranslate(mRect.left.toFloat(), mRect.top.toFloat())
    }

    fun hasPointInRect(draw: DrawTool): Boolean {
        // True if any point lies inside the chart's main rect.
        return draw.points.any { mDrawRect.contains(it.x, it.y) }
    }

    /**
     * Turns dragged pixels back into a price and a candle time plus offset. Draws with no point
     * inside mDrawRect are skipped, so off-screen draws keep their stored values.
     */
    fun updatePointPositions(draw: DrawTool) {
        if (!hasPointInRect(draw)) return
        draw.points.forEachIndexed { _, pt ->
            pt.setPrice(yToPrice(pt.y))
            val w = (kChart?.pointWidth ?: DensityUtil.dp2px(8f).toFloat()) / 2
            val scaleX = kChart?.getmScaleX() ?: 1f
            // Half a scaled candle. Adding it undoes the half-width subtraction in timeToPosition:
            // a point at the translated candle x minus 8 (half of 16) gets offset 0 and the
            // candle's own timestamp.
            val itemWidth = w * scaleX
            // Clamped to the candle range. With no candles, coerceAtMost(-1) followed by
            // coerceAtLeast(0) gives 0.
            val index = (kChart?.getIndexByX(pt.x) ?: 0).coerceAtMost((kChart?.adapter?.count ?: 0) - 1).coerceAtLeast(0)
            val entityTime = (kChart?.adapter?.getItem(index) as? KLineEntity)?.datetime
            val entityX = kChart?.getX(index) ?: 0f
            val kx = kChart?.run { translateXtoX(entityX) } ?: 0f
            val offset = (pt.x - kx + itemWidth)
            pt.setX(offset)
            val newTime = pixelsToTime(offset) + entityTime.toLongOrDefault()
            pt.setTimestamp(newTime.toString())
        }
    }

    fun setValueFormatter(valueFormatter: ValueFormatter?) {
        this.valueFormatter = valueFormatter
        dataManager?.getDrawList()?.forEach {
            it.valueFormatter = valueFormatter
        }
    }

    /**
     * Refuses to select while continuation is on, while the list is empty, or while the first
     * listed draw is unfinished. Otherwise it selects the hit draw or clears the selection,
     * toggles the bottom layout, and returns whether something was hit.
     */
    fun selectDrawAt(e: MotionEvent): Boolean {
        if (continuation) return false
        if (dataManager?.getDrawList().isNullOrEmpty()) return false
        val firstDraw = dataManager?.getDrawList()?.firstOrNull()
        if (firstDraw?.isFinished != true) return false

        val found = findDrawAt(e)
        currentLineDrawView?.isSelected = false

        if (found != null) {
            currentLineDrawView = found
            found.isSelected = true
        } else {
            currentLineDrawView = null
        }
        showBottomLayout?.invoke(found != null)
        return found != null
    }

    /**
     * Scans a copy of the list, so changes to the list during hit testing cannot break the scan.
     * The first draw in list order wins, and any exception counts as a miss.
     */
    fun findDrawAt(e: MotionEvent?): DrawTool? {
        e ?: return null
        return try {
            // 1. 防空
            val draws = dataManager?.getDrawList()
                ?.toList()
                ?.toMutableList()
                ?: return null

            // 2. 遍历匹配
            draws.firstOrNull { it.hitTest(e.x, e.y, mDrawRect) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * An unfinished or selected current draw claims the touch without a hit test, so onDown keeps
     * receiving the gesture.
     */
    fun hitsDraw(e: MotionEvent): Boolean {

        if (currentLineDrawView?.isSelected == true || currentLineDrawView?.isFinished == false) return true
        if (dataManager?.getDrawList().isNullOrEmpty()) return false

        return findDrawAt(e) != null
    }

    /**
     * Hands the clamped position and the raw delta to dragBy, then re-derives time and price from
     * the new pixels. The magnifier is shown only when dragBy reports movement.
     */
    fun dragCurrentDraw(x: Float, y: Float, mDx: Float, mDy: Float) {
        val drawList = currentLineDrawView ?: return

        val moved = drawList.dragBy(clampX(x), clampY(y), mDx, mDy)
        updatePointPositions(drawList)
        if (moved) {
            updateMagnifier(x, y)
        } else {
            magnifier = null
        }
    }

    /**
     * Places the next point. When that finishes the draw, the draw is added to the repository list
     * once, all draws are forced visible and saved, and then either the same type is restarted or
     * the type is cleared.
     */
    fun onTouchUp(e: MotionEvent) {
        val drawList = currentLineDrawView ?: run {
            invalidate()
            return
        }
        drawList.placePoint(clampX(e.x), clampY(e.y))
        notifyStep()
        if (drawList.isFinished) {
            showBottomLayout?.invoke(true)
            updatePointPositions(drawList)
            dataManager?.let {
                // The contains check stops a re-selected, already stored draw from being added
                // twice. A null list skips the add.
                if (it.draws?.contains(drawList) == false) {
                    it.draws?.add(drawList)
                    showAllDraws = true
                    eyesShow?.let { a ->
                        a(showAllDraws)
                    }
                    DrawPrefs.saveShowAll(showAllDraws)
                }
            }
            dataManager?.saveDraw(
                pairName,
                periodName,
                drawList
            )
            if (continuation) {
                currentType?.let { setCurrentType(it) }
            } else {
                currentType = null
            }
        }
        invalidate()
    }

    fun deselectFinished() {
        dataManager?.getDrawList()?.let {
            for (drawList in it) {
                if (drawList.isSelected) {
                    drawList.isSelected = false
                }
            }
        }
    }

    /**
     * Reuses the background drawable's bitmap when there is one; otherwise it allocates a blank
     * bitmap. If allocation throws, for example on zero size, the previous bitmap is kept.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val drawable = background
        backgroundBitmap = when (drawable) {
            is BitmapDrawable ->
                // 背景是普通 Bitmap
                drawable.bitmap

            else ->
                // 背景是 Shape/Color/Gradient 或其他，则生成一个空 Bitmap
                try {
                    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                } catch (e: Exception) {
                    e.printStackTrace()
                    backgroundBitmap
                }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        resetDrawState()
    }

    /**
     * Frees the bitmaps once the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recycleBitmaps()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!drawToolsOpen) {
            return false
        }

        var consumed = true
        event?.let { e ->
            when (e.action) {
                // Stops parents from intercepting the rest of the gesture for scrolling.
                MotionEvent.ACTION_DOWN -> parent.requestDisallowInterceptTouchEvent(true)

                MotionEvent.ACTION_MOVE ->
                    currentLineDrawView?.let {
                        dragCurrentDraw(
                            e.x,
                            e.y,
                            lastX - e.x,
                            lastY - e.y
                        )
                    }

                MotionEvent.ACTION_UP -> {
                    onTouchUp(e)
                    magnifier = null
                    parent.requestDisallowInterceptTouchEvent(true)
                }

                MotionEvent.ACTION_CANCEL -> {
                    magnifier = null
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            // Every event reaches the detector after the switch above, so for an UP, onTouchUp
            // runs before onSingleTapUp. lastX and lastY are updated afterwards, so the next MOVE
            // delta is measured from this event.
            consumed = gestureHelper.onTouchEvent(e)
            lastX = e.x
            lastY = e.y
        }

        // 绘制中，消耗触摸
        currentLineDrawView?.let {
            // While a draw is still being placed, every event is consumed, even when the detector
            // declined it.
            if (!it.isFinished) {
                return true
            }
        }

        return consumed
    }

    /**
     * Draws everything in the list, re-projected, then the current draw while it is unfinished,
     * then the lens. Any exception is logged, and the rest of that frame is skipped.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            val drawList = dataManager?.getDrawList()
            // draw finished shapes
            drawList?.forEach {
                if (it.isShown()) {
                    refreshPoints(it)
                    it.draw(canvas, mDrawRect, clipRect)
                }
            }
            // draw current shape in progress
            currentLineDrawView?.let { p ->
                if (!p.isFinished && p.isShown()) {
                    p.draw(
                        canvas,
                        mDrawRect,
                        clipRect
                    )
                }
            }
            // draw magnifier overlay on top if requested
            magnifier?.let { m ->
                clipPath.reset()
                // The lens's on-screen bounds, which are used for both the round clip and the
                // border.
                matrix.mapRect(mappedRect, sourceRect)
                clipPath.addOval(mappedRect, Path.Direction.CW)
                canvas.save()
                canvas.clipPath(clipPath)
                canvas.drawBitmap(m, matrix, bitmapPaint)
                borderPaint.color = borderColor
                canvas.drawOval(mappedRect, borderPaint)
                canvas.restore()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Anchors the current draw at the clamped touch point. If this returns false and no draw is
     * unfinished, the DOWN is not consumed, and Android stops delivering the rest of that gesture
     * to this view.
     */
    override fun onDown(e: MotionEvent): Boolean {
        val touched = hitsDraw(e)
        currentLineDrawView?.startMove(clampX(e.x), clampY(e.y), mDrawRect)
        currentLineDrawView?.let { updatePointPositions(it) }
        invalidate()
        return touched
    }

    override fun onShowPress(e: MotionEvent) {
    }

    /**
     * Re-runs selection only when the current draw is finished, or when there is none and the list
     * is non-empty, and mirrors the result into DrawToolState.visible.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val tapFinished = currentLineDrawView?.isFinished == true
        // 如果当前图形已完成，再判断是否点中其他图形并更新选中状态
        if (tapFinished) {
            val newSelected = selectDrawAt(e)
            DrawToolState.visible.value = newSelected
        } else if (currentLineDrawView == null && !dataManager?.getDrawList().isNullOrEmpty()) {
            // 没有当前图形时，判断是否点中图形并更新选中状态
            val newSelected = selectDrawAt(e)
            DrawToolState.visible.value = newSelected
        }
        invalidate()
        return true
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    /**
     * Only redraws here; the actual dragging happens in the MOVE branch of onTouchEvent.
     */
    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        invalidate()
        return true
    }
}
