/*
 * Shows a non-scrolling three-column grid of color cells and reports the tapped cell to a single
 * listener. Construction inflates the layout through the lazy binding, sets up the grid, wires the
 * adapter's click callback and fills the grid from DrawingToolData. A click looks up the item by
 * position and forwards it only if a listener was set with setOnColorPickListener.
 */
package cn.com.torrovo.common.view.kchart.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import unnamed.ColorItem
import unnamed.ColorPickAdapter
import unnamed.ColorPickerBinding
import unnamed.GridSpacingDecoration
import unnamed.dp2px

class ColorPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated and attached to this view on first access, which happens in init through
     * setupRecyclerView.
     */
    private val binding by lazy { inflateBinding(context, this) }

    /**
     * The grid is bound to the instance held here during init, so assigning a new adapter later
     * does not attach it to the grid.
     */
    var mAdapter: ColorPickAdapter = ColorPickAdapter()

    private var colorPickListener: ((ColorItem) -> Unit)? = null

    companion object {
        private fun inflateBinding(
            context: Context,
            view: ColorPickerView
        ): ColorPickerBinding {
            return ColorPickerBinding.inflate(
                LayoutInflater.from(context),
                view,
                true
            )
        }
    }

    /**
     * Declared after both properties, so mAdapter already exists when setup runs.
     */
    init {
        setupRecyclerView()
    }

    private fun setupRecyclerView() {

        binding.recyclerView.run {
            // The span count of 3 matches the first argument of GridSpacingDecoration below.
            // Vertical scrolling is disabled, so all cells are laid out at once.
            layoutManager = object : GridLayoutManager(this@ColorPickerView.context, 3) {
                override fun canScrollVertically(): Boolean = false
            }
            itemAnimator = null
            layoutAnimation = null
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            adapter = mAdapter
            addItemDecoration(GridSpacingDecoration(3, 10.dp2px(), 10.dp2px()))
        }


        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) ?: return@setOnItemClickListener
            // Clicks made before a listener is registered are dropped.
            colorPickListener?.invoke(item)
        }
        // The cells are filled once at construction, and setColorCells is private.
        setColorCells(DrawingToolData.getColorCells())
    }

    private fun setColorCells(items: List<ColorItem>) {
        mAdapter.setList(items)

    }

    fun setOnColorPickListener(listener: (ColorItem) -> Unit) {
        colorPickListener = listener
    }
}
