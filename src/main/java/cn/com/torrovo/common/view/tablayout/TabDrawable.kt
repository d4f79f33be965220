/*
 * Abstract Drawable base for tab visuals. It builds one TextPaint lazily, and alpha, colour
 * filter, dither and bitmap filtering are stored in that paint and read back from it. Host
 * geometry comes from the callback when it is a View: measured size, padding, content area, edit
 * mode and layout direction. draw and initAttrs are left empty for subclasses to override, and
 * most other overrides only call super.
 */
package cn.com.torrovo.common.view.tablayout

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.content.res.Resources
import androidx.core.view.ViewCompat

abstract class TabDrawable constructor(
) : Drawable() {

    /**
     * The paint is built on the first getPaint call, so every getter and setter below shares that
     * single instance.
     */
    private val paint = lazy { createPaint() }

    private fun createPaint(): TextPaint {
        return TextPaint(Paint.ANTI_ALIAS_FLAG).apply {

            this.isFilterBitmap = true

            //设置风格，这里是实心的
            this.style = Paint.Style.FILL

            // Text size is 12 scaled by the system display density, not the context's; for
            // example, density 2.0 gives 24 px.
            this.textSize = (12 * Resources.getSystem().displayMetrics.density).toFloat()

        }
    }

    fun getPaint(): TextPaint = paint.value

    private val bounds = Rect()

    private val boundsF = RectF()

    /**
     * Empty hook that subclasses can override to read their XML attributes.
     */
    open fun initAttrs(context: Context, attributeSet: AttributeSet?) {

    }

    override fun setBounds(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        super.setBounds(left, top, right, bottom)
    }

    override fun setBounds(bounds: Rect) {
        super.setBounds(bounds)
    }

    /**
     * The filter is stored on the shared paint, so getColorFilter returns exactly what was set
     * here.
     */
    override fun setColorFilter(filter: ColorFilter?) {
        this.getPaint().colorFilter = filter
        invalidateSelf()
    }

    override fun onLevelChange(level: Int): Boolean {
        return super.onLevelChange(level)
    }

    /**
     * Alpha comes from the paint: 255 reports OPAQUE, and any lower value reports TRANSLUCENT.
     */
    override fun getOpacity(): Int {
        return if (alpha < 255) PixelFormat.TRANSLUCENT else PixelFormat.OPAQUE
    }

    override fun getIntrinsicHeight(): Int {
        return super.getIntrinsicHeight()
    }

    override fun getIntrinsicWidth(): Int {
        return super.getIntrinsicWidth()
    }

    override fun onStateChange(state: IntArray?): Boolean {
        return super.onStateChange(state)
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
    }

    /**
     * Draws nothing; subclasses must override this to render.
     */
    override fun draw(canvas: Canvas) {
    }

    override fun setDither(dither: Boolean) {
        this.getPaint().isDither = dither
        invalidateSelf()
    }

    override fun getAlpha(): Int {
        return this.getPaint().alpha
    }

    /**
     * Redraw is requested only when the alpha value actually changes.
     */
    override fun setAlpha(alpha: Int) {
        if (this.getPaint().alpha != alpha) {
            this.getPaint().alpha = alpha
            invalidateSelf()
        }
    }

    override fun getColorFilter(): ColorFilter? {
        return this.getPaint().colorFilter
    }

    override fun getMinimumWidth(): Int {
        return super.getMinimumWidth()
    }

    override fun getMinimumHeight(): Int {
        return super.getMinimumHeight()
    }

    override fun setHotspot(x: Float, y: Float) {
        super.setHotspot(x, y)
    }

    override fun setFilterBitmap(filter: Boolean) {
        this.getPaint().isFilterBitmap = filter
        invalidateSelf()
    }

    override fun isFilterBitmap(): Boolean {
        return this.getPaint().isFilterBitmap
    }

    override fun getHotspotBounds(outRect: Rect?) {
        super.getHotspotBounds(outRect)
    }

    override fun setHotspotBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setHotspotBounds(left, top, right, bottom)
    }

    override fun setTintList(tint: ColorStateList?) {
        super.setTintList(tint)
    }

    override fun setTintMode(tintMode: PorterDuff.Mode?) {
        super.setTintMode(tintMode)
    }

    override fun setTintBlendMode(blendMode: BlendMode?) {
        super.setTintBlendMode(blendMode)
    }

    override fun mutate(): Drawable {
        return super.mutate()
    }

    /**
     * The callback is the object the drawable reports to; when it is not a View, every host value
     * below falls back to 0 or false.
     */
    private val hostView: View?
        get() = if (this.callback is View) this.callback as View else null

    val hostMeasuredWidth: Int
        get() = hostView?.measuredWidth ?: 0

    val hostMeasuredHeight: Int
        get() = hostView?.measuredHeight ?: 0

    val hostPaddingLeft: Int
        get() = hostView?.paddingLeft ?: 0

    val hostPaddingRight: Int
        get() = hostView?.paddingRight ?: 0

    val hostPaddingTop: Int
        get() = hostView?.paddingTop ?: 0

    val hostPaddingBottom: Int
        get() = hostView?.paddingBottom ?: 0

    /**
     * Example: measured width 200 with 16 px padding on each side gives 168; with no host it is 0,
     * and it goes negative if the padding exceeds the width.
     */
    val contentWidth: Int
        get() = hostMeasuredWidth - hostPaddingLeft - hostPaddingRight

    val contentHeight: Int
        get() = hostMeasuredHeight - hostPaddingTop - hostPaddingBottom

    val isHostInEditMode: Boolean
        get() = hostView?.isInEditMode ?: false


    /**
     * Uses ViewCompat to read the host's layout direction; without a host it is false.
     */
    val isRtl: Boolean
        get() {
            val view = hostView ?: return false
            return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL
        }


    var unit = 4

    companion object {

    }

}
