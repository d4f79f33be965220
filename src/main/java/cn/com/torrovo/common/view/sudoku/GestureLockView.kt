package cn.com.torrovo.common.view.sudoku

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * 九宫格手势解锁：把绘制层 [Drawl] 放进页面给的容器，画完的手势交给回调
 */
@SuppressLint("ViewConstructor")
class GestureLockView(context: Context, callback: Drawl.Callback) : FrameLayout(context) {

    init {
        addView(Drawl(context, callback), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows the pattern grid filling [parent], in place of whatever it held. */
    fun setParentView(parent: ViewGroup) {
        (this.parent as? ViewGroup)?.removeView(this)
        parent.removeAllViews()
        parent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
