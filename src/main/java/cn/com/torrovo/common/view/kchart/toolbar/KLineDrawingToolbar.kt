/*
 * Renders the horizontal drawing-tool strip inside a themed card and turns taps on its items into
 * popups and callbacks. Items come from DrawingToolData at construction. A tap on the color or
 * thickness item marks it expanded, flips its arrow and opens a picker popup above the tapped
 * view. The chosen value updates the item and goes to the ToolbarCallback, and the popup's dismiss
 * listener clears the expanded state and rebinds that row. The delete item calls onDeleteClick
 * directly, and the handle item ignores taps. applyPaintSettings pushes outside paint state into
 * the items, and setDragUp relays drag state from the enclosing DragLayout to the adapter.
 */
package cn.com.torrovo.common.view.kchart.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.kchart.toolbar.widget.ColorPickerPopup
import cn.com.torrovo.common.view.kchart.toolbar.widget.LineThicknessPickerPopup
import com.lxj.xpopup.core.BasePopupView
import unnamed.BaseListAdapter
import unnamed.ColorItem
import unnamed.ExpandableToolItem
import unnamed.KLineDrawingToolbarBinding
import unnamed.LineStyle
import unnamed.LineThicknessItem
import unnamed.LogUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import com.lxj.xpopup.enums.PopupPosition
import unnamed.ThemeUtils
import unnamed.ToolbarCallback
import unnamed.ToolbarItemDecoration
import unnamed.dp2px

class KLineDrawingToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {


    private val binding by lazy { inflateBinding(context, this) }
    /**
     * Card background color, resolved from the theme attribute once, when init first uses it.
     */
    private val color_cffffff_c262930 by lazy { resolveCardColor(context) }
    private val toolAdapter = DrawingToolAdapter()
    private val itemDecoration = ToolbarItemDecoration()

    private var toolbarCallback: ToolbarCallback? = null

    companion object {
        private fun inflateBinding(
            context: Context,
            toolbar: KLineDrawingToolbar
        ): KLineDrawingToolbarBinding {
            return KLineDrawingToolbarBinding.inflate(

                LayoutInflater.from(context),
                toolbar,
                true
            )
        }

        private fun resolveCardColor(context: Context): Int =
            ThemeUtils.getAttrColor(context, R.attr.color_cffffff_c262930)

        /**
         * A companion helper that takes the toolbar explicitly. It reads the item from toolAdapter
         * rather than from the adapter argument, though setupItemClick passes the same instance
         * for both.
         */
        private fun onItemClick(toolbar: KLineDrawingToolbar, adapter: BaseListAdapter<*>, view: View, position: Int) {
            val item = toolbar.toolAdapter.getItem(position)
            // Handle items do nothing when tapped.
            if (item is ToolbarItem.Handle) return

            val ivState = view.findViewById<ImageView>(com.example.myapplication.R.id.ivState)
            // Only a collapsed expandable item is changed. Its arrow flips at once, and the
            // dismiss listener later clears the expanded state and rebinds the row.
            if (ivState != null && item is ExpandableToolItem && !item.expandedState()) {
                item.setExpandedState(true)
                ivState.setImageResource(
                    ThemeUtils.getAttrResId(
                        ivState.context,
                        R.attr.icon2KlineDrawToolsArrowDown
                    )
                )
            }

            // The popup opens on every tap of these items; only the arrow flip above depends on
            // the expanded state.
            when (item) {
                is ToolbarItem.PaintColor -> {
                    // Opens above the tapped cell with a 15 dp vertical offset and no shadow
                    // background. It is destroyed on dismiss, so each tap builds a new
                    // ColorPickerPopup.
                    XPopup.Builder(toolbar.context).popupPosition(PopupPosition.Top).atView(view)
                        .isDestroyOnDismiss(true).isViewMode(true)
                        .offsetY(15.dp2px()).hasShadowBg(false)
                        .setPopupCallback(
                            ColorPopupDismissListener(
                                item,
                                adapter,
                                position
                            )
                        )
                        .asCustom(ColorPickerPopup(toolbar.context).setListener { color ->
                            onLineColorPicked(item, toolbar, color)
                        })
                        .show()
                }

                is ToolbarItem.LineThickness -> {
                    // Same popup setup as the color branch, but with the thickness picker and its
                    // own dismiss listener.
                    XPopup.Builder(toolbar.context).popupPosition(PopupPosition.Top).atView(view)
                        .isDestroyOnDismiss(true).isViewMode(true)
                        .offsetY(15.dp2px()).hasShadowBg(false)
                        .setPopupCallback(
                            LinePopupDismissListener(
                                item,
                                adapter,
                                position
                            )
                        )
                        .asCustom(
                            LineThicknessPickerPopup(toolbar.context).setListener { thickness ->
                                onLineThicknessPicked(item, toolbar, thickness)

                            })
                        .show()
                }

                is ToolbarItem.Delete -> toolbar.toolbarCallback?.onDeleteClick()
                else -> Unit
            }
        }

        /**
         * Only the item model changes here with no adapter notify, so the row shows the new color
         * once the dismiss listener rebinds it.
         */
        private fun onLineColorPicked(
            item: ToolbarItem,
            toolbar: KLineDrawingToolbar,
            colorItem: ColorItem
        ) {
            (item as ToolbarItem.PaintColor).color = colorItem.color
            toolbar.toolbarCallback?.onColorChanged(colorItem.color)
        }

        private fun onLineThicknessPicked(
            item: ToolbarItem,
            toolbar: KLineDrawingToolbar,
            thicknessItem: LineThicknessItem
        ) {
            // The cast holds because only the LineThickness branch registers this listener.
            val lineItem = item as ToolbarItem.LineThickness
            lineItem.iconResId = thicknessItem.iconResId
            lineItem.width = thicknessItem.width
            // The item takes both the icon and the width of the picked option, but only the width
            // is reported.
            toolbar.toolbarCallback?.onLineWidthChanged(thicknessItem.width)
        }
    }

    /**
     * Runs after the property initializers because it is declared below them, so the lazy color,
     * toolAdapter and itemDecoration are all ready.
     */
    init {

        setCardBackgroundColor(color_cffffff_c262930)
        cardElevation = 8f.dp2px()
        radius = 4f.dp2px()
        setupRecyclerView()
        setupItemClick()
    }

    fun setupItemClick() {
        toolAdapter.setOnItemClickListener { _, view, position -> onItemClick(this, toolAdapter, view, position) }
    }

    fun setupRecyclerView() {

        binding.recyclerView.run {
            // Horizontal scrolling is disabled, so items beyond the toolbar width cannot be
            // scrolled into view.
            layoutManager = object : LinearLayoutManager(
                this@KLineDrawingToolbar.context,
                RecyclerView.HORIZONTAL,
                false
            ) {
                override fun canScrollHorizontally(): Boolean = false
            }
            addItemDecoration(itemDecoration)
            adapter = toolAdapter
            itemAnimator = null
            layoutAnimation = null
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            // This listener never intercepts and ignores every event.
            addOnItemTouchListener(EmptyTouchListener())
        }

        setToolItems(DrawingToolData.getToolItems())
    }


    private fun setToolItems(items: List<ToolbarItem>) {
        // toMutableList copies the list, so later changes to the source list do not reach the
        // adapter.
        toolAdapter.setNewInstance(items.toMutableList())
    }

    fun applyPaintSettings(
        curPaintColor: Int,
        curLineThickness: Int,
        curLineStyle: LineStyle,
        lockOpen: Boolean
    ) {
        // Every PaintColor and LineThickness item in the adapter is updated, not only the first.
        for (item in toolAdapter.data) {
            if (item is ToolbarItem.PaintColor) {
                item.color = curPaintColor
            }
            if (item is ToolbarItem.LineThickness) {
                item.run {
                    // The icon is looked up from the thickness, so it stays consistent with the
                    // width set next.
                    iconResId = DrawingToolData.getLineIconRes(curLineThickness)
                    width = curLineThickness
                }
            }
        }
        // A full rebind is used because any number of items may have changed.
        toolAdapter.notifyDataSetChanged()
    }

    /**
     * DragLayout calls this with true when it captures the toolbar and with false when it releases
     * it.
     */
    fun setDragUp(isDrag: Boolean) {
        LogUtil.log("setDragUp", "isDrag:$isDrag")
        toolAdapter.setDragging(isDrag)
    }

    fun setToolbarCallback(toolbarCallback: ToolbarCallback) {
        this.toolbarCallback = toolbarCallback
    }

    private class EmptyTouchListener : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = false
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    /**
     * Built for each popup with the tapped item and position. On dismiss it resets the expanded
     * flag that onItemClick set and rebinds the row, which redraws its arrow and any color picked
     * in the meantime.
     */
    private class ColorPopupDismissListener(
        private val item: ToolbarItem,
        private val adapter: BaseListAdapter<*>,
        private val position: Int
    ) : SimpleCallback() {
        override fun onDismiss(view: BasePopupView) {
            (item as ToolbarItem.PaintColor).setExpandedState(false)
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Thickness counterpart of ColorPopupDismissListener; the position is the one captured at
     * click time.
     */
    private class LinePopupDismissListener(
        private val item: ToolbarItem,
        private val adapter: BaseListAdapter<*>,
        private val position: Int
    ) : SimpleCallback() {
        override fun onDismiss(view: BasePopupView) {
            (item as ToolbarItem.LineThickness).setExpandedState(false)
            adapter.notifyItemChanged(position)
        }
    }
}
