/*
 * Supplies the parent item view's ce35728 color from R.color.cf44040. It resolves the color
 * through the context on first read and reuses that value afterwards.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import cn.com.torrovo.R

class SymbolSearchItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): SymbolSearchItemViewMain(context, attrs, defStyleAttr) {

    private val ce35728Color = lazy { resolveRedColor(context) }

    override val ce35728: Int
        get() = ce35728Color.value

    private fun resolveRedColor(context: Context): Int{
        return ContextCompat.getColor(context, R.color.cf44040)
    }

}
