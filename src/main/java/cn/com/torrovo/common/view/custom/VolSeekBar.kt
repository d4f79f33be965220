/*
 * Gives VolSeekBarMain a themed look. It replaces the base colors, sizes and dot defaults with
 * theme colors and dp sizes, and overrides the hooks that draw dots and the thumb. A dot takes the
 * progress color once the progress position has passed it, mirrored in right-to-left layouts. The
 * thumb is drawn as an outer disk, a ring over the disk's edge and a colored center dot.
 */
package cn.com.torrovo.common.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import cn.com.torrovo.R
import unnamed.DensityUtil
import unnamed.ThemeUtils
import unnamed.isRtl

class VolSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VolSeekBarMain(context, attrs, defStyle) {

    /**
     * Colors are resolved from theme attributes at construction, so they follow the theme of the
     * given context.
     */
    override var trackBackgroundColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_cf5f5f5_c33ffffff)
    override var trackWidth: Float = DensityUtil.dp2px(5f).toFloat()
    override var thumbSolidColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_cffffff_c262930)
    override var thumbStrokeColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_c1f1e1e1e_c262930)
    override var centerStrokeColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_c262930_cffffff)
    override var dotTrackProgressColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_cffffff_c1e1e1e)
    override var bubbleTextColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_cffffff_c1e1e1e)
    override var dotSolidBackColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff)
    override var dotRadius: Float = DensityUtil.dp2px(2f).toFloat()
    override var dotMargin: Float = DensityUtil.dp2px(3f).toFloat()

    /**
     * A dot the progress position has passed gets dotTrackProgressColor: strictly left of
     * progressX in LTR, strictly right in RTL. A dot exactly at progressX keeps dotSolidBackColor.
     */
    override fun drawDot(canvas: Canvas, cx: Float, cy: Float, progressX: Float) {
        paintDot.apply {
            color = dotSolidBackColor
            style = Paint.Style.FILL
            color =
                if (isRtl) {
                    if (cx <= progressX) {
                        dotSolidBackColor
                    } else {
                        dotTrackProgressColor
                    }
                } else {
                    if (cx >= progressX) {
                        dotSolidBackColor
                    } else {
                        dotTrackProgressColor
                    }
                }

        }.let {
            canvas.drawCircle(cx, cy, dotRadius, it)
        }
    }

    /**
     * Draws three layers in order, each covering the one before: a disk of thumbRadius plus
     * thumbStrokeWidth, a ring centered at thumbRadius plus half the stroke, and a center dot of
     * centerThumbRadius.
     */
    override fun drawThumb(canvas: Canvas, cy: Float, progressX: Float) {
        paintThumb.apply {
            style = Paint.Style.FILL
            color = thumbSolidColor
        }.let {
            canvas.drawCircle(progressX, cy, (thumbRadius + thumbStrokeWidth), it)
        }
        // Strokes are centered on their path, so with thumbRadius 8 and stroke 2 the ring is drawn
        // at radius 9 and covers 8 to 10, the outer band of the disk.
        paintThumb.apply {
            style = Paint.Style.STROKE
            strokeWidth = thumbStrokeWidth
            color = thumbStrokeColor
        }.let {
            canvas.drawCircle(
                progressX,
                cy,
                thumbRadius + thumbStrokeWidth / 2,
                it
            )
        }
        paintThumb.apply {
            style = Paint.Style.FILL
            color = centerStrokeColor
        }.let {
            canvas.drawCircle(progressX, cy, centerThumbRadius, it)
        }
    }

}
