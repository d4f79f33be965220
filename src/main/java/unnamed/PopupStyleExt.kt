/*
 * Shows the drag handle unless popup info turns dragging off; missing info counts as draggable.
 */
package unnamed

import android.view.View
import androidx.core.view.isVisible
import com.lxj.xpopup.core.BottomPopupView

/** 底部弹窗：可拖动时显示顶部拖动条 */
fun BottomPopupView.applyPopupStyle(dragHandle: View) {
    dragHandle.isVisible = popupInfo?.enableDrag != false
}
