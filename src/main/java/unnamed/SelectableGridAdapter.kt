/*
 * Shows a grid of titled cells, each with an optional icon and a tick. The caller hands whole
 * lists to ListAdapter's submitList. Diff matches old and new cells by title and rebinds a cell
 * whose contents differ. Each bound cell passes its taps to onItemClick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R

/** A cell of a selectable grid: its title, an optional icon, and whether it is ticked. */
typealias GridItemBean = KLineSettingItem

/** The cells of a selectable grid; a tap hands the cell's position and item to [onItemClick]. */
class SelectableGridAdapter(
    private val onItemClick: (position: Int, data: GridItemBean) -> Unit,
) : ListAdapter<GridItemBean, SelectableGridAdapter.Holder>(Diff) {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws when the holder is created if item_selectable_grid lacks any of these ids.
         */
        val title: TextView = view.findViewById<TextView>(R.id.tvTitle)!!
        val icon: ImageView = view.findViewById<ImageView>(R.id.ivIcon)!!
        val check: ImageView = view.findViewById<ImageView>(R.id.ivCheck)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_selectable_grid, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        holder.icon.setImageDrawable(item.icon)
        holder.icon.visibility = if (item.icon == null) View.GONE else View.VISIBLE
        // INVISIBLE keeps the tick's room in the layout, while a missing icon is removed with
        // GONE.
        holder.check.visibility = if (item.checked) View.VISIBLE else View.INVISIBLE
        holder.itemView.isSelected = item.checked
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            // The item is read from the current list at tap time, so a cell moved by a later diff
            // reports its new position and item.
            if (index != RecyclerView.NO_POSITION) onItemClick(index, getItem(index))
        }
    }

    private object Diff : DiffUtil.ItemCallback<GridItemBean>() {
        /**
         * When lists are diffed, cells with equal titles are matched as one cell.
         */
        override fun areItemsTheSame(oldItem: GridItemBean, newItem: GridItemBean): Boolean = oldItem.title == newItem.title

        override fun areContentsTheSame(oldItem: GridItemBean, newItem: GridItemBean): Boolean = oldItem == newItem
    }
}
