/*
 * Lists the activity names of one task group. The group index, eventPosition, is fixed when the
 * adapter is built and is reported with the tapped row's position.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.data.discover.WbpStatusData

/**
 * The tasks of one group of the newcomer event page (open account 1, deposit 2, trade 3, refer 4);
 * a tap reports the row and the group.
 */
class EventAdapter(
    private val context: Context,
    private val list: List<WbpStatusData.Activity>,
    private val eventPosition: Int,
) : RecyclerView.Adapter<EventAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemNewcomerEventBinding) : RecyclerView.ViewHolder(binding.root)

    private var onItemClick: ((position: Int, eventPosition: Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (position: Int, eventPosition: Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(ItemNewcomerEventBinding.inflate(LayoutInflater.from(context), parent, false))
        // The listener is set once for each holder, and the position is read at tap time, because
        // a holder can be rebound to another row.
        holder.binding.root.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // NO_POSITION is returned while the row is being removed or its position is not yet
            // known, so such taps are dropped.
            if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(position, eventPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvEventName.text = list[position].activityName.toDisplayText()
    }

    override fun getItemCount(): Int = list.size
}
