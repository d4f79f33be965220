/*
 * Rows come in through ListAdapter.submitList, which compares old and new lists with DIFF. A row
 * with the same id keeps its holder and is rebound only when equality reports a change. Each
 * holder gets one click listener when it is created, and that listener looks up the row's current
 * position at tap time. A header row is bound with its title only and returns early.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.discover.Row

/**
 * The live streams and replays of the webinar list: cover, title, state (0 upcoming, 1 live,
 * otherwise a replay with its length) and planned start; a tap reports the row. A section header
 * (itemType 10, put in by the view model) shows only its title and takes no tap.
 */
class LiveListAdapter : ListAdapter<Row, LiveListAdapter.ViewHolder>(DIFF) {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class ViewHolder(val binding: ItemLiveListBinding) : RecyclerView.ViewHolder(binding.root)

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The click listener is attached once per holder here, not on each bind, so rebinding
        // never adds another listener.
        val holder = ViewHolder(ItemLiveListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        holder.binding.root.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // NO_POSITION means the row is being removed or the list changed since the last
            // layout; such a tap is dropped, as is one on a header. The listener gets only the
            // position, so the caller reads the item from the current list.
            if (position != RecyclerView.NO_POSITION && getItem(position).itemType != HEADER) listener?.onItemClick(position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val context = holder.itemView.context
        with(holder.binding) {
            val header = item.itemType == HEADER
            // Visibility is set both ways on every bind because a holder that showed a header may
            // be reused for a stream, and the other way round.
            ivCover.isVisible = !header
            tvStatus.isVisible = !header
            tvTime.isVisible = !header
            if (header) {
                tvTitle.text = item.pageTitle.toDisplayText()
                // Returning here leaves the cover, status and time views with an earlier row's
                // content, which does not show because they were just hidden.
                return
            }
            ImageLoader.loadImage(context, item.coverPicture, ivCover, 0)
            tvTitle.text = item.ivestreamTitle.toDisplayText()
            // For example, liveStatus 0 shows the upcoming text, 1 shows the live text, and any
            // other value shows strTimeLength as the replay's length.
            tvStatus.text = when (item.liveStatus) {
                0 -> context.getString(R.string.upcoming_webinar)
                1 -> context.getString(R.string.live)
                else -> item.strTimeLength.toDisplayText()
            }
            tvTime.text = item.planStartTime.toDisplayText()
        }
    }

    private companion object {
        const val HEADER = 10

        val DIFF = object : DiffUtil.ItemCallback<Row>() {
            // Rows with equal id count as one item, so DiffUtil then checks their contents to
            // decide on a rebind instead of removing and inserting a row.
            override fun areItemsTheSame(oldItem: Row, newItem: Row) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Row, newItem: Row) = oldItem == newItem
        }
    }
}
