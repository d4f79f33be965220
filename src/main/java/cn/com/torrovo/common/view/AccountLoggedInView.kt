/*
 * Subclass of AccountLoggedInViewMain whose only change is overriding ce35728 to return the
 * R.color.cff8e5c colour. That colour is resolved from the context once, on first read.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import cn.com.torrovo.R

class AccountLoggedInView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AccountLoggedInViewMain(context, attrs, defStyleAttr) {
    private val accentColor by lazy { ContextCompat.getColor(context, R.color.cff8e5c) }

    override val ce35728: Int
        get() = accentColor
}
