/*
 * Subclass of KlineBottomBuySellOrderViewMain that swaps in its own background drawables and
 * accent color by overriding properties the parent reads.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet
import cn.com.torrovo.R
import unnamed.ThemeUtils

class KlineBottomBuySellOrderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KlineBottomBuySellOrderViewMain(
    context, attrs, defStyleAttr
) {
    private val drawShapeStrokeLazy =
        lazy { R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c262930_r10 }
    private val drawShapeLazy = lazy { R.drawable.draw_shape_c0a1e1e1e_c262930_r10 }
    /**
     * The theme attribute lookup needs the context, so it runs once, on the first read of ce35728,
     * and the color is cached.
     */
    private val accentColorLazy = lazy { ThemeUtils.getAttrColor(context, R.attr.color_c00c79c_c034854) }

    override val draw_shape_cf3f3f4_c20232b_r100: Int get() = drawShapeLazy.value
    override val draw_shape_stroke_cf44040_solid_cf3f3f4_c20232b_r100: Int
        get() = drawShapeStrokeLazy.value

    override val ce35728 get() = accentColorLazy.value

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The background is set only when the parent's optional one-tap lots binding exists, and
        // it reuses the overridden drawable.
        vsOneTapsLotsBinding?.let {
            binding.oneTapsLotsContainer.setBackgroundResource(draw_shape_cf3f3f4_c20232b_r100)
        }
    }
}
