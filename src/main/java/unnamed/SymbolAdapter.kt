package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.history.data.ItemSymbolData
import cn.com.torrovo.history.viewmodel.HistoryPositionViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

abstract class SymbolAdapter(
    private val viewModel: HistoryPositionViewModel
) : ListAdapter<ItemSymbolData, SymbolAdapter.SymbolViewHolder>(DiffCallback()) {
    // Resource ID của màu highlight mặc định
    private val highlightColor by lazy {
        R.color.ce35728
    }

    // Hàm này được gọi để lấy resource ID của màu highlight.
    abstract fun getItemColor(): Int

    // Hàm được gọi để bind dữ liệu vào ViewHolder
    fun bindItem(holder: SymbolViewHolder, position: Int) {
        val binding = holder.binding
        // Sử dụng bindingAdapterPosition để có được vị trí chính xác
        val item = getItem(holder.bindingAdapterPosition)

        // Hiển thị text có highlight hoặc text bình thường
        val symbol = if (item.inputKey.isNullOrEmpty()) {
            item.symbol
        } else {
            ClipboardUtils.highlight(
                item.symbol,
                item.inputKey,
                ContextCompat.getColor(binding.root.context, getItemColor())
            )
        }

        // The case-sensitive "ALL" entry with allTag shows the localized label and drops any
        // highlighting.
        if (item.symbol.equals("ALL") && item.allTag) {
            binding.tvSymbol.text = viewModel.getString(R.string.all)
        } else {
            binding.tvSymbol.text = symbol
        }

        // Cập nhật trạng thái của checkbox
        binding.cbSelected.isChecked = item.selected

        // Xử lý sự kiện click
        binding.root.setOnClickListener { view -> onItemClick(holder, view) }
    }

    // Tạo ViewHolder mới
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SymbolViewHolder {
        return SymbolViewHolder(
            ItemSymbolBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SymbolViewHolder, position: Int) {
        bindItem(holder, position)
    }

    private fun onItemClick(holder: SymbolViewHolder, view: View) {
        ClickTracker.track()
        // The position is read at click time, so it follows moves made since the item was bound.
        viewModel.selectSymbol(holder.bindingAdapterPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    // ItemCallback cho ListAdapter để tối ưu hiệu suất khi cập nhật list
    class DiffCallback : DiffUtil.ItemCallback<ItemSymbolData>() {
        override fun areItemsTheSame(oldItem: ItemSymbolData, newItem: ItemSymbolData): Boolean {
            // Kiểm tra các item có cùng một đối tượng không, dựa trên symbol và baseSymbol
            return oldItem.symbol == newItem.symbol
                    && oldItem.baseSymbol == newItem.baseSymbol
        }

        /**
         * Fields outside these four, such as allTag, do not cause a rebind when they change.
         */
        override fun areContentsTheSame(
            oldItem: ItemSymbolData,
            newItem: ItemSymbolData
        ): Boolean {
            // Kiểm tra dữ liệu của các item có giống nhau không
            return oldItem.symbol == newItem.symbol
                && oldItem.baseSymbol == newItem.baseSymbol
                && oldItem.selected == newItem.selected
                && oldItem.inputKey == newItem.inputKey
        }
    }

    // ViewHolder sử dụng ViewBinding
    inner class SymbolViewHolder(val binding: ItemSymbolBinding) : RecyclerView.ViewHolder(binding.root)
}
