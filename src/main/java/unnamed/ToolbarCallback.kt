/*
 * Callbacks that the k-line drawing toolbar calls on its listener for its three actions.
 */
package unnamed

import androidx.annotation.ColorInt

/**
 * K 线画线工具栏的操作：删除所选画线、修改颜色、修改线宽（像素）
 */
interface ToolbarCallback {
    fun onDeleteClick()

    fun onColorChanged(@ColorInt color: Int)

    fun onLineWidthChanged(width: Int)
}
