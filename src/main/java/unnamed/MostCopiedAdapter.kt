/*
 * Binds rows of most-copied strategies: Qu3 does the main binding, and this subclass adds click
 * wrapping on tvView and colors the ROI rate by the sign of returnRate.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.discover.StrategyMostCopied
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MostCopiedAdapter(
    readOnly: Boolean = false
) : Qu3(readOnly) {

    /**
     * The colors are resolved lazily on first use and then reused for every row.
     */
    private val greenColor by lazy { ContextCompat.getColor(context, R.color.c00c79c) }
    private val redColor by lazy { ContextCompat.getColor(context, R.color.cf44040) }
    private val neutralColor by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        // Runs once per holder when it is created rather than on every bind; getViewOrNull skips
        // layouts that have no tvView.
        holder.getViewOrNull<TextView>(R.id.tvView)?.utcSingleClick()
        return holder
    }

    override fun convert(holder: BaseViewHolder, copied: StrategyMostCopied) {
        // Calling super.convert first makes this text color the last one applied to tvRoiRate.
        super.convert(holder, copied)
        val returnRate = copied.returnRate.parseDoubleOrDefault()
        holder.setTextColor(R.id.tvRoiRate, colorForRate(returnRate))
    }

    /**
     * A rate of 1.5 gives green, -0.2 gives red, and exactly 0.0 gives the neutral theme color.
     */
    private fun colorForRate(rate: Double): Int = when {
        rate > 0 -> greenColor
        rate < 0 -> redColor
        else -> neutralColor
    }
}
