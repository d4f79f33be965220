/*
 * Hosts a RecyclerView grid of selectable items and forwards item taps to one outside listener.
 * Items are handed straight to the adapter, and the column count switches between one and two
 * depending on how many items arrive.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import unnamed.GridItemBean
import unnamed.SelectableGridAdapter
import unnamed.SelectableGridBinding

class SelectableGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = lazy { inflateBinding(context) }

    /**
     * Taps go to whatever listener is set at tap time; with none set, they are dropped.
     */
    private val adapter = SelectableGridAdapter(
        onItemClick = { _, data ->
            // 通知外部
            onItemClickListener?.invoke(data)
        }
    )

    private var onItemClickListener: ((data: GridItemBean) -> Unit)? = null

    /**
     * The RecyclerView takes this instance once in init. A manager assigned here later does not
     * reach the list, though submitItems still changes the span count of whatever this property
     * then holds.
     */
    var layoutManager: GridLayoutManager = object : GridLayoutManager(context, 2) {}

    val currentList: List<GridItemBean>
        get() = adapter.currentList

    init {
        setupRecyclerView()
    }

    private fun inflateBinding(context: Context) =
        SelectableGridBinding.inflate(LayoutInflater.from(context), this)

    private fun setupRecyclerView() {
        binding.value.rvGrid.apply {
            layoutManager = this@SelectableGridView.layoutManager
            // With both animations off, list changes redraw without any item or layout animation.
            this.itemAnimator = null
            this.layoutAnimation = null
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            adapter = this@SelectableGridView.adapter
        }
    }

    fun submitItems(items: List<GridItemBean>) {
        // One column for zero or one item, and two columns from two items on.
        val newSpanCount = if(items.size < 2) 1 else 2
        layoutManager.setSpanCount(newSpanCount)
        adapter.submitList(items)
    }

    fun setOnItemClickListener(listener: ((data: GridItemBean) -> Unit)?) {
        onItemClickListener = listener
    }

}
