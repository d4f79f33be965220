/*
 * Shows a non-scrolling vertical list of line thickness options and reports the tapped option to a
 * single listener. The list stays empty until setLineStyleBeans supplies items. Construction
 * inflates the layout, sets up the list and sends the adapter's clicks through the companion
 * onItemClick. That method looks up the item by position and forwards it to the listener set with
 * setOnItemListener.
 */
package cn.com.torrovo.common.view.kchart.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import unnamed.LinePickerBinding
import unnamed.LineStyleAdapter
import unnamed.LineThicknessItem

class LinePickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    private val binding: LinePickerBinding by lazy { inflateBinding(context, this) }
    /**
     * The list is bound to the instance held here during init; a later assignment is not attached
     * to the list, though onItemClick would read items from it.
     */
    var mAdapter: LineStyleAdapter = LineStyleAdapter()

    private var onItemListener: ((LineThicknessItem) -> Unit)? = null

    companion object {
        private fun inflateBinding(context: Context, view: LinePickerView): LinePickerBinding {
            return LinePickerBinding.inflate(LayoutInflater.from(context), view, true)
        }

        /**
         * Ignores its adapter and view arguments and reads the item from mAdapter. A position with
         * no item, or a missing listener, ends the click.
         */
        private fun onItemClick(pickerView: LinePickerView, adapter: BaseQuickAdapter<*, *>, itemView: View, position: Int) {
            val item: LineThicknessItem = pickerView.mAdapter.getItem(position) ?: return
            pickerView.onItemListener?.invoke(item)
        }
    }

    init {
        setupRecyclerView()
    }

    private fun setupRecyclerView() {

        binding.recyclerView.run {
            // Vertical by default. Scrolling is disabled, so all options are laid out at once.
            layoutManager = object : LinearLayoutManager(this@LinePickerView.context) {
                override fun canScrollVertically(): Boolean = false
            }
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            itemAnimator = null
            layoutAnimation = null
            adapter = mAdapter

        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(this, adapter, view, position)
        }
    }

    fun setLineStyleBeans(items: List<LineThicknessItem>) {
        // Replaces the whole list with the given items.
        mAdapter.setList(items)
    }

    fun setOnItemListener(listener: (LineThicknessItem) -> Unit) {
        // Only one listener is kept, and a later call replaces it.
        this.onItemListener = listener
    }
}
