package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter whose rows report taps by position to one [OnItemClickListener].
 */
abstract class ItemClickAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    /** Sends taps on the holder's row to the listener, at the row's position when tapped. */
    protected fun bindItemClick(holder: VH) {
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) itemClickListener?.onItemClick(position)
        }
    }
}
