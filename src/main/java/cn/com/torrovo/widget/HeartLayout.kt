package cn.com.torrovo.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import unnamed.DensityUtil
import kotlin.random.Random

/**
 * The likes of a live stream: each like is a dot of its colour that rises from the bottom of the
 * layout, drifting a little sideways, and fades out.
 */
class HeartLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Sends one like of [color] up the layout. */
    fun addHeart(color: Int) {
        val size = DensityUtil.dp2px(16)
        val heart = View(context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
            }
        }
        addView(heart, LayoutParams(size, size, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        val drift = (Random.nextFloat() - 0.5f) * width / 2
        heart.animate()
            .translationY(-(height - size).toFloat().coerceAtLeast(0f))
            .translationX(drift)
            .alpha(0f)
            .setDuration(1500L)
            .withEndAction { removeView(heart) }
            .start()
    }
}
