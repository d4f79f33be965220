package unnamed

import android.view.ViewGroup

/**
 * 弹窗尺寸：宽高（像素或 LayoutParams 常量）与内容的最大、最小高度（0 为不限制），由弹窗的 Builder 设置
 */
class DialogConfig {
    var width: Int = ViewGroup.LayoutParams.MATCH_PARENT
    var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var maxHeight: Int = 0
    var minHeight: Int = 0
}
