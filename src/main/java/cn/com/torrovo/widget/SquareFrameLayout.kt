/*
 * Makes a FrameLayout measure its height under the same constraints as its width.
 */
package cn.com.torrovo.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

//==============================================
//tips : 强制FrameLayout 宽高相等 为正方体
//==============================================
class SquareFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Because the width spec is passed twice, an exact 120px width also yields an exact 120px
        // height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
