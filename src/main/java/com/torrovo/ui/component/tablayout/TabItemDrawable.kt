/*
 * A base Drawable for tab items that draws nothing itself and routes alpha, color filter, dither
 * and bitmap filtering to a shared TextPaint. Subclasses override init and draw and read host
 * geometry through the host* properties. Those properties come from the View set as the drawable's
 * callback and all fall back to 0 or false when there is none.
 */
package com.torrovo.ui.component.tablayout

import android.annotation.SuppressLint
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
import unnamed.DisplayHelper
import androidx.core.view.ViewCompat

abstract class TabItemDrawable : Drawable() {
    /**
     * Created on first access, with a text size of 12 times DisplayHelper.scaledDensity().
     */
    protected val textPaint by lazy { createTextPaint() }
    protected val tempRect = Rect()
    protected val tempRectF = RectF()

    protected var lineSpacing = 4

    /**
     * The callback is a View only while this drawable is attached to one; otherwise this is null.
     */
    val hostView: View? get() = callback as? View

    /**
     * Does nothing here; subclasses read their attributes in an override.
     */
    open fun init(context: Context, attrs: AttributeSet?) {

    }


    protected val isHostInEditMode get() = hostView?.isInEditMode ?: false

    /**
     * Measured size minus padding: height 100 with top 10 and bottom 6 gives 84; with no host it
     * is 0.
     */
    protected val contentHeight: Int get() = hostMeasuredHeight - hostPaddingTop - hostPaddingBottom

    protected val contentWidth: Int get() = hostMeasuredWidth - hostPaddingLeft - hostPaddingRight

    /**
     * False when there is no host.
     */
    protected val isRtl get() = hostView?.let { ViewCompat.getLayoutDirection(it) == View.LAYOUT_DIRECTION_RTL } ?: false

    protected val hostMeasuredHeight get() = hostView?.measuredHeight ?: 0

    protected val hostMeasuredWidth get() = hostView?.measuredWidth ?: 0

    protected val hostPaddingLeft get() = hostView?.paddingLeft ?: 0

    protected val hostPaddingRight get() = hostView?.paddingRight ?: 0

    protected val hostPaddingTop get() = hostView?.paddingTop ?: 0

    protected val hostPaddingBottom get() = hostView?.paddingBottom ?: 0

    companion object {
        private fun createTextPaint() = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            isFilterBitmap = true
            style = Paint.Style.FILL
            textSize = 12 * DisplayHelper.scaledDensity()
        }
    }

    /**
     * Draws nothing, so a subclass that does not override this is invisible.
     */
    override fun draw(canvas: Canvas) {}

    override fun setAlpha(alpha: Int) {
        // Invalidates only when the alpha actually changes, so setting the same value costs no
        // redraw.
        if (textPaint.alpha != alpha) {
            textPaint.alpha = alpha
            invalidateSelf()
        }
    }

    /**
     * Always translucent, since only text or nothing is drawn, whatever the textPaint alpha.
     */
    @SuppressLint("WrongConstant")
    override fun getOpacity(): Int =
        PixelFormat.TRANSLUCENT

    /**
     * Stored on textPaint, so getColorFilter returns what was set here.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getColorFilter() = textPaint.colorFilter

    override fun setDither(dither: Boolean) {
        textPaint.isDither = dither
        invalidateSelf()
    }

    override fun isFilterBitmap() = textPaint.isFilterBitmap

    override fun setFilterBitmap(filter: Boolean) {
        textPaint.isFilterBitmap = filter
        invalidateSelf()
    }

    override fun getAlpha(): Int = textPaint.alpha

    override fun getHotspotBounds(outRect: Rect) {
        super.getHotspotBounds(outRect)
    }

    override fun getIntrinsicHeight(): Int = super.getIntrinsicHeight()

    override fun getIntrinsicWidth(): Int = super.getIntrinsicWidth()

    override fun getMinimumHeight(): Int = super.getMinimumHeight()

    override fun getMinimumWidth(): Int = super.getMinimumWidth()

    override fun mutate(): Drawable = super.mutate()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
    }

    override fun onLevelChange(level: Int): Boolean = super.onLevelChange(level)

    override fun onStateChange(state: IntArray): Boolean = super.onStateChange(state)

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
    }

    override fun setBounds(bounds: Rect) {
        super.setBounds(bounds)
    }

    override fun setHotspot(x: Float, y: Float) {
        super.setHotspot(x, y)
    }

    override fun setHotspotBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setHotspotBounds(left, top, right, bottom)
    }

    override fun setTintBlendMode(blendMode: BlendMode?) {
        super.setTintBlendMode(blendMode)
    }

    override fun setTintList(tint: ColorStateList?) {
        super.setTintList(tint)
    }

    override fun setTintMode(tintMode: PorterDuff.Mode?) {
        super.setTintMode(tintMode)
    }
}
